/*
 * Runs the engine against a local HttpServer on a free loopback port that echoes each request back
 * as JSON. Each request is started with engine.call, and the test then polls Scripts until the got
 * callback has recorded enough values. The flat list holds four values per answer and is read by
 * index. The other tests need no server. They drive the notification schedule through the activity
 * lifecycle and GameNotificationService, and read the debugger link from a ServerSocket.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalvedex.si.DebugFlags;
import com.jalvedex.si.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Network requests, the local notification and the debugger link, with the error
 * paths: an unreachable server, a cancelled request, and the uri/json helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    // Each request function's callback "got" records [id, status, result, param].
    private static final String SCRIPT = "{\"initialize\": [], \"start\": [],"
            + " \"get\": [[351, \"echo?a=1\", \"@got\", null, 0, \"get\"]],"
            + " \"post\": [[351, \"echo\", \"@got\", {\"k\": \"v\"}, 0, \"post\"]],"
            + " \"form\": [[352, \"echo?k=v\", \"@got\", \"form\"]],"
            + " \"query\": [[361, \"echo\", {\"q\": \"a b\"}, \"@got\", \"query\"]],"
            + " \"shot\": [[\"addbuffer\", 4, 4], [122, \"%0\"], [123, \"%1\", \"png\"], [457, \"%2\", \"@got\", \"shot\"]],"
            + " \"cancel\": [[351, \"echo\", \"@got\", null, 0, \"cancel\"], [353, \"%0\"]],"
            + " \"got\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"]]}";

    /**
     * A new one per test, created in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Requests the server has handled; the cancel test waits on it to know its request arrived.
     */
    private final AtomicInteger hits = new AtomicInteger();

    // The server answers every request with what it received, as JSON, plus a fixed array x.
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which pointAtServer reads back; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Read fully before answering so that n is the exact byte count.
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String q = ex.getRequestURI().getRawQuery();
            // Every text field goes through JSONObject.quote, so quotes or backslashes in a path
            // or body still give valid JSON; x lets the test check that integers, decimals and
            // null survive the engine's parsing.
            byte[] answer = ("{\"m\":" + JSONObject.quote(ex.getRequestMethod())
                    + ",\"p\":" + JSONObject.quote(ex.getRequestURI().getPath())
                    + ",\"q\":" + JSONObject.quote(q == null ? "" : q)
                    + ",\"t\":" + JSONObject.quote(type == null ? "" : type)
                    + ",\"b\":" + JSONObject.quote(new String(body, StandardCharsets.UTF_8))
                    + ",\"n\":" + body.length + ",\"x\":[1,2.5,null]}").getBytes(StandardCharsets.UTF_8);
            // Counted before the response goes out, so a request the client has already given up
            // on is still counted.
            hits.incrementAndGet();
            // A known length lets the client read exactly answer.length bytes.
            ex.sendResponseHeaders(200, answer.length);
            OutputStream out = ex.getResponseBody();
            out.write(answer);
            // Closing the response body ends the exchange.
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
    }

    private void pointAtServer() {
        // Script paths are relative, like echo, and the first test expects them to arrive at
        // /echo, hence the trailing slash.
        ServerConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // Runs fn and waits until "got" has been called `answers` times in all.
    private static List<Object> run(String fn, int answers) throws Exception {
        CanvasActivity.instance.engine.call(fn, null);
        // Polls at most 500 times 20 ms, about 10 s. Results accumulate across calls, so answers
        // counts all calls so far: e.g. the third request waits for 12 values.
        for (int i = 0; i < 500 && Scripts.results("got").size() < answers * 4; i++) {
            Scripts.idle(20);
        }
        // Returned even after a timeout; the caller's asserts then fail.
        return Scripts.results("got");
    }

    private static Object field(Object map, String key) {
        // Keys come back as UTF-8 byte arrays, which compare by identity, so each is decoded and
        // compared rather than looked up with get.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            if (key.equals(new String((byte[]) e.getKey(), StandardCharsets.UTF_8))) {
                return e.getValue();
            }
        }
        throw new AssertionError("no " + key + " in answer");
    }

    private static String text(Object o) {
        // Byte arrays are script strings; anything else, null included, goes through
        // String.valueOf, so null gives "null".
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : String.valueOf(o);
    }

    // Checks answer k: its id, status 1, its param, and returns the server's parsed answer.
    private static Object answer(List<Object> got, int k, String fn) {
        // Answer k fills indexes k*4 to k*4+3, e.g. answer 2 reads 8 to 11; the first slot must
        // equal what fn last produced according to Scripts.last.
        assertEquals(Scripts.last(fn), got.get(k * 4));
        // Status 1 means success; the unreachable test expects 0.
        assertEquals(1, got.get(k * 4 + 1));
        assertEquals(fn, text(got.get(k * 4 + 3)));
        return got.get(k * 4 + 2);
    }

    // Get, post, form post, query and screenshot upload reach the server; the callback
    // gets the parsed answer.
    @Test
    public void requestsReachServerAndCallbackGetsAnswer() throws Exception {
        Scripts.start(SCRIPT);
        pointAtServer();

        // x must keep its types: integer 1, decimal 2.5 and null.
        Object a = answer(run("get", 1), 0, "get");
        assertEquals("GET", text(field(a, "m")));
        assertEquals("/echo", text(field(a, "p")));
        assertEquals("a=1", text(field(a, "q")));
        assertEquals(Arrays.asList(1, 2.5, null), field(a, "x"));

        a = answer(run("post", 2), 1, "post");
        assertEquals("POST", text(field(a, "m")));
        assertEquals("application/json", text(field(a, "t")));
        assertEquals("{\"k\":\"v\"}", text(field(a, "b")));

        // The form request's k=v moves from the URL into the body, which leaves the query empty.
        a = answer(run("form", 3), 2, "form");
        assertEquals("POST", text(field(a, "m")));
        assertEquals("application/x-www-form-urlencoded", text(field(a, "t")));
        assertEquals("k=v", text(field(a, "b")));
        assertEquals("", text(field(a, "q")));

        a = answer(run("query", 4), 3, "query");
        assertEquals("GET", text(field(a, "m")));
        // The space in the value is sent as %20, not +.
        assertEquals("q=a%20b", text(field(a, "q")));

        // The upload path is fixed by the engine, not by the script; the body only has to be
        // non-empty, since the image's encoded size can vary.
        a = answer(run("shot", 5), 4, "shot");
        assertEquals("POST", text(field(a, "m")));
        assertEquals("/social/json_uploadscreenshot", text(field(a, "p")));
        assertEquals("application/octet-stream", text(field(a, "t")));
        assertTrue((Integer) field(a, "n") > 0);
    }

    // A port where nothing listens gives status 0 and the error text; a cancelled request that
    // reaches the server calls back nothing.
    @Test
    public void unreachableFailsAndCancelledIsSilent() throws Exception {
        Scripts.start(SCRIPT);
        // Binding a socket and then closing it gives a port with no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        // Closed only after its port has gone into serverUrl.
        closed.close();
        List<Object> got = run("get", 1);
        assertEquals(4, got.size());
        assertEquals(0, got.get(1));
        // On failure the third value carries the error text instead of a parsed answer.
        assertTrue(text(got.get(2)).length() > 0);
        assertEquals("get", text(got.get(3)));

        // The server is reachable again; cancel sends a request and cancels it straight away.
        pointAtServer();
        CanvasActivity.instance.engine.call("cancel", null);
        // Waits until the server has seen the request, then 300 ms more so that a late callback
        // would have time to arrive.
        for (int i = 0; i < 500 && hits.get() < 1; i++) {
            Scripts.idle(20);
        }
        Scripts.idle(300);
        assertEquals(1, hits.get());
        // Still four values: the cancelled request added no callback even though the server
        // answered it.
        assertEquals(4, Scripts.results("got").size());
    }

    // Leaving the game stages the scheduled notification (CanvasActivity.onStop) and
    // starts GameNotificationService, which posts it after its delay (1 s).
    @Test
    public void scheduledNotificationPostedAfterLeaving() throws Exception {
        CanvasActivity a = Scripts.start("{\"initialize\": [], \"start\": "
                + "[[441, \"Come back\", \"Crops are ready\", 2, 0, 1, \"@fired\", \"n\"]]}");
        // The value start last produced, compared below with the id that onStop staged.
        int id = (Integer) Scripts.last("start");
        // onPause before onStop, the order the system uses, because onStop is where the
        // notification is staged.
        a.onPause();
        a.onStop();
        assertEquals(id, CanvasActivity.gameNotificationId);
        // The script's delay of 1 second, staged in milliseconds.
        assertEquals(1000, CanvasActivity.gameNotificationDelay);
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(GameNotificationService.class.getName(), started.getComponent().getClassName());

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Creates the service and delivers the command as the system would, with flags 0 and start
        // id 1.
        Robolectric.buildService(GameNotificationService.class, started).create().startCommand(0, 1);
        // Nothing is posted right after the command, which shows the delay is kept.
        assertEquals(0, shadowOf(nm).size());
        // Polls up to 100 times 50 ms, about 5 s, for the delayed post.
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(50);
        }
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crops are ready", n.extras.getString(Notification.EXTRA_TEXT));
        // number carries the 2 given in the script.
        assertEquals(2, n.number);
    }

    // The next notification is the one due first (no delay given: 10 s); pop takes it off and calls
    // its callback with [id, 1, null, param]; clear leaves none.
    @Test
    public void nextNotificationPopAndClear() throws Exception {
        CanvasActivity a = Scripts.start("{\"initialize\": [], \"start\": ["
                + "[441, \"A\", \"a\", 0, 0, \"@fired\", \"a\"], [441, \"B\", \"b\", 0, 0, 2, \"@fired\", \"b\"]],"
                + " \"fired\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"]]}");
        List<Object> ids = Scripts.results("start");
        GameEngine engine = a.engine;
        // ids holds both ids in call order; B, with 2 s, comes before A, which has no delay and
        // defaults to 10 s.
        assertEquals(ids.get(1), engine.getNotificationId());
        assertEquals(2000, engine.getNotificationDelay());

        // pop returns the notification it removed, which must be B.
        assertEquals(ids.get(1), engine.popNotification((Integer) ids.get(1)).id);
        Scripts.idle(50);
        List<Object> fired = Scripts.results("fired");
        // The callback gets B's id, status 1 and a null result, then B's param.
        assertEquals(Arrays.asList(ids.get(1), 1, null), fired.subList(0, 3));
        assertEquals("b", text(fired.get(3)));
        // With B gone, A is the next one.
        assertEquals(ids.get(0), engine.getNotificationId());
        assertEquals(10000, engine.getNotificationDelay());

        engine.clearNotification();
        assertNull(engine.getGameNotification());
        // After clear, no callback beyond B's four values arrives.
        assertFalse(Scripts.results("fired").size() > 4);
    }

    // With DEBUG on, the engine links to the debugger, which gets a line per new hit and
    // per run state; cleanup closes the link.
    @Test
    public void debuggerReceivesHitsAndRunStates() throws Exception {
        CanvasActivity a = Scripts.start("{\"initialize\": [], \"start\": []}");
        // Plays the debugger; the 5 s accept timeout makes a missing link fail the test rather
        // than hang it.
        ServerSocket debugger = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        debugger.setSoTimeout(5000);
        // These flags are static, so finally resets them for the other tests.
        DebugFlags.DEBUG = true;
        DebugFlags.debugHost = "127.0.0.1";
        DebugFlags.debugPort = debugger.getLocalPort();
        try {
            // A second engine, created after the flags are set, so it is the one that opens the
            // debugger link.
            GameEngine engine = new GameEngine(a);
            // Hit 7 twice gives a single line because only new hits are sent; toggleStatus 2 gives
            // "run 2".
            engine.initialize("{\"step\": [[\"debugwait\", 7], [\"debugwait\", 7], [\"debugwait\", 9], [\"toggleStatus\", 2, 0]]}"
                    .getBytes(StandardCharsets.UTF_8));
            engine.call("step", null);
            // accept follows call; the backlog of 1 holds the engine's connection until then.
            Socket link = debugger.accept();
            link.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("hit 7", in.readLine());
            assertEquals("hit 9", in.readLine());
            assertEquals("run 2", in.readLine());
            engine.cleanup();
            // readLine returns null at end of stream, which shows cleanup closed the link.
            assertNull(in.readLine());
        } finally {
            DebugFlags.DEBUG = false;
            debugger.close();
        }
    }
}
