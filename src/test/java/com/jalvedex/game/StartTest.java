/*
 * Checks the CanvasActivity start sequence. initialize runs first and is called again until it
 * answers null or -1. Only then does start run and the engine reach state 1. Tearing the activity
 * down clears the static instance and the engine field.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // Also on a target of N or later, where a world-readable folder is refused.
    @Test
    public void canvasActivityRunsInitializeThenStart() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        CanvasActivity game = Scripts.start("{\"initialize\": [[12, -1]], \"start\": [[26, \"a b\", \" \"]]}");
        assertEquals(1, game.engine.state);
        // start's split of "a b" on a space is recorded, showing that start ran once initialize
        // answered -1.
        assertEquals("[a, b]", ShadowGameEngine.text(Scripts.last("start")));
    }

    @Test
    public void aScriptWithoutInitializeStillStarts() throws Exception {
        CanvasActivity game = Scripts.start("{\"start\": [[12, 7]]}");
        assertEquals(1, game.engine.state);
        assertEquals(7, Scripts.last("start"));
    }

    @Test
    public void initializeIsRepeatedUntilItAnswersNullOrMinusOne_andLeavingCleansUp() throws Exception {
        // This test builds the activity itself rather than through Scripts.start, so it clears the
        // recorded calls by hand.
        ShadowGameEngine.CALLS.clear();
        Scripts.place("{\"initialize\": [[12, 0]], \"start\": [[12, 1]]}");
        ActivityController<CanvasActivity> c = Robolectric.buildActivity(CanvasActivity.class).setup();
        Scripts.idle(300);
        // initialize answering 0 keeps being repeated through the 300 ms, so start is never
        // reached.
        assertTrue(Scripts.results("initialize").size() > 1);
        assertTrue(Scripts.results("start").isEmpty());
        c.pause().stop().destroy();
        assertNull(CanvasActivity.instance);
        assertNull(c.get().engine);
    }
}
