/*
 * Runs one loop. Holding threadLock, it decides the next step from flags that callers set (exit,
 * pending events, pause, a new or lost holder, size, a render request), then does that step
 * outside the lock. EGL objects are made and used only on this thread. The public methods only
 * change flags and notify, but onPause and surfaceDestroyed also block until the loop has released
 * the window surface. The gl from the latest createSurface is reused for every frame.
 */
package com.jalvedex.si;

import android.view.SurfaceHolder;

import com.jalvedex.gamesdk.wallpaper.GLWallpaperService.GLRenderer;

import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The render thread of a GL wallpaper engine. It waits for a surface, makes the EGL config, context
 * and window surface, then calls the renderer and swaps: in render mode 1 continuously, in mode 0
 * only when a render is requested or the size changes. Queued events run first. Pausing or losing
 * the surface releases the window surface; shouldExit releases everything and ends the thread.
 * <p>
 * Locks: the engine takes this thread, then threadLock (queueEvent); never the other way round.
 */
public class GLThread extends Thread {
    public GLRenderer renderer;
    public final Object threadLock = new Object();
    // guarded by threadLock
    public int renderMode = 1;
    /**
     * Asks for one frame in render mode 0 and is cleared when that frame is taken. Whoever sets
     * these public flags must notifyAll on threadLock, or a waiting loop does not see the change.
     */
    public boolean renderRequested;
    public boolean shouldExit;
    /**
     * Set after events are added to eventQueue; the loop clears it and drains the queue.
     */
    public boolean eventsWaiting;
    // guarded by this thread object
    public Vector<Runnable> eventQueue = new Vector<Runnable>();

    private final EGLConfigChooser configChooser;
    private final EGLContextFactory contextFactory;
    private final EGLWindowSurfaceFactory surfaceFactory;
    private final GLWrapper glWrapper;

    // guarded by threadLock
    private SurfaceHolder holder;
    private boolean paused;
    /**
     * True while an EGL window surface exists for the current holder; waitForRelease waits for it
     * to turn false.
     */
    private boolean surfaceActive;
    /**
     * Set when run ends, however it ends, so waitForRelease never waits on a finished thread.
     */
    private boolean exited;
    private int width;
    private int height;
    private boolean sizeChanged;

    // used by this thread alone
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    public GLThread(GLRenderer renderer, EGLConfigChooser configChooser, EGLContextFactory contextFactory,
            EGLWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    @Override
    public void run() {
        setName("GLThread " + getId());
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // ends as on shouldExit
        } finally {
            // Also runs after an exception from the renderer or from an event, which otherwise
            // ends the thread.
            synchronized (threadLock) {
                exited = true;
                threadLock.notifyAll();
            }
        }
    }

    private void guardedRun() throws InterruptedException {
        GL10 gl = null;
        // eglStarted means a context exists. tellCreated marks that the next surface belongs to a
        // new context, so onSurfaceCreated is due.
        boolean eglStarted = false;
        boolean tellCreated = false;
        try {
            while (true) {
                // The decision is copied into these locals so the renderer and the events run
                // without threadLock held.
                boolean runEvents = false;
                SurfaceHolder newSurface = null;
                boolean changed = false;
                int w = 0;
                int h = 0;
                synchronized (threadLock) {
                    while (true) {
                        // The checks run in priority order: exit, events, release, new surface,
                        // draw, wait. Events therefore run even while paused or without a surface.
                        if (shouldExit) {
                            return;
                        }
                        if (eventsWaiting) {
                            eventsWaiting = false;
                            runEvents = true;
                            break;
                        }
                        boolean ready = !paused && holder != null;
                        // The release runs on this thread under threadLock, so waiters in onPause
                        // or surfaceDestroyed wake only after the surface is gone.
                        if (!ready && surfaceActive) {
                            // paused or the surface is going: let go of it and wake who waits for that
                            destroySurface();
                            surfaceActive = false;
                            threadLock.notifyAll();
                        }
                        if (ready && !surfaceActive) {
                            newSurface = holder;
                            surfaceActive = true;
                            // a new surface is told its size before its first frame
                            sizeChanged = true;
                            break;
                        }
                        // Example: in render mode 0 with a size of 480x800 and no request, the
                        // loop waits; onWindowResize or a render request wakes it for one frame.
                        // With a width or height of 0, nothing is drawn.
                        if (ready && width > 0 && height > 0 && (sizeChanged || renderRequested || renderMode == 1)) {
                            changed = sizeChanged;
                            w = width;
                            h = height;
                            sizeChanged = false;
                            renderRequested = false;
                            break;
                        }
                        // wait releases threadLock; every setter notifies, so each change is
                        // checked again from the top.
                        threadLock.wait();
                    }
                }
                if (runEvents) {
                    // runEvents takes this thread's own monitor, not threadLock, which has been
                    // released by now.
                    runEvents();
                } else if (newSurface != null) {
                    // A context is made for the first surface and after a lost context. A surface
                    // remade after a pause reuses the context and gets no onSurfaceCreated.
                    if (!eglStarted) {
                        startEgl();
                        eglStarted = true;
                        tellCreated = true;
                    }
                    gl = (GL10) createSurface(newSurface);
                    if (tellCreated) {
                        tellCreated = false;
                        renderer.onSurfaceCreated(gl, eglConfig);
                    }
                } else {
                    if (changed) {
                        // onSurfaceChanged comes before the frame it applies to, including the
                        // first frame of a new surface.
                        renderer.onSurfaceChanged(gl, w, h);
                    }
                    renderer.onDrawFrame(gl);
                    if (!swap()) {
                        // the context was lost: surface and context are made again next round
                        synchronized (threadLock) {
                            // With both the surface and the context gone, the next round finds the
                            // thread ready with no active surface, makes both again and calls
                            // onSurfaceCreated.
                            destroySurface();
                            surfaceActive = false;
                            threadLock.notifyAll();
                        }
                        finishEgl();
                        eglStarted = false;
                    }
                }
            }
        } finally {
            // Reached on exit, interrupt or exception: the surface is released first, then the
            // context and the display.
            synchronized (threadLock) {
                if (surfaceActive) {
                    destroySurface();
                    surfaceActive = false;
                }
            }
            if (eglStarted) {
                finishEgl();
            }
        }
    }

    private void runEvents() {
        while (true) {
            Runnable event;
            // One event is taken at a time and run outside the lock, so events queued while one
            // runs are also run before this returns.
            synchronized (this) {
                if (eventQueue.isEmpty()) {
                    return;
                }
                event = eventQueue.remove(0);
            }
            event.run();
        }
    }

    // Gets the display, chooses the config and makes the context.
    void startEgl() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The version numbers EGL writes into the array are ignored.
        egl.eglInitialize(eglDisplay, new int[2]);
        // A chooser that throws, as ComponentSizeChooser does when nothing matches, ends the
        // thread through the finally block in guardedRun.
        eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
    }

    // Makes a window surface on the holder current and returns the GL to draw with.
    GL createSurface(SurfaceHolder holder) {
        eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
        // Failing to make the surface current throws, which ends the thread.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
        }
        GL gl = eglContext.getGL();
        // When a wrapper is given, the GL it returns replaces the context's GL for all drawing.
        if (glWrapper != null) {
            gl = glWrapper.wrap(gl);
        }
        return gl;
    }

    // Shows the frame; false when the context was lost.
    boolean swap() {
        // eglGetError runs only after a failed swap. A failure with any other error, such as a bad
        // surface, still returns true; only EGL_CONTEXT_LOST returns false.
        return egl.eglSwapBuffers(eglDisplay, eglSurface) || egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }

    void destroySurface() {
        // The surface is unbound from the context before it is destroyed.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        eglSurface = null;
    }

    void finishEgl() {
        contextFactory.destroyContext(egl, eglDisplay, eglContext);
        // Once the display is terminated, the next startEgl initialises it again.
        egl.eglTerminate(eglDisplay);
        eglContext = null;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (threadLock) {
            // Only the holder is stored; all EGL work happens on the render thread.
            this.holder = holder;
            threadLock.notifyAll();
        }
    }

    // Returns once the window surface is released: the surface is destroyed when the caller returns.
    public void surfaceDestroyed() {
        synchronized (threadLock) {
            holder = null;
            threadLock.notifyAll();
            // The wait also ends if the thread has exited or the caller is interrupted.
            waitForRelease();
        }
    }

    public void onWindowResize(int w, int h) {
        synchronized (threadLock) {
            // A width or height of 0 stops drawing until a positive size arrives.
            width = w;
            height = h;
            sizeChanged = true;
            threadLock.notifyAll();
        }
    }

    // Returns once the window surface is released.
    public void onPause() {
        synchronized (threadLock) {
            paused = true;
            threadLock.notifyAll();
            waitForRelease();
        }
    }

    public void onResume() {
        synchronized (threadLock) {
            // The context survives the pause, so the next surface is made without an
            // onSurfaceCreated call.
            paused = false;
            threadLock.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (threadLock) {
            return renderMode;
        }
    }

    // Called holding threadLock.
    private void waitForRelease() {
        // The caller must hold threadLock; wait releases it so the render thread can reach its
        // release step.
        while (surfaceActive && !exited) {
            try {
                threadLock.wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait is given up, even if the surface is
                // still active.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
