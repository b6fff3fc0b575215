/*
 * Shows the URL passed in the "URL" extra in a WebView and watches each resource the page loads.
 * When a resource URL contains CanvasActivity.TWITTER_CALLBACK, it reads the "oauth_verifier"
 * query parameter and returns it to the caller as a RESULT_OK result.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterWebviewActivity extends Activity {

    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        // The caller must supply the "URL" extra, because getExtras() is read with no null check.
        String url = (String) intent.getExtras().get("URL");
        WebView webView = new WebView(this);
        setContentView(webView);
        final TwitterWebviewActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onLoadResource(WebView webView, String resourceUrl) {
                // Matching is a substring test on every loaded resource, so the first match
                // finishes the activity.
                if (resourceUrl.contains(CanvasActivity.TWITTER_CALLBACK)) {
                    String verifier = Uri.parse(resourceUrl).getQueryParameter("oauth_verifier");
                    // The verifier is added to the launching intent, which is then returned as the
                    // result. A null is stored if the parameter is absent.
                    activity.intent.putExtra("oauth_verifier", verifier);
                    activity.setResult(RESULT_OK, activity.intent);
                    activity.finish();
                }
            }
        });
        webView.loadUrl(url);
    }

}
