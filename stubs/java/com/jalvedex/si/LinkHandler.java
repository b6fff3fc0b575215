/**
 * Plain stand-in for the platform's own pages (dashboard, store, ...; not rebuilt here): no
 * page opens; each link is only logged.
 */
package com.jalvedex.si;

import android.content.Context;

public class LinkHandler {

    public static void openPRIALink(Context context, String link) {
        openPRIALink(context, link, null);
    }

    public static void openPRIALink(Context context, String link, String title) {
        LogUtil.d("platform pages stand-in: %s (%s) not opened", link, title);
    }
}
