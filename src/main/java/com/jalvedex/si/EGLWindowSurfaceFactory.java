/*
 * Thin wrapper over the EGL10 window-surface calls, which GLThread uses in createSurface and
 * destroySurface.
 */
package com.jalvedex.si;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Makes and destroys the EGL window surface a GLThread draws on; the native window is the
 * wallpaper's SurfaceHolder.
 */
public class EGLWindowSurfaceFactory {
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        // A null attribute list gives default surface attributes. EGL returns EGL_NO_SURFACE on
        // failure, which then shows up as eglMakeCurrent failing in GLThread.
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
