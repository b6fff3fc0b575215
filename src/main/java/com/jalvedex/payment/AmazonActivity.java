/*
 * Opens an external web page for Amazon payment once the payment helper reports that its
 * initialization is done. onCreate calls initAmazon, which polls the helper on a background
 * thread. If initialization finishes in time, it loads the helper's URL. Otherwise it posts an
 * error dialog whose OK button closes the activity.
 */
package com.jalvedex.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvedex.si.AmazonPayment;
import com.jalvedex.si.ViewUtil;
import com.jalvedex.web.ExternalWebActivity;

public class AmazonActivity extends ExternalWebActivity {

    /**
     * Counts one-second polls and starts at 0 from the constructor. It is a field, not a local, so
     * a second initAmazon call would continue from the earlier count.
     */
    int initWaitCount;
    String url;

    public AmazonActivity() {
        super();
        initWaitCount = 0;
    }

    public void initAmazon() {
        final AmazonPayment amazonPayment = new AmazonPayment();
        new Thread() {
            @Override
            public final void run() {
                try {
                    // wait up to ten seconds for initialization to finish
                    while (!amazonPayment.isInitFinish()) {
                        // If initialization never finishes, the count goes 0 to 10 with ten
                        // one-second sleeps, then the loop breaks.
                        if (initWaitCount >= 10)
                            break;
                        initWaitCount++;
                        sleep(1000l);
                    }
                    // The state is checked again because the loop exits the same way on success
                    // and on timeout.
                    if (amazonPayment.isInitFinish()) {
                        url = amazonPayment.getUrl();
                        loadUrl(url);
                    } else {
                        // The dialog is posted through ViewUtil.runInHandlerThread rather than
                        // shown from this background thread.
                        ViewUtil.runInHandlerThread(new Runnable() {
                            @Override
                            public final void run() {
                                new AlertDialog.Builder(AmazonActivity.this)
                                        .setTitle("Error")
                                        .setMessage("Unable to connect proper amazon url")
                                        .setPositiveButton("OK",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Dismissing the error leaves the payment screen.
                                                        finish();
                                                    }
                                                }).show();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Polling starts only after the superclass onCreate has set up the activity. An
        // interruption while sleeping is printed and ends the thread with neither a page nor a
        // dialog.
        initAmazon();
    }
}
