/*
 * Test helper shared by the game tests: it writes a script into the resource cache, builds
 * CanvasActivity on it, pumps the main looper until the engine reaches state 1, and reads results
 * back from ShadowGameEngine.CALLS. Calls go place (or start), then idle as needed, then results
 * or last.
 */
package com.jalvedex.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvedex.si.GameConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts CanvasActivity on a script and reads what the script's calls returned. */
public final class Scripts {
    /**
     * The activity from the latest start, kept so the next start can stop its engine before
     * building another.
     */
    private static CanvasActivity last;

    /** Places the script where the resource cache finds it. */
    public static void place(String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Mode 0 gives a private folder, and the file takes the name in GameConfig.script, so the
        // engine loads this text as its script.
        FileOutputStream out = new FileOutputStream(new File(app.getDir("game_cache", 0), GameConfig.script));
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Starts CanvasActivity on the script and runs until its start function has run. */
    public static CanvasActivity start(String json) throws Exception {
        if (last != null) {
            last.engine = null; // ends the previous test's tick thread
        }
        ShadowGameEngine.CALLS.clear();
        place(json);
        last = Robolectric.buildActivity(CanvasActivity.class).setup().get();
        // Polls at most 500 times 10 ms, about 5 s of looper time, and returns even if state 1 was
        // never reached.
        for (int i = 0; i < 500 && last.engine.state != 1; i++) {
            idle(10);
        }
        return last;
    }

    /** Runs the main looper and Robolectric's clock for ms, letting worker threads post back. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            // A short real sleep gives worker threads time to post before the looper runs;
            // idle(25) advances the clock by 10, 10 and then 5 ms.
            Thread.sleep(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
        }
    }

    /** The results of the calls made while running function fn, in order. */
    public static List<Object> results(String fn) {
        List<Object> out = new ArrayList<Object>();
        // Engine threads append to CALLS while tests read it, so the list is locked; entry [0]
        // holds the function name and [3] the call's result.
        synchronized (ShadowGameEngine.CALLS) {
            for (Object[] c : ShadowGameEngine.CALLS) {
                if (c[0].equals(fn)) {
                    out.add(c[3]);
                }
            }
        }
        return out;
    }

    public static Object last(String fn) {
        List<Object> r = results(fn);
        // Returns null when fn made no call, which looks the same as a last call that returned
        // null.
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }
}
