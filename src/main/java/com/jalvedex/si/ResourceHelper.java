/*
 * Maps a name to a drawable id in the app's own package through Resources.getIdentifier, which
 * gives 0 for an unknown name.
 */
package com.jalvedex.si;

import android.content.Context;

/**
 * Looks up the application's Android resources by name.
 */
public class ResourceHelper {

    // The id of the drawable with this name, or 0; a missing one is logged if warn is true.
    public static int drawableID(String name, boolean warn) {
        Context context = SdkContext.getApplicationContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0 && warn) {
            LogUtil.w("No drawable named %s", name);
        }
        return id;
    }
}
