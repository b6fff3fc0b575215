/*
 * Static settings that DebugSocketManager reads when it connects.
 */
package com.jalvedex.si;

/**
 * Debugging switches, set from game.config: the debugger link is made only when DEBUG is on.
 */
public class DebugFlags {
    public static boolean DEBUG = false;
    public static String debugHost = "127.0.0.1";
    public static int debugPort;
}
