package com.jalvedex.gamesdk.wallpaper;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalvedex.game.GameEngine;
import com.jalvedex.si.ComponentSizeChooser;
import com.jalvedex.si.EGLConfigChooser;
import com.jalvedex.si.EGLContextFactory;
import com.jalvedex.si.EGLWindowSurfaceFactory;
import com.jalvedex.si.GLThread;
import com.jalvedex.si.GLWrapper;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.SimpleEGLConfigChooser;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL on a separate GLThread.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    /**
     * Forwards surface, visibility, touch and offset events to renderThread. Most methods
     * dereference renderThread, so setRenderer must have been called first.
     */
    public class GLEngine extends Engine {
        public GLThread renderThread;
        private EGLConfigChooser eglConfigChooser;
        private EGLContextFactory eglContextFactory;
        private EGLWindowSurfaceFactory eglWindowSurfaceFactory;
        private int debugFlags;
        private GLWrapper glWrapper;

        public void setGLWrapper(GLWrapper glWrapper) {
            this.glWrapper = glWrapper;
        }

        public void setDebugFlags(int debugFlags) {
            this.debugFlags = debugFlags;
        }

        /**
         * @return the current debug flags.
         */
        public int getDebugFlags() {
            return debugFlags;
        }


        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            renderThread.surfaceCreated(holder);
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            renderThread.onWindowResize(w, h);
            super.onSurfaceChanged(holder, format, w, h);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return
            renderThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        public GLEngine() {
            super();
            LogUtil.w("engine new");
        }

        /**
         * Set the renderer associated with this engine and start the render
         * thread. May be called only once; the EGL setters must be called
         * before it.
         * 
         * @param renderer the renderer to use to perform OpenGL drawing.
         */
        public void setRenderer(GLRenderer renderer) {
            // Throws if a render thread already exists, so a second call can never start a second
            // thread.
            checkRenderThreadState();
            // Defaults apply only to factories not set beforehand. The default chooser is created
            // with needDepth true.
            if (eglConfigChooser == null) {
                eglConfigChooser = new SimpleEGLConfigChooser(true);
            }
            if (eglContextFactory == null) {
                eglContextFactory = new EGLContextFactory();
            }
            if (eglWindowSurfaceFactory == null) {
                eglWindowSurfaceFactory = new EGLWindowSurfaceFactory();
            }
            renderThread = new GLThread(renderer,
                    eglConfigChooser,
                    eglContextFactory,
                    eglWindowSurfaceFactory,
                    glWrapper);
            // The thread starts at once; it gets its surface later through onSurfaceCreated.
            renderThread.start();

        }

        /**
         * Shared by setRenderer and the EGL setters, so configuration is fixed once the thread
         * exists.
         */
        private void checkRenderThreadState() {
            if (renderThread != null) {
                throw new IllegalStateException(
                        "setRenderer has already been called for this instance.");
            }
        }

        /**
         * Set the rendering mode. Only 0 and 1 are accepted; switching to 1
         * wakes the render thread.
         * <p>
         * This method can only be called after {@link #setRenderer(GLRenderer)}
         * 
         * @param renderMode the new rendering mode, 0 or 1
         */
        public void setRenderMode(int renderMode) {
            // Reading the field once means the lock and the assignment act on the same thread
            // object.
            GLThread rt = renderThread;
            if ((renderMode < 0)
                    || (renderMode > 1)) {
                throw new IllegalArgumentException("renderMode");
            }
            // Only mode 1 calls notifyAll. Switching to 0 leaves a waiting thread asleep until
            // some other event wakes it.
            synchronized (rt.threadLock) {
                rt.renderMode = renderMode;
                if (renderMode == 1) {
                    rt.threadLock.notifyAll();
                }
            }
        }

        /**
         * Get the current rendering mode. Must not be called before a renderer
         * has been set.
         * 
         * @return the current rendering mode.
         */
        public int getRenderMode() {
            return renderThread.getRenderMode();
        }

        /**
         * Request that the renderer render a frame.
         * Must not be called before a renderer has been set.
         */
        public void requestRender() {
            GLThread rt = renderThread;
            synchronized (rt.threadLock) {
                // The flag is set under the lock before notifyAll, so the woken thread sees the
                // request.
                rt.renderRequested = true;
                rt.threadLock.notifyAll();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            LogUtil.w("engine create");
        }

        /**
         * Pause the rendering thread.
         * Must not be called before a renderer has been set.
         */
        public void onPause() {
            renderThread.onPause();
        }

        /**
         * Resume the rendering thread.
         * Must not be called before a renderer has been set.
         */
        public void onResume() {
            renderThread.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            GLThread rt = renderThread;
            // ask the render thread to exit and wait for it to finish
            synchronized (rt.threadLock) {
                rt.shouldExit = true;
                rt.threadLock.notifyAll();
            }
            // Blocks the caller until the render thread ends. If interrupted, it restores the
            // interrupt flag and returns without waiting further.
            try {
                rt.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LogUtil.w("engine destroy");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Visibility drives pause and resume, so rendering only runs while the wallpaper is
            // shown.
            if (visible) {
                onResume();
            } else {
                onPause();
            }
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Runs on the calling thread; touch events are not queued onto the render thread.
            renderThread.renderer.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            renderThread.renderer.onOffsetsChanged(xOffset,
                    yOffset,
                    xOffsetStep,
                    yOffsetStep,
                    xPixelOffset,
                    yPixelOffset);
        }

        /**
         * Queue a runnable to be run on the GL rendering thread and wake it.
         * Must not be called before a renderer has been set.
         * 
         * @param r the runnable to be run on the GL rendering thread.
         */
        public void queueEvent(Runnable r) {
            GLThread rt = renderThread;
            // Locks are taken as rt, then rt.threadLock. Code holding both must take them in the
            // same order, or two threads can deadlock.
            synchronized (rt) {
                rt.eventQueue.add(r);
                synchronized (rt.threadLock) {
                    // Tells the woken thread that there is queued work, not just a render request.
                    rt.eventsWaiting = true;
                    rt.threadLock.notifyAll();
                }
            }
        }

        public void setEGLContextFactory(EGLContextFactory factory) {
            checkRenderThreadState();
            eglContextFactory = factory;
        }

        public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
            checkRenderThreadState();
            eglWindowSurfaceFactory = factory;
        }

        public void setEGLConfigChooser(EGLConfigChooser configChooser) {
            checkRenderThreadState();
            eglConfigChooser = configChooser;
        }

        /**
         * Goes through the chooser overload, so it throws if the renderer is already set.
         */
        public void setEGLConfigChooser(boolean needDepth) {
            setEGLConfigChooser(new SimpleEGLConfigChooser(needDepth));
        }

        /**
         * The six values go to ComponentSizeChooser unchanged and in the same order.
         */
        public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            setEGLConfigChooser(new ComponentSizeChooser(redSize,
                    greenSize,
                    blueSize,
                    alphaSize,
                    depthSize,
                    stencilSize));
        }
    }

    /**
     * Driven by GLThread. Passes GL and touch callbacks to engine.renderer and offset changes to
     * the script engine.
     */
    public static final class GLRenderer {
        private GameEngine engine;

        public GLRenderer(Context context, GameEngine engine) {
            this.engine = engine;
        }

        public final void onDrawFrame(GL10 gl) {
            engine.renderer.onDrawFrame(gl);
        }

        public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            // Offsets are forwarded only while engine.state is 1; at any other time they are
            // dropped, not queued.
            if (engine.state == 1) {
                // Fractions are scaled by 100 and truncated toward zero, e.g. 0.333 becomes 33 and
                // 0.5 becomes 50. Pixel offsets pass unchanged.
                engine.call("offset", new Object[] {
                        (int) (xOffset * 100.0F),
                        (int) (yOffset * 100.0F),
                        (int) (xOffsetStep * 100.0F),
                        (int) (yOffsetStep * 100.0F),
                        xPixelOffset, yPixelOffset }
                );
            }
        }

        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            engine.renderer.onSurfaceChanged(gl, width, height);
        }

        public final void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
            engine.renderer.onSurfaceCreated(gl, cfg);
        }

        public final void onTouchEvent(MotionEvent event) {
            engine.renderer.onTouchEvent(event);
        }
    }
}
