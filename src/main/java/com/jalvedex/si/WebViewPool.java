/*
 * Keeps idle WebViews in one shared Vector guarded by the class lock. recycle blanks and detaches
 * a view before adding it. obtain hands back the first idle view whose Context is the same object.
 * freeWebViews destroys idle views.
 */
package com.jalvedex.si;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Vector;

/**
 * The WebViews that closed WebViewControllers gave back, kept for the next controller of the
 * same Context, until they are freed.
 */
public class WebViewPool {
    private static final Vector<WebView> idle = new Vector<WebView>();

    /** A pooled WebView of this context, or a new one. */
    public static synchronized WebView obtain(Context context) {
        for (WebView webView : idle) {
            // Compares by identity, so a view made for one Activity instance is never reused by
            // another.
            if (webView.getContext() == context) {
                // Removing inside the for-each is harmless only because the method returns right
                // after.
                idle.remove(webView);
                return webView;
            }
        }
        return new WebView(context);
    }

    /** Takes back a WebView that its controller no longer shows. */
    public static synchronized void recycle(WebView webView) {
        webView.stopLoading();
        // Loading a blank page means the next obtain gets a view with the old page gone.
        webView.loadUrl("about:blank");
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        idle.add(webView);
    }

    /**
     * Destroys up to count pooled WebViews (all of them when count is negative) of the given
     * context, or of any context when it is null.
     */
    public static synchronized void freeWebViews(int count, Context context) {
        // Walks backwards so removing index i does not shift entries not yet visited; a negative
        // count never reaches 0 (e.g. -1 goes to -2, -3, …), so every match is destroyed.
        for (int i = idle.size() - 1; i >= 0 && count != 0; i--) {
            WebView webView = idle.get(i);
            if (context == null || webView.getContext() == context) {
                idle.remove(i);
                webView.destroy();
                count--;
            }
        }
    }
}
