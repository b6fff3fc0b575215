/**
 * Plain stand-in for the platform's payment service (not rebuilt here): nothing is ever paid. Each
 * payment answers its script callback, like RequestManager's, with [paymentId, status, result,
 * param]: status 0 (unpaid) and no result. Only a test may make it answer 1 (paid), through
 * setPaidForTest.
 */
package com.jalvedex.si;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;

import java.util.Vector;

public class PaymentManager {
    private static boolean paidForTest;

    private final GameEngine engine;
    // {callback, param} of the payments whose answer has not reached the script yet.
    private final Vector<Object[]> pending = new Vector<Object[]>();
    private int lastId;

    public PaymentManager(GameEngine engine) {
        this.engine = engine;
    }

    /** For tests only: makes later payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Object add(String name, String description, String productId, int paramCount,
            ObjNative callback, Object cbParam, String customParam) {
        final Integer id = ++lastId;
        final int status = paidForTest ? 1 : 0;
        LogUtil.d("payment stand-in: %s (%s) answered %s", productId, name, status == 1 ? "paid" : "unpaid");
        if (callback != null) {
            final Object[] entry = { callback, cbParam };
            pending.add(entry);
            ViewUtil.runInHandlerThread(new Runnable() {
                public void run() {
                    engine.callfunc(entry[0], new Object[] { id, status, null, entry[1] });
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
