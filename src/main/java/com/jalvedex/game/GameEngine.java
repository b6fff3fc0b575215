package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import com.jalvedex.si.ResourceHelper;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.DebugSocketManager;
import com.jalvedex.si.GameCache;
import com.jalvedex.si.DebugFlags;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.NewsfeedManager;
import com.jalvedex.si.PaymentManager;
import com.jalvedex.si.SdkContext;
import com.jalvedex.si.SoundPlayer;
import com.jalvedex.si.RequestDelegate;
import com.jalvedex.si.BitmapCache;
import com.jalvedex.si.WebViewPool;
import com.jalvedex.web.WebViewController;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, RequestDelegate {
    public static final int C_FILE_DIR = 2;
    public static final int C_FILE_FILE = 1;
    public static final int C_FILE_NOT_FOUND = 0;
    public static final boolean DRAWING_CACHE = false;
    private static final int MAX_STREAMS = 10;
    private static final int ENGINE_VERSION = 5;
    public static final boolean ANIMATION_CACHE = false;
    public static final int DEFAULT_FONT_SIZE = 14;
    static final int DEFAULT_REPEAT = 4;
    private static final Random[] rand = new Random[8];
    private static int lastKey;
    private static int lastKeyCode;
    private static int pressedKeyState;
    private static int pressedKeyState1;
    private static int keyState;
    private static int lastPressedKey;
    private static int checkKey1;
    private static int checkKey2;
    private static int checkKey3;
    private static int checkKey4;
    private static int keyRepeatTimes;
    private static final short[] tri = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };
    private static int repeatDelay = 4;
    private Runnable updates;
    private Vector<SoundPlayer> soundPlayers;
    private Vector<String> loadedTable;
    public Context context;
    File file_path;
    int lw;
    int lh;
    boolean shouldUpdate;
    private SoundPool sound;
    GameCache cache;

    int stopPC;
    RequestManager requestManager;
    DebugSocketManager socketManager;
    int process;
    Canvas g;
    public Vector<Bitmap> buffers;
    public Vector<Canvas> canvass;

    public int state;
    PaymentManager paymentManager;
    NewsfeedManager newsfeedManager;
    boolean shouldScale;
    boolean shouldPause;
    float scaleX;
    float scaleY;

    ObjNative[] sensors;
    WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks;
    WeakHashMap<View, Integer> bgcolors;
    WeakHashMap<View, Vector> image_requests;
    WeakHashMap<View, Vector> frame_requests;
    HashMap<String, ViewCallback> res_requests;
    HashMap<View, Drawable> delay_updates;
    Vector<ObjNative> dialog_callbacks;
    Vector<MediaPlayer> medias;
    Matrix current_matrix;
    HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse;
    Vector<WebViewController> tobeclosed;
    HashMap<String, Typeface> customFonts;
    Paint canvasFont;
    Object currentFont;
    public PriorityQueue<ViewTimer> timers;
    int thread_count;

    Method MotionEvent_getPointerCount;
    Method MotionEvent_getPointerId;
    Method MotionEvent_getX;
    Method MotionEvent_getY;
    Method MotionEvent_getSize;
    Method MotionEvent_getPressure;
    String GLVENDOR;
    String GLRENDERER;
    String GLVERSION;
    String GLEXTENSIONS;
    boolean OESsupport;
    WeakReference<PGLView> glview;
    public PGLRenderer renderer;
    long lastbackground;
    int BACKGROUND_INTERVAL;
    float mx;
    float my;
    char lastChar;

    /**
     * Every key bit is a distinct single bit, so several keys can be OR'd into one state mask.
     * KeyBit_UnKnown sits well above the highest real key bit.
     */
    public final static int KeyBit_UnKnown = 0x20000000;
    public final static int KeyBit_0 = 0x1;
    public final static int KeyBit_1 = 0x2;
    public final static int KeyBit_2 = 0x4;
    public final static int KeyBit_3 = 0x8;
    public final static int KeyBit_4 = 0x10;
    public final static int KeyBit_5 = 0x20;
    public final static int KeyBit_6 = 0x40;
    public final static int KeyBit_7 = 0x80;
    public final static int KeyBit_8 = 0x100;
    public final static int KeyBit_9 = 0x200;
    public final static int KeyBit_Star = 0x400;
    public final static int KeyBit_Pound = 0x800;
    public final static int KeyBit_Up = 0x1000;
    public final static int KeyBit_Down = 0x2000;
    public final static int KeyBit_Left = 0x4000;
    public final static int KeyBit_Right = 0x8000;
    public final static int KeyBit_Dial = 0x10000;
    public final static int KeyBit_LeftSoft = 0x20000;
    public final static int KeyBit_RightSoft = 0x40000;
    public final static int KeyBit_Select = 0x80000;
    public final static int KeyBit_Clear = 0x100000;
    public final static int KeyBit_MidSoft = 0x200000;
    public final static int KeyBit_ChangeInputMode = 0x400000;
    public final static int KeyBit_Back = 0x800000;

    public static final int ACTION_MASK = 0x000000ff;
    public static final int ACTION_POINTER_DOWN = 0x00000005;
    public static final int ACTION_POINTER_UP = 0x00000006;
    /**
     * The pointer index is (action & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT. An
     * action of 0x0105 is ACTION_POINTER_DOWN for pointer index 1.
     */
    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    static int MIN_INT = -1000000;
    static {
        // Eight independent generators, each seeded on its own.
        for (int i = 0; i < 8; i++)
            rand[i] = new Random();
        try {
            // Falls back to the second library when loading the first throws anything. If the
            // fallback also fails, that error escapes and the class cannot be initialised.
            System.loadLibrary("gameengine");
        } catch (Throwable e) {
            System.loadLibrary("gameengine1.5");
        }
    }
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_STEPOVER = 2;
    public static final int STATUS_STEPINTO = 3;

    private static final int GetKeyBit(int keyCode) {
        int result = KeyBit_UnKnown;
        switch (keyCode) {
        // BACK is reported as KeyBit_Clear, like CLEAR and DEL, not as KeyBit_Back. CALL, POWER,
        // HOME and any unlisted code give KeyBit_UnKnown.
        case KeyEvent.KEYCODE_CLEAR:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DEL:
            result = KeyBit_Clear;
            break;
        case KeyEvent.KEYCODE_0:
            result = KeyBit_0;
            break;
        case KeyEvent.KEYCODE_1:
            result = KeyBit_1;
            break;
        case KeyEvent.KEYCODE_2:
            result = KeyBit_2;
            break;
        case KeyEvent.KEYCODE_3:
            result = KeyBit_3;
            break;
        case KeyEvent.KEYCODE_4:
            result = KeyBit_4;
            break;
        case KeyEvent.KEYCODE_5:
            result = KeyBit_5;
            break;
        case KeyEvent.KEYCODE_6:
            result = KeyBit_6;
            break;
        case KeyEvent.KEYCODE_7:
            result = KeyBit_7;
            break;
        case KeyEvent.KEYCODE_8:
            result = KeyBit_8;
            break;
        case KeyEvent.KEYCODE_9:
            result = KeyBit_9;
            break;
        case KeyEvent.KEYCODE_STAR:
            result = KeyBit_Star;
            break;
        case KeyEvent.KEYCODE_POUND:
            result = KeyBit_Pound;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            result = KeyBit_Up;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            result = KeyBit_Down;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            result = KeyBit_Left;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            result = KeyBit_Right;
            break;
        case KeyEvent.KEYCODE_CALL:
            result = KeyBit_UnKnown;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            result = KeyBit_Select;
            break;
        case KeyEvent.KEYCODE_POWER:
            result = KeyBit_UnKnown;
            break;
        case KeyEvent.KEYCODE_HOME:
            result = KeyBit_UnKnown;
            break;
        default:
            break;
        }
        return result;
    }

    private int addbuffer(int width, int height) {
        Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(tmp);
        // buffers and canvass grow together, so the returned index selects both the bitmap and its
        // canvas.
        buffers.addElement(tmp);
        canvass.addElement(c);
        return buffers.size() - 1;
    }

    public GameEngine(Context context) {
        super(context);
        // -1 makes the first debugwait call at any other pc report a hit.
        stopPC = -1;
        process = 0;
        state = -1;
        shouldUpdate = true;
        updates = new Runnable() {
            public void run() {
                // Holding the lock keeps other threads from adding entries while the map is
                // applied and cleared.
                synchronized (delay_updates) {
                    for (Map.Entry<View, Drawable> entry : delay_updates.entrySet()) {
                        View v = entry.getKey();
                        // An ImageView gets the drawable as its image; any other view gets it as
                        // its background.
                        if (v instanceof ImageView) {
                            ((ImageView) v).setImageDrawable(entry.getValue());
                        } else {
                            v.setBackgroundDrawable(entry.getValue());
                        }
                        // The animation is started only after it has been attached to its view.
                        if (entry.getValue() instanceof AnimationDrawable) {
                            ((AnimationDrawable) entry.getValue()).start();
                        }
                    }
                    // Clearing makes each queued drawable apply only once.
                    delay_updates.clear();
                }
                // Re-arms updates so that new changes can be queued and posted again.
                shouldUpdate = true;
            }
        };
        soundPlayers = new Vector<SoundPlayer>();
        loadedTable = new Vector<String>();
        requestManager = new RequestManager(this);
        this.socketManager = null;
        this.shouldScale = false;
        this.shouldPause = false;
        scaleX = 1.0f;
        scaleY = 1.0f;

        // Holds up to 20 sensor callbacks.
        sensors = new ObjNative[20];
        callbacks = new WeakHashMap<View, HashMap<Integer, ViewCallback>>();
        bgcolors = new WeakHashMap<View, Integer>();
        image_requests = new WeakHashMap<View, Vector>();
        frame_requests = new WeakHashMap<View, Vector>();
        res_requests = new HashMap<String, ViewCallback>();
        delay_updates = new HashMap<View, Drawable>();
        dialog_callbacks = new Vector<ObjNative>();
        medias = new Vector<MediaPlayer>();
        current_matrix = null;
        bitmap_reverse = new HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>>();
        tobeclosed = new Vector<WebViewController>();
        customFonts = new HashMap<String, Typeface>();
        timers = new PriorityQueue<ViewTimer>(10, new Comparator<ViewTimer>() {
            public int compare(ViewTimer timer1, ViewTimer timer2) {
                if (timer1 == timer2) {
                 return 0;
              }
              // Timers are ordered by next, smallest first, so the head of the queue is always the
              // one due soonest. 0 is returned only for the same instance, so distinct timers with
              // equal next values are both kept and ordered arbitrarily.
              return timer1.next > timer2.next ? 1 : -1;
            }
        }
            );
        thread_count = 0;
        MotionEvent_getPointerCount = null;
        GLVENDOR = null;
        GLRENDERER = null;
        GLVERSION = null;
        GLEXTENSIONS = null;
        OESsupport = false;
        glview = null;
        renderer = new PGLRenderer();
        lastbackground = 0;
        BACKGROUND_INTERVAL = 5000;
        mx = my = 0;
        lastChar = 0;

        setFocusable(true);

        this.context = context;
        paymentManager = new PaymentManager(this);
        newsfeedManager = new NewsfeedManager(this);
        cache = SdkContext.getGameCache();

        canvasFont = new Paint();
        canvasFont.setTextSize(DEFAULT_FONT_SIZE);
        canvasFont.setTypeface(Typeface.DEFAULT_BOLD);
        canvasFont.setAntiAlias(true);
        this.currentFont = canvasFont;

        setKeepScreenOn(true);
        WebViewPool.freeWebViews(-1, null);

        // ensure to clear all cached bitmaps
        BitmapCache.forceClearBitmap();

        if (DebugFlags.DEBUG) {
            socketManager = new DebugSocketManager();
        }
        try {
            // The lookups stop at the first missing method, so it and every field after it stay
            // null. Callers must null-check each field before invoking it.
            MotionEvent_getPointerCount = MotionEvent.class.getDeclaredMethod("getPointerCount");
            MotionEvent_getPointerId = MotionEvent.class.getDeclaredMethod("getPointerId", new Class[] { int.class });
            MotionEvent_getX = MotionEvent.class.getDeclaredMethod("getX", new Class[] { int.class });
            MotionEvent_getY = MotionEvent.class.getDeclaredMethod("getY", new Class[] { int.class });
            MotionEvent_getSize = MotionEvent.class.getDeclaredMethod("getSize", new Class[] { int.class });
            MotionEvent_getPressure = MotionEvent.class.getDeclaredMethod("getPressure", new Class[] { int.class });
        } catch (NoSuchMethodException e) {
            LogUtil.e("No Multi-touch Support");
        }
    }

    // Adds a full-size GL view the first time it is needed inside a CanvasActivity
    private void checkglview() {
        // The view is held weakly, so it is created again if it has been collected. Nothing is
        // added outside a CanvasActivity.
        if (context instanceof CanvasActivity && (glview == null || glview.get() == null)) {
            PGLView view = new PGLView(context);
            glview = new WeakReference<PGLView>(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(view);
        }
    }

    // One bit per pixel, set where the pixel is fully transparent
    private byte[] convertalpha(Bitmap bmp) {
        long offset = 0;
        // Rows are padded to whole bytes: a width of 10 gives (9 / 8) + 1 = 2 bytes per row. For
        // pixel j = 9 in row 3, that sets bit 1 of byte 3 * 2 + 1 = 7.
        int retsize = (bmp.getWidth() - 1) / 8 + 1;
        int[] pixs = new int[bmp.getWidth()];
        byte[] ret = new byte[retsize * bmp.getHeight()];
        for (int i = 0; i < bmp.getHeight(); i++) {
            bmp.getPixels(pixs, 0, bmp.getWidth(), 0, i, bmp.getWidth(), 1);
            for (int j = 0; j < bmp.getWidth(); j++)
                if ((pixs[j] >> 24) == 0) {
                    offset = i * retsize + j / 8;
                    ret[(int) offset] |= 1 << (j % 8);
                }
        }
        return ret;
    }

    private native void done();

    private void debugwait(int pc) {
        try {
            // A hit is reported only when the pc changes, so repeated calls at the same pc just
            // sleep 50 ms. This relies on socketManager, which is only created when
            // DebugFlags.DEBUG is set.
            if (stopPC != pc) {
                stopPC = pc;
                socketManager.hit(pc);
            }
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static byte[] decompress(byte[] data) {
        byte[] output = null;
        byte[] buf = new byte[1024];
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream o = new ByteArrayOutputStream(1);
        try {
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                o.write(buf, 0, i);
            }
            // On any exception output stays null, so callers get null rather than partial data.
            output = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // end releases the native zlib memory, which is why it runs in finally on every path.
            decompresser.end();
        }
        return output;
    }

    public static byte[] compress(byte[] data, int level) {
        byte[] output = null;
        byte[] buf = new byte[1024];
        Deflater compresser = new Deflater();
        compresser.setLevel(level);
        compresser.setInput(data);
        // finish must come before the loop, or finished() never becomes true and the loop does not
        // end.
        compresser.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream(1);
        try {
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                o.write(buf, 0, i);
            }
            output = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every path to release native zlib memory. The result is null if deflation
            // threw.
            compresser.end();
        }
        return output;
    }

    private Bitmap drawable2tex(String path) {
        Bitmap ret = null;
        int id = ResourceHelper.drawableID(path, false);
        // A resource id of 0 means no drawable was found, and null is returned.
        if (id != 0) {
            ret = BitmapFactory.decodeResource(context.getResources(), id);
        }
        return ret;
    }

    static final int C_FILE_READ = 0;
    static final int C_FILE_WRITE = 1;
    static final int C_FILE_BUNDLE = 0;
    static final int C_FILE_LOCAL = 1;
    static final int C_FILE_ATTR_TYPE = 0;
    static final int C_FILE_ATTR_SIZE = 1;
    static final int C_FILE_ATTR_MODIFIED = 1;

    // JAVA 2 C CALL
    private native Object callfunc2(Object id, Object[] params);

    private native Object call2(String method, Object[] params);

    private boolean checktrue(Object id) {
        boolean ret = false;
        if (id != null) {
            // null and Integer 0 are false. Any object of another type counts as true, whatever
            // its value.
            if (id instanceof Integer) {
                if ((Integer) id != 0) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    private Object callobj(ObjJavaCallback cb, Object[] params) {
        try {
            Object obj = cb.obj;
            Class clazz;
            if (obj instanceof Class) { // static function in class
                clazz = (Class) obj;
            } else {
                clazz = obj.getClass();
            }
            String mname = cb.methodName;

            Class[] paramTypes = new Class[params.length];
            Method method = null;
            for (int i = 0; i < params.length; i++) {
                // Every parameter must be non-null. A null reaches getClass, which throws, and the
                // catch below then returns null.
                paramTypes[i] = params[i].getClass();
            }

            // getMethods lists only public methods, inherited ones included. The first with a
            // matching name, argument count and type_match on each runtime class wins, so
            // overloads are resolved by declaration order, not by best fit.
            Method[] methods = clazz.getMethods();
            for (Method _method : methods) {
                if (_method.getName().equals(mname)) {
                    Class[] typs = _method.getParameterTypes();
                    if (typs.length != params.length) {
                        continue;
                    }
                    boolean ok = true;
                    for (int i = 0; i < typs.length; i++) {
                        ok = ok && type_match(typs[i], paramTypes[i]);
                    }
                    if (ok) {
                        method = _method;
                        break;
                    }
                }
            }

            if (method == null) {
                LogUtil.e("callobj failed with NoSuchMethodException");
            } else {
                // When obj is a Class, it is passed as the receiver, which invoke ignores for
                // static methods. A null result here cannot be told apart from a failed lookup.
                return method.invoke(obj, params);
            }
        } catch (Exception e) {
            LogUtil.e(e, "callobj failed");
        }
        return null;
    }

    static final int C_FILE_DELETE = 2;
    static final int C_FILE_LIST = 3;
    static final int C_FILE_MOVE = 4;
    static final int C_FILE_COPY = 5;
    static final int C_FILE_MKDIR = 6;

    class ViewCallback {
        Object param;
        ObjNative func;
    }

    class ViewTimer {
        ObjNative callback;
        int interval;
        long next;
        int count;
        int repeat;
        Object param;
        ViewTimer() {
            next = 0;
            count = 0;
            // By default repeat is -1, count 0 and next 0.
            repeat = -1;
            param = null;
        }
    }

    public static final int LINEBREAK_WORD_WRAP = 0;
    public static final int LINEBREAK_CHAR_WRAP = 1;
    public static final int LINEBREAK_CLIP = 2;
    public static final int LINEBREAK_HEAD_TRUNCATION = 3;
    public static final int LINEBREAK_TAIL_TRUNCATION = 4;
    public static final int LINEBREAK_MIDDLE_TRUNCATION = 5;

}
