/*
 * Bridges script calls to background HTTP requests and to a list of pending local notifications.
 * Each add method picks an HTTP method, a content type and a body, then hands them to start. start
 * registers the callback and param under a new id, runs fetch and the JSON decoding on a thread of
 * its own, and posts the callback to the handler thread. The requests map is the state that the
 * calling thread, the worker and the handler thread share. Notifications wait in a Vector until
 * popNotification or clearNotifications removes them.
 */
package com.jalvedex.si;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The script's JSON requests and its scheduled local notifications.
 *
 * A request goes over HTTP to ServerConfig.serverUrl (a relative URL is resolved against it) on a
 * worker thread. When it ends, its callback is called on the handler thread with
 * {requestId, status, result, param}: status 1 (STATUS_OK) with the decoded JSON answer as result
 * (strings as UTF-8 byte[], arrays Vector, objects HashMap with byte[] keys, whole numbers Integer,
 * other numbers Double, true/false 1/0, null), or status 0 (STATUS_FAILED) with the error text
 * (byte[]): no connection, an HTTP status other than 2xx, or an answer that is no JSON. A cancelled
 * request calls back nothing. Requests and notifications take their ids from one increasing
 * sequence starting at 1.
 */
public class RequestManager {
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED = 0;
    // Seconds a request may take when the script gives no timeout.
    private static final int DEFAULT_TIMEOUT = 30;
    // Seconds from leaving the game until a notification scheduled without a delay is posted.
    private static final long DEFAULT_DELAY = 10;
    private static final String FORM = "application/x-www-form-urlencoded";
    /**
     * The notification channel id used from API 26 on; creating a channel that already exists with
     * this id changes nothing.
     */
    private static final String CHANNEL_ID = "game";

    private final GameEngine engine;
    /**
     * The last id handed out; it is pre-incremented, so the first id is 1.
     */
    private int lastId = 0;
    /**
     * Pending requests by id, with element 0 the callback and element 1 the param. It is locked on
     * itself because start, cancel, touchCallbacks and the handler-thread callback each use it.
     */
    private final HashMap<Integer, Object[]> requests = new HashMap<Integer, Object[]>();
    /**
     * Vector synchronizes each single call; iteration locks it explicitly.
     */
    private final Vector<NotificationItem> notifications = new Vector<NotificationItem>();

    public RequestManager(GameEngine engine) {
        this.engine = engine;
    }

    /**
     * synchronized, so two callers never get the same id.
     */
    private synchronized int nextId() {
        return ++lastId;
    }

    /**
     * A JSON request. With form false it is a GET of url; with form true it is a POST of url
     * whose query string is sent as the form body (built-in 352, jsonpost). timeout is in
     * seconds, 0 for the default.
     */
    public Object add(String url, boolean form, ObjNative callback, int timeout, Object param) {
        int q = url.indexOf('?');
        if (!form) {
            return start("GET", url, null, null, callback, timeout, param);
        }
        // Example: a/b?x=1&y=2 with form true posts x=1&y=2 to a/b; a URL without ? posts an empty
        // body.
        String query = q < 0 ? "" : url.substring(q + 1);
        return start("POST", q < 0 ? url : url.substring(0, q), FORM, StringUtil.utf8_encode(query),
                callback, timeout, param);
    }

    public Object add(String url, boolean form, ObjNative callback, Object param) {
        return add(url, form, callback, 0, param);
    }

    /**
     * A POST of body: a byte[] is sent as it is, anything else as its JSON text.
     */
    public Object addPost(String url, boolean form, ObjNative callback, Object body, int timeout,
                          Object param) throws JSONException {
        // A script string is a byte[] as well, so it is posted raw as octet-stream and not quoted
        // as JSON.
        if (body instanceof byte[]) {
            return start("POST", url, "application/octet-stream", (byte[]) body, callback, timeout, param);
        }
        return start("POST", url, "application/json", StringUtil.utf8_encode(jsonDumps(body)),
                callback, timeout, param);
    }

    public Object addPost(String url, Object body, ObjNative callback, Object param) throws JSONException {
        return addPost(url, false, callback, body, 0, param);
    }

    // A GET of url with the map's entries added as its query string.
    public Object addQuery(String url, Map query, ObjNative callback, Object param) {
        if (query != null && !query.isEmpty()) {
            // Example: list?a=1 with {b: 2} becomes list?a=1&b=2, and a null or empty map leaves
            // the URL as it is. Pairs follow the map's iteration order.
            url += (url.indexOf('?') < 0 ? "?" : "&") + queryString(query);
        }
        return add(url, false, callback, 0, param);
    }

    public void cancel(int requestId) {
        synchronized (requests) {
            // This only forgets the callback. The worker keeps running, and its result is dropped
            // when the handler finds no entry.
            requests.remove(requestId);
        }
    }

    public int listAchievements(ObjNative callback, Object param) {
        return (Integer) add("achievements/list", false, callback, param);
    }

    public int unlockAchievements(int achievementId, ObjNative callback, Object param) {
        return (Integer) add("achievements/unlock?id=" + achievementId, false, callback, param);
    }

    // Keeps the script objects of pending requests and notifications alive in the interpreter.
    public void touchCallbacks() {
        synchronized (requests) {
            for (Object[] r : requests.values()) {
                engine.touchobj(r[0]);
                engine.touchobj(r[1]);
            }
        }
        synchronized (notifications) {
            for (NotificationItem n : notifications) {
                engine.touchobj(n.callback);
                engine.touchobj(n.param);
            }
        }
    }

    private Integer start(final String method, final String url, final String type, final byte[] body,
                          ObjNative callback, final int timeout, Object param) {
        // The entry is stored before the thread starts, so the handler finds it unless cancel ran
        // first.
        final Integer id = nextId();
        synchronized (requests) {
            requests.put(id, new Object[] { callback, param });
        }
        new Thread() {
            public void run() {
                int status = STATUS_OK;
                Object result;
                try {
                    // Failures in connecting, the HTTP status, reading or JSON parsing all land in
                    // the catch, and the exception text becomes the result with STATUS_FAILED.
                    result = jsonString2java(fetch(method, url, type, body, timeout));
                } catch (Exception e) {
                    LogUtil.w("request %s failed: %s", url, e);
                    status = STATUS_FAILED;
                    result = StringUtil.utf8_encode(e.toString());
                }
                final int st = status;
                final Object res = result;
                // Posted, so the script callback never runs on this worker thread.
                ViewUtil.runInHandlerThread(new Runnable() {
                    public void run() {
                        Object[] r;
                        synchronized (requests) {
                            // Removing the entry here means each request calls back at most once,
                            // and an earlier cancel suppresses the callback.
                            r = requests.remove(id);
                        }
                        if (r != null && r[0] != null) {
                            engine.callfunc(r[0], new Object[] { id, st, res, r[1] });
                        }
                    }
                });
            }
        }.start();
        return id;
    }

    private static String fetch(String method, String url, String type, byte[] body, int timeout)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(new URL(ServerConfig.serverUrl), url)
                .openConnection();
        // Example: timeout 0 gives 30000 ms and timeout 5 gives 5000 ms. The same limit applies
        // separately to connecting and to each read.
        int ms = (timeout > 0 ? timeout : DEFAULT_TIMEOUT) * 1000;
        conn.setConnectTimeout(ms);
        conn.setReadTimeout(ms);
        conn.setRequestMethod(method);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit, so 200 to 299 pass while 304 or 404 fail.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            byte[] data = DataCodec.dataFromStream(conn.getInputStream());
            if (data == null) {
                throw new IOException("the answer could not be read");
            }
            return new String(data, StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static String queryString(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // The separator goes only between pairs, so a single entry gives k=v with no &.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are both percent-encoded as UTF-8, so the value a b becomes a%20b.
            sb.append(uri_encode(e.getKey())).append('=').append(uri_encode(e.getValue()));
        }
        return sb.toString();
    }

    // Scheduled notifications: number is the count shown with it, defaults the
    // Notification.DEFAULT_* bits (sound, vibration, lights), delay in seconds.
    public int addNotification(String title, String message, int number, int defaults,
                               ObjNative callback, Object param) {
        return addNotification(title, message, number, defaults, DEFAULT_DELAY, callback, param);
    }

    public int addNotification(String title, String message, int number, int defaults, long delay,
                               ObjNative callback, Object param) {
        // This is the counter requests use as well, so notification and request ids never collide.
        int id = nextId();
        notifications.add(new NotificationItem(id, title, message, number, defaults, delay, callback, param));
        return id;
    }

    // The scheduled notification that is posted first: the one with the shortest delay.
    private NotificationItem next() {
        NotificationItem next = null;
        synchronized (notifications) {
            for (NotificationItem n : notifications) {
                // The strict < keeps the earliest-added item among equal delays; delays 10, 5, 5
                // pick the first 5.
                if (next == null || n.delay < next.delay) {
                    next = n;
                }
            }
        }
        return next;
    }

    public Notification getNotification() {
        NotificationItem item = next();
        if (item == null) {
            return null;
        }
        Context context = SdkContext.getApplicationContext();
        Notification.Builder builder;
        // Channels exist only from API 26; earlier versions build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(item.title)
                .setContentText(item.message)
                .setNumber(item.number)
                .setDefaults(item.defaults)
                .setAutoCancel(true);
        // Tapping it opens the game.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and the
        // notification then opens nothing.
        if (launch != null) {
            // item.id serves as the request code, which gives each notification its own
            // PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, item.id, launch,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        // Building does not remove the item; the same one keeps coming back until popNotification
        // takes it off.
        return builder.build();
    }

    // Milliseconds from leaving the game until the next notification is posted.
    public int getNotificationDelay() {
        NotificationItem item = next();
        // Seconds times 1000, then cast to int, so 10 s gives 10000 ms; with nothing scheduled it
        // gives 0.
        return item == null ? 0 : (int) (item.delay * 1000);
    }

    public int getNotificationId() {
        NotificationItem item = next();
        // 0 means none is scheduled, since real ids start at 1.
        return item == null ? 0 : item.id;
    }

    // Takes the notification off the schedule; its callback gets {id, STATUS_OK, null, param}.
    public NotificationItem popNotification(int id) {
        synchronized (notifications) {
            Iterator<NotificationItem> it = notifications.iterator();
            while (it.hasNext()) {
                final NotificationItem n = it.next();
                if (n.id == id) {
                    // Removing through the iterator keeps the loop valid while the lock is held.
                    it.remove();
                    if (n.callback != null) {
                        // Posted rather than called, so the callback runs on the handler thread
                        // after the lock is released.
                        ViewUtil.runInHandlerThread(new Runnable() {
                            public void run() {
                                engine.callfunc(n.callback, new Object[] { n.id, STATUS_OK, null, n.param });
                            }
                        });
                    }
                    return n;
                }
            }
        }
        // An unknown id returns null and calls nothing.
        return null;
    }

    public void clearNotifications() {
        notifications.clear();
    }

    // byte[] or String, as UTF-8 in %XX form.
    public static String uri_encode(Object value) {
        // Uri.encode leaves only letters, digits and _-!.~'()* unescaped, so / and & become %2F
        // and %26.
        return Uri.encode(StringUtil.utf8_decode(value));
    }

    public static String uri_decode(Object value) {
        return Uri.decode(StringUtil.utf8_decode(value));
    }

    // Engine values as JSON text; byte[] are strings, map keys are taken as strings.
    public static String jsonDumps(Object value) throws JSONException {
        Object json = toJson(value);
        // A top-level string is quoted explicitly, so abc becomes "abc". Objects, arrays and other
        // scalars use toString, so 3 gives 3 and null gives null.
        return json instanceof String ? JSONObject.quote((String) json) : json.toString();
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof byte[] || value instanceof String) {
            // Both string forms become a Java String, which the JSON library escapes as a JSON
            // string.
            return StringUtil.utf8_decode(value);
        }
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings as well; two keys with the same text collide, and put keeps
                // the later value.
                obj.put(StringUtil.utf8_decode(e.getKey()), toJson(e.getValue()));
            }
            return obj;
        }
        if (value instanceof Iterable) {
            JSONArray arr = new JSONArray();
            for (Object o : (Iterable<?>) value) {
                arr.put(toJson(o));
            }
            return arr;
        }
        return value;
    }

    // JSON text as engine values (see the top of this class).
    public static Object jsonString2java(String text) throws JSONException {
        // nextValue reads a single value, so a top-level string or number is accepted as well as
        // an object or array.
        return toJava(new JSONTokener(text).nextValue());
    }

    private static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            // byte[] keys compare by identity, so entries are reached by iterating the map, not by
            // calling get with a new array.
            HashMap<byte[], Object> map = new HashMap<byte[], Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(StringUtil.utf8_encode(key), toJava(obj.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray arr = (JSONArray) json;
            Vector<Object> vec = new Vector<Object>();
            for (int i = 0; i < arr.length(); i++) {
                vec.add(toJava(arr.opt(i)));
            }
            return vec;
        }
        if (json instanceof String) {
            return StringUtil.utf8_encode((String) json);
        }
        if (json instanceof Boolean) {
            return ((Boolean) json) ? 1 : 0;
        }
        // Integers that fit in an int stay Integer; larger ones arrive as Long and, like decimals,
        // become Double. So 5 gives 5, 5000000000 gives 5.0E9 and 1.5 gives 1.5.
        if (json instanceof Integer) {
            return json;
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        // JSONObject.NULL and any other type come back as null.
        return null;
    }
}
