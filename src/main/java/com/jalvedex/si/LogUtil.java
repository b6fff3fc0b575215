/*
 * Sends every message to android.util.Log under one tag, formatting it only when arguments are
 * given.
 */
package com.jalvedex.si;

import android.util.Log;

/**
 * The engine's log. A message with arguments is a String.format pattern; without, it is logged as
 * it is.
 */
public class LogUtil {
    private static final String TAG = "GameEngine";

    private static String text(String fmt, Object... args) {
        // With no arguments a message containing % is logged literally; with arguments, a
        // malformed pattern throws IllegalFormatException.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, text(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, text(fmt, args));
    }

    public static void w(Throwable t, String fmt, Object... args) {
        Log.w(TAG, text(fmt, args), t);
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, text(fmt, args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(TAG, text(fmt, args), t);
    }
}
