/**
 * Plain stand-in for the platform's event tracking (not rebuilt here): events are only logged.
 */
package com.jalvedex.si;

public class EventTracker {

    public static void gameTrackEvent(String category, String action, String label, int value) {
        LogUtil.d("tracking stand-in: %s %s %s %d not sent", category, action, label, value);
    }
}
