/**
 * Plain stand-in for the platform's payment service (not rebuilt here): nothing is ever paid. Each
 * payment answers its script callback, like RequestManager's, with [paymentId, status, result,
 * param]: always status 0 (unpaid) and no result.
 */
package com.jalvedex.si;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;

import java.util.Vector;

public class PaymentManager {
    private final GameEngine engine;
    // {callback, param} of the payments whose answer has not reached the script yet.
    private final Vector<Object[]> pending = new Vector<Object[]>();
    private int lastId;

    public PaymentManager(GameEngine engine) {
        this.engine = engine;
    }

    public Object add(String name, String description, String productId, int paramCount,
            ObjNative callback, Object cbParam, String customParam) {
        final Integer id = ++lastId;
        LogUtil.d("payment stand-in: %s (%s) answered unpaid", productId, name);
        if (callback != null) {
            final Object[] entry = { callback, cbParam };
            pending.add(entry);
            ViewUtil.runInHandlerThread(new Runnable() {
                public void run() {
                    engine.callfunc(entry[0], new Object[] { id, 0, null, entry[1] });
                    pending.remove(entry);
                }
            });
        }
        return id;
    }

    public void touchCallbacks() {
        synchronized (pending) {
            for (Object[] entry : pending) {
                engine.touchobj(entry[0]);
                engine.touchobj(entry[1]);
            }
        }
    }
}
