/*
 * An immutable record that RequestManager creates for each scheduled notification and reads again
 * when building, timing and popping it.
 */
package com.jalvedex.si;

import com.jalvedex.game.ObjNative;

/**
 * A local notification the script has scheduled (built-in 441): what it shows, when, and the
 * script callback told when it is popped.
 */
public class NotificationItem {
    /**
     * Drawn from the same RequestManager counter as request ids, so within one manager it never
     * matches a request id.
     */
    public final int id;
    public final String title;
    public final String message;
    // The count shown with the notification (0: none).
    public final int number;
    // Notification.DEFAULT_SOUND / DEFAULT_VIBRATE / DEFAULT_LIGHTS bits (0: silent).
    public final int defaults;
    // Seconds from leaving the game until it is posted.
    public final long delay;
    public final ObjNative callback;
    /**
     * An opaque script value, passed back as the fourth callback argument.
     */
    public final Object param;

    public NotificationItem(int id, String title, String message, int number, int defaults,
                            long delay, ObjNative callback, Object param) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.number = number;
        this.defaults = defaults;
        this.delay = delay;
        this.callback = callback;
        this.param = param;
    }
}
