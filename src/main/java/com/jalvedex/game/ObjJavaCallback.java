/*
 * Pairs a method name with a target object; it has no behaviour of its own.
 */
package com.jalvedex.game;

public class ObjJavaCallback {
    String methodName;
    Object obj;
}
