/*
 * Tests the interpreter's time- and input-driven behaviour, namely timers, key state with repeat
 * slots, and the reflection bridge, by running JSON scripts on the engine and inspecting what the
 * script recorded. Scripts.idle advances the looper so that timers fire. engine.call runs a named
 * script function once per frame or on demand, and onKeyDown and onKeyUp feed keys into the state
 * that those frames read. The bridge test passes nested Object arrays as "$n" arguments, which
 * become constructor and method arguments on real Android and Java classes.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timers, keys and the reflection bridge; timer order and repeats, repeat slots. */
@RunWith(RobolectricTestRunner.class)
public class ViewLogicTest {
    static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    /**
     * 0x1000 is 4096, the mask the "frame" and "state" functions pass to test whether the up key
     * is held.
     */
    static final int UP_BIT = 0x1000;

    /**
     * Timer payloads come back from the script as byte arrays. Each is decoded with the platform's
     * default charset.
     */
    static List<String> texts(List<Object> values) {
        List<String> out = new ArrayList<String>();
        for (Object v : values) {
            out.add(new String((byte[]) v));
        }
        return out;
    }

    // Timers fire in the order they are due, whatever the order they were made in; a repeat
    // count of 0 repeats until the timer is stopped (114), and pause (113) holds it.
    @Test
    public void timerOrderAndRepeats() throws Exception {
        // The timers are made late-first, so the fired order proves they are sorted by due time
        // and not by creation order. Result 2 is the repeating "rep" timer, result 3 queries it,
        // and result 4 is the timer with a repeat count of 0.
        Scripts.start("""
                {"start": [[177, "@f", 300, "late"], [177, "@f", 50, "early"], [175, 300, "@f", "rep", 150, 2],
                  [176, "%2"], [175, 100, "@g", null, 0, 0]],
                 "f": [[12, "$2"]], "g": [[12, "$1"]], "stop": [[114, "$0"]], "pause": [[113, "$0"]]}""");
        assertEquals(1, Scripts.results("start").get(3));
        Scripts.idle(1000);
        // "rep" has a repeat count of 2, so it fires exactly twice, once before and once after
        // "late" within the idle second.
        assertEquals(Arrays.asList("early", "rep", "late", "rep"), texts(Scripts.results("f")));
        GameEngine engine = CanvasActivity.instance.engine;
        Object forever = Scripts.results("start").get(4);
        // The unlimited timer must have fired at least eight times in that second, so it kept
        // repeating.
        assertTrue(Scripts.results("g").size() >= 8);
        engine.call("pause", new Object[] { forever });
        int fired = Scripts.results("g").size();
        Scripts.idle(500);
        // No further calls while paused show that a paused timer is held, not just delayed by one
        // period.
        assertEquals(fired, Scripts.results("g").size());
        engine.call("stop", new Object[] { forever });
        // The other timers have already used up their counts, so stopping the unlimited one leaves
        // no timers at all.
        assertTrue(engine.timers.isEmpty());
    }

    // A held key is seen on its press frame (checkKey and the key state), then after the
    // four repeat slots are used up, until released.
    @Test
    public void heldKeyRepeatsAfterSlots() throws Exception {
        Scripts.start("""
                {"start": [["setKeyRepeat", 4]], "frame": [[70], [67, 4096]], "state": [[68, 4096]]}""");
        GameEngine engine = CanvasActivity.instance.engine;
        // The key is held down from here on. The loop then runs seven frames and reads both the
        // edge check and the held-state check on each one.
        engine.onKeyDown(UP, new KeyEvent(KeyEvent.ACTION_DOWN, UP));
        List<Object> seen = new ArrayList<Object>();
        List<Object> state = new ArrayList<Object>();
        for (int i = 0; i < 7; i++) {
            seen.add(engine.call("frame", null));
            state.add(engine.call("state", null));
        }
        // Frame 0 is the press. Frames 1 to 4 use up the four repeat slots set by setKeyRepeat and
        // report 0. From frame 5 on, the held key is reported on every frame.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 1, 1), seen);
        // The state check reports the key only on its press frame, not on repeats.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 0, 0), state);
        engine.onKeyUp(UP, new KeyEvent(KeyEvent.ACTION_UP, UP));
        // After release, the next frame no longer reports the key.
        assertEquals(0, engine.call("frame", null));
    }

    // A class by name, an object made with arguments, fields read and written, methods
    // called on an object, on a class (static) and through an object callback.
    @Test
    public void reflectionBridge() throws Exception {
        Scripts.start("""
                {"bridge": [[472, "android.graphics.Point"], ["newobj", "%0", "$0"], [128, "%1", "x"],
                  [369, "%1", "y", 9], [470, "%1", "offset", 1, 1], [128, "%1", "y"],
                  [471, "%1", "equals"], ["callobj", "%6", "$1"], [472, "java.lang.Math"], [470, "%8", "abs", -5]]}""");
        // $0 = {3, 4} are the constructor arguments, and $1 = {4, 10} is the argument for the
        // equals callback.
        CanvasActivity.instance.engine.call("bridge", new Object[] { new Object[] { 3, 4 }, new Object[] { 4, 10 } });
        List<Object> r = Scripts.results("bridge");
        assertEquals(Point.class, r.get(0));
        // Result 1 is the live Point, so by the time it is read it carries the later writes: y is
        // set to 9, then offset by (1,1) to make (4,10).
        assertEquals(new Point(4, 10), r.get(1));
        // Result 2 is the x value copied before the offset, so it is still 3.
        assertEquals(3, r.get(2));
        assertEquals(10, r.get(5));
        assertEquals(true, r.get(7));
        // A class result can call a static method directly. Math.abs(-5) gives 5.
        assertEquals(5, r.get(9));
    }
}
