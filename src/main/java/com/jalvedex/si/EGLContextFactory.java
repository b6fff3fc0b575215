/*
 * Thin wrapper over the EGL10 context calls, which GLThread receives as a constructor argument.
 */
package com.jalvedex.si;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes and destroys the EGL rendering context of a GLThread.
 */
public class EGLContextFactory {
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // EGL_NO_CONTEXT shares no objects with other contexts; the null attribute list leaves the
        // client version at EGL's default.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
