/**
 * Plain stand-in for the Tapjoy connection (not rebuilt here): it reports nothing; each call is
 * only logged.
 */
package com.jalvedex.si;

public class TapjoyHelper {
    private static final TapjoyHelper instance = new TapjoyHelper();

    public static TapjoyHelper getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userID) {
        LogUtil.d("Tapjoy stand-in: user %s", userID);
    }

    public void actionComplete(String action) {
        LogUtil.d("Tapjoy stand-in: action %s not reported", action);
    }
}
