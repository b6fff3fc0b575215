/*
 * Owns one WebViewController for its lifetime: created in onCreate, its WebView given back to the
 * pool in onDestroy.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity showing one web page through a WebViewController; loadUrl may be called from any
 * thread. Back leaves it.
 */
public class ExternalWebActivity extends Activity {
    protected WebViewController web;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        web = new WebViewController(this, null);
        setContentView(web.getContentLayout());
    }

    public void loadUrl(final String url) {
        // WebViews are used on the UI thread, so the call is posted there; web is read when it
        // runs, so onCreate must have run by then.
        runOnUiThread(new Runnable() {
            public void run() {
                web.openUrl(url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        web.close();
        super.onDestroy();
    }
}
