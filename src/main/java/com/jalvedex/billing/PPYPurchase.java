/*
 * Records one in-app billing purchase and turns it into a server request URL. Each constructor
 * copies the purchase fields, writes them as a JSON object (state, itemId, orderId, purchaseTime),
 * optionally adds a nested payment object, then encrypts the JSON and passes it as the query value
 * of a json_iab_payment URL. The getters only return stored values, so the URL and secret are
 * fixed once construction ends.
 */
package com.jalvedex.billing;

import android.net.Uri;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.si.LogHelper;
import com.jalvedex.si.ServerUtils;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONStringer;

public class PPYPurchase {

	private Consts.PurchaseState purchaseState;

	private String itemId;

	private String orderId;

	private PPYPayment payment;

	private long purchaseTime;

	private URL purchaseUrl;

	private int secret;

	/**
	 * Builds the payment part from loose values rather than a PPYPayment, so the payment field
	 * stays null and the caller chooses the secret.
	 */
	public PPYPurchase(Consts.PurchaseState purchaseState, String itemId,
			String orderId, long purchaseTime, String name, String description,
			int papayas, String payload, int secret) {

		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.secret = secret;

		JSONStringer purchase = new JSONStringer();
		try {
			purchase.object();
			purchase.key("state").value(purchaseState.toString());
			purchase.key("itemId").value(itemId);
			purchase.key("orderId").value(orderId);
			purchase.key("purchaseTime").value(purchaseTime);

			// The payment object is added only when a name is given; without one the JSON holds
			// just the four purchase fields.
			if (name != null) {
				JSONStringer paymentObj = new JSONStringer();
				paymentObj.object();
				paymentObj.key("name").value(name);
				paymentObj.key("desc").value(description);
				paymentObj.key("ppys").value(papayas);

				// A null payload is sent as the literal "payload", so the key is never written
				// with a null value.
				if (payload == null) {
					payload = "payload";
				}
				paymentObj.key("payload").value(payload);
				paymentObj.key("secret").value(secret);
				paymentObj.endObject();
				purchase.key("payment").value(paymentObj);
			}

			purchase.endObject();
			// The JSON text is encrypted, then URI-encoded so the result fits in the query as the
			// value of x; on JSONException the error is logged and purchaseUrl stays null.
			purchaseUrl = ServerUtils.createURL("json_iab_payment?x="
					+ Uri.encode(ServerUtils.encrypt(purchase.toString())));
		} catch (JSONException e) {
			LogHelper.e(e, "Failed to construct Purchase Object");
		}
	}

	public PPYPurchase(Consts.PurchaseState purchaseState, String itemId,
			String orderId, long purchaseTime, PPYPayment payment) {

		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.payment = payment;

		JSONStringer purchase = new JSONStringer();
		try {
			purchase.object();
			purchase.key("state").value(purchaseState.toString());
			purchase.key("itemId").value(itemId);
			purchase.key("orderId").value(orderId);
			purchase.key("purchaseTime").value(purchaseTime);

			// Without a payment no secret is generated, so getSecret returns 0.
			if (payment != null) {
				JSONStringer paymentObj = new JSONStringer();
				paymentObj.object();
				paymentObj.key("name").value(payment.getName());
				paymentObj.key("desc").value(payment.getDescription());
				paymentObj.key("ppys").value(payment.getPapayas());

				String payload = payment.getPayload() == null ? "payload"
						: payment.getPayload().toString();
				paymentObj.key("payload").value(payload);

				// The secret is the current time in whole seconds; for example 12,345,678 ms gives
				// 12345.
				secret = (int) (System.currentTimeMillis() / 1000.0);
				paymentObj.key("secret").value(secret);
				paymentObj.endObject();
				purchase.key("payment").value(paymentObj);
			}

			purchase.endObject();
			purchaseUrl = ServerUtils.createURL("json_iab_payment?x="
					+ Uri.encode(ServerUtils.encrypt(purchase.toString())));
		} catch (JSONException e) {
			LogHelper.e(e, "Failed to construct Purchase Object");
		}
	}

	public String getItemId() {
		return this.itemId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public PPYPayment getPayment() {
		return this.payment;
	}

	public long getPurchaseTime() {
		return this.purchaseTime;
	}

	public int getSecret() {
		return this.secret;
	}

	public Consts.PurchaseState getState() {
		return this.purchaseState;
	}

	public URL getURL() {
		return this.purchaseUrl;
	}
}
