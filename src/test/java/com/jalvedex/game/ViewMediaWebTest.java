/*
 * Exercises the engine's media, dialog, link and web-view built-ins, and the Amazon payment page,
 * under Robolectric shadows. The media test writes small WAV files into the cache folder,
 * registers them with ShadowMediaPlayer, and records every MediaPlayer it creates, so that scripts
 * naming those files can be checked against player states. The dialog and web tests drive alerts,
 * intents and WebView loads through script functions called by name, idling the main looper so
 * that posted callbacks run. The payment tests build AmazonActivity directly; one sets a ready URL
 * in a static field that it must reset, and the other waits in real time for the timeout error.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvedex.payment.AmazonActivity;
import com.jalvedex.si.AmazonPayment;
import com.jalvedex.si.LangUtil;
import com.jalvedex.si.ServerConfig;
import com.jalvedex.si.SoundClip;
import com.jalvedex.si.VideoPlayerView;
import com.jalvedex.si.WebViewHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Sound and media, dialogs, links and web views, and the Amazon payment page. */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaWebTest {

    // A short 8 kHz mono 8-bit WAV file in the cache folder; returns its path.
    static String wav(String name) throws Exception {
        // A 44-byte RIFF/WAVE header followed by 800 sample bytes, with multi-byte fields
        // little-endian as the format requires.
        ByteBuffer b = ByteBuffer.allocate(44 + 800).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + 800 is the file length minus 8. The fmt chunk is 16 bytes: PCM (1), one
        // channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits. So 800 data bytes last
        // 0.1 s; the sample bytes are left at zero.
        b.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(800);
        // The script refers to plain file names such as "beep.wav", which the engine resolves in
        // this game_cache folder. The sound-pool check below relies on this, since it looks for
        // this exact path.
        File file = new File(RuntimeEnvironment.getApplication().getDir("game_cache", 0), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file.getPath();
    }

    // A sound clip from a game file plays on the engine's pool and pauses, resumes and
    // stops; a media player and a video view from game files play, pause and stop.
    @Test
    public void soundAndMediaPlay() throws Exception {
        String beep = wav("beep.wav");
        for (String name : new String[] { "music.wav", "clip.wav" }) {
            // ShadowMediaPlayer only prepares sources it knows about. Each one is given a 1000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav(name)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Players are recorded in creation order: index 0 is the music player and index 1 is the
        // one inside the video view. ASSERT makes any call in an invalid player state fail the
        // test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        Scripts.start("""
                {"start": [[376, "beep.wav"], [112, "%0"], [113, "%1"], [377, "%1"], [114, "%1"],
                  [111, "music.wav"], [112, "%5"], [116, "%5"], [113, "%5"], [116, "%5"], [114, "%5"],
                  [163], [464, "%11", "clip.wav", [0, 0, 50, 50]], [112, "%12"]],
                 "pause": [[113, "$0"]], "stop": [[114, "$0"]], "release": [[115, "$0"]]}""");
        List<Object> r = Scripts.results("start");
        assertTrue(r.get(0) instanceof SoundClip);
        // The engine's SoundPool is private, so reflection is used to reach it and ask its shadow
        // which path was played.
        Field sound = GameEngine.class.getDeclaredField("sound");
        sound.setAccessible(true);
        assertTrue(shadowOf((SoundPool) sound.get(CanvasActivity.instance.engine)).wasPathPlayed(beep));
        // The query at result 7 runs while the music plays and gives 1. After the pause, result 9
        // gives 0.
        assertEquals(1, r.get(7));
        assertEquals(0, r.get(9));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());

        // Wrapped as an argument array, so the "pause", "stop" and "release" functions receive the
        // video view as $0.
        Object[] video = { r.get(12) };
        assertTrue(video[0] instanceof VideoPlayerView);
        MediaPlayer player = players.get(1);
        assertTrue(player.isPlaying());
        GameEngine engine = CanvasActivity.instance.engine;
        engine.call("pause", video);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        engine.call("stop", video);
        // Stopping through the script also rewinds, so the position reads 0 afterwards.
        assertEquals(0, player.getCurrentPosition());
        engine.call("release", video);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    // An alert's buttons call their script callback with their index (215) or the
    // alertClicked function (96); a link opens; a web view loads pages, slides and JavaScript.
    @Test
    public void dialogsLinksAndWebViews() throws Exception {
        // The first alert's buttons each have their own callback. "alert" gives no callbacks, so
        // its clicks go to the script's alertClicked function instead.
        CanvasActivity activity = Scripts.start("""
                {"start": [[215, "t", "Sure?", 0, "Yes", "@yes", "No", "@no"]],
                 "yes": [[12, "$1"]], "no": [[12, "$1"]], "alertClicked": [[12, "$1"]],
                 "alert": [[96, "t", "Hi", 0, "OK", "Later"]], "link": [[97, "http://127.0.0.1/x"]],
                 "web": [[163], [165, "%0", 5, [0, 0, 100, 100]]], "load": [[216, "$0", "page.html"]],
                 "slide": [[216, "$0", "s.html", 1]], "js": [[219, "$0", "f(1)"]]}""");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title shown is "Note", not the "t" argument the script passed.
        assertEquals("Note", shadowOf(alert).getTitle());
        assertEquals("Sure?", shadowOf(alert).getMessage());
        // The negative button is the second one, "No", so its callback receives index 1, and the
        // "yes" callback must stay silent.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The callback is posted, not run inside performClick, so the looper is idled before
        // results are read.
        Scripts.idle(50);
        assertEquals(List.of(1), Scripts.results("no"));
        assertTrue(Scripts.results("yes").isEmpty());

        GameEngine engine = activity.engine;
        engine.call("alert", null);
        Scripts.idle(50);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Scripts.idle(50);
        assertEquals(List.of(0), Scripts.results("alertClicked"));

        engine.call("link", null);
        Scripts.idle(50);
        // The link is opened by starting an ACTION_VIEW intent whose data is the URL exactly as
        // given.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/x", view.getDataString());

        // "web" returns its last result, a container created with type 5. The WebView sits two
        // levels down inside it.
        Object[] page = { engine.call("web", null) };
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page[0]).getChildAt(0)).getChildAt(0);
        engine.call("load", page);
        // A relative page name is loaded under ServerConfig.webUrl.
        assertEquals(ServerConfig.webUrl + "page.html", shadowOf(web).getLastLoadedUrl());
        engine.call("slide", page);
        assertEquals(ServerConfig.webUrl + "s.html", shadowOf(web).getLastLoadedUrl());
        // The slide form also records the page in WebViewHistory.slideUrls, under the name that
        // LangUtil.appendLang produces.
        assertTrue(WebViewHistory.slideUrls.contains(LangUtil.appendLang("s.html")));
        engine.call("js", page);
        // Script JavaScript is run by loading a "javascript:" URL into the same WebView.
        assertEquals("javascript:f(1)", shadowOf(web).getLastLoadedUrl());
    }

    static WebView page(AmazonActivity activity) {
        // The payment WebView is the first child of the first child of the activity's content
        // frame.
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    // When the payment is ready, the page loads its URL.
    @Test
    public void amazonPageLoadsPaymentUrl() throws Exception {
        // The static ready URL must be cleared in finally, or later tests building AmazonActivity
        // would see it.
        AmazonPayment.setReadyForTest("http://127.0.0.1/pay");
        try {
            AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class).setup().get();
            // Polls for up to 100 x 20 ms, because the page may load its URL only after later
            // looper turns.
            for (int i = 0; i < 100 && shadowOf(page(activity)).getLastLoadedUrl() == null; i++) {
                Scripts.idle(20);
            }
            assertEquals("http://127.0.0.1/pay", shadowOf(page(activity)).getLastLoadedUrl());
        } finally {
            AmazonPayment.setReadyForTest(null);
        }
    }

    // When it never gets ready, an error shows after ten seconds and OK closes the page.
    @Test
    public void amazonPageShowsErrorAfterTenSeconds() throws Exception {
        // Nothing is made ready here, so the activity waits for a URL that never comes.
        AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class).setup().get();
        long start = System.nanoTime();
        // The timeout runs in real time, so the test sleeps and drains the main looper until the
        // dialog appears or 15 s pass.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.nanoTime() - start < 15_000_000_000L) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // More than 9 s must have passed, which shows the error is not raised early.
        assertTrue(System.nanoTime() - start > 9_000_000_000L);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect proper amazon url", shadowOf(error).getMessage());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        // The page stays open until the user acknowledges the error. Only clicking OK finishes the
        // activity.
        assertFalse(activity.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
