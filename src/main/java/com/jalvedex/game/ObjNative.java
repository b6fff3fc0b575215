package com.jalvedex.game;

/**
 * A handle to a script function or object. Only the script interpreter creates it; Java code keeps
 * it, hands it back through callfunc and touchobj, and never looks inside.
 */
public class ObjNative {
}
