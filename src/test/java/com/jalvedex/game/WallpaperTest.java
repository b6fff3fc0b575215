/*
 * Checks that the GL view, the engine's renderer and the live wallpaper service forward input and
 * surface events into the interpreter. GlRecorder replaces GameEngine's gl methods with ones that
 * append a line to a shared list, so a test can compare the exact sequence of calls. A proxy GL10
 * lets the renderer callbacks run without a real GL context. The wallpaper test starts the
 * service, waits for the engine to reach state 1, then drives offsets, touch and destroy through
 * the service's engine.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvedex.gamesdk.wallpaper.GameWallpaperService;
import com.jalvedex.si.GLThread;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The GL view and renderer, and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.GlRecorder.class)
public class WallpaperTest {
    /** The interpreter stand-in, recording its gl calls. */
    @Implements(value = GameEngine.class, isInAndroidSdk = false)
    public static class GlRecorder extends ShadowGameEngine {
        /**
         * Synchronised because the wallpaper's render thread can record calls alongside the test
         * thread. It is static, so each test clears it before the calls it checks.
         */
        public static final List<String> GL = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Each replaced method records its call and its arguments instead of running the engine's
         * GL code.
         */
        @Implementation
        protected void glInit() {
            GL.add("init");
        }

        @Implementation
        protected void glResize(int width, int height) {
            GL.add("resize " + width + "x" + height);
        }

        @Implementation
        protected void glRender() {
            GL.add("render");
        }

        @Implementation
        protected boolean glTouchEvent(MotionEvent touch) {
            // The x coordinate is cut to an int, so a touch at 11.0 records as "touch 11".
            GL.add("touch " + (int) touch.getX());
            return true;
        }

        @Implementation
        protected boolean glKeyEvent(int key, int keychar, int keystat) {
            GL.add("key " + key + " " + keychar + " " + keystat);
            // Returning true reports the event as handled, so callers treat it as consumed.
            return true;
        }
    }

    /** A GL whose strings are empty; other calls do nothing. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, m, args) -> m.getReturnType() == String.class ? "" : null);

    /**
     * The y value 7 is fixed, and only x is recorded, so x identifies each touch.
     */
    private static MotionEvent touch(float x) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 7, 0);
    }

    // A GL view (vcreate 6) passes keys, trackball and touch to the interpreter; the engine's
    // renderer passes surface creation, size, frames and touch.
    @Test
    public void glViewAndRendererReachInterpreter() throws Exception {
        GameEngine engine = Scripts.start("{\"start\": [[162, 6]]}").engine;
        GameEngine.PGLView view = (GameEngine.PGLView) Scripts.last("start");
        // Creating the view may itself record calls, so the list is cleared before the forwarded
        // events are checked.
        GlRecorder.GL.clear();
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.25f, -1, 0));
        view.onTouchEvent(touch(11));
        engine.renderer.onSurfaceCreated(GL, null);
        engine.renderer.onSurfaceChanged(GL, 320, 480);
        engine.renderer.onDrawFrame(GL);
        engine.renderer.onTouchEvent(touch(12));
        // KEYCODE_A is 29 on both down (6) and up (7). Trackball motion is multiplied by 1000:
        // 0.25 becomes 250 and -1 becomes -1000.
        assertEquals(Arrays.asList("key 6 29 0", "key 7 29 0", "key 8 250 -1000", "touch 11",
                "init", "resize 320x480", "render", "touch 12"), GlRecorder.GL);
        view.setTranslucent(); // after the renderer is set
    }

    // The service runs wallpaper_initialize, then ticks initialize and start; its engine's render
    // thread starts waiting for the surface; offsets (x100) and touch reach the script; destroy
    // ends the render thread and cleans the engine up.
    @Test
    public void wallpaperRunsScript() throws Exception {
        // Clears the calls recorded by ShadowGameEngine from earlier runs before the service
        // starts.
        ShadowGameEngine.CALLS.clear();
        // The script is only placed, not started: the service itself must run wallpaper_initialize
        // and then the tick functions.
        Scripts.place("{\"wallpaper_initialize\": [[12, 1]], \"initialize\": [[12, -1]], \"start\": [[12, 3]],"
                + " \"offset\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"], [12, \"$4\"], [12, \"$5\"]]}");
        ServiceController<GameWallpaperService> controller = Robolectric.buildService(GameWallpaperService.class).create();
        GameWallpaperService service = controller.get();
        GameEngine engine = service.engine;
        assertEquals(1, Scripts.last("wallpaper_initialize"));
        // Initialise and start run on later ticks. The loop polls up to 200 x 10 ms for engine
        // state 1.
        for (int i = 0; i < 200 && engine.state != 1; i++) {
            Scripts.idle(10);
        }
        assertEquals(1, engine.state);
        assertEquals(-1, Scripts.last("initialize"));
        assertEquals(3, Scripts.last("start"));

        GameWallpaperService.GameGLEngine gle = (GameWallpaperService.GameGLEngine) service.onCreateEngine();
        gle.onCreate(gle.getSurfaceHolder());
        GLThread renderThread = gle.renderThread;
        assertTrue(renderThread.isAlive());
        // Fractional offsets and steps arrive multiplied by 100 and cut to ints: 0.333 gives 33.
        // The pixel offsets -240 and 0 pass through unchanged.
        gle.onOffsetsChanged(0.5f, 0.333f, 0.25f, 1f, -240, 0);
        assertEquals(Arrays.asList(50, 33, 25, 100, -240, 0), Scripts.results("offset"));
        GlRecorder.GL.clear();
        gle.onTouchEvent(touch(13));
        assertEquals(Arrays.asList("touch 13"), GlRecorder.GL);

        gle.onDestroy();
        // The render thread has already ended when onDestroy returns.
        assertFalse(renderThread.isAlive());
        controller.destroy();
        // Destroying the service drops its engine and clears the engine's context.
        assertNull(service.engine);
        assertNull(engine.context);
    }
}
