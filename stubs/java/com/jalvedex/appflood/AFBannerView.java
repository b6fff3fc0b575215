/**
 * Plain stand-in for the AppFlood banner (not rebuilt here): an empty view where the banner would be.
 */
package com.jalvedex.appflood;

import android.app.Activity;
import android.view.View;

public class AFBannerView extends View {

    public AFBannerView(Activity activity, int type, boolean autoRefresh) {
        super(activity);
    }
}
