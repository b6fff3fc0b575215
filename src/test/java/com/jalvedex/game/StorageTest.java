/*
 * Runs data, file, resource and key-value built-ins from scripts in CanvasActivity and checks
 * their recorded results. Most tests put their calls in a single start function through run, so
 * each answer sits at its call's index and "%n" in the script passes answer n on to a later call.
 * The resource test also serves files from a local HttpServer and points ServerConfig.resourceUrl
 * at it once start has run. It then waits for asynchronous callbacks and downloads.
 * DatabaseManager is shared static state, so it is cleared after every test.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.jalvedex.si.DatabaseManager;
import com.jalvedex.si.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data and text built-ins, files, resources (tables, sprite sheets) and the key-value store, each
 * run from a script in CanvasActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void closeDatabases() {
        DatabaseManager.getInstance().clear();
    }

    private static String text(Object o) {
        return ShadowGameEngine.text(o);
    }

    private static List<Object> run(String calls) throws Exception {
        // An empty initialize lets start run at once, and the results come back in call order.
        Scripts.start("{\"initialize\": [], \"start\": [" + calls + "]}");
        return Scripts.results("start");
    }

    // Split, join, strip, replace, pack/unpack, md5, dumps/loads, json, uri, compress, XML,
    // and the time in seconds once the milliseconds pass the int range.
    @Test
    public void dataBuiltins() throws Exception {
        // 5,000,000,000 ms is past the int maximum of 2,147,483,647, so the last call [6, 1000]
        // must answer 5,000,000, that time divided by 1000.
        SystemClock.setCurrentTimeMillis(5_000_000_000L);
        List<Object> r = run("[26, \"a,b,,c\", \",\"], [27, \"-\", \"%0\"], [28, \" hi \\n\"], [31, \"aXbX\", \"X\", \"--\"],"
                + "[32, \"bhiso\", [200, 40000, -5, \"xy\", {\"k\": [1, 2.5, null]}]], [33, \"bhiso\", \"%4\"],"
                + "[47, \"abc\"], [34, {\"a\": [1, \"x\"]}], [35, \"%7\"], [354, [1, \"x\"]], [355, \"%9\"],"
                + "[349, \"a b&c\"], [350, \"%11\"], [442, \"hello hello hello\"], [443, \"%13\"],"
                + "[379, \"<a><b>x</b></a>\"], [6, 1000]");
        assertEquals("[a, b, , c]", text(r.get(0)));
        // Worked: "a,b,,c" split on a comma keeps the empty item, and joining it with "-" gives
        // "a-b--c".
        assertEquals("a-b--c", text(r.get(1)));
        assertEquals("hi", text(r.get(2)));
        assertEquals("a--b--", text(r.get(3)));
        // Answer 5 is answer 4 unpacked, so 200 and 40000 come back unsigned and the nested map
        // survives the o format.
        assertEquals("[200, 40000, -5, xy, {k=[1, 2.5, null]}]", text(r.get(5)));
        // The well-known MD5 of "abc" in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", text(r.get(6)));
        assertEquals("{a=[1, x]}", text(r.get(8)));
        assertEquals("[1, x]", text(r.get(10)));
        assertEquals("a b&c", text(r.get(12)));
        assertEquals("hello hello hello", text(r.get(14)));
        // Only the start of the XML answer is fixed; the failure message carries the full text.
        assertTrue(text(r.get(15)), text(r.get(15)).startsWith("{a="));
        assertEquals(5_000_000, r.get(16));
    }

    // A game file is written, read, listed, moved, copied and deleted; the bundle is read-only.
    @Test
    public void files() throws Exception {
        // Worked through the answers: the write answers 1 and the read gives hello. After the move
        // (answer 8), the old handle reports 0 (answer 9). The folder lists [copy.txt, moved.txt].
        // After the delete it lists only [copy.txt], and the copy still reads hello. The bundled
        // game.config reports 1, but writing to it answers 0, and an absent bundle file reports 0.
        List<Object> r = run("[151, \"notes.txt\"], [154, 1, \"%0\", \"hello\"], [154, 0, \"%0\"], [153, 0, \"%0\"], [153, 1, \"%0\"],"
                + "[151, \"dir\"], [154, 6, \"%5\"], [151, \"dir/moved.txt\"], [154, 4, \"%0\", \"%7\"], [152, \"%0\"],"
                + "[151, \"dir/copy.txt\"], [154, 5, \"%7\", \"%10\"], [154, 3, \"%5\"], [153, 0, \"%5\"],"
                + "[154, 2, \"%7\"], [154, 3, \"%5\"], [154, 0, \"%10\"],"
                + "[151, \"game.config\", 0], [152, \"%17\"], [154, 1, \"%17\", \"x\"], [151, \"nothere\", 0], [152, \"%20\"]");
        // GameFile handles print as class name plus hash, which changes between runs, so the regex
        // turns them into "null" before comparing.
        assertEquals("[null, 1, hello, 1, 5, null, 1, null, 1, 0, null, 1, [copy.txt, moved.txt], 2, 1, [copy.txt], hello,"
                + " null, 1, 0, null, 0]", text(r).replaceAll("com\\.jalvedex\\.si\\.GameFile@\\w+", "null"));
    }

    /**
     * A sprite-sheet plist with one frame, hero.png, at {{2,4},{30,40}} in sheet.png, with source
     * size {32,44} and colour rect origin {1,2}; these numbers reappear in the resource table
     * entry checked below.
     */
    private static final String SHEET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><dict><key>frames</key><dict><key>hero.png</key><dict>"
            + "<key>frame</key><string>{{2,4},{30,40}}</string><key>offset</key><string>{0,0}</string>"
            + "<key>rotated</key><false/><key>sourceColorRect</key><string>{{1,2},{30,40}}</string>"
            + "<key>sourceSize</key><string>{32,44}</string></dict></dict>"
            + "<key>metadata</key><dict><key>format</key><integer>2</integer><key>size</key><array><integer>1</integer></array>"
            + "<key>textureFileName</key><string>sheet.png</string></dict></dict></plist>";

    // The bundle is read; absent resources and a sprite sheet are downloaded from a loopback
    // server and reported to the script's callback; missing ones report 0; an expired one is gone;
    // every frame of an animation is downloaded.
    @Test
    public void resources() throws Exception {
        final Map<String, String> files = new HashMap<String, String>();
        files.put("/res/pic.txt", "picture");
        files.put("/res/sheet.plist", SHEET);
        files.put("/res/f1.png", "1");
        files.put("/res/f2.png", "2");
        // Port 0 lets the system pick a free loopback port, which is read back below when
        // resourceUrl is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = files.get(ex.getRequestURI().getPath());
                byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // Unknown paths get 404 with length -1, meaning no body; known paths get 200 and
                // their text.
                ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        server.start();
        try {
            // start runs before any server address is set: game.config comes from the bundle (1),
            // but pic.txt is not present yet (0). fetch and after are only called later, by hand.
            Scripts.start("{\"initialize\": [], \"start\": [[155, \"game.config\"], [159, \"game.config\"], [155, \"pic.txt\"],"
                    + "[156, \"game.config\"]],"
                    + "\"fetch\": [[\"request\", \"pic.txt\", 0, \"@got\", \"p\"], [\"request\", \"nothere.txt\", 0, \"@got\", \"q\"],"
                    + "[378, \"sheet.plist\", 1, \"@got\", \"s\"], [378, \"nothere.plist\", 1, \"@got\", \"t\"],"
                    + "[163], [165, \"%4\", 2, [0, 0, 30, 30]], [198, \"%5\", \"f1.png\", 100, \"f2.png\", 100, 0]],"
                    + "\"got\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"]],"
                    + "\"after\": [[155, \"pic.txt\"], [159, \"pic.txt\"], [180, \"pic.txt\"], [155, \"pic.txt\"]]}");
            List<Object> r = Scripts.results("start");
            assertEquals(1, r.get(0));
            assertTrue(text(r.get(1)).contains("resourceUrl="));
            assertEquals(0, r.get(2));
            assertEquals(0, r.get(3));

            // Set only after start, so the downloads in fetch go to this server.
            ServerConfig.resourceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/res/";
            GameEngine engine = CanvasActivity.instance.engine;
            engine.call("fetch", new Object[0]);
            // Four requests each record three values in got, so 12 results mean every callback has
            // arrived; they may come in any order, hence the map keyed by name below.
            for (int i = 0; i < 500 && Scripts.results("got").size() < 12; i++) {
                Scripts.idle(10);
            }
            List<Object> got = Scripts.results("got");
            Map<String, String> answers = new HashMap<String, String>();
            for (int i = 0; i + 2 < got.size(); i += 3) {
                answers.put(text(got.get(i)), got.get(i + 1) + " " + text(got.get(i + 2)));
            }
            assertEquals(4, answers.size());
            assertEquals("1 p", answers.get("pic.txt"));
            assertEquals("0 q", answers.get("nothere.txt"));
            assertEquals("1 s", answers.get("sheet.plist"));
            assertEquals("0 t", answers.get("nothere.plist"));
            // The last fetch call answers an ImageView, whose animation is only filled in once
            // both frames are downloaded, hence the second wait.
            ImageView frames = (ImageView) Scripts.last("fetch");
            for (int i = 0; i < 200 && frames.getDrawable() == null; i++) {
                Scripts.idle(10);
            }
            assertEquals(2, ((AnimationDrawable) frames.getDrawable()).getNumberOfFrames());

            Map<Object, Object> table = ((ShadowGameEngine) Shadow.extract(engine)).resTable;
            // Texture name, frame x, y, width and height, source size, then colour rect origin,
            // all taken from SHEET.
            assertEquals("[sheet.png, 2, 4, 30, 40, 32, 44, 1, 2]", text(table.get("sheet.plist/hero.png")));
            // The frame is reachable both under the sheet's own name and under sheets/, as the
            // same entry.
            assertEquals(table.get("sheet.plist/hero.png"), table.get("sheets/hero.png"));

            engine.call("after", new Object[0]);
            // pic.txt is now present and reads "picture"; after the expire call answers 1, it is
            // reported absent again.
            assertEquals("[1, picture, 1, 0]", text(Scripts.results("after")));
        } finally {
            server.stop(0);
        }
    }

    // A saved value comes back after the engine restarts; deleting an absent key answers 0.
    @Test
    public void keyValueStore() throws Exception {
        // Answers by index: 1 is null because score is not saved yet, 3 is 0 for deleting an
        // absent key, 5 is 1 for deleting tmp after setting it, and 6 is null once tmp is gone.
        String script = "[368], [128, \"%0\", \"score\"], [369, \"%0\", \"score\", {\"lv\": [1, 2.5, \"x\"]}],"
                + "[19, \"%0\", \"nothere\"], [369, \"%0\", \"tmp\", 1], [19, \"%0\", \"tmp\"], [128, \"%0\", \"tmp\"]";
        List<Object> first = run(script);
        assertNull(first.get(1));
        assertEquals(0, first.get(3));
        assertEquals(1, first.get(5));
        assertNull(first.get(6));
        GameEngine engine = CanvasActivity.instance.engine;
        // The activity's field is cleared and the engine cleaned up before the second run builds a
        // new one, so only what the store kept can bring score back.
        CanvasActivity.instance.engine = null;
        engine.cleanup();

        List<Object> second = run(script);
        // The restarted engine hands out a different store handle, yet the saved map comes back
        // whole.
        assertNotSame(first.get(0), second.get(0));
        assertEquals("{lv=[1, 2.5, x]}", text(second.get(1)));
    }
}
