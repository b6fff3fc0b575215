/*
 * An EGLConfigChooser that first asks EGL for every config meeting the sizes as minimums, then
 * scans them for one whose colour channels match exactly. The first eglChooseConfig call only
 * counts the matches; the second fills an array of that size.
 */
package com.jalvedex.si;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses a configuration with exactly the given red, green, blue and alpha sizes and at least the
 * given depth and stencil sizes; failing that, the first one EGL offers for them.
 */
public class ComponentSizeChooser implements EGLConfigChooser {
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;

    public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = new int[] {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE };
        int[] count = new int[1];
        // Passing a null array makes EGL report only the number of matching configs.
        egl.eglChooseConfig(display, spec, null, 0, count);
        // No match at all is an error, not a fallback; GLThread.startEgl does not catch it.
        if (count[0] <= 0) {
            throw new IllegalArgumentException("No EGL config matches");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, configs.length, count);
        // EGL treats the colour sizes in spec as minimums, so a config with 8-bit alpha can come
        // back for alphaSize 0. This pass looks for one with exactly the requested channels.
        for (EGLConfig config : configs) {
            if (attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
                    && attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize
                    && attrib(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                    && attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize) {
                return config;
            }
        }
        // When none matches exactly, for example only RGBA8888 configs for a request of 5,6,5,0,
        // the first config EGL returned is used.
        return configs[0];
    }

    private int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query reads as 0, so it passes the exact tests only when the requested size is
        // 0, and passes the minimum tests only when the requested minimum is 0.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
