/**
 * Plain stand-in for the platform's newsfeed (not rebuilt here): nothing is posted. Each post
 * answers its script callback, like RequestManager's, with [postId, status, result, param]:
 * status 0 (not posted) and no result.
 */
package com.jalvedex.si;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;

import java.util.Vector;

public class NewsfeedManager {
    private final GameEngine engine;
    // {callback, param} of the posts whose answer has not reached the script yet.
    private final Vector<Object[]> pending = new Vector<Object[]>();
    private int lastId;

    public NewsfeedManager(GameEngine engine) {
        this.engine = engine;
    }

    public Object add(String name, String description, int newsType, ObjNative callback, Object cbParam) {
        final Integer id = ++lastId;
        LogUtil.d("newsfeed stand-in: %s not posted", name);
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
