/*
 * call2 finds a script function by name, and callfunc2 finds it by the handle that an "@f"
 * argument produced. Both run its calls in order through run, which returns the last call's
 * result, or null for a missing function. value builds each argument: JSON null gives null,
 * integers give int and other numbers double, arrays give a Vector, and objects give a HashMap
 * with byte[] keys. "$n" past the end of params gives null, while "%n" reads an earlier call's
 * result from the same run. For a named method, find takes the first match on name and argument
 * count, searching GameEngine and then its superclasses. convert then fits the arguments to that
 * method's parameters: byte[] to String or Class, Vector to Object[], and numbers to the needed
 * primitive, with nonzero meaning true. Each shadow keeps one handle per function name, and the
 * shared FUNCTIONS map looks handles up through weak keys.
 */
package com.jalvedex.game;

import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Stand-in for the native script interpreter (the library "gameengine"), which is not part of the
 * project: a Robolectric shadow that takes GameEngine's native methods. A script is UTF-8 JSON, an
 * object from function name to a list of calls. A call [cmd, args...] runs javafunc(cmd, n, args,
 * index); a call ["method", args...] runs that GameEngine method by reflection, as JNI would. In
 * the arguments a string is a UTF-8 byte[], except "$n" (the function's n-th argument), "%n" (the
 * result of its n-th call) and "@f" (a callback to script function f). Each call prints one line.
 */
@Implements(value = GameEngine.class, isInAndroidSdk = false)
public class ShadowGameEngine extends ShadowViewGroup {
    /** Every call run so far: function, index, what was called, result. */
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final Map<ObjNative, String> FUNCTIONS = Collections.synchronizedMap(new WeakHashMap<ObjNative, String>());

    @RealObject
    private GameEngine engine;
    private JSONObject script = new JSONObject();
    private final Map<String, ObjNative> handles = new HashMap<String, ObjNative>();
    public final Map<Object, Object> resTable = Collections.synchronizedMap(new HashMap<Object, Object>());

    @Implementation
    protected void init(byte[] source, int width, int height) throws Exception {
        script = source == null ? new JSONObject() : new JSONObject(new String(source, StandardCharsets.UTF_8));
    }

    @Implementation
    protected Object call2(String name, Object[] params) throws Exception {
        return run(name, params);
    }

    @Implementation
    protected Object callfunc2(Object func, Object[] params) throws Exception {
        return run(FUNCTIONS.get(func), params);
    }

    private Object run(String name, Object[] params) throws Exception {
        JSONArray calls = name == null ? null : script.optJSONArray(name);
        if (calls == null) {
            return null;
        }
        List<Object> results = new ArrayList<Object>();
        Object result = null;
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            Object[] args = new Object[call.length() - 1];
            for (int a = 0; a < args.length; a++) {
                args[a] = value(call.get(a + 1), params, results);
            }
            String what = call.get(0) instanceof Number ? "javafunc(" + call.getInt(0) + ")" : call.getString(0);
            try {
                if (call.get(0) instanceof Number) {
                    result = invoke(find("javafunc", 4), new Object[] { call.getInt(0), args.length, args, i });
                } else {
                    Method m = find(what, args.length);
                    if (m == null) {
                        throw new NoSuchMethodException(what);
                    }
                    result = invoke(m, convert(m.getParameterTypes(), args));
                }
            } catch (Exception e) {
                // The interpreter reports a failed call and goes on with a null result.
                System.out.println("[script] " + name + "#" + i + " " + what + " failed: " + e);
                result = null;
            }
            results.add(result);
            CALLS.add(new Object[] { name, i, what, result });
            System.out.println("[script] " + name + "#" + i + " " + what + " -> " + text(result));
        }
        return result;
    }

    private Object invoke(Method m, Object[] args) throws Exception {
        try {
            return m.invoke(engine, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    private static Method find(String name, int count) {
        for (Class<?> c = GameEngine.class; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private Object value(Object json, Object[] params, List<Object> results) throws Exception {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof String) {
            String s = (String) json;
            if (s.matches("\\$\\d+")) {
                int n = Integer.parseInt(s.substring(1));
                return params != null && n < params.length ? params[n] : null;
            }
            if (s.matches("%\\d+")) {
                return results.get(Integer.parseInt(s.substring(1)));
            }
            if (s.startsWith("@")) {
                return handle(s.substring(1));
            }
            return s.getBytes(StandardCharsets.UTF_8);
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).intValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Vector<Object> v = new Vector<Object>();
            for (int i = 0; i < a.length(); i++) {
                v.add(value(a.get(i), params, results));
            }
            return v;
        }
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                String k = keys.next();
                map.put(k.getBytes(StandardCharsets.UTF_8), value(o.get(k), params, results));
            }
            return map;
        }
        return json;
    }

    private synchronized ObjNative handle(String function) {
        ObjNative h = handles.get(function);
        if (h == null) {
            h = new ObjNative();
            handles.put(function, h);
            FUNCTIONS.put(h, function);
        }
        return h;
    }

    private static Object[] convert(Class<?>[] types, Object[] args) throws Exception {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            Class<?> t = types[i];
            if (a instanceof byte[] && t == String.class) {
                a = new String((byte[]) a, StandardCharsets.UTF_8);
            } else if (a instanceof Vector && t == Object[].class) {
                a = ((Vector<?>) a).toArray();
            } else if (a instanceof byte[] && t == Class.class) {
                a = Class.forName(new String((byte[]) a, StandardCharsets.UTF_8));
            } else if (a instanceof Number) {
                Number n = (Number) a;
                if (t == int.class || t == Integer.class) {
                    a = n.intValue();
                } else if (t == long.class || t == Long.class) {
                    a = n.longValue();
                } else if (t == float.class || t == Float.class) {
                    a = n.floatValue();
                } else if (t == double.class || t == Double.class) {
                    a = n.doubleValue();
                } else if (t == boolean.class || t == Boolean.class) {
                    a = n.intValue() != 0;
                }
            }
            out[i] = a;
        }
        return out;
    }

    /** byte[] as text, vectors and maps with their contents. */
    public static String text(Object o) {
        if (o instanceof byte[]) {
            return new String((byte[]) o, StandardCharsets.UTF_8);
        }
        if (o instanceof List) {
            List<String> items = new ArrayList<String>();
            for (Object e : (List<?>) o) {
                items.add(text(e));
            }
            return items.toString();
        }
        if (o instanceof Map) {
            List<String> items = new ArrayList<String>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                items.add(text(e.getKey()) + "=" + text(e.getValue()));
            }
            return "{" + String.join(", ", items) + "}";
        }
        return String.valueOf(o);
    }

    @Implementation
    protected void putrestable(Object name, Object data) {
        resTable.put(text(name), data);
        System.out.println("[script] putrestable " + text(name) + " = " + text(data));
    }

    @Implementation
    protected void done() {
    }

    @Implementation
    public void touchobj(Object obj) {
    }

    @Implementation
    protected void glInit() {
    }

    @Implementation
    protected boolean glKeyEvent(int key, int keychar, int keystat) {
        return false;
    }

    @Implementation
    protected void glRender() {
    }

    @Implementation
    protected void glResize(int width, int height) {
    }

    @Implementation
    protected void glScaleTo(float scalex, float scaley) {
    }

    @Implementation
    protected boolean glTouchEvent(MotionEvent touch) {
        return false;
    }

    @Implementation
    protected byte[] getData(int cmd) {
        return new byte[0];
    }

    @Implementation
    protected byte[] getStack() {
        return new byte[0];
    }

    @Implementation
    protected boolean toggleBreakPoint(int line, boolean enable) {
        return enable;
    }

    @Implementation
    protected int toggleRunningStatus(int status, int flags) {
        return status;
    }

    @Implementation
    protected int getActionLength() {
        return 0;
    }

    @Implementation
    protected int getNodeLength() {
        return 0;
    }

    @Implementation
    protected int getPC() {
        return 0;
    }
}
