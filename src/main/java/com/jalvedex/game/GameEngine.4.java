package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.jalvedex.si.BitmapUtil;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.NewsfeedManager;
import com.jalvedex.si.PaymentManager;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.ResourceCache;
import com.jalvedex.si.ResourceFile;
import com.jalvedex.si.SensorCallback;
import com.jalvedex.si.SensorHub;
import com.jalvedex.si.StreamUtil;
import com.jalvedex.si.TextUtil;
import java.io.StringBufferInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, SensorCallback {
    public Vector<Bitmap> buffers;
    public Vector<Canvas> canvass;
    private static final short[] tri;
    Canvas g;
    public int state = -1;

    public PriorityQueue<ViewTimer> timers = new PriorityQueue<ViewTimer>(10, new Comparator<ViewTimer>() {
        public int compare(GameEngine.ViewTimer obj1, GameEngine.ViewTimer obj2) {
            if (obj1 == obj2) {
                return 0;
            }
            return obj1.next > obj2.next ? 1 : -1;
        }
    });
    public Context context;

    int lw;
    int lh;
    Paint canvasFont;
    Object currentFont;

    ObjNative[] sensors = new ObjNative[20];
    WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<View, HashMap<Integer, ViewCallback>>();
    HashMap<String, ViewCallback> res_requests = new HashMap<String, ViewCallback>();
    Vector<ObjNative> dialog_callbacks = new Vector<ObjNative>();
    RequestManager requestManager = new RequestManager(this);
    PaymentManager paymentManager;
    NewsfeedManager newsfeedManager;
    ResourceCache cache;
    HashMap<String, Typeface> customFonts = new HashMap<String, Typeface>();

    HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse = new HashMap();


    private void register_sensor(int type, ObjNative callback) {
        synchronized (this.sensors) {
            ObjNative old = this.sensors[type];
            if (old == null && callback != null) {
                if (type == 0) {
                    SensorHub.getInstance().register(this);
                } else if (type > 0 && type <= 8) {
                    SensorManager m = (SensorManager) this.context.getSystemService("sensor");
                    m.registerListener(this, m.getDefaultSensor(type), 1);
                }
                if (type == 10) {
                    SensorHub.getInstance().register(new Sensorf());
                } else if (type >= 11 && type <= 18) {
                    SensorManager m2 = (SensorManager) this.context.getSystemService("sensor");
                    m2.registerListener(new Sensorf(), m2.getDefaultSensor(type - 10), 1);
                }
            }
            if (old != null && callback == null) {
                if (type == 0) {
                    SensorHub.getInstance().unregister(this);
                } else if (type > 0 && type <= 8) {
                    SensorManager m3 = (SensorManager) this.context.getSystemService("sensor");
                    m3.unregisterListener(this, m3.getDefaultSensor(type));
                }
                if (type == 10) {
                    SensorHub.getInstance().unregister(new Sensorf());
                } else if (type >= 11 && type <= 18) {
                    SensorManager m4 = (SensorManager) this.context.getSystemService("sensor");
                    m4.unregisterListener(this, m4.getDefaultSensor(type - 10));
                }
            }
            this.sensors[type] = callback;
        }
    }

    class ViewTimer {
        ObjNative callback;
        int interval;
        long next = 0;
        int count = 0;
        int repeat = -1;
        Object param = null;
    }

    class ViewCallback {
        ObjNative func;
        Object param;
    }

    private byte[] loadres(String file) {
        ResourceFile res = this.cache.cacheOrBundleFD(file);
        if (res != null) {
            return StreamUtil.dataFromStream(res.openInput());
        }
        return null;
    }

    private Bitmap newbitmap(int width, int height, byte[] data) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bmp;
    }

    private Bitmap resizebitmap(Bitmap bmp, int width, int height, Object mxObj) {
        Bitmap.Config config = bmp.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap tmp = Bitmap.createBitmap(width, height, config);
        Canvas tC = new Canvas(tmp);
        if (config == Bitmap.Config.ALPHA_8 || !(mxObj instanceof ColorFilter)) {
            tC.drawBitmap(bmp, 0.0f, 0.0f, (Paint) null);
        } else {
            Paint pt = new Paint();
            pt.setColorFilter((ColorFilter) mxObj);
            tC.drawBitmap(bmp, 0.0f, 0.0f, pt);
        }
        if (mxObj instanceof Matrix) {
            return Bitmap.createBitmap(tmp, 0, 0, width, height, (Matrix) mxObj, true);
        }
        return tmp;
    }

    private Bitmap resname2Bitmap(String path, Bitmap.Config config, Matrix mx) {
        Bitmap bmp = null;
        HashMap<String, WeakReference<Bitmap>> map = this.bitmap_reverse.get(mx);
        if (map != null && map.containsKey(path) && (bmp = map.get(path).get()) != null) {
            return bmp;
        }
        ResourceFile res = this.cache.cacheOrBundleFD(path);
        if (res != null) {
            bmp = BitmapUtil.bitmapFromFD(res, config);
            if (mx != null) {
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
            }
            if (map != null) {
                map.put(path, new WeakReference<Bitmap>(bmp));
            } else {
                HashMap<String, WeakReference<Bitmap>> newMap = new HashMap<String, WeakReference<Bitmap>>();
                this.bitmap_reverse.put(mx, newMap);
                newMap.put(path, new WeakReference<Bitmap>(bmp));
            }
        }
        return bmp;
    }

    private Bitmap resname2tex(String path, int format, boolean requestIfAbsent) {
        ResourceFile fd = this.cache.cacheOrBundleFD(path);
        if (fd == null) {
            if (requestIfAbsent) {
                this.cache.addRequest(path);
            }
            return null;
        }
        Bitmap bmp = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (format == 1) {
            config = Bitmap.Config.ARGB_4444;
        } else if (format == 2) {
            config = Bitmap.Config.RGB_565;
        } else if (format == 3) {
            config = Bitmap.Config.ALPHA_8;
        }
        try {
            bmp = BitmapUtil.bitmapFromFD(fd, config);
            if (bmp == null) {
                LogUtil.e("Failed to load " + path);
                fd.remove();
            }
        } catch (Throwable th) {
            LogUtil.e(th, "resname2tex");
        }
        return bmp;
    }

    private void setfont(Object pf) {
        if (pf == null) {
            this.canvasFont.setTextSize(14.0f);
            this.canvasFont.setTypeface(Typeface.DEFAULT_BOLD);
            this.currentFont = this.canvasFont;
            return;
        }
        this.currentFont = pf;
    }

    private Object newobj(Class cls, Object[] argsl) {
        Class[] argc;
        Constructor tConstructor;
        try {
            argc = new Class[argsl.length];
            tConstructor = null;
            for (int i = 0; i < argsl.length; i++) {
                argc[i] = argsl[i].getClass();
            }
            Constructor[] tConstructors = cls.getConstructors();
            int length = tConstructors.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                Constructor t = tConstructors[i2];
                Class[] tF = t.getParameterTypes();
                if (tF.length != argsl.length) {
                    i2++;
                } else {
                    boolean result = true;
                    for (int j = 0; j < tF.length; j++) {
                        if (!result || !type_match(tF[j], argc[j])) {
                            result = false;
                            continue;
                        } else {
                            result = true;
                            continue;
                        }
                    }
                    if (result) {
                        tConstructor = t;
                        break;
                    }
                    i2++;
                }
            }
            if (tConstructor == null) {
                LogUtil.e("newobj failed with NoSuchMethodException");
                return null;
            }
            return tConstructor.newInstance(argsl);
        } catch (Exception e) {
            LogUtil.e(e, "newobj failed");
            return null;
        }
    }

    private HashMap parseXML(String xml, boolean isResource) {
        HashMap result = null;
        if (isResource && !this.cache.existResource(xml)) {
            LogUtil.w("Cannot parse non-existance xml:%s", xml);
        } else {
            HashMap map = new HashMap();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Element root = (isResource ? builder.parse(this.cache.cacheOrBundleFD(xml).openInput())
                        : builder.parse(new StringBufferInputStream(xml))).getDocumentElement();
                map.put(TextUtil.utf8_encode(root.getNodeName()), getSubNode(root));
                result = map;
            } catch (Exception e) {
                LogUtil.w("Failed to parse xml:%s  error: %s", xml, e.toString());
            }
        }
        return result;
    }

    private void setfont(String fn, int fs) {
        this.currentFont = this.canvasFont;
        if (fs > 0) {
            this.canvasFont.setTextSize((float) fs);
        }
        Typeface tf = Typeface.DEFAULT;

        int style = 0;
        if (fn != null) {
            String fn2 = fn.toLowerCase();

            if (fn2.contains("bold italic")) {
                style = 3;
            } else if (fn2.contains("bold")) {
                style = 1;
            } else if (fn2.contains("italic")) {
                style = 2;
            }
            if (fn2.contains("monospace")) {
                tf = Typeface.MONOSPACE;
            } else if (fn2.contains("sans-serif")) {
                tf = Typeface.SANS_SERIF;
            } else if (fn2.contains("serif")) {
                tf = Typeface.SERIF;
            }
        }

        this.canvasFont.setTypeface(Typeface.create(tf, style));
    }

    private void setstate(int state) {
        this.state = state;
    }

    private Object setbuffer(int id) {
        Canvas c = null;
        if (id < 0 || id >= this.buffers.size()) {
            while (id >= this.buffers.size()) {
                Bitmap buffer = Bitmap.createBitmap(this.lw, this.lh, id == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_4444);
                this.buffers.addElement(buffer);
                c = new Canvas(buffer);
                this.canvass.addElement(c);
            }
            this.g = c;
        } else {
            c = this.canvass.elementAt(id);
            this.g = c;
        }
        return c;
    }

    // Sine of a whole-degree angle, looked up from the first-quadrant table.
    private final int sin(int degree) {
        while (degree >= 360) {
            degree -= 360;
        }
        while (degree < 0) {
            degree += 360;
        }
        if (degree < 90) {
            return tri[degree];
        }
        if (degree < 180) {
            return tri[180 - degree];
        }
        if (degree < 270) {
            return -tri[degree - 180];
        }
        return -tri[360 - degree];
    }

    private void texbitmap(Object bitmap) {
        if (bitmap instanceof Bitmap) {
            GLUtils.texImage2D(3553, 0, (Bitmap) bitmap, 0);
        }
    }

    private Bitmap text2tex(String text, String fontName, int fontSize, int style, int boxWidth, int boxHeight, int align) {
        if (text.length() <= 0) {
            return null;
        }
        Typeface tf;
        if (fontName == null) {
            tf = Typeface.defaultFromStyle(style);
        } else if (fontName.indexOf('/') != -1) {
            // A font name with a path is loaded from the assets and cached.
            tf = this.customFonts.get(fontName);
            if (tf == null) {
                tf = Typeface.createFromAsset(this.context.getAssets(), fontName);
                if (tf != null) {
                    this.customFonts.put(fontName, tf);
                } else {
                    tf = Typeface.create(fontName, style);
                }
            }
        } else {
            tf = Typeface.create(fontName, style);
        }
        if (tf == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        paint.setTextSize((float) fontSize);
        paint.setARGB(255, 255, 255, 255);
        int textWidth = (int) Math.ceil(paint.measureText(text));
        Layout layout = new StaticLayout(text, 0, text.length(), new TextPaint(paint),
                textWidth = boxWidth != 0 ? boxWidth : textWidth,
                align == 0 ? Layout.Alignment.ALIGN_NORMAL
                        : align == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE,
                1.0f, 0.0f, false);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int layoutWidth = layout.getWidth();
        int height = layout.getHeight();
        if (boxWidth <= 0) {
            boxWidth = layoutWidth;
        }
        if (boxHeight > 0) {
            height = boxHeight;
        }
        if (boxWidth <= 1) {
            boxWidth = 1;
        }
        if (height <= 1) {
            height = 1;
        }
        if (layoutWidth > bounds.width()) {
            bounds.width();
        }
        Bitmap bmp = Bitmap.createBitmap(boxWidth, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        bmp.eraseColor(0);
        layout.draw(canvas);
        return bmp;
    }

    private boolean request(String url, boolean force, Object callback, Object param) {
        boolean isNew = false;
        if (force || !this.cache.existResource(url)) {
            isNew = this.cache.addRequest(url);
        }
        if (isNew && callback != null && (callback instanceof ObjNative)) {
            ViewCallback vc = new ViewCallback();
            vc.func = (ObjNative) callback;
            vc.param = param;
            synchronized (this.res_requests) {
                this.res_requests.put(url, vc);
            }
        }
        return isNew;
    }

    private void loadResTable(String resTable, boolean realtime, ObjNative callback, Object param) {
        if (callback != null) {
            ViewCallback vc = new ViewCallback();
            vc.func = callback;
            vc.param = param;
            synchronized (this.res_requests) {
                this.res_requests.put(resTable, vc);
            }
        }
        if (realtime || !this.cache.existResource(resTable)) {
            this.cache.addResTableRequest(resTable);
        } else {
            addResTable(resTable);
        }
    }

    private native void putrestable(Object resName, Object resData);

    private native boolean toggleBreakPoint(int line, boolean enable);

    private native int toggleRunningStatus(int status, int flags);

    private void touchCallbacks() {
        synchronized (this.sensors) {
            for (int i = 0; i < this.sensors.length; i++) {
                if (this.sensors[i] != null) {
                    touchobj(this.sensors[i]);
                }
            }
        }
        synchronized (this.res_requests) {
            for (ViewCallback vc : this.res_requests.values()) {
                touchobj(vc.func);
                touchobj(vc.param);
            }
        }
        synchronized (this.dialog_callbacks) {
            Iterator<ObjNative> it = this.dialog_callbacks.iterator();
            while (it.hasNext()) {
                touchobj(it.next());
            }
        }
        Iterator<ViewTimer> it2 = this.timers.iterator();
        while (it2.hasNext()) {
            ViewTimer t = it2.next();
            touchobj(t.callback);
            touchobj(t.param);
        }
        this.requestManager.touchCallbacks();
        this.paymentManager.touchCallbacks();
        this.newsfeedManager.touchCallbacks();
        if (CanvasActivity.instance != null) {
            CanvasActivity.instance.touchCallbacks();
        }
    }

    private void touchjava(Object object) {
        if ((object instanceof View) && this.callbacks.containsKey((View) object)) {
            Iterator<ViewCallback> it = this.callbacks.get((View) object).values().iterator();
            while (it.hasNext()) {
                ViewCallback vc = it.next();
                touchobj(vc.func);
                touchobj(vc.param);
            }
        }
    }

    // Builds an ARGB colour from an int (RGB) or a vector of colour components.
    private int translate_color(Object cObj) {
        if (!(cObj instanceof Integer)) {
            if (cObj instanceof Vector) {
                Vector c = (Vector) cObj;
                if (c.size() == 1) {
                    return ((Integer) c.get(0)).intValue() | -16777216;
                }
                if (c.size() == 2) {
                    return ((Integer) c.get(0)).intValue() | (((Integer) c.get(1)).intValue() << 24);
                }
                if (c.size() == 3) {
                    return (((Integer) c.get(0)).intValue() << 16) | (((Integer) c.get(1)).intValue() << 8)
                            | ((Integer) c.get(2)).intValue() | -16777216;
                } else if (c.size() >= 4) {
                    return (((Integer) c.get(0)).intValue() << 24) | (((Integer) c.get(1)).intValue() << 16)
                            | (((Integer) c.get(2)).intValue() << 8) | ((Integer) c.get(3)).intValue();
                }
            }
            return 0;
        }
        return ((Integer) cObj).intValue() | -16777216;
    }
}
