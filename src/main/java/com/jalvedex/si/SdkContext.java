/*
 * Static access to the application context; context is package-private and not assigned here, so
 * it must be set before any method that reads it is called.
 */
package com.jalvedex.si;

import android.content.Context;
import android.content.Intent;

/**
 * The application context and what the engine takes from it: its resource cache, strings, session
 * and sharing.
 */
public class SdkContext {
    static Context context;

    public static Context getApplicationContext() {
        return context;
    }

    // Each engine gets its own cache, which reports downloads back to that engine.
    public static ResourceCache getGameCache() {
        // Returns a new instance on every call, so one cache never sees another's pending
        // requests.
        return new ResourceCache();
    }

    public static String getString(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // An unknown name falls back to the name itself, e.g. getString("title") gives "title"
        // when there is no such string.
        return id == 0 ? name : context.getString(id);
    }

    public static SessionManager getSession() {
        return SessionManager.getInstance();
    }

    // Offers the text to the apps that can send it; title names the chooser.
    public static void shareToFriend(Context from, String title, String subject, String body) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(chooser);
    }
}
