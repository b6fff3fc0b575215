/*
 * One Vector shared by the whole process, so appends from different threads are synchronized.
 */
package com.jalvedex.si;

import java.util.Vector;

/**
 * The URLs opened as slides in the game's web views.
 */
public class WebViewHistory {
    public static Vector<String> slideUrls = new Vector<String>();
}
