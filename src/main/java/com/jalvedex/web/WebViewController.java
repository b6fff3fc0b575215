/*
 * Wraps a pooled WebView in a FrameLayout that the caller adds to its own layout. All methods act
 * on that one WebView. After close the view belongs to the pool again, so the controller must not
 * be used afterwards. JavaScript and zoom are set on every construction because the view may come
 * from an earlier controller.
 */
package com.jalvedex.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalvedex.si.ServerConfig;
import com.jalvedex.si.WebViewPool;

/**
 * A web page inside the game: a WebView (taken from WebViewPool) in a layout, with JavaScript on,
 * that opens URLs, slide pages and JavaScript calls, and gives the WebView back when closed.
 */
public class WebViewController {
    /** A slide URL is "scheme://slideno?" followed by a page path of the web site. */
    static final String SLIDE_MARK = "://slideno?";

    private Context context;
    private FrameLayout content;
    private WebView webView;

    /** url: the page to open at once, or null. */
    public WebViewController(Context context, String url) {
        this.context = context;
        webView = WebViewPool.obtain(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        // Links stay in this view.
        webView.setWebViewClient(new WebViewClient());
        content = new FrameLayout(context);
        // recycle has already removed a pooled view from its old parent, so adding it here does
        // not fail because it has a parent.
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (url != null) {
            openUrl(url);
        }
    }

    public FrameLayout getContentLayout() {
        return content;
    }

    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Opens a slide URL: its page path is taken from the web site. When this app owns the slides
     * the page shows here, else in the browser.
     */
    public void openUrl(String url, boolean slideOwner) {
        int mark = url.indexOf(SLIDE_MARK);
        if (mark >= 0) {
            url = ServerConfig.webUrl + url.substring(mark + SLIDE_MARK.length());
        }
        if (slideOwner) {
            openUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // context may be a non-Activity context, and starting an activity from one requires a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void callJS(String js) {
        // Runs the code in the current page through a javascript: URL; no result comes back to the
        // caller.
        webView.loadUrl("javascript:" + js);
    }

    public void close() {
        WebViewPool.recycle(webView);
    }
}
