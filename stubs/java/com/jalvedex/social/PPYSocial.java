/**
 * Plain stand-in for the platform's social SDK (not rebuilt here): it starts nothing and shows no
 * offers; each call is only logged.
 */
package com.jalvedex.social;

import android.content.Context;

import com.jalvedex.si.LogUtil;

public class PPYSocial {

    /** The SDK's settings; the stand-in reads none. */
    public static class Config {
        public Config() {
        }
    }

    public static void initWithConfig(Context context, Config config) {
        LogUtil.d("social stand-in: not started");
    }

    public static void showTapjoyOffers(String userID) {
        LogUtil.d("social stand-in: no Tapjoy offers for user %s", userID);
    }
}
