/*
 * Declares a single hook that swaps in the GL object a renderer will use.
 */
package com.jalvedex.si;

import javax.microedition.khronos.opengles.GL;

/**
 * Wraps the GL interface a GLThread hands its renderer, for instance to trace or check calls.
 */
public interface GLWrapper {
    GL wrap(GL gl);
}
