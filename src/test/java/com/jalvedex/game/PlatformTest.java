/*
 * Drives CanvasActivity scripts and TwitterWebviewActivity under Robolectric to check platform
 * built-ins end to end. Each script test goes through Scripts.start, which writes the JSON script,
 * launches the game and waits for its start function. A built-in then answers later by calling a
 * named script function, whose [12, ...] steps record its arguments so Scripts.results can read
 * them back. The sign-in tests use the Robolectric shadows of WebView and Activity to feed page
 * loads and activity results by hand, with no network.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Platform services through their stand-ins (here the payment built-in), and the Twitter sign-in
 * page returning the verifier.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    // The payment built-in (356) answers the script's callback with [id, 0 (unpaid), null, param].
    @Test
    public void paymentAnswersUnpaid() throws Exception {
        Scripts.start("{\"initialize\": [], \"start\": [[356, \"Gold\", \"100 gold\", \"gold100\", 0, \"@paid\", \"p\"]],"
                + " \"paid\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"]]}");
        // The payment answer comes back through the main looper, so the clock is run forward
        // before the callback's results are read.
        Scripts.idle(100);
        List<Object> answer = Scripts.results("paid");
        assertEquals(4, answer.size());
        // $0 must equal what the 356 call itself returned inside start, so the callback's id
        // matches its request.
        assertEquals(Scripts.last("start"), answer.get(0));
        assertEquals(0, answer.get(1));
        assertNull(answer.get(2));
        // The trailing param "p" reaches the callback as bytes, not as a String, hence the array
        // comparison.
        assertArrayEquals("p".getBytes(), (byte[]) answer.get(3));
    }

    // The page loads; other resources leave it open; the callback URL finishes it with the verifier.
    @Test
    public void twitterPageReturnsVerifier() {
        String page = "http://localhost/oauth/authorize?oauth_token=t";
        Intent start = new Intent().putExtra("URL", page);
        Activity activity = Robolectric.buildActivity(TwitterWebviewActivity.class, start).setup().get();
        // The activity's only view is its WebView, taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onLoadResource(web, "http://localhost/style.css");
        assertFalse(activity.isFinishing());

        // The callback URL, unlike the stylesheet, finishes the page, and oauth_verifier from its
        // query string becomes the result extra.
        client.onLoadResource(web, CanvasActivity.TWITTER_CALLBACK + "?oauth_token=t&oauth_verifier=v42");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("v42", shadow.getResultIntent().getStringExtra("oauth_verifier"));
    }

    // The twitter built-in (455) opens the page; the verifier it returns reaches the script's callback.
    @Test
    public void twitterVerifierReachesScript() throws Exception {
        CanvasActivity game = Scripts.start("{\"start\": [[455, 1, {\"url\": \"http://localhost/auth\"}, \"@signed\", \"p\"]],"
                + " \"signed\": [[12, \"$1\"], [12, \"$2\"]]}");
        // 455 opens the sign-in page with startActivityForResult, passing the url from its map as
        // the URL extra.
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("http://localhost/auth", page.intent.getStringExtra("URL"));
        // Hands the page's result back as if sign-in had finished; the engine's call to signed
        // arrives through the looper, so idle lets it land before reading.
        shadowOf(game).receiveResult(page.intent, Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", "v42"));
        Scripts.idle(50);
        assertEquals("[1, v42]", ShadowGameEngine.text(Scripts.results("signed")));
    }
}
