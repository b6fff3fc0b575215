/*
 * A one-method interface, implemented by ComponentSizeChooser, that picks a config for a display
 * once EGL is initialised.
 */
package com.jalvedex.si;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL frame buffer configuration that GLThread renders with.
 */
public interface EGLConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
