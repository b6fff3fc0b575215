/**
 * Plain stand-in for the AppFlood ad service (not rebuilt here): it shows no ads; each call is
 * only logged.
 */
package com.jalvedex.appflood;

import android.app.Activity;

import com.jalvedex.si.LogUtil;

public class AppFlood {

    public static void preload(int type, Object listener) {
        LogUtil.d("AppFlood stand-in: preload %d, no ads", type);
    }

    public static void showFullScreen(Activity activity) {
        LogUtil.d("AppFlood stand-in: full screen ad, none shown");
    }

    public static void showPanel(Activity activity, int type) {
        LogUtil.d("AppFlood stand-in: panel %d, none shown", type);
    }
}
