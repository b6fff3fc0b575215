/*
 * Passes fixed sizes to ComponentSizeChooser; only the depth argument depends on the flag, 16 or
 * 0.
 */
package com.jalvedex.si;

/**
 * Chooses an RGB 565 configuration, with a 16-bit depth buffer if asked for one.
 */
public class SimpleEGLConfigChooser extends ComponentSizeChooser {
    public SimpleEGLConfigChooser(boolean withDepthBuffer) {
        super(5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
    }
}
