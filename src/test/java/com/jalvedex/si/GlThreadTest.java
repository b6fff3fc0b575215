/*
 * Runs a GLThread subclass under Robolectric with its EGL hooks replaced: each hook appends a word
 * to RecordingThread.egl, and each swap counts as a frame. The tests read renderer calls from the
 * GL list of the GlRecorder shadow. Each test starts the thread and drives it through its own
 * methods, or by setting its fields under threadLock and calling notifyAll. It then polls with
 * await until the expected frames appear. tearDown always asks the thread to exit and requires it
 * to end within two seconds.
 */
package com.jalvedex.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvedex.game.Scripts;
import com.jalvedex.game.WallpaperTest;
import com.jalvedex.game.WallpaperTest.GlRecorder;
import com.jalvedex.gamesdk.wallpaper.GLWallpaperService.GLRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The render thread's rules: surface, render mode and requests, pause and resume, events, exit.
 * EGL has no native side under Robolectric, so the thread's EGL steps are recorded instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class GlThreadTest {
    /**
     * No native EGL runs: createSurface hands back WallpaperTest.GL, and every hook only records
     * its call, so the tests can compare egl with exact lists.
     */
    static class RecordingThread extends GLThread {
        /**
         * Synchronized because the render thread appends while the test thread reads and compares.
         */
        final List<String> egl = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger frames = new AtomicInteger();

        RecordingThread(GLRenderer renderer) {
            super(renderer, null, null, null, null);
        }

        @Override
        void startEgl() {
            egl.add("start");
        }

        @Override
        GL createSurface(SurfaceHolder holder) {
            egl.add("surface");
            return WallpaperTest.GL;
        }

        @Override
        boolean swap() {
            // The tests treat each swap as one drawn frame; swap always reports success.
            frames.incrementAndGet();
            return true;
        }

        @Override
        void destroySurface() {
            egl.add("release");
        }

        @Override
        void finishEgl() {
            egl.add("finish");
        }
    }

    private RecordingThread thread;
    private SurfaceHolder holder;

    @Before
    public void setUp() throws Exception {
        thread = new RecordingThread(new GLRenderer(null, Scripts.start("{}").engine));
        // A real holder from a Robolectric SurfaceView; createSurface is overridden, so the holder
        // is only passed through.
        holder = new SurfaceView(SdkContext.getApplicationContext()).getHolder();
        // GL is static and shared by all tests, so it is cleared to let each test see only its own
        // calls.
        GlRecorder.GL.clear();
    }

    @After
    public void tearDown() throws Exception {
        exit();
    }

    /**
     * Polls every 10 ms, at most 200 times (about 2 s), then asserts once more, so a slow thread
     * fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Setting shouldExit under threadLock and notifying wakes a waiting thread. After
     * exitReleasesEverything has already ended its thread, tearDown calls this again; join then
     * returns at once and the check still holds.
     */
    private void exit() throws InterruptedException {
        synchronized (thread.threadLock) {
            thread.shouldExit = true;
            thread.threadLock.notifyAll();
        }
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    /**
     * Waits for the first frame, so later checks start from a drawn surface.
     */
    private void showSurface() throws InterruptedException {
        thread.surfaceCreated(holder);
        thread.onWindowResize(320, 480);
        await(() -> thread.frames.get() > 0);
    }

    // Nothing happens before a surface; then config, context, surface, renderer created, sized and
    // drawn once. Mode 0 draws only on a request, mode 1 continuously.
    @Test
    public void whenDirtyDrawsOnRequestOnly() throws Exception {
        thread.renderMode = 0;
        thread.start();
        // Absence is proved only for this 50 ms window.
        Thread.sleep(50);
        assertTrue(thread.egl.isEmpty());
        showSurface();
        Thread.sleep(50);
        // With mode 0 and no request, only the first frame is drawn.
        assertEquals(1, thread.frames.get());
        assertEquals(Arrays.asList("start", "surface"), thread.egl);
        assertEquals(Arrays.asList("init", "resize 320x480", "render"), GlRecorder.GL);

        synchronized (thread.threadLock) {
            thread.renderRequested = true;
            thread.threadLock.notifyAll();
        }
        await(() -> thread.frames.get() == 2);
        // A resize alone must bring one more frame, with the resize recorded before its render.
        thread.onWindowResize(200, 100);
        await(() -> thread.frames.get() == 3);
        assertEquals(Arrays.asList("init", "resize 320x480", "render", "render", "resize 200x100", "render"),
                GlRecorder.GL);

        synchronized (thread.threadLock) {
            thread.renderMode = 1;
            thread.threadLock.notifyAll();
        }
        // More than 20 frames within about 2 s, with no requests made, shows continuous drawing.
        await(() -> thread.frames.get() > 20);
    }

    // Pause returns once the surface is released and stops the frames; resume makes a new surface
    // on the same context and tells the renderer its size again. Losing the surface releases it too.
    @Test
    public void pauseReleasesSurfaceResumeMakesIt() throws Exception {
        thread.start();
        showSurface();
        // The egl check follows without await, so onPause must not return before the release is
        // recorded.
        thread.onPause();
        assertEquals(Arrays.asList("start", "surface", "release"), thread.egl);
        int frames = thread.frames.get();
        Thread.sleep(50);
        assertEquals(frames, thread.frames.get());

        // Cleared so that the first two entries after resume come from the resume.
        GlRecorder.GL.clear();
        thread.onResume();
        await(() -> thread.frames.get() > frames);
        // A copy is taken because the render thread keeps appending to GL.
        assertEquals(Arrays.asList("resize 320x480", "render"), new ArrayList<String>(GlRecorder.GL).subList(0, 2));
        // No second "start": the context made before the pause is kept.
        assertEquals(Arrays.asList("start", "surface", "release", "surface"), thread.egl);

        thread.surfaceDestroyed();
        // Index 4 is the fifth entry, after start, surface, release, surface. It is checked at
        // once, so surfaceDestroyed too must wait for the release.
        assertEquals("release", thread.egl.get(4));
    }

    // Queued events run on the render thread, with or without a surface.
    @Test
    public void queuedEventsRunOnThread() throws Exception {
        thread.start();
        List<Thread> ran = Collections.synchronizedList(new ArrayList<Thread>());
        // The event is added while holding the thread's own monitor, with threadLock taken inside
        // it to raise eventsWaiting.
        synchronized (thread) {
            thread.eventQueue.add(() -> ran.add(Thread.currentThread()));
            synchronized (thread.threadLock) {
                thread.eventsWaiting = true;
                thread.threadLock.notifyAll();
            }
        }
        await(() -> ran.size() == 1);
        // assertSame proves the event ran on the render thread and not on the test thread, with no
        // surface ever given.
        assertSame(thread, ran.get(0));
    }

    // Exit releases surface and context and ends the thread; without a surface it just ends.
    @Test
    public void exitReleasesEverything() throws Exception {
        thread.start();
        showSurface();
        exit();
        // Release must come before finish.
        assertEquals(Arrays.asList("start", "surface", "release", "finish"), thread.egl);

        // A null renderer and no surface: the thread must end without calling any EGL hook.
        thread = new RecordingThread(null);
        thread.start();
        exit();
        assertTrue(thread.egl.isEmpty());
    }
}
