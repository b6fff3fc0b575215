/*
 * Connects a native script interpreter to Android. The script calls javafunc with a command number
 * and its arguments, and the engine answers by drawing on a Canvas, building and laying out views,
 * playing sound and media, running timers, reading files and resources, and making network or SDK
 * requests. Java calls back into the script through call and callfunc, and both hold the engine's
 * monitor, so key, touch, sensor, timer, dialog and resource events are serialized with script
 * work and GL rendering. tick drives the life cycle from initialize to start and turns queued
 * image and frame requests into drawables, which the updates runnable then applies on the handler
 * thread. Script positions and sizes are logical units; scaleX and scaleY, set in onSizeChanged
 * from lw and lh, convert them to pixels and back. initialize must run before any drawing because
 * it creates the buffers, canvases and SoundPool, and cleanup tears all of them down.
 */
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
import com.jalvedex.si.ResourceCache;
import com.jalvedex.si.DebugFlags;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.NewsfeedManager;
import com.jalvedex.si.PaymentManager;
import com.jalvedex.si.SdkContext;
import com.jalvedex.si.SoundPlayer;
import com.jalvedex.si.LocationDelegate;
import com.jalvedex.si.ViewUtil;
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
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import com.jalvedex.si.StringUtil;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import com.jalvedex.appflood.AppFlood;
import com.jalvedex.si.AppInfo;
import com.jalvedex.si.BitmapCodecs;
import com.jalvedex.si.DataCodec;
import com.jalvedex.si.DatabaseManager;
import com.jalvedex.si.DeviceInfo;
import com.jalvedex.si.EventTracker;
import com.jalvedex.si.GameCenter;
import com.jalvedex.si.GameFile;
import com.jalvedex.si.GameMenu;
import com.jalvedex.si.KeyValueDatabase;
import com.jalvedex.si.LangUtil;
import com.jalvedex.si.LinkHandler;
import com.jalvedex.si.ServerConfig;
import com.jalvedex.si.SessionManager;
import com.jalvedex.si.SoundClip;
import com.jalvedex.si.TapjoyHelper;
import com.jalvedex.si.VideoPlayerView;
import com.jalvedex.si.WebViewHistory;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.view.AdWrapperView;
import com.jalvedex.view.CustomDialog;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import android.graphics.ColorFilter;
import android.hardware.SensorManager;
import android.opengl.GLUtils;
import com.jalvedex.si.BitmapUtil;
import com.jalvedex.si.SensorHub;
import java.io.StringBufferInputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Iterator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import android.app.Notification;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.webkit.WebSettings;
import com.jalvedex.appflood.AFBannerView;
import com.jalvedex.si.PlistDict;
import com.jalvedex.si.PlistObject;
import com.jalvedex.si.PlistHandler;
import com.jalvedex.si.PlistParser;
import com.jalvedex.si.PlistString;
import com.jalvedex.view.CameraView;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader.TileMode;
import android.opengl.GLSurfaceView;
import com.jalvedex.si.NotificationItem;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import android.view.inputmethod.InputMethodManager;
import java.lang.reflect.InvocationTargetException;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, LocationDelegate {
    public static final int C_FILE_DIR = 2;
    public static final int C_FILE_FILE = 1;
    public static final int C_FILE_NOT_FOUND = 0;
    public static final boolean DRAWING_CACHE = false;
    /**
     * Upper limit on simultaneous streams for the SoundPool that initialize creates. It bounds how
     * many SoundPlayer instances can sound at the same moment.
     */
    private static final int MAX_STREAMS = 10;
    private static final int ENGINE_VERSION = 5;
    public static final boolean ANIMATION_CACHE = false;
    public static final int DEFAULT_FONT_SIZE = 14;
    static final int DEFAULT_REPEAT = 4;
    /**
     * Eight independent generators. Command 1 picks one by index and command 81 reseeds one. An
     * index outside 0..7 throws inside javafunc, and the command then returns null.
     */
    private static final Random[] rand = new Random[8];
    /**
     * The key state is static, so every engine instance shares it. keyPressed, keyReleased,
     * keyRepeated and getKeyState update these masks, which are built from the KeyBit_ constants.
     */
    private static int lastKey;
    private static int lastKeyCode;
    /**
     * pressedKeyState collects presses since the last getKeyState and is cleared there.
     * pressedKeyState1 tracks keys still held and is cleared only by a release or by showNotify.
     */
    private static int pressedKeyState;
    private static int pressedKeyState1;
    /**
     * keyState holds only the bits newly pressed in the current poll. getKeyState computes it and
     * checkCtrlKey reads it.
     */
    private static int keyState;
    private static int lastPressedKey;
    /**
     * checkKey1 to checkKey4 are one-shot slots set on every press. checkKey consumes one per call
     * while the key is held, which delays auto-repeat by up to repeatDelay calls.
     */
    private static int checkKey1;
    private static int checkKey2;
    private static int checkKey3;
    private static int checkKey4;
    /**
     * Counts presses of the same key. keyPressed resets it when a different key arrives, and
     * getKeyState resets it when the last key is no longer pressed.
     */
    private static int keyRepeatTimes;
    /**
     * Ninety-one entries indexed by whole degrees 0 through 90. sin() folds every other angle onto
     * this range and negates the entry for angles of 180 degrees and more.
     */
    private static final short[] tri = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };
    /**
     * Number of checkKey slots in use (1 to 4). setKeyRepeat changes it and clears the slots
     * beyond the new count so they cannot hold a key back.
     */
    private static int repeatDelay = DEFAULT_REPEAT;
    /**
     * Applies the queued delay_updates on the handler thread. The constructor builds it and tick
     * posts it only while shouldUpdate is true.
     */
    private Runnable updates;
    /**
     * Players started with a loop of -1 or more than 1, kept so that command 114 and cleanup can
     * stop them. Players that play once are not tracked.
     */
    private Vector<SoundPlayer> soundPlayers;
    /**
     * Keys of resource tables already handled by addResTable, so each table is parsed only once
     * until cleanup clears the list.
     */
    private Vector<String> loadedTable;
    public Context context;
    /**
     * Private game_data directory set in initialize. Every local GameFile from command 151 is
     * rooted here.
     */
    File file_path;
    /**
     * Logical width and height that the script works in. initialize sets them from the display,
     * command 220 can override them, and onSizeChanged compares them with the real size to derive
     * the scale.
     */
    int lw;
    int lh;
    /**
     * True when no updates runnable is pending. tick clears it before posting and the runnable
     * sets it back, so at most one runnable is queued at a time.
     */
    boolean shouldUpdate;
    /**
     * Created in initialize and released in cleanup. Every SoundClip and SoundPlayer refers to
     * sound or play ids inside this pool, so none of them work after it is released.
     */
    private SoundPool sound;
	// resource cache
    ResourceCache cache;

    /**
     * Last program counter reported to the debug socket; -1 while running freely. debugwait
     * reports a pc only when it differs from this value, and toggleStatus resets it.
     */
    int stopPC;
    RequestManager requestManager;
    DebugSocketManager socketManager;
    int process;
	// canvas being drawn on
    Canvas g;
    /**
     * buffers and canvass are parallel lists, with index n of one matching index n of the other.
     * PView.onDraw stores a null bitmap in slot 0 to keep them aligned.
     */
    public Vector<Bitmap> buffers;
    public Vector<Canvas> canvass;

    /**
     * Life-cycle state driven by tick. -1 means initialize must be called, -2 means a posted call
     * is still running, 0 means start must be called, and 1 means the game has started.
     */
    public int state;
    PaymentManager paymentManager;
    NewsfeedManager newsfeedManager;
    /**
     * True when the view size differs from lw by lh. The touch handlers then divide event
     * coordinates by scaleX and scaleY to return to logical units.
     */
    boolean shouldScale;
    /**
     * While set, timers do not fire, onSizeChanged ignores resizes, and tick calls the script's
     * inbackground every BACKGROUND_INTERVAL ms.
     */
    boolean shouldPause;
    float scaleX;
    float scaleY;

    /**
     * Callback slots indexed by sensor code. 0 is location and 1..8 are platform sensor types,
     * both delivered to this engine. 10 is location and 11..18 are sensor types plus 10, both
     * delivered through sensorf.
     */
    ObjNative[] sensors;
    /**
     * For each view, a map from a single event bit to its callback. The weak keys let a view that
     * is no longer referenced drop its callbacks without explicit removal.
     */
    WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks;
    /**
     * Background colour last set on each view by command 173 mode 0. Reads come back from here
     * because the view itself does not report the colour.
     */
    WeakHashMap<View, Integer> bgcolors;
    /**
     * Pending single-image loads for each view. Each value is [name, config code, requested flag,
     * delay flag, matrix], and tick consumes it.
     */
    WeakHashMap<View, Vector> image_requests;
    /**
     * Pending animation loads for each view. Each value starts with a requested flag, ends with
     * the one-shot flag and the matrix, and holds frame items in between.
     */
    WeakHashMap<View, Vector> frame_requests;
    /**
     * Callbacks for resource and resource-table requests, keyed by name. requestResponsed fires
     * each one on the handler thread and removes it.
     */
    HashMap<String, ViewCallback> res_requests;
    /**
     * Drawables waiting for the updates runnable to attach them to views. A null value clears the
     * view's image or background while the real one loads.
     */
    HashMap<View, Drawable> delay_updates;
    Vector<ObjNative> dialog_callbacks;
    /**
     * MediaPlayers created by command 111. Command 115 or cleanup removes and releases them.
     */
    Vector<MediaPlayer> medias;
    /**
     * Transform applied to bitmaps loaded by name. Command 226 sets it, and every image or frame
     * request captures the value current at the time.
     */
    Matrix current_matrix;
    /**
     * Decoded bitmaps keyed first by matrix and then by resource name. They are held weakly, so a
     * cached bitmap is reused only while some other reference keeps it alive.
     */
    HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse;
    /**
     * Web controllers created by PWebView. cleanup closes all of them.
     */
    Vector<WebViewController> tobeclosed;
    /**
     * Typefaces loaded from asset paths by text2tex, so each font file is read only once.
     */
    HashMap<String, Typeface> customFonts;
	// font paints
    Paint canvasFont;
    /**
     * The paint that drawstr and command 60 use. setfont sets it, and passing null restores
     * canvasFont with its default size and bold face.
     */
    Object currentFont;
   // ordered by the time each timer fires next
    public PriorityQueue<ViewTimer> timers;
    /**
     * Number of run_timer passes posted but not finished. While it is non-zero no new pass is
     * posted, and next_timer ignores the queue.
     */
    int thread_count;

    /**
     * Multi-touch MotionEvent methods looked up once in the constructor. The lookup stops at the
     * first one missing, so that one and the later ones stay null, and the touch handlers then
     * send no pointer list.
     */
    Method MotionEvent_getPointerCount;
    Method MotionEvent_getPointerId;
    Method MotionEvent_getX;
    Method MotionEvent_getY;
    Method MotionEvent_getSize;
    Method MotionEvent_getPressure;
    /**
     * OpenGL strings captured by the renderer from the first surface it creates. Command 271 codes
     * 16 to 19 return them.
     */
    String GLVENDOR;
    String GLRENDERER;
    String GLVERSION;
    String GLEXTENSIONS;
    boolean OESsupport;
    /**
     * Weak, so the engine does not keep a removed GL view alive. checkglview and v_create replace
     * it whenever they make a new GL view.
     */
    WeakReference<PGLView> glview;
    public PGLRenderer renderer;
    /**
     * Time of the last inbackground call. tick repeats that call at most every BACKGROUND_INTERVAL
     * (5000 ms) while shouldPause is set.
     */
    long lastbackground;
    int BACKGROUND_INTERVAL;
   // accumulated trackball movement
    float mx;
    float my;
    char lastChar;

    /**
     * One bit per logical key, so several held keys combine into one int mask. KeyBit_UnKnown
     * marks codes that GetKeyBit does not map, keeping them clear of the real key bits.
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

    /**
     * Same values as the MotionEvent multi-touch action constants. The pointer index sits in the
     * second byte of the action.
     */
    public static final int ACTION_MASK = 0x000000ff;
    public static final int ACTION_POINTER_DOWN = 0x00000005;
    public static final int ACTION_POINTER_UP = 0x00000006;
    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    static int MIN_INT = -1000000;
    static {
        // Seeds each generator separately, then loads the native interpreter. If the first library
        // name fails, the second is tried, and a failure there propagates out of class
        // initialization.
        for (int i = 0; i < 8; i++)
            rand[i] = new Random();
        try {
            System.loadLibrary("gameengine");
        } catch (Throwable e) {
            System.loadLibrary("gameengine1.5");
        }
    }
    /**
     * Status values passed to toggleStatus, which hands them to both the debug socket and the
     * native interpreter.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_STEPOVER = 2;
    public static final int STATUS_STEPINTO = 3;

    /**
     * Maps a platform key code to a single KeyBit_ flag. Back, delete and clear all map to
     * KeyBit_Clear, enter and d-pad centre map to KeyBit_Select, and call, power, home and every
     * unlisted code give KeyBit_UnKnown.
     */
    private static final int GetKeyBit(int keyCode) {
        int result = KeyBit_UnKnown;
        switch (keyCode) {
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

    /**
     * Adds an offscreen ARGB_4444 bitmap and its canvas at the same index of buffers and canvass,
     * and returns that index. The lists are created in initialize, so this must not run before it.
     */
    private int addbuffer(int width, int height) {
        Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(tmp);
        buffers.addElement(tmp);
        canvass.addElement(c);
        return buffers.size() - 1;
    }

    /**
     * Sets up the collections and managers, binds the shared resource cache to this engine, and
     * looks up the multi-touch methods. The buffers, canvases, data directory and SoundPool are
     * left to initialize.
     */
    public GameEngine(Context context) {
        super(context);
        stopPC = -1;
        process = 0;
        state = -1;
        shouldUpdate = true;
        updates = new Runnable() {
            public void run() {
                // Holds the delay_updates lock while applying, so tick cannot add entries during
                // the loop. ImageViews receive the drawable as content and other views receive it
                // as background.
                synchronized (delay_updates) {
                    for (Map.Entry<View, Drawable> entry : delay_updates.entrySet()) {
                        View v = entry.getKey();
                        if (v instanceof ImageView) {
                            ((ImageView) v).setImageDrawable(entry.getValue());
                        } else {
                            v.setBackgroundDrawable(entry.getValue());
                        }
                        // An AnimationDrawable does not run until it is started, so each queued
                        // animation is started after it is attached.
                        if (entry.getValue() instanceof AnimationDrawable) {
                            ((AnimationDrawable) entry.getValue()).start();
                        }
                    }
                    // Clearing under the same lock means entries added after this pass wait for
                    // the next posted runnable.
                    delay_updates.clear();
                }
                // Lets tick post this runnable again the next time it finds pending updates.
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
        // Orders timers by next due time, so peek returns the earliest one. Only the same object
        // compares as 0, so two timers with equal times are both kept in the queue.
        timers = new PriorityQueue<ViewTimer>(10, new Comparator<ViewTimer>() {
            public int compare(ViewTimer timer1, ViewTimer timer2) {
                if (timer1 == timer2) {
                 return 0;
              }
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
        // One renderer is shared by every PGLView this engine creates, so all of them render
        // through the same native methods.
        renderer = new PGLRenderer();
        lastbackground = 0;
        BACKGROUND_INTERVAL = 5000;
        mx = my = 0;
        lastChar = 0;

        setFocusable(true);

        this.context = context;
        paymentManager = new PaymentManager(this);
        newsfeedManager = new NewsfeedManager(this);
        // The cache comes from SdkContext and is shared. Pointing its engine field here lets cache
        // events reach this instance.
        cache = SdkContext.getGameCache();
        cache.engine = this;

        canvasFont = new Paint();
        canvasFont.setTextSize(DEFAULT_FONT_SIZE);
        canvasFont.setTypeface(Typeface.DEFAULT_BOLD);
        canvasFont.setAntiAlias(true);
        this.currentFont = canvasFont;

        setKeepScreenOn(true);
        WebViewPool.freeWebViews(-1, null);

        // ensure to clear all cached bitmaps
        ViewUtil.forceClearBitmap();

        // The debug socket exists only in DEBUG builds. toggleStatus and debugwait use it.
        if (DebugFlags.DEBUG) {
            socketManager = new DebugSocketManager();
        }
        try {
            // Looked up by reflection so the class still loads where these overloads are missing.
            // An exception stops at the first missing method and logs a single message.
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
        // Creates a view only while the weak reference is empty or cleared, so repeated calls
        // reuse a live GL view.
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
        // Bytes per row, rounded up. A width of 10 gives (9 / 8) + 1 = 2, so each row is padded to
        // a whole number of bytes.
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

    /**
     * Called while stopped at a breakpoint. It reports pc to the debug socket only when pc
     * changes, then sleeps 50 ms so repeated calls from the native side do not spin. socketManager
     * exists only in DEBUG builds.
     */
    private void debugwait(int pc) {
        try {
            if (stopPC != pc) {
                stopPC = pc;
                socketManager.hit(pc);
            }
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a zlib stream in 1024-byte steps and returns the whole output. It returns null,
     * after logging, when the data is corrupt or ends early.
     */
    public static byte[] decompress(byte[] data) {
        byte[] output = null;
        byte[] buf = new byte[1024];
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream o = new ByteArrayOutputStream(1);
        try {
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // inflate returns 0 both when it needs more input and when it needs a dictionary.
                // All input was given up front, so either case means the stream cannot finish, and
                // without this check the loop would never end.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("truncated or corrupt data");
                }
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
            // end frees the native inflater memory whether inflation succeeded or not.
            decompresser.end();
        }
        return output;
    }

    /**
     * Deflates data at the given level and returns the bytes, or null after logging. finish is
     * called before the loop because all input is supplied at once, which lets finished() become
     * true once the output is drained.
     */
    public static byte[] compress(byte[] data, int level) {
        byte[] output = null;
        byte[] buf = new byte[1024];
        Deflater compresser = new Deflater();
        compresser.setLevel(level);
        compresser.setInput(data);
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
            compresser.end();
        }
        return output;
    }

    /**
     * Decodes a packaged drawable named by path. When ResourceHelper finds no id (0) it returns
     * null without decoding.
     */
    private Bitmap drawable2tex(String path) {
        Bitmap ret = null;
        int id = ResourceHelper.drawableID(path, false);
        if (id != 0) {
            ret = BitmapFactory.decodeResource(context.getResources(), id);
        }
        return ret;
    }

    /**
     * Mode codes for command 154 and source codes for command 151 (bundle or local storage).
     */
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

    /**
     * Script truth test. null and Integer 0 are false; any other object, including an empty byte
     * array or a Double 0.0, is true.
     */
    private boolean checktrue(Object id) {
        boolean ret = false;
        if (id != null) {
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

    /**
     * Invokes the named method on cb.obj, or a static method when obj is a Class. It takes the
     * first public method whose name and argument count match and whose parameters accept each
     * argument's runtime class through type_match. It returns null after logging when nothing
     * matches or the call throws; a null argument also ends here, because getClass on it throws.
     */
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
                paramTypes[i] = params[i].getClass();
            }

            // getMethods includes inherited public methods and the first match wins, so when
            // several overloads accept the same arguments, reflection order decides.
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

    /**
     * Timer record kept in timers. next is the absolute due time in ms, interval the period,
     * repeat the remaining runs, and count the runs so far, which is passed to the callback.
     */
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
            // -1 means repeat forever, because run_timer counts down only positive values and
            // drops a timer when it reaches 0.
            repeat = -1;
            param = null;
        }
    }

    /**
     * Line-break modes that drawstr receives as align. Only the head, tail and middle truncation
     * values shorten the text with an ellipsis before layout.
     */
    public static final int LINEBREAK_WORD_WRAP = 0;

    public static final int LINEBREAK_CHAR_WRAP = 1;

    public static final int LINEBREAK_CLIP = 2;

    public static final int LINEBREAK_HEAD_TRUNCATION = 3;

    public static final int LINEBREAK_TAIL_TRUNCATION = 4;

    public static final int LINEBREAK_MIDDLE_TRUNCATION = 5;

	
    /**
     * Draws text at an anchor point on g. A positive length wraps the text in a StaticLayout that
     * many pixels wide, after first ellipsizing it for the three truncation modes. Otherwise one
     * line is drawn with drawText.
     */
    private void drawstr(String str, int x, int y, int anchor, int length, int lines, int align) {
    	TextPaint tp = new TextPaint(currentFont == null ? canvasFont : ((Paint) currentFont));
    	StaticLayout sl = null;
    	if (length > 0 ) {
    		TruncateAt ellipsize = null;
    		if (length > 0 && lines > 0 && align>=LINEBREAK_HEAD_TRUNCATION && align <= LINEBREAK_MIDDLE_TRUNCATION)
    		{
    			if (align == LINEBREAK_CLIP)
    				ellipsize = TruncateAt.END;
    			else if (align == LINEBREAK_HEAD_TRUNCATION)
    				ellipsize = TruncateAt.START;
    			else if (align == LINEBREAK_TAIL_TRUNCATION)
    				ellipsize = TruncateAt.END;
    			else if (align == LINEBREAK_MIDDLE_TRUNCATION)
    				ellipsize = TruncateAt.MIDDLE;
    			// Shortens the string so it fits in length pixels, measured with a copy of the
    			// text paint, before the layout is built.
    			str = TextUtils.ellipsize(str, new TextPaint(tp),length, ellipsize).toString();
    		}
    		else
    		{
    			ellipsize = null;
    		}
    		sl = new StaticLayout(str, 0, str.length(), tp, length, Layout.Alignment.ALIGN_NORMAL,
    				1.0f, 0, false, ellipsize, length);
    	}
    	// compute Base line x, y
    	Rect bounds = new Rect();
    	// Bounds of the unwrapped string. They cap the anchor width for a layout and give the
    	// whole size for a single line.
    	tp.getTextBounds(str,0,str.length(),bounds);
    	
    	int height = 0;
    	int width = 0;
    	
    	if (sl != null)
		{
    		width = sl.getWidth();
    		// Limits the anchor width to the text's own extent, so a short string in a wide layout
    		// is not shifted by the empty space to its right.
    		if (width > bounds.width())
    		{
    			width = bounds.width();
    		}
    		
    		height = sl.getHeight();

		}
		else
		{
			height = bounds.height();
			width = bounds.width();
		}
    	
    	// Anchors form a 3x3 grid. 1-3 put the bottom at y, 4-6 the middle and 7-9 the top; value
    	// mod 3 of 1, 2 or 0 puts the left, centre or right at x, and 0 means 7, top-left.
    	// Example: anchor 5 with width 40 and height 20 at (100, 100) draws from (80, 90).
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= height;
    	if (anchor >= 4 && anchor <= 6) y -= height/2;
    	if (anchor % 3 == 0) x -= width;
    	if (anchor % 3 == 2) x -= width / 2;

    	// drawText takes a baseline, so the height is added to turn the anchored top into a
    	// baseline.
    	if (sl == null)
    		g.drawText(str, x, y+height, tp);
    	else
    	{
			// save and restore keep the translate and the clip from persisting on g after this
			// call.
			g.save();
			g.translate(x, y);
			
			// Clips to length pixels wide and lines pixels high, measured from the anchored
			// top-left after the translate.
			if (length > 0 && lines > 0)
				g.clipRect(0, 0, length, lines);
			
			sl.draw(g);
			g.restore();
    	}
    }

	
	private boolean existres(String filename)                        {
	    return cache.existResource(filename);
	}

	
	// keep == 1 returns the cached data; otherwise returns the given name if the data exists, else null
	private Object fetch(byte[] filename_b, int keep) {
		String filename = StringUtil.utf8_decode(filename_b);
    	if (keep == 1)
    		return cache.data(filename);
    	else if (cache.data(filename) == null)
    		return null;
    	else
    		return filename_b;
    }

	
    /**
     * Every shape helper paints with canvasFont and sets its style first. Because text drawing
     * uses the same paint, it keeps the style set by the last shape. a1 is the start angle and a2
     * the sweep, both in degrees as drawArc expects.
     */
    private void  gdrawArc(int x, int y, int w, int h, int a1, int a2) {
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawArc(new RectF(x, y ,x+w, y+h), a1, a2, false, canvasFont);
    }

    
    /**
     * Same anchor grid as drawstr, sized from the bitmap itself. Example: anchor 9 with a 32x16
     * image at (50, 50) draws from (18, 50).
     */
    private void  gdrawImage(Bitmap img, int x, int y, int anchor) {
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= img.getHeight();
    	if (anchor >= 4 && anchor <= 6) y -= img.getHeight()/2;
    	if (anchor % 3 == 0) x -= img.getWidth();
    	if (anchor % 3 == 2) x -= img.getWidth() / 2;
    	g.drawBitmap(img, x, y, null);
    }

    /**
     * Draws the whole bitmap stretched to width by height, placed with the anchor grid using those
     * target dimensions.
     */
    private void  gdrawImage(Bitmap img, int x, int y, int anchor, int width, int height){
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= height;
    	if (anchor >= 4 && anchor <= 6) y -= height/2;
    	if (anchor % 3 == 0) x -= width;
    	if (anchor % 3 == 2) x -= width / 2;
    	g.drawBitmap(img, null, new Rect(x, y, x+width, y+height), null);
    }

    private void  gdrawLine(int x0, int y0, int x1, int y1) {
    	g.drawLine(x0, y0, x1, y1, canvasFont);
    }

    
    /**
     * Width and height are turned into the right and bottom edges that Canvas expects.
     */
    private void  gdrawRect(int x, int y, int w, int h) {
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawRect(x, y, x+w, y+h, canvasFont);
    }

    
    private void  gdrawRoundRect(int x, int y, int w, int h, int aw, int ah) {
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawRoundRect(new RectF(x,y,x+w,y+h), aw, ah, canvasFont);
    }

    
    private void gfillArc(int x, int y, int w, int h, int a1, int a2){
    	canvasFont.setStyle(Paint.Style.FILL);
    	g.drawArc(new RectF(x, y, x+w, y+h), a1, a2, false, canvasFont);
    }

    private void gfillRect(int x, int y, int w, int h) {
    	canvasFont.setStyle(Paint.Style.FILL);
    	g.drawRect(x, y, x+w, y+h, canvasFont);
    }

    
    private void gfillRoundRect(int x, int y, int w, int h, int aw, int ah) {
    	canvasFont.setStyle(Paint.Style.FILL);
    	g.drawRoundRect(new RectF(x,y,x+w,y+h), aw, ah, canvasFont);
    }

    
    private void   gfillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
    	canvasFont.setStyle(Paint.Style.FILL);
    	Path p = new Path();
    	p.moveTo(x1, y1);
    	p.lineTo(x2, y2);
    	p.lineTo(x3, y3);
    	// Returning to the first point closes the outline before the path is filled.
    	p.lineTo(x1, y1);
    	g.drawPath(p, canvasFont);
    }

    
    private void   gsetClip(int x, int y, int w, int h) {
    	// REPLACE discards any earlier clip. Command 80, by contrast, intersects with the current
    	// one.
    	g.clipRect(x, y, x+w, y+h, Region.Op.REPLACE);
    }

    
    /**
     * The alpha byte is forced to 0xff, so script colours are always opaque. currentFont gets the
     * same colour only when it is a Paint.
     */
    private void   gsetColor(int color) {
    	canvasFont.setColor(0xff000000 | color);
    	if (currentFont instanceof Paint)
    	{
    		((Paint) currentFont).setColor(0xff000000 | color);
    	}
    }

    
    private native void   glInit();

    private native boolean glKeyEvent(int key, int keychar, int keystat);

    private native void   glRender();

    private native void   glResize(int width, int height);

    
    private native void   glScaleTo(float scalex, float scaley);

    
    private native boolean   glTouchEvent(MotionEvent touch);

    

    /**
     * Hands the script bytes and the logical size to the interpreter. initialize calls this after
     * the buffers and SoundPool exist.
     */
    private native void   init(byte[] script, int width, int height);

    
    private native byte[] getData(int cmd);

    private native byte[] getStack();

    
    /**
     * Converts a DOM element into nested maps keyed by UTF-8 byte arrays. Attributes go under
     * #attributes, non-blank text under #text, and child elements under #children as a list of
     * one-entry maps from tag name to that child's map.
     */
    private HashMap getSubNode(Node node) {
    	HashMap results = new HashMap();
    	if (node.hasAttributes())
    	{
    		NamedNodeMap nnm = node.getAttributes();
    		HashMap atts = new HashMap();
    		for (int index = 0; index < nnm.getLength(); index++) {
    			atts.put(StringUtil.utf8_encode(nnm.item(index).getNodeName()), StringUtil.utf8_encode(nnm.item(index).getNodeValue()));
    		}
    		results.put(StringUtil.utf8_encode("#attributes"), atts);
    	}
    	NodeList childs = node.getChildNodes();
    	Vector   cn = new Vector();
    	for(int i=0; i<childs.getLength(); i++)
    	{
    		Node n = childs.item(i);
    		switch(n.getNodeType())
    		{
    		// DOM node type 1 is an element and 3 is a text node. Other node types, such as
    		// comments and CDATA, are skipped.
    		case 1:
    			HashMap child = new HashMap();
    			child.put(StringUtil.utf8_encode(n.getNodeName()), getSubNode(n));
    			cn.add(child);
    			break;
    		case 3:
    			if (n.getNodeValue() != null && n.getNodeValue().trim().length() > 0)
    			{
    				// Each non-blank text node overwrites #text, so with mixed content only the
    				// last text run remains.
    				results.put(StringUtil.utf8_encode("#text"), StringUtil.utf8_encode(n.getNodeValue()));
    			}
    			break;
    		}
    	}
    	if (cn.size()>0) results.put(StringUtil.utf8_encode("#children"), cn);
    	return results;
    }

    
    private Camera getCameraInstance(){
    	Camera c = null;
    	try {
    		c = Camera.open(); // attempt to get a Camera instance
    	}
    	catch (Exception e){
    		// Camera is not available (in use or does not exist)
    	}
    	return c; // returns null if camera is unavailable
    }

	/**
	 * Font description passed to and from the script by commands 173 and 194. size is in logical
	 * units and is multiplied by scaleX when applied to a view.
	 */
	class ViewFont {
		int size;
		int style;
		String name;

		ViewFont() {
			this.size = DEFAULT_FONT_SIZE;
			this.style = Typeface.NORMAL;
			this.name = null;
		}
	}

	/**
	 * Dispatches a script built-in by command number. count is how many arguments the script
	 * passed, and refType is logged as the program counter. An exception inside any command is
	 * caught and logged, and the call then returns null; commands that break out of the switch
	 * return whatever res holds.
	 */
	private Object javafunc(int cmd, int count, Object[] params, int refType) {
		Object res = null;
		try {
			switch (cmd) {
			case 0: {
				// Busy-waits, yielding, until the given number of milliseconds has passed. The
				// calling thread stays occupied for the whole wait.
				long time = ((Number) params[0]).intValue() + System.currentTimeMillis();
				Thread.yield();
				while (time > System.currentTimeMillis()) {
					Thread.yield();
				}
				return null;
			}

			case 1: {
				// Without a generator index, rand[0] is used. Math.abs makes the value
				// non-negative before the modulus. Example: an argument of 6 gives 0..5, and an
				// argument below 2 always gives 0.
				int i = Math.abs(count <= 1 ? rand[0].nextInt() : rand[((Number) params[1]).intValue()].nextInt());
				if (count > 0) {
					int value = ((Number) params[0]).intValue();
					if (value >= 2)
						i %= value;
					else
						i = 0;
				}
				return new Integer(i);
			}

			case 3: {
				// One-byte array holding the low 8 bits of the number. Example: 321 gives the byte
				// 65.
				return (new byte[] { (byte) ((Number) params[0]).intValue() });
			}

			case 4: {
				// Lower-case hex of the int. Example: 255 gives "ff", and a negative value gives
				// all eight digits of its two's complement.
				return Integer.toHexString(((Number) params[0]).intValue()).getBytes();
			}

			case 5: { // range
				// range(n) gives 0 to n-1. range(start, end[, step]) steps toward end and stops
				// before it. Example: (5, 1, -2) gives 5 and 3; a step of 0 gives an empty list.
				if (count == 1) {
					int value = ((Number) params[0]).intValue();
					Vector list = new Vector();

					for (int n = 0; n < value; n++) {
						list.addElement(new Integer(n));
					}
					return (list);
				} else {
					int step = count < 3 ? 1 : ((Number) params[2]).intValue();
					int start = ((Number) params[0]).intValue();
					int end = ((Number) params[1]).intValue();
					Vector list = new Vector();
					for (int n = start; ((step > 0 && n < end) || (step < 0 && n > end)); n += step) {
						list.addElement(new Integer(n));
					}
					return list;
				}
			}

			case 6: {
				// Current time in ms truncated to int, or first divided by the argument, for
				// example 1000 for seconds.
				long now = System.currentTimeMillis();
				int r = 0;
				if (count == 0) {
					r = (int) now;
				} else {
					r = (int) (now / ((Number) params[0]).intValue());
				}
				return new Integer(r);
			}

			case 8: {
				// Integers are whole degrees looked up in the table through sin(). Doubles are
				// degrees converted to radians and return a double.
				if (params[0] instanceof Integer) {
					return new Integer(sin(((Number) params[0]).intValue()));
				} else {
					double radian = ((Double) params[0]).doubleValue();
					radian = Math.sin((radian * Math.PI) / 180.0D);
					return new Double(radian);
				}
			}

			case 9: {
				// Cosine is computed as sin(90 - x), so the integer path uses the same table.
				// Example: 60 reads tri[30].
				if (params[0] instanceof Integer) {
					return new Integer(sin(90 - ((Number) params[0]).intValue()));
				} else {
					double radian = ((Double) params[0]).doubleValue();
					radian = Math.cos((radian * Math.PI) / 180D);
					return new Double(radian);
				}
			}

			case 12: {
				return params[0];
			}

			case 19: { // delete key
				// Returns Integer 1 or 0 from deleteKv, or null when the first argument is not a
				// database.
				Object res1 = null;
				if (params[0] instanceof KeyValueDatabase) {
					res1 = ((KeyValueDatabase) params[0]).deleteKv(StringUtil.utf8_decode(params[1])) ? new Integer(1) : new Integer(0);
				}
				return res1;
			}
			case 26: { // split
				byte[] cur;
				byte[] sep;
				Vector items;
				int limit;
				{
					// With one argument the string is split on space, tab, CR and LF, and empty
					// pieces are dropped. With a separator every occurrence splits and empty
					// pieces are kept; a positive third argument caps the number of pieces.
					cur = (byte[]) params[0];
					sep = null;
					limit = 0;
					if (count > 1) {
						sep = (byte[]) params[1];
						if (count > 2) {
							limit = ((Number) params[2]).intValue();
						}
					} else {
						// A one-byte placeholder keeps the search bound at cur.length - 1 for the
						// whitespace test, which never reads its content.
						sep = new byte[1];
					}
					items = new Vector();
					res = items;
				}
				while (true) {
					// Stops once the next piece would reach the limit and leaves the rest as the
					// final piece. Example: "a,b,c" with "," and limit 2 gives "a" and "b,c".
					if ((count > 1 && limit > 0 && items.size() + 1 >= limit)) {
						break;
					}
					int index = -1;
					int i;
					for (i = 0; i <= cur.length - sep.length; i++) {
						boolean match = true;
						if (count == 1) {
							match = cur[i] == ' ' || cur[i] == '\r' || cur[i] == '\n' || cur[i] == '\t';
						} else {
							for (int j = 0; j < sep.length; j++) {
								match = match && cur[i + j] == sep[j];
							}
						}
						if (match) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						// In whitespace mode a match at index 0 adds no piece, so runs of
						// whitespace do not produce empty items.
						if (count > 1 || index > 0) {
							byte[] v = new byte[index];
							System.arraycopy(cur, 0, v, 0, index);
							items.addElement(v);
						}
						byte[] newcur = new byte[cur.length - index - sep.length];
						System.arraycopy(cur, index + sep.length, newcur, 0, cur.length - index
								- sep.length);
						cur = newcur;
					}
					if (index == -1) {
						break;
					}
				}
				// With a separator the remainder is always added, even when empty: "a," gives "a"
				// and "". In whitespace mode an empty remainder is dropped.
				if (count > 1 || cur.length > 0) {
					items.addElement(cur);
				}
				return res;
			}
			case 27: { // join
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// sep goes only between items, so one item gives the item itself and an empty list
				// gives an empty array.
				byte[] sep = (byte[]) params[0];
				Vector items = (Vector) params[1];
				for (int i = 0; i < items.size(); i++) {
					if (i > 0) {
						baos.write(sep);
					}
					baos.write((byte[]) items.elementAt(i));
				}
				baos.close();
				return baos.toByteArray();
			}
			case 28: { // strip
				byte[] cur = (byte[]) params[0];
				int start = 0;
				int end = cur.length;
				while (start < cur.length
						&& (cur[start] == ' ' || cur[start] == '\n' || cur[start] == '\r' || cur[start] == '\t')) {
					start++;
				}
				// end never passes start, so a string that is all whitespace gives an empty array
				// rather than a negative length.
				while (end > start
						&& (cur[end - 1] == ' ' || cur[end - 1] == '\n'
								|| cur[end - 1] == '\r' || cur[end - 1] == '\t')) {
					end--;
				}
				byte[] newcur = new byte[end - start];
				System.arraycopy(cur, start, newcur, 0, end - start);
				return newcur;
			}
			case 29:
			case 30: { // first (29) or last (30) index of a byte sequence
				byte[] cur = (byte[]) params[0];
				byte[] sep = (byte[]) params[1];
				int start = 0;
				if (count > 2) {
					start = ((Number) params[2]).intValue();
				}
				// Negative start and end count back from the end of the string. Example: with
				// length 10, a start of -3 becomes 7.
				if (start < 0) {
					start += cur.length;
				}
				int end = cur.length;
				if (count > 3) {
					end = ((Number) params[3]).intValue();
				}
				if (end < 0) {
					end += cur.length;
				}
				int index = -1;
				// A match must begin before end but may run past it. Command 30 keeps scanning
				// after each match and so returns the last one.
				for (int i = start; i < end && i <= cur.length - sep.length; i++) {
					boolean match = true;
					for (int j = 0; j < sep.length; j++) {
						match = match && cur[i + j] == sep[j];
					}
					if (match) {
						index = i;
						if (cmd == 29)
							break;
					}
				}
				return new Integer(index);
			}
			case 31: { // replace
				byte[] cur = (byte[]) params[0];
				byte[] sep = (byte[]) params[1];
				byte[] rep = (byte[]) params[2];

				int i = 0;
				while (i <= cur.length - sep.length) {
					boolean match = true;
					for (int j = 0; j < sep.length; j++) {
						match = match && cur[i + j] == sep[j];
					}
					if (match) {
						byte[] newcur = new byte[cur.length - sep.length + rep.length];
						System.arraycopy(cur, 0, newcur, 0, i);
						System.arraycopy(rep, 0, newcur, i, rep.length);
						System.arraycopy(cur, i + sep.length, newcur, i + rep.length, cur.length - i - sep.length);
						cur = newcur;
						// Skips past the inserted text so it is never searched again. Example:
						// "aaa" with "a" replaced by "bb" gives "bbbbbb" after three matches, not
						// an endless loop.
						i += rep.length - 1;
					}
					i++;
				}
				return cur;
			}

			case 32: { // pack
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] index = (byte[]) params[0];
				Vector var_params = (Vector) params[1];
				int j = 0;
				// Each format byte consumes the next value. b writes one byte; h and i write two
				// and four bytes, low byte first (h with 0x1234 writes 0x34, 0x12); s writes a
				// two-byte length, then the bytes; o writes the DataCodec dump. Any other format
				// byte writes and consumes nothing.
				for (int i = 0; i < index.length; i++) {
					if (index[i] == 'b') { // byte
						baos.write(((Number) var_params.elementAt(j)).intValue());
						j++;
					} else if (index[i] == 'h') { // short
						int value = ((Number) var_params.elementAt(j)).intValue();
						baos.write(value & 0xFF);
						baos.write((value >> 8) & 0xFF);
						j++;
					} else if (index[i] == 'i') { // int
						int value = ((Number) var_params.elementAt(j)).intValue();
						baos.write(value & 0xFF);
						baos.write((value >> 8) & 0xFF);
						baos.write((value >> 16) & 0xFF);
						baos.write((value >> 24) & 0xFF);
						j++;
					} else if (index[i] == 's') { // string
						byte[] value = (byte[]) var_params.elementAt(j);
						int length = value.length;
						baos.write(length & 0xFF);
						baos.write((length >> 8) & 0xFF);
						baos.write(value);
						j++;
					} else if (index[i] == 'o') { // serialized object
						Object value = var_params.elementAt(j);
						byte[] buf = DataCodec.dumps(value);
						baos.write(buf);
						j++;
					}
				}
				baos.close();
				return baos.toByteArray();
			}
			case 33: { // unpack
				byte[] format = (byte[]) params[0]; // format
				byte[] data = (byte[]) params[1];
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				Vector result = new Vector();
				res = result;
				// Reads in the same little-endian order that pack writes, so the same format
				// restores the values. h and s lengths come back unsigned: bytes 0x34, 0x12 give
				// 0x1234.
				for (int i = 0; i < format.length; i++) {
					if (format[i] == 'b') {
						int value = bais.read();
						result.addElement(new Integer(value));
					} else if (format[i] == 'h') {
						int value = bais.read() | (bais.read() << 8);
						result.addElement(new Integer(value));
					} else if (format[i] == 'i') {
						int value = bais.read() | (bais.read() << 8)
								| (bais.read() << 16) | (bais.read() << 24);
						result.addElement(new Integer(value));
					} else if (format[i] == 's') {
						int j = bais.read() | (bais.read() << 8);
						byte[] value = new byte[j];
						bais.read(value);
						result.addElement(value);
					} else if (format[i] == 'o') {
						Object value = DataCodec.loads(bais);
						result.addElement(value);
					}
				}
				return res;
			}

			case 34: {
				// Commands 34 and 35 are the DataCodec round trip, so loads of a dumps result
				// gives an equal structure back.
				return DataCodec.dumps(params[0]);
			}

			case 35:
				return DataCodec.loads((byte[]) params[0]);

			case 36:
				// Substring of the decoded text, so indexes count characters, not UTF-8 bytes; the
				// result is encoded back to bytes.
				if (count == 2) {
					return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).substring(((Number) params[1]).intValue()));
				}
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).substring(((Number) params[1]).intValue(),
						((Number) params[2]).intValue()));
			case 37:
				// Length in characters after decoding. Multi-byte characters count once.
				return new Integer(StringUtil.utf8_decode(params[0]).length());
			case 38:
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).toLowerCase());
			case 39:
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).toUpperCase());
			case 40: {
				// A vector of n Integer zeros, used as a preallocated list.
				res = new Vector();
				for (int i = 0; i < ((Number) params[0]).intValue(); i++) {
					((Vector) res).addElement(new Integer(0));
				}
				return res;
			}
			case 43:
				return null;

			case 47:
				if (params[0] instanceof byte[]) {
					// MD5 of the bytes as produced by DataCodec, returned as the bytes of that
					// string. Non-byte input gives null.
					return DataCodec.md5((byte[]) params[0]).getBytes();
				}
				return res;

			case 49:
				return null;
			case 50:
				gdrawLine(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;
			case 51:
			case 53:
				return null;
			case 52:
				gdrawRect(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;
			case 54:
			case 55:
				return null;
			case 56:
				gfillRect(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;
			case 57:
			case 58:
			case 61:
				return null;
			case 60: {
				// Line height of currentFont, descent minus ascent, truncated to int. currentFont
				// must be a Paint here.
				int h = (int) (((Paint) currentFont).descent() - ((Paint) currentFont).ascent());
				return new Integer(h);
			}
			case 63:
			case 71:
			case 72:
			case 74:
			case 77:
			case 78:
			case 79:
			case 84:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
				return null;
			case 64:
				gsetClip(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;
			case 65:
				// With six arguments the image is stretched to a width and height; with fewer it
				// is drawn at natural size with an optional anchor. A non-bitmap draws nothing.
				if (params[0] instanceof Bitmap) {
					if (count >= 6) {
						gdrawImage((Bitmap) params[0],
								((Number) params[1]).intValue(),
								((Number) params[2]).intValue(),
								((Number) params[3]).intValue(),
								((Number) params[4]).intValue(),
								((Number) params[5]).intValue());
					} else {
						gdrawImage((Bitmap) params[0],
								((Number) params[1]).intValue(),
								((Number) params[2]).intValue(),
								count >= 4 ? ((Number) params[3]).intValue()
										: 0);
					}
				}
				return null;
			case 66:
				// Draws an offscreen buffer by index, with anchor 0 (top-left) when only three
				// arguments are given.
				gdrawImage(buffers.get(((Number) params[0]).intValue()),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						count == 3 ? 0
								: ((Number) params[3]).intValue());
				return null;
			case 67:
				// Commands 67 to 69 return 1 or 0 from checkKey, checkCtrlKey and checkDoubleKey.
				return new Integer(checkKey(((Number) params[0]).intValue()) ? 1
						: 0);
			case 68:
				return new Integer(checkCtrlKey(((Number) params[0]).intValue()) ? 1
						: 0);
			case 69:
				return new Integer(checkDoubleKey(((Number) params[0])
						.intValue()) ? 1 : 0);
			case 70:
				// Polls input. It must run before the key tests of a poll, because they read the
				// keyState it computes.
				getKeyState();

				return null;
			case 73:
				// Translates g, affecting every later draw until the canvas is restored or
				// replaced.
				g.translate(((Number) params[0]).intValue(),
						((Number) params[1]).intValue());
				return null;
			case 76:
				return canvasFont;
			case 80:
				// Intersects with the current clip, unlike gsetClip, which replaces it.
				g.clipRect(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;

			case 81:
				// Reseeds the generator whose index is the second argument with the first
				// argument, making its later sequence repeatable.
				rand[((Number) params[1]).intValue()].setSeed(((Number) params[0])
						.intValue());
				return null;
			case 82:
				return new Integer(6);
			case 83:
				return new Integer(ServerConfig.versionCode);
			case 85: {
				// Config codes 0 for ARGB_8888, 1 for ARGB_4444 and 2 for RGB_565; absent or
				// unknown codes keep ARGB_4444.
				Bitmap.Config config = Bitmap.Config.ARGB_4444;
				if (count >= 2
						&& (params[1] instanceof Integer)) {
					if (((Integer) params[1]).intValue() == 0) {
						config = Bitmap.Config.ARGB_8888;
					} else if (((Integer) params[1]).intValue() == 1) {
						config = Bitmap.Config.ARGB_4444;
					} else if (((Integer) params[1]).intValue() == 2) {
						config = Bitmap.Config.RGB_565;
					}
				}
				if (params[0] instanceof byte[]) {
					// Names load through resname2Bitmap, so the current matrix is applied and the
					// result is cached weakly.
					return resname2Bitmap(StringUtil.utf8_decode(params[0]), config, current_matrix);
				} else if (params[0] instanceof View) {
					View view = (View) params[0];
					Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
							view.getHeight(), config);
					Canvas target = new Canvas(bitmap);
					((ViewToImage) view).drawCanvas(target);
					return bitmap;
				}
				return null;
			}
			case 94:
				// Posted so the activity finishes outside the script call, after which the
				// dashboard link opens.
				ViewUtil.postDelayed(new Runnable() {
					public void run() {
						if (context instanceof CanvasActivity) {
							((CanvasActivity) context).finish();
						}
						LinkHandler.openPRIALink(context,
								"static_gamesdk_dashboard");
					}
				}, 1L);
				return null;

			case 96: {
				// The arguments are copied because the dialog is built later on the handler
				// thread. 0 is an id echoed back, 1 the message, 2 the icon, and 3 to 5 up to
				// three button labels.
				final Vector alertData = new Vector();
				for (int j = 0; j < params.length; j++) {
					alertData.add(params[j]);
				}
				ViewUtil.runInHandlerThread(new Runnable() {
					public void run() {
						CustomDialog.Builder builder = new CustomDialog.Builder(context);
						builder.setTitle(SdkContext.getString("note"));
						builder.setIcon(StringUtil.intValue(alertData.get(2)));
						builder.setMessage(StringUtil.utf8_decode(alertData.get(1)));
						CustomDialog dialog = builder.create();
						// Labels 3, 4 and 5 become the positive, negative and neutral buttons. A
						// click calls the script's alertClicked with the id, the button number
						// 0..2 and the label.
						for (int i = 3; i < Math.min(alertData.size(), 6); i++) {
							if (i == 3) {
								final int index = i;
								dialog.setButton(DialogInterface.BUTTON_POSITIVE,
												StringUtil.utf8_decode(alertData.get(i)),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														call("alertClicked",
																new Object[] { alertData.get(0),
																			new Integer(index - 3), alertData.get(index) });
													}});
							} else if (i == 4) {
								final int index = i;
								dialog.setButton(
										DialogInterface.BUTTON_NEGATIVE,
										StringUtil.utf8_decode(alertData.get(i)),new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														call("alertClicked",
																new Object[] { alertData.get(0),
																			new Integer(index - 3), alertData.get(index) });
													}
												});
							} else if (i == 5) {
								final int index = i;
								dialog.setButton(
										DialogInterface.BUTTON_NEUTRAL,
										StringUtil.utf8_decode(alertData.get(i)),new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														call("alertClicked",
																new Object[] { alertData.get(0),
																			new Integer(index - 3), alertData.get(index) });
													}
												});}
							}
						dialog.show();
					}
				});
				return null;
			}

			case 97: { // open link
				final String murl = StringUtil.utf8_decode(params[0]);
				// Three reserved names call AppFlood instead of opening anything; the panel call
				// takes an optional int type.
				if (murl.equalsIgnoreCase("appflood_preload")) {
					AppFlood.preload(0, null);
					return null;
				}
				if (murl.equalsIgnoreCase("appflood_fullscreen")) {
					AppFlood.showFullScreen((Activity) context);
					return null;
				}
				if (murl.equalsIgnoreCase("appflood_panel")) {
					AppFlood.showPanel((Activity) context, count >= 2 ? ((Integer) params[1]).intValue() : 0);
					return null;
				}
				// A positive second argument sends the name through LinkHandler, with an optional
				// third argument. Otherwise the string is opened as a URI with ACTION_VIEW on the
				// handler thread.
				if (count >= 2 && ((Number) params[1]).intValue() > 0) {
					if (count > 2) {
						LinkHandler.openPRIALink(context, murl, StringUtil.utf8_decode(params[2]));
					} else {
						LinkHandler.openPRIALink(context, murl);
					}
					return null;
				}
				ViewUtil.runInHandlerThread(new Runnable() {
					public void run() {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(murl)));
					}
				});
				return null;
			}

			case 95:
			case 98:
			case 99:
			return null;
			case 100:
				return null;
			case 101:
			return null;
			case 109:
			case 110:
				return null;
			case 111: { // create media player from resource
				String str = StringUtil.utf8_decode(params[0]);
				if (str.length() > 0) {
					GameFile file = cache.cacheOrBundleFD(str);
					if (file != null) {
						MediaPlayer player = new MediaPlayer();
						try {
							player.setAudioStreamType((AudioManager.STREAM_MUSIC));
							file.setMediaDataSource(player);
							player.prepare();
						} catch (Exception e) {
							// On failure the player is released and break leaves res null, so the
							// script receives null.
							LogUtil.w("after stop failded in creating audio %s, ex:%s", str, e.toString());
							player.release();
							break;
						}
						// Tracked in medias so cleanup releases it if the script does not.
						medias.add(player);
						return player;
					}
				}
				break;
			}
			case 112: { // start
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).start();
					// A second argument of -1 makes the media player loop.
					if (params.length > 1 && params[1] instanceof Number
							&& ((Number) params[1]).intValue() == -1) {
						((MediaPlayer) params[0]).setLooping(true);
					}
				} else if (params[0] instanceof SoundClip) {
					try {
						SoundClip clip = (SoundClip) params[0];
						// Missing arguments fall back to the clip's defaults. Volumes and rate are
						// percentages, so 50 gives 0.5 and 200 gives double rate.
						int loop = -1;
						if (count > 1 && params[1] instanceof Number) {
							loop = StringUtil.intValue(params[1]);
						} else {
							loop = clip.getLoop();
						}
						float leftVolume = clip.getLeftVolume();
						if (count > 2 && params[2] instanceof Number) {
							leftVolume = StringUtil.intValue(params[2])
									/ 100f;
						}
						float rightVolume = clip.getRightVolume();
						if (count > 3 && params[3] instanceof Number) {
							rightVolume = StringUtil.intValue(params[3])
									/ 100f;
						}
						int priority = clip.getPriority();
						if (count > 4 && params[4] instanceof Number) {
							priority = StringUtil.intValue(params[4]);
						}
						float rate = clip.getRate();
						if (count > 5 && params[5] instanceof Number) {
							rate = StringUtil.intValue(params[5]) / 100f;
						}
						SoundPlayer player = new SoundPlayer(this.sound, clip.getSoundID(), leftVolume, rightVolume,
								priority, loop, rate);
						// Only players with a loop of -1 or more than 1 are kept for cleanup; the
						// loop value is passed to SoundPlayer unchanged.
						if (loop == -1 || loop > 1) {
							soundPlayers.add(player);
						}
						return player;
					} catch (Exception e) {
						LogUtil.w("Can't play nonexistent sound");
					}
				} else if (params[0] instanceof ViewTimer) {
					ViewTimer timer = (ViewTimer) params[0];
					try {
						// A PriorityQueue places an element only when it is inserted, so the timer
						// is removed, given its new due time and added back. With one argument it
						// restarts after its own interval, otherwise after the given delay.
						timers.remove(timer);
						timer.next = System.currentTimeMillis()
								+ (count == 1 ? timer.interval : ((Integer) params[1]).intValue());
						timers.add(timer);
					} catch (Exception e) {

					}
				} else if (params[0] instanceof VideoPlayerView) {
					((VideoPlayerView) params[0]).start();
				}
				break;
			}
			case 113: { // pause
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).pause();
				} else if (params[0] instanceof SoundPlayer) {
					try {
						SoundPlayer spo = (SoundPlayer) params[0];
						// Pauses by play id, so only this playing instance stops, not every
						// instance of the sound.
						sound.pause(spo.getPlayID());
					} catch (Exception e) {
						LogUtil.w("Can't pause nonexistent sound");
					}
				} else if (params[0] instanceof ViewTimer) {
					ViewTimer timer = (ViewTimer) params[0];
					try {
						// The timer is pushed far ahead instead of removed, so it stays in the
						// queue and command 112 can restart it.
						timers.remove(timer);
						timer.next = System.currentTimeMillis() + 2592000000L; // 3600 * 24 * 30 * 1000
						timers.add(timer);
					} catch (Exception e) {

					}
				} else if (params[0] instanceof VideoPlayerView) {
					((VideoPlayerView) params[0]).pause();
				}
				break;
			}

			case 114: // stop
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).stop();
				} else if (params[0] instanceof SoundPlayer) {
					try {
						SoundPlayer spo = (SoundPlayer) params[0];
						int soundID = spo.getPlayID();
						// Removed from soundPlayers before stopping, so cleanup does not try to
						// stop it again.
						soundPlayers.remove((SoundPlayer) params[0]);
						sound.stop(soundID);
					} catch (Exception e) {
						LogUtil.w("Can't stop an nonexistent sound.");
					}
				} else if (params[0] instanceof ViewTimer) {
					ViewTimer timer = (ViewTimer) params[0];
					try {
						// Removal drops the timer from the queue for good; command 112 can add it
						// back later.
						timers.remove(timer);
					} catch (Exception e) {

					}
				} else if (params[0] instanceof VideoPlayerView) {
					((VideoPlayerView) params[0]).stop();
				}
				break;

			case 115: { // release
				if (params[0] instanceof MediaPlayer) {
					MediaPlayer mp = (MediaPlayer) params[0];
					// Removed from medias first, so cleanup does not release it a second time.
					medias.remove(mp);
					((MediaPlayer) params[0]).release();
				} else if (params[0] instanceof SoundClip) {
					try {
						int soundID = ((SoundClip) params[0]).getSoundID();
						sound.unload(soundID);
					} catch (Exception exception) {
						LogUtil.w("Can't unload nonexistent sound");

					}
				} else if (params[0] instanceof KeyValueDatabase) {
					// Dropping goes through DatabaseManager, which also owns the databases that
					// command 368 opens.
					DatabaseManager.getInstance().dropDB((KeyValueDatabase) params[0]);
				} else if (params[0] instanceof VideoPlayerView) {
					((VideoPlayerView) params[0]).destroy();
				}
				break;
			}

			case 116: // get is playing
				if (params[0] instanceof MediaPlayer) {
					// Commands 116 to 120 act only on MediaPlayer arguments. Positions and
					// durations are in milliseconds.
					res = ((MediaPlayer) params[0]).isPlaying() ? new Integer(1) : new Integer(0);
				}
				break;
			case 117: // duration ms
				if (params[0] instanceof MediaPlayer) {
					res = new Integer(((MediaPlayer) params[0]).getDuration());
				}
				break;

			case 118: // get current position
				if (params[0] instanceof MediaPlayer) {
					res = new Integer(((MediaPlayer) params[0]).getCurrentPosition());
				}
				break;

			case 119: // prepare
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).prepare();
				}
				break;
			case 120: // seek to position
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).seekTo(((Number) params[1]).intValue());
				}
				break;
			case 121:
				break;
			case 122: { // get screen shot
				int i = 0;
				Bitmap bitmap_temp = null;
				// A negative index returns the engine's drawing cache, and an index inside buffers
				// returns an ARGB_4444 copy of that buffer. Any other value, or no argument, gives
				// null.
				if (count > 0) {
					i = StringUtil.intValue(params[0]);
					if (i < 0) {
						bitmap_temp = getDrawingCache();
					} else if (i < buffers.size()) {
						bitmap_temp = buffers.get(i);
						if (bitmap_temp != null) {
							bitmap_temp = bitmap_temp.copy(Bitmap.Config.ARGB_4444, false);
						}
					}
				}
				return bitmap_temp;
			}
			case 123: { // compress bitmap
				String suffix = "";
				Bitmap bitmap_temp = (Bitmap) params[0];
				suffix = StringUtil.utf8_decode(params[1]);
				// Quality defaults to 40. The suffix "png" selects PNG; any other suffix gives
				// JPEG.
				int compress_rate = 40;
				if (count > 2) {
					compress_rate = StringUtil.intValue(params[2]);
				}
				byte[] tempbyte = null;
				if (bitmap_temp != null) {
					if ("png".equals(suffix)) {
						tempbyte = ViewUtil.compressBitmap(bitmap_temp, Bitmap.CompressFormat.PNG, compress_rate);
					} else {
						tempbyte = ViewUtil.compressBitmap(bitmap_temp, Bitmap.CompressFormat.JPEG, compress_rate);
					}
				}
				return tempbyte;
			}

			case 124: {
				Bitmap bitmap_temp = (Bitmap) params[0];
				if (bitmap_temp != null) {
					// Saves the bitmap to the device's media store through the content resolver.
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
													bitmap_temp, "Sunfruit", "Sunfruit Games");
				}
				break;
			}
			case 128: { // get
				if (count >= 2 && params[0] instanceof KeyValueDatabase) {
					KeyValueDatabase db = (KeyValueDatabase) params[0];
					// One key returns the value itself; several keys return a vector of values in
					// the same order.
					if (count == 2) {
						return db.kvGet(StringUtil.utf8_decode(params[1]));
					}
					Vector values = new Vector();
					res = values;
					for (int i = 1; i < count; i++) {
						values.add(db.kvGet(StringUtil.utf8_decode(params[i])));
					}
				} else if (count == 2) {
					// Otherwise reads a public field by name through reflection, from the class
					// itself when the first argument is a Class.
					if (params[1] instanceof byte[]) {
						String probe = StringUtil.utf8_decode(params[1]);
						Class type;
						if (params[0] instanceof Class) {
							type = (Class) params[0];
						} else {
							type = params[0].getClass();
						}
						try {
							Field field = type.getField(probe);
							return field.get(params[0]);
						} catch (Exception e) {
							LogUtil.e(e, "get failed : PC %d", new Object[] { Integer.valueOf(refType)});
						}
					}
				}
				break;
			}
			case 151: { // file
				String str = StringUtil.utf8_decode(params[0]);
				// The mode defaults to local, a file under file_path; mode 0 names a bundled file
				// instead.
				int fmode = C_FILE_LOCAL;
				if (count > 1) {
					fmode = ((Number) params[1]).intValue();
				}
				if (fmode == C_FILE_BUNDLE) {
					return new GameFile(str);
				} else {
					GameFile file = new GameFile(file_path, str);
					return file;
				}
			}
			case 152: // exists
				if (params[0] instanceof GameFile) {
					// Existence is checked with the cache, so bundled and cached files count as
					// present.
					if (((GameFile) params[0]).exist(cache)) {
						return new Integer(1);
					} else {
						return new Integer(0);
					}
				}
				break;
			case 153: // file info
				if (params[1] instanceof GameFile) {
					// Mode 0 returns the value of isDirectory and mode 1 the length, both as
					// Integer.
					int mode = ((Number) params[0]).intValue();
					GameFile file = (GameFile) params[1];
					if (mode == C_FILE_ATTR_TYPE) {
						return new Integer(file.isDirectory());
					} else if (mode == C_FILE_ATTR_SIZE) {
						return new Integer(file.length());
					}
				}
				break;
			case 154: // fileutil
				if (params[1] instanceof GameFile) {
					// Write, delete, move, copy and mkdir return 1 or 0, read returns the bytes
					// and list returns the sub files. move and copy take the destination GameFile
					// as the third argument.
					int mode = ((Number) params[0]).intValue();
					GameFile file = (GameFile) params[1];
					if (mode == C_FILE_READ) { // fileread
						return DataCodec.dataFromStream(file.openInput());
					} else if (mode == C_FILE_WRITE) { // filewrite
						if (file.writeData((byte[]) params[2]))
							return new Integer(1);
						else
							return new Integer(0);
					} else if (mode == C_FILE_DELETE) { // filedelete
						if (file.remove())
							return new Integer(1);
						else
							return new Integer(0);
					} else if (mode == C_FILE_LIST) { // filelist
						return file.subFiles();
					} else if (mode == C_FILE_MOVE) { // filemove
						if (GameFile.move(file, (GameFile) params[2])) {
							return new Integer(1);
						} else {
							return new Integer(0);
						}
					} else if (mode == C_FILE_COPY) { // filecopy
						if (GameFile.copy(file, (GameFile) params[2])) {
							return new Integer(1);
						} else {
							return new Integer(0);
						}
					} else if (mode == C_FILE_MKDIR) { // filemkdir
						// A non-zero third argument is passed on as the create-parents flag.
						int create_parent = 0;
						if (count > 2) {
							create_parent = ((Number) params[2]).intValue();
						}
						if (file.mkdir(create_parent)) {
							return new Integer(1);
						} else {
							return new Integer(0);
						}
					}
				}
				break;
			case 155: { // resourceexist
				String str = StringUtil.utf8_decode(params[0]);
				// Commands 155 and 156 return 1 or 0 from the cache for a name decoded from UTF-8.
				if (cache.existResource(str)) {
					return new Integer(1);
				} else {
					return new Integer(0);
				}
			}
			case 156: { // resourcerequest
				String str = StringUtil.utf8_decode(params[0]);
				if (cache.requestResource(str)) {
					return new Integer(1);
				} else {
					return new Integer(0);
				}
			}
			case 157: // resourcerequest
				// Requests every name given, whether passed directly as byte arrays or inside
				// vectors. Results are ignored and res stays null.
				for (int i = 0; i < count; i++) {
					if (params[i] instanceof byte[]) {
						String param = StringUtil.utf8_decode(params[i]);
						cache.requestResource(param);
					} else if (params[i] instanceof Vector) {
						Vector params_list = (Vector) params[i];
						for (Object m : params_list) {
							if (m instanceof byte[]) {
								cache.requestResource(StringUtil.utf8_decode(m));
							}
						}
					}
				}
				break;

			case 158: { // resourcefile
				String str = StringUtil.utf8_decode(params[0]);
				// Commands 158 to 160 resolve names through the cache and return the file, its
				// bytes or a decoded image; a missing file gives null.
				GameFile file = cache.cacheOrBundleFD(str);
				if (file != null) {
					return file;
				}
				break;
			}

			case 159: { // resourceread
				String str = StringUtil.utf8_decode(params[0]);
				GameFile file = cache.cacheOrBundleFD(str);
				if (file != null)
					return DataCodec.dataFromStream(file.openInput());
				break;
			}
			case 160: { // resourceimage
				String str = StringUtil.utf8_decode(params[0]);
				Bitmap image = cache.resourceImage(str);
				return image;
			}

			case 162: { // vcreate
				// Layout comes from a vector [x, y, w, h] or four integers in logical units,
				// multiplied by scaleX and scaleY. Example: at scale 1.5, [10, 20, 100, 50] places
				// the view at (15, 30), sized 150 by 75. One argument fills the parent, and other
				// forms give a zero-size view at the origin; the view is not added to any parent.
				View view = v_create(((Integer) params[0]).intValue());
				res = view;
				if (count == 2 && params[1] instanceof Vector) {
					Vector m_vector = (Vector) params[1];
					int width = (int) (((Integer) m_vector.get(2)).intValue() * scaleX);
					int height = (int) (((Integer) m_vector.get(3)).intValue() * scaleY);
					int	 x = (int) (((Integer) m_vector.get(0)).intValue() * scaleX);
					int y = (int) (((Integer) m_vector.get(1)).intValue() * scaleY);
					view.setLayoutParams(new LayoutParams(width, height, x, y));
				} else if (count == 5 && params[1] instanceof Integer) {
					int width = (int) (((Integer) params[3]).intValue() * scaleX);
					int height = (int) (((Integer) params[4]).intValue() * scaleY);
					int	 x = (int) (((Integer) params[1]).intValue() * scaleX);
					int y = (int) (((Integer) params[2]).intValue() * scaleY);
					view.setLayoutParams(new LayoutParams(width, height, x, y));
				} else if (count == 1) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT));
				} else {
					view.setLayoutParams(new LayoutParams(0, 0, 0, 0));
				}
				break;
			}

			case 163:
				// Returns the engine itself, the root container to which script views are added.
				return this;

			case 164:
				((ViewGroup) params[0]).addView((View) params[1]);
				return params[0];

			case 165: {
				// Like command 162, but the view is added to the given parent. The fallback is a
				// zero-size view at the origin.
				View temp = v_create(((Integer) params[1]).intValue());
				res = temp;
				if (count == 3 && (params[2] instanceof Vector)) {
					Vector m_vector = (Vector) params[2];
					int width = (int)(((Integer) m_vector.get(2)).intValue() * scaleX);
					int height = (int)(((Integer) m_vector.get(3)).intValue() * scaleY);
					int	 x = (int)(((Integer) m_vector.get(0)).intValue() * scaleX);
					int y = (int)(((Integer) m_vector.get(1)).intValue() * scaleY);
					temp.setLayoutParams(new LayoutParams(width, height, x, y));
				} else if (count == 6 && (params[2] instanceof Integer)) {
					int width = (int) (((Integer) params[4]).intValue() * scaleX);
					int height = (int) (((Integer) params[5]).intValue() * scaleY);
					int	 x = (int) (((Integer) params[2]).intValue() * scaleX);
					int y = (int) (((Integer) params[3]).intValue() * scaleY);
					temp.setLayoutParams(new LayoutParams(width, height, x, y));
				} else {
					temp.setLayoutParams(new LayoutParams(0, 0, 0, 0));
				}
				((ViewGroup) params[0]).addView(temp);
				break;
			}

			case 166:
				((ViewGroup) ((View) params[0]).getParent())
						.removeView(((View) params[0]));
				break;

			case 167: {
				// Snapshot of the current children in drawing order.
				ViewGroup group = (ViewGroup) params[0];
				Vector children = new Vector();
				res = children;
				for (int i = 0; i < group.getChildCount(); i++) {
					children.add(group.getChildAt(i));
				}
				return res;
			}

			case 168: {
				return ((View) params[0]).getParent();
			}

			case 169: { // bounds
				// Reading divides the pixel layout by the scale to give logical units, while the
				// engine itself reports lw and lh. Writing scales up again; with two integers the
				// view moves and keeps its pixel size.
				if (params[0] instanceof View) {
					View v = (View) params[0];
					if (count == 1) {
						res = new Vector();
						if (v == this) {
							((Vector) res).add(Integer.valueOf(0));
							((Vector) res).add(Integer.valueOf(0));
							((Vector) res).add(Integer.valueOf(lw));
							((Vector) res).add(Integer.valueOf(lh));

						} else {
							// Expects AbsoluteLayout.LayoutParams. Views laid out any other way
							// fail the cast, and the command returns null.
							LayoutParams lp = (LayoutParams) v.getLayoutParams();
							((Vector) res).add(Integer.valueOf((int)(lp.x / scaleX)));
							((Vector) res).add(Integer.valueOf((int)(lp.y / scaleY)));
							((Vector) res).add(Integer.valueOf((int)(lp.width / scaleX)));
							((Vector) res).add(Integer.valueOf((int)(lp.height / scaleY)));
						}
						return res;
					} else if (count == 2 && params[1] instanceof Vector) {
						Vector m_vector = (Vector) params[1];
						int width = (int) (((Integer) m_vector.get(2)).intValue() * scaleX);
						int height = (int) (((Integer) m_vector.get(3)).intValue() * scaleY);
						int	 x = (int) (((Integer) m_vector.get(0)).intValue() * scaleX);
						int y = (int) (((Integer) m_vector.get(1)).intValue() * scaleY);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					} else if (count == 3 && params[1] instanceof Integer) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						Integer left = ((Integer) params[1]);
						Integer top = ((Integer) params[2]);
						int width = lp.width;
						int height = lp.height;
						int x = (int) (left.intValue() * scaleX);
						int y = (int) (top.intValue() * scaleY);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					} else if (count == 5 && params[1] instanceof Integer) {
						int width = (int) (((Integer) params[3]).intValue() * scaleX);
						int height = (int) (((Integer) params[4]).intValue() * scaleY);
						int	 x = (int) (((Integer) params[1]).intValue() * scaleX);
						int y =(int) (((Integer) params[2]).intValue() * scaleY);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					}
				}
				break;
			}

			case 170: { // size
				// Writing keeps the current pixel position. A Bitmap reports its own pixel size
				// with no scaling.
				if (params[0] instanceof View) {
					View v = (View) params[0];
					if (count == 1) {
						res = new Vector();
						if (v == this) {
							((Vector) res).add(Integer.valueOf(lw));
							((Vector) res).add(Integer.valueOf(lh));

						} else {
							LayoutParams lp = (LayoutParams) v.getLayoutParams();
							((Vector) res).add(Integer.valueOf((int)(lp.width / scaleX)));
							((Vector) res).add(Integer.valueOf((int)(lp.height / scaleY)));
						}
						return res;
					} else if (count == 2 && params[1] instanceof Vector) {
						Vector m_vector = (Vector) params[1];
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						int width = (int) (((Integer) m_vector.get(0)).intValue() * scaleX);
						int height = (int) (((Integer) m_vector.get(1)).intValue() * scaleY);
						int	 x = lp.x;
						int y = lp.y;
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					} else if (count == 3 && params[1] instanceof Integer) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						int width = (int) (((Integer) params[1]).intValue() * scaleX);
						int height = (int) (((Integer) params[2]).intValue() * scaleY);
						int	 x = lp.x;
						int y = lp.y;
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					}
				} else if (params[0] instanceof Bitmap) {
					res = new Vector();
					((Vector) res).add(Integer.valueOf(((Bitmap) params[0]).getWidth()));
					((Vector) res).add(Integer.valueOf(((Bitmap) params[0]).getHeight()));
				}
				break;
			}

			case 171: { // center
				// Reading gives the centre in logical units, (x + width / 2) / scale. Writing
				// places the centre at the scaled point and keeps the size. Example: at scale 1,
				// width 100 and centre (50, 40) give x = 0.
				if (params[0] instanceof View) {
					View v = (View) params[0];
					if (count == 1) {
						res = new Vector();
						if (v == this) {
							((Vector) res).add(Integer.valueOf(lw / 2));
							((Vector) res).add(Integer.valueOf(lh / 2));
						} else {
							LayoutParams lp = (LayoutParams) v.getLayoutParams();
							int width = lp.width;
							int height = lp.height;
							((Vector) res).add(Integer.valueOf((int)((lp.x + width / 2) / scaleX)));
							((Vector) res).add(Integer.valueOf((int)((lp.y + height / 2) / scaleY)));
						}
						return res;
					} else if (count == 2 && params[1] instanceof Vector) {
						Vector m_vector = (Vector) params[1];
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						int width = lp.width;
						int height = lp.height;
						int	 x = (int) (((Integer) m_vector.get(0)).intValue() * scaleX - width / 2);
						int y = (int) (((Integer) m_vector.get(1)).intValue() * scaleY - height / 2);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					} else if (count == 3 && params[1] instanceof Integer) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						int width = lp.width;
						int height = lp.height;
						int	 x = (int) (((Integer) params[1]).intValue() * scaleX - width / 2);
						int y = (int) (((Integer) params[2]).intValue() * scaleY - height / 2);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					}
				}
				break;
			}

			case 172:
				// For a TextView it gets or sets the text. For a ListView inside a CanvasActivity
				// it adds a system message, or a message with a type when a third argument is
				// given.
				if (params[0] instanceof TextView) {
					View v = (View) params[0];
					if (count == 1)
						return StringUtil.utf8_encode(((TextView) v).getText().toString());
					else if (count == 2 && params[1] instanceof byte[]) {
						((TextView) v).setText(StringUtil.utf8_decode(params[1]));
						return v;
					}
					return null;
				} else if (params[0] instanceof ListView
						&& context instanceof CanvasActivity) {
					if (count <= 2) {
						((CanvasActivity) context).addSystemMessage(StringUtil.utf8_decode(params[1]));
					} else {
						((CanvasActivity) context).addMessage((Integer) params[2],
										StringUtil.utf8_decode(params[1]));
					}
				}
				break;

			case 173: { // view property
				if (!(params[0] instanceof View)) {
					break;
				}
				View view = (View) params[0];
				// The second argument selects the property. Two arguments read it, more write it
				// and return the view.
				int mode = ((Integer) params[1]).intValue();
				if (mode == 0) { // background color
					int c = 0;
					if (count == 2) {
						res = new Vector();
						// The colour comes back as [rgb, alpha]. Example: 0x80FF0000 gives
						// [0xFF0000, 0x80]. A view never set here reports [0, 0].
						if (bgcolors.containsKey(view)) {
							c = bgcolors.get(view);
							((Vector) res).add(Integer.valueOf(16777215 & c));
							((Vector) res).add(Integer.valueOf(255 & (c >> 24)));
						} else {
							((Vector) res).add(new Integer(0));
							((Vector) res).add(new Integer(0));
						}
						return res;
					} else if (count >= 3) {
						Object param = params[2];
						// Extra arguments are collected into a vector, so translate_color sees
						// every component.
						if (count > 3) {
							param = new Vector();
							for (int i = 2; i < count; i++) {
								((Vector) param).add(params[i]);
							}
						}
						c = translate_color(param);
						bgcolors.put(view, c);
						view.setBackgroundColor(c);
						return view;
					}
				} else if (mode == 1) { // font
					if (count == 2) {
						float f = ((TextView) view).getTextSize();
						ViewFont viewfont = new ViewFont();
						res = viewfont;
						// The size is reported in logical units by dividing the pixel size by
						// scaleX.
						viewfont.size = (int) (f / scaleX);
						return res;
					} else if (count == 3) {
						ViewFont viewfont = (ViewFont) params[2];
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewfont.size * scaleX);
						if (viewfont.name == null) {
							((TextView) view).setTypeface(Typeface
									.defaultFromStyle(viewfont.style));
						} else {
							((TextView) view).setTypeface(Typeface.create(
									viewfont.name, viewfont.style));
						}
						return view;
					}
				} else if (mode == 2) { // text color
					if (count == 2) {
						res = new Vector();
						int c = ((TextView) view).getTextColors().getDefaultColor();
						((Vector) res).add(Integer.valueOf(16777215 & c));
						((Vector) res).add(Integer.valueOf(255 & (c >> 24)));
						return res;
					} else if (count >= 3) {
						Object param = params[2];
						if (count > 3) {
							param = new Vector();
							for (int i = 2; i < count; i++) {
								((Vector) param).add(params[i]);
							}
						}
						int c = translate_color(param);
						((TextView) view).setTextColor(c);
						return view;
					}
				} else if (mode == 3) { // text alignment
					if (count == 2) {
						// Alignment codes are 0 left, 1 centre and 2 right; any other gravity
						// reads as 0.
						int gravity = ((TextView) view).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
						int align = 0;
						if (gravity == Gravity.LEFT) {
							align = 0;
						} else if (gravity == Gravity.CENTER_HORIZONTAL) {
							align = 1;
						} else if (gravity == Gravity.RIGHT) {
							align = 2;
						}
						return new Integer(align);
					} else if (count == 3) {
						int align = ((Integer) params[2]).intValue();
						if (align == 0) {
							((TextView) view).setGravity(Gravity.LEFT);
						} else if (align == 1) {
							((TextView) view)
									.setGravity(Gravity.CENTER_HORIZONTAL);
						} else if (align == 2) {
							((TextView) view).setGravity(Gravity.RIGHT);
						}
						return view;
					}
				} else if (mode == 4) { // image scale type
					if (count == 3) {
						int align = ((Integer) params[2]).intValue();
						if (align == 0) {
							((ImageView) view).setScaleType(ScaleType.CENTER);
						} else if (align == 1) {
							((ImageView) view)
									.setScaleType(ScaleType.CENTER_CROP);
						} else if (align == 2) {
							((ImageView) view)
									.setScaleType(ScaleType.CENTER_INSIDE);
						} else if (align == 3) {
							((ImageView) view)
									.setScaleType(ScaleType.FIT_CENTER);
						} else if (align == 4) {
							((ImageView) view).setScaleType(ScaleType.FIT_END);
						} else if (align == 5) {
							((ImageView) view)
									.setScaleType(ScaleType.FIT_START);
						} else if (align == 6) {
							((ImageView) view).setScaleType(ScaleType.FIT_XY);
						}
						return view;
					}
				} else if (mode == 5) { // maximum text length
					if (count == 3) {
						int c = (Integer) params[2];
						((EditText) view).setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								c) });
						return view;
					}
				} else if (mode == 6) { // input type
					if (count == 2) {
						return new Integer(((EditText) view).getInputType());
					} else if (count == 3) {
						int c = (Integer) params[2];
						((EditText) view).setInputType(c);
						return view;
					}
				} else if (mode == 7) { // single line
					// The view becomes single-line when the argument is 0, and multi-line
					// otherwise.
					if (count == 3) {
						((EditText) view)
								.setSingleLine(((Integer) params[2]).intValue() == 0);
						return view;
					}
				} else if (mode == 8) { // color filter
					if (count == 3) {
						if (params[2] == null) {
							((ImageView) view).setColorFilter(null);
							return view;
						} else if (params[2] instanceof Vector) {
							// Matrix entries are percentages, so 100 gives 1.0. The vector is
							// passed to ColorMatrixColorFilter, which expects 20 values.
							float[] matrix = new float[((Vector) params[2]).size()];
							for (int k = 0; k < ((Vector) params[2]).size(); k++) {
								matrix[k] = (((Integer) ((Vector) params[2])
										.get(k)).intValue() * 0.01f);
							}
							((ImageView) view)
									.setColorFilter(new ColorMatrixColorFilter(
											matrix));
							return view;
						}
					}
				}
				return view;
			}

			case 174:
			case 309: {
				if (params[0] instanceof View) {
					View view = (View) params[0];
					// Splits the mask into single bits and stores one callback per bit, or removes
					// each bit's callback when the callback is null. Example: mask 48 stores
					// entries under 16 and 32. The view classes here read 1 down, 2 move, 4 up, 8
					// quick tap, 16 down pre-check, 32 draw, 64 key down, 128 key up, 256
					// trackball, 512 outside, 1024 pointer down and 2048 pointer up.
					int i = ((Integer) params[1]).intValue();
					HashMap callback_list = null;
					if (callbacks.containsKey(view)) {
						callback_list = (HashMap) callbacks.get(view);
					} else {
						callback_list = new HashMap();
						callbacks.put(view, callback_list);
					}
					for (int bit = 1; bit <= i; bit += bit) {
						if ((i & bit) > 0) {
							if (params[2] == null) {
								callback_list.remove(new Integer(bit));
							} else {
								ViewCallback callback = new ViewCallback();
								callback.func = (ObjNative) params[2];
								callback.param = null;
								if (count >= 4)
									callback.param = params[3];
								callback_list.put(new Integer(bit), callback);
							}
						}
					}
					return view;
				}
				break;
			}

			case 175: {
				// Arguments are interval, callback, optional param, first delay (default 0, so it
				// is due at once) and repeat count. A repeat of 0 is stored as -1, meaning
				// forever.
				ViewTimer obj = new ViewTimer();
				res = obj;
				obj.interval = ((Integer) params[0]).intValue();
				obj.callback = (ObjNative) params[1];
				if (count >= 3) {
					obj.param = params[2];
				}
				int first = 0;
				if (count >= 4)
					first = ((Integer) params[3]).intValue();
				obj.next = System.currentTimeMillis() + first;
				if (count >= 5)
					obj.repeat = ((Integer) params[4]).intValue();
				if (obj.repeat == 0) {
					obj.repeat = -1;
				}
				timers.add(obj);
				return obj;
			}

			case 176: {
				// Returns 1 while runs remain on a counted timer. A timer that repeats forever
				// (-1) returns 0.
				int i = ((ViewTimer) params[0]).repeat > 0 ? 1 : 0;

				return new Integer(i);
			}

			case 177: {
				// One-shot timer: repeat is 1 and interval 0, so run_timer drops it after a single
				// call.
				ViewTimer obj = new ViewTimer();
				res = obj;
				obj.interval = 0;
				obj.callback = (ObjNative) params[0];
				int first = count >= 2 ? ((Integer) params[1]).intValue() : 0;
				if (count >= 3) {
					obj.param = params[2];
				}
				obj.next = System.currentTimeMillis() + first;
				obj.repeat = 1;
				timers.add(obj);
				return obj;
			}

			case 179:
				if (params[0] instanceof View) {
					((View) params[0]).invalidate();
				}
				break;

			case 180: {
				String expire_file = StringUtil.utf8_decode(params[0]);

				// Returns 1 or 0 from the cache's expiry of the named resource.
				if (cache.expireResource(expire_file)) {
					return new Integer(1);
				} else {
					return new Integer(0);
				}
			}
			case 193:
				// Hiding uses GONE, so the view also gives up its layout space.
				if (params[0] instanceof View) {
					View v = (View) params[0];
					if (count == 1) {
						int b = (v.getVisibility() == View.VISIBLE) ? 1 : 0;
						res = new Integer(b);
						break;
					} else if (count == 2) {
						int op = ((Integer) params[1]).intValue();
						if (op == 1) {
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
						res = v;
						break;
					}
				}
				break;
			case 194: { // vfont
				// Size comes first, then either a style int, or a font name optionally followed by
				// a style.
				res = new ViewFont();
				ViewFont viewfont = (ViewFont) res;
				if (count > 0) {
					viewfont.size = ((Integer) params[0]).intValue();
				}
				if (count >= 2) {
					if (params[1] instanceof Integer) {
						viewfont.style = ((Integer) params[1]).intValue();
					} else if (params[1] instanceof byte[]) {
						viewfont.name = StringUtil.utf8_decode(params[1]);
						if (count >= 3) {
							viewfont.style = ((Integer) params[2]).intValue();
						}
					}
				}
				break;
			}

			case 195: { // fit size to content
				// With no size, measure(0, 0) uses unspecified specs, so the view takes its
				// natural size; ImageViews have that size multiplied by the scale. Given sizes are
				// scaled and measured exactly, and a Bitmap with two sizes returns a filtered
				// scaled copy.
				if (params[0] instanceof View) {
					View view = (View) params[0];
					if (count == 1) {
						view.measure(0, 0);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						if (view instanceof ImageView) {
							int width = (int) (view.getMeasuredWidth() * scaleX);
							int height = (int) (view.getMeasuredHeight() * scaleY);
							view.setLayoutParams(new LayoutParams(width, height, lp.x, lp.y));
						} else {
							view.setLayoutParams(new LayoutParams(view
									.getMeasuredWidth(), view.getMeasuredHeight(),
									lp.x, lp.y));
						}
						return view;
					} else if (count == 2) {
						int width = (int) (((Integer) params[1]).intValue() * scaleX);
						int widthSpec = MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.EXACTLY);
						if (width == ViewGroup.LayoutParams.FILL_PARENT) {
							widthSpec = 0;
						}
						view.measure(widthSpec, 0);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						view.setLayoutParams(new LayoutParams(view
								.getMeasuredWidth(), view.getMeasuredHeight(),
								lp.x, lp.y));
						return view;
					} else if (count == 3) {
						int width = (int) (((Integer) params[1]).intValue() * scaleX);
						int widthSpec = MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.EXACTLY);
						if (width == ViewGroup.LayoutParams.FILL_PARENT) {
							widthSpec = 0;
						}
						int height = (int) (((Integer) params[2]).intValue() * scaleY);
						int heightSpec = MeasureSpec.makeMeasureSpec(height,
								MeasureSpec.EXACTLY);
						if (height == ViewGroup.LayoutParams.FILL_PARENT) {
							heightSpec = 0;
						}
						view.measure(widthSpec, heightSpec);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						view.setLayoutParams(new LayoutParams(view
								.getMeasuredWidth(), view.getMeasuredHeight(),
								lp.x, lp.y));
						return view;
					}
					return view;
				} else if (params[0] instanceof Bitmap && count >= 3) {
					res = Bitmap.createScaledBitmap((Bitmap) params[0],
								((Integer) params[1]).intValue(),
								((Integer) params[2]).intValue(), true);
				}
				break;
			}

			case 196:
				// Moves the view to the end of its parent's child list, so it draws last.
				if (params[0] instanceof View) {
					((View) params[0]).bringToFront();
				}
				break;

			case 197:
				// Re-adding at index 0 sends the view to the back, since children draw in list
				// order.
				if (params[0] instanceof View) {
					View v = (View) params[0];
					ViewGroup p = (ViewGroup) v.getParent();
					p.removeView(v);
					p.addView(v, 0);
				}
				break;

			case 198: { // view image
				if (params[0] instanceof View) {
					View view = (View) params[0];
					// One argument returns the current ImageView bitmap. The drawable must be a
					// BitmapDrawable, or the cast fails and the command returns null.
					if (count == 1) {
						Drawable drawable = ((ImageView) view).getDrawable();
						if (drawable != null) {
							return ((BitmapDrawable) drawable).getBitmap();
						}
						return null;
					} else if (count == 2 && params[1] == null) {
						// Each direct set first drops the view's pending image, frame and delayed
						// updates, so a load that finishes later cannot overwrite the new image.
						synchronized (image_requests) {
							this.image_requests.remove((View) params[0]);
						}
						synchronized (this.frame_requests) {
							this.frame_requests.remove((View) params[0]);
						}
						synchronized (this.delay_updates) {
							this.delay_updates.remove((View) params[0]);
						}
						if (params[0] instanceof ImageView) {
							((ImageView) params[0]).setImageDrawable(null);
							return view;
						}
						((View) params[0]).setBackgroundDrawable(null);
						return view;
					} else if (count == 2 && params[1] instanceof Bitmap) {
						synchronized (image_requests) {
							this.image_requests.remove((View) params[0]);
						}
						synchronized (this.frame_requests) {
							this.frame_requests.remove((View) params[0]);
						}
						synchronized (this.delay_updates) {
							this.delay_updates.remove((View) params[0]);
						}
						if (params[0] instanceof ImageView) {
							((ImageView) params[0])
									.setImageBitmap((Bitmap) params[1]);
							return view;
						}
						((View) params[0])
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) params[1]));
						return view;
					} else if (count == 2 && params[1] instanceof Drawable) {
						synchronized (image_requests) {
							this.image_requests.remove((View) params[0]);
						}
						synchronized (this.frame_requests) {
							this.frame_requests.remove((View) params[0]);
						}
						synchronized (this.delay_updates) {
							this.delay_updates.remove((View) params[0]);
						}
						if (params[0] instanceof ImageView) {
							((ImageView) params[0])
									.setImageDrawable((Drawable) params[1]);
							return view;
						}
						((View) params[0]).setBackgroundDrawable((Drawable) params[1]);
						return view;
					} else if (count >= 2 && count <= 4
							&& params[1] instanceof byte[]) {
						synchronized (image_requests) {
							this.image_requests.remove((View) params[0]);
						}
						synchronized (this.frame_requests) {
							this.frame_requests.remove((View) params[0]);
						}
						byte[] img = (byte[]) params[1];
						String str = StringUtil.utf8_decode(img);
						Bitmap bitmap = null;
						// A bitmap already decoded with the same matrix, and still referenced
						// somewhere, is set at once without queuing.
						HashMap reverse = (HashMap) bitmap_reverse.get(current_matrix);
						if (reverse != null && reverse.containsKey(str)) {
							bitmap = (Bitmap) ((WeakReference) reverse.get(str)).get();
						}
						if (bitmap != null) {
							synchronized (this.delay_updates) {
								this.delay_updates.remove((View) params[0]);
							}
							if (params[0] instanceof ImageView) {
								((ImageView) params[0]).setImageBitmap(bitmap);
								return view;
							}
							((View) params[0])
									.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
							return view;
						}
						else {
							// load later: queue the request
							boolean param_bool = false;
							// Options after the name: 0 to 2 choose the config (default 1,
							// ARGB_4444), and 4 sets the delay flag, which keeps the old image
							// until the new one loads instead of clearing it.
							int param_scale = 1;
							for (int j = 2; j < count; j++) {
								int i = ((Integer) params[j]).intValue();
								if (i >= 0 && i <= 2) {
									param_scale = i;
								} else if (i == 4) {
									param_bool = true;
								}
							}
							synchronized (image_requests) {
								Vector arr = new Vector();
								arr.add(str); // resource name
								arr.add(Integer.valueOf(param_scale));
								arr.add(Integer.valueOf(0));
								arr.add(Integer.valueOf(param_bool ? 1 : 0));
								// The matrix is captured now, so a later command 226 does not
								// change this request.
								arr.add(current_matrix); // matrix
								this.image_requests.put((View) params[0], arr);
								return view;
							}
						}
					} else {
						// Five or more arguments build a frame animation. Each image is a name, a
						// bitmap or null (transparent) followed by its duration; bare integers set
						// the config or tile options; the last argument is the one-shot flag.
						if (count >= 5) {
							synchronized (image_requests) {
								this.image_requests.remove((View) params[0]);
							}
							synchronized (this.frame_requests) {
								this.frame_requests.remove((View) params[0]);
							}
							Vector arr = new Vector();
							arr.add(Integer.valueOf(0));
							int i;
							for (i = 1; i < count - 1; i++) {
								if (params[i] == null) {
									arr.add(null); // resource
									arr.add(params[i + 1]);
									i++;
								} else if (params[i] instanceof byte[]) {
									arr.add(StringUtil.utf8_decode(params[i])); // resource
									arr.add(params[i + 1]);
									i++;
								} else if (params[i] instanceof Bitmap) {
									arr.add(params[i]); // resource
									arr.add(params[i + 1]);
									i++;
								} else if (params[i] instanceof Integer) {
									arr.add(params[i]);
								} else {
									arr.add(params[i]);
								}
							}
							// When the last pair used up every argument, the one-shot flag
							// defaults to 1. Example: (view, "a", 100, "b", 100) ends with i = 5 =
							// count and appends 1; with a sixth argument 0 that value is appended
							// instead.
							if (i >= count) {
								arr.add(Integer.valueOf(1));
							} else {
								arr.add(params[i]);
							}
							arr.add(current_matrix);
							synchronized (this.frame_requests) {
								this.frame_requests.put((View) params[0], arr);
								return view;
							}
						}
					}
					return view;
				}
				break;
			}

			case 199: { // vanimate
				if (params[0] instanceof View) {
					View view = (View) params[0];
					if (count == 1) {
						// A single argument clears the view's animation instead of starting one.
						view.clearAnimation();
						res = view;
					} else {
						AnimationSet as = new AnimationSet(true);
						for (int i = 1; i < count; i++) {
							if (params[i] instanceof Animation) {
								as.addAnimation((Animation) params[i]);
							} else if (params[i] instanceof Interpolator) {
								as.setInterpolator((Interpolator) params[i]);
							} else if (params[i] instanceof Integer) {
								int repeat = ((Integer) params[i]).intValue();
								if (repeat == -1) {
									final AnimationSet set = as;
									final View animatedView = view;
									// -1 restarts the animation forever
									as.setAnimationListener(new Animation.AnimationListener() {
										public void onAnimationEnd(Animation animation) {
											animatedView.startAnimation(set);
										}

										public void onAnimationRepeat(Animation animation) {

										}

										public void onAnimationStart(Animation animation) {

										}
									});
								} else {
									// Other integers set the repeat count of the whole set;
									// animations and interpolators may come in any order.
									as.setRepeatCount(repeat);
								}
							}
						}
						view.startAnimation(as);
						res = view;
					}
				}
				break;
			}

			case 200: {
				// Angles are in degrees. The pivot is given in logical units and scaled to pixels;
				// the start offset and duration are in ms.
				int from = ((Integer) params[0]).intValue();
				int to = ((Integer) params[1]).intValue();
				float px = ((Integer) params[2]).intValue();
				px *= scaleX;
				float py = ((Integer) params[3]).intValue();
				py *= scaleY;
				RotateAnimation ra = new RotateAnimation(from, to, px, py);
				res = ra;
				ra.setStartOffset(((Integer) params[4]).intValue());
				ra.setDuration(((Integer) params[5]).intValue());
				return res;
			}

			case 201: {
				// Scale factors are percentages, so 150 gives 1.5. The pivot is scaled to pixels
				// like positions.
				float from_x = (float) (((Integer) params[0]).intValue() * 0.01);
				float to_x = (float) (((Integer) params[1]).intValue() * 0.01);
				float from_y = (float) (((Integer) params[2]).intValue() * 0.01);
				float to_y = (float) (((Integer) params[3]).intValue() * 0.01);
				float px = ((Integer) params[4]).intValue();
				px *= scaleX;
				float py = ((Integer) params[5]).intValue();
				py *= scaleY;
				ScaleAnimation sa = new ScaleAnimation(from_x, to_x, from_y,
						to_y, px, py);
				sa.setStartOffset(((Integer) params[6]).intValue());
				sa.setDuration(((Integer) params[7]).intValue());
				return sa;
			}

			case 202: {
				// Alpha is a percentage, so 0 to 100 fades in from transparent to opaque.
				float from = (float) (((Integer) params[0]).intValue() * 0.01);
				float to = (float) (((Integer) params[1]).intValue() * 0.01);
				AlphaAnimation aa = new AlphaAnimation(from, to);
				res = aa;
				aa.setStartOffset(((Integer) params[2]).intValue());
				aa.setDuration(((Integer) params[3]).intValue());
				return res;
			}

			case 203: {
				// Distances are logical units scaled to pixels per axis, so 100 at scaleX 1.5
				// moves 150 px.
				float from_x = ((Integer) params[0]).intValue();
				from_x *= scaleX;
				float to_x = ((Integer) params[1]).intValue();
				to_x *= scaleX;
				float from_y = ((Integer) params[2]).intValue();
				from_y *= scaleY;
				float to_y = ((Integer) params[3]).intValue();
				to_y *= scaleY;
				TranslateAnimation ta = new TranslateAnimation(from_x, to_x, from_y, to_y);
				res = ta;
				ta.setStartOffset(((Integer) params[4]).intValue());
				ta.setDuration(((Integer) params[5]).intValue());
				return res;
			}

			case 204:
				return new LinearInterpolator();

			case 205: {
				// The factor is a percentage, with 1.0 when no argument is given; commands 206 and
				// 207 read it the same way.
				float factor = 1.0f;
				if (count == 0) {
					factor = 1.0f;
				} else {
					factor = ((Integer) params[0]).intValue() * 0.01f;
				}
				return new AccelerateInterpolator(factor);
			}

			case 206: {
				float factor = 1.0f;
				if (count == 0) {
					factor = 1.0f;
				} else {
					factor = ((Integer) params[0]).intValue() * 0.01f;
				}
				return new CycleInterpolator(factor);
			}

			case 207: {
				float factor = 1.0f;
				if (count == 0) {
					factor = 1.0f;
				} else {
					factor = ((Integer) params[0]).intValue() * 0.01f;
				}
				return new DecelerateInterpolator(factor);
			}

			case 208:
				return new AccelerateDecelerateInterpolator();

			case 209: // chatview
				// Configures the activity's chat panel: width scaled by scaleX, then mode, line
				// count and filter codes. It returns the chat view, or null outside a
				// CanvasActivity.
				if (CanvasActivity.instance != null) {
					if (count > 0) {
						CanvasActivity.instance.content.chatWidth = (int)(((Number) params[0]).intValue() * scaleX);
						if (count > 1) {
							CanvasActivity.instance.content.chatMode = ((Number) params[1])
									.intValue();
						}
						if (count > 2) {
							CanvasActivity.instance.content.chatLines = ((Number) params[2])
									.intValue();
						}
						for (int i = 3; i < params.length; i++) {
							CanvasActivity.instance.content.chatFilters
									.add(new Integer(((Number) params[i])
											.intValue()));
						}
					}
					res = CanvasActivity.instance.chat;
				}
				break;

			case 210:
				break;

			case 211: {
				// One argument empties the slot; two set a callback. See register_sensor for the
				// slot numbers.
				int type = (Integer) params[0];
				if (count == 1) {
					register_sensor(type, null);
				} else if (count == 2 && (params[1] instanceof ObjNative)) {
					register_sensor(type, (ObjNative) params[1]);
				}
				break;
			}
			case 212:
				break;
			case 213: // focus
				if (params[0] instanceof View) {
					View v = (View) params[0];
					// One argument reads the focus state as 1 or 0; a second argument of 1
					// requests focus and any other value clears it.
					if (count == 1) {
						int b = v.isFocused() ? 1 : 0;
						res = new Integer(b);
						break;
					} else if (count == 2) {
						if (((Integer) params[1]).intValue() == 1) {
							v.requestFocus();
						} else {
							v.clearFocus();
						}
						res = v;
						break;
					}
				}
				break;
			case 214: // focusable
				if (params[0] instanceof View) {
					View v = (View) params[0];
					// Focusable in touch mode is set together with focusable, so touch input can
					// also focus the view.
					if (count == 1) {
						int b = v.isFocusable() ? 1 : 0;
						res = new Integer(b);
						break;
					} else if (count == 2) {
						if(((Integer) params[1]).intValue() == 1) {
							v.setFocusable(true);
							v.setFocusableInTouchMode(true);
						}
						else {
							v.setFocusable(false);
							v.setFocusableInTouchMode(false);
						}
						res = v;
						break;
					}
				}
				break;
			case 215: { // alert with callbacks

				// Unlike command 96, the dialog is built on the calling thread and each button
				// takes a label followed by its own callback: argument pairs 3/4, 5/6 and 7/8 for
				// up to three buttons.
				final Vector alerts = new Vector();
				for (int i2 = 0; i2 < params.length; i2++) {
					alerts.add(params[i2]);
				}

				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(SdkContext.getString("note"));
				builder.setIcon(StringUtil.intValue(alerts.get(2)));
				builder.setMessage(StringUtil.utf8_decode(alerts.get(1)));
				CustomDialog dialog = builder.create();
				int max = 0;
				ObjNative m_cb;
				for (int m = 3; (m < alerts.size()) && max < 3; m += 2, max++) {
					m_cb = (ObjNative) alerts.get(m + 1);
					if (m_cb != null) {
						// Kept in dialog_callbacks so touchCallbacks passes it to touchobj while
						// the dialog is open; onDismiss removes them again.
						dialog_callbacks.add(m_cb);
					}
					if (max == 0) {
						final int describe = max;
						final int end = m;
						final ObjNative callback1 = m_cb;
						dialog.setButton(DialogInterface.BUTTON_POSITIVE,
								StringUtil.utf8_decode(alerts.get(m)),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A button without a callback only closes the dialog. Otherwise
								// the callback gets the alert id, the button index 0..2 and the
								// label.
								if (callback1 != null) {
									callfunc(callback1,new Object[] { alerts.get(0), describe,
													alerts.get(end) });
								}
							}
						});
					} else if (max == 1) {
						final int describe = max;
						final int end = m;
						final ObjNative callback1 = m_cb;

						dialog.setButton(
								DialogInterface.BUTTON_NEGATIVE,
								StringUtil.utf8_decode(alerts.get(m)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										if (callback1 != null) {
											callfunc(callback1,new Object[] { alerts.get(0), describe, alerts.get(end) });
										}
									}
								});
					} else if (max == 2) {
						final int describe = max;
						final int end = m;
						final ObjNative callback1 = m_cb;

						dialog.setButton(
								DialogInterface.BUTTON_NEUTRAL,
								StringUtil.utf8_decode(alerts.get(m)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										if (callback1 != null) {
											callfunc(callback1,new Object[] { alerts.get(0), describe, alerts.get(end) });
										}
									}
								});
					}
				}
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						for (int i = 3; i < alerts.size(); i += 2) {
							ObjNative buttonCallback = (ObjNative) alerts
									.get(i + 1);
							if (buttonCallback != null) {
								dialog_callbacks.remove(buttonCallback);
							}
						}
					}
				});
				dialog.show();

				break;
			}

			case 216:
				if (params[0] instanceof PWebView) {
					// PWebView takes an optional third argument of 1 for slide opening. A plain
					// WebView loads the string as given.
					boolean reload = count > 2 ? ((Integer) params[2]).intValue() == 1 : false;
					((PWebView) params[0]).openUrl(StringUtil.utf8_decode(params[1]), reload);
				} else if (params[0] instanceof WebView) {
					String str = StringUtil.utf8_decode(params[1]);
					((WebView) params[0]).loadUrl(str);
				}
				return params[0];

			case 217:
			case 218:
				return null;
			case 219: // jsexec
				// Script text runs through the controller or as a javascript: URL, depending on
				// the view type.
				if (params[0] instanceof PWebView) {
					((PWebView) params[0]).callJS(StringUtil.utf8_decode(params[1]));
				} else if (params[0] instanceof WebView) {
					((WebView) params[0]).loadUrl("javascript:" + StringUtil.utf8_decode(params[1]));
				}
				return params[0];

			case 220: {
				// No arguments take the logical size from the display, two set it directly.
				// onSizeChanged then recomputes the scale, with the display size as the new size.
				WindowManager  wm = (WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				if(count == 0) {
					lw = width;
					lh = height;
				} else {
					lw = ((Integer) params[0]).intValue();
					lh = ((Integer) params[1]).intValue();
				}
				onSizeChanged(width, height, getWidth(), getHeight());
				break;
			}

			case 221: {
				// Tile modes index Shader.TileMode.values() for x and y, each defaulting to 2.
				BitmapDrawable bd = new BitmapDrawable((Bitmap) params[0]);
				res = bd;
				int x = 2;
				int y = 2;
				if (count > 1) {
					x = ((Integer) params[1]).intValue();
				}
				if (count > 2) {
					y = ((Integer) params[2]).intValue();
				}
				bd.setTileModeX(Shader.TileMode.values()[x]);
				bd.setTileModeY(Shader.TileMode.values()[y]);
				return res;
			}

			case 222: {
				// The first argument indexes GradientDrawable.Orientation.values(); each remaining
				// argument is one colour for translate_color.
				Orientation o = Orientation.values()[((Integer) params[0]).intValue()];
				int[] colors = new int[count - 1];
				for (int k = 0; k < count - 1; k++) {
					colors[k] = translate_color(params[k + 1]);
				}
				return new GradientDrawable(o, colors);
			}

			case 223: {
				// Several arguments are colour components for translate_color. A single one is an
				// RGB value, or a component vector, made opaque.
				int c = 0;
				if (count > 1) {
					Vector v = new Vector();
					for (int n = 0; n < count; n++) {
						v.add(params[n]);
					}
					c = translate_color(v);
				} else {
					c = translate_color(params[0]);
				}
				return new ColorDrawable(c);
			}

			case 224:
				if (params[0] instanceof Integer) {
					// The integer root is truncated, so 10 gives 3; doubles keep the fraction.
					int value = ((Integer) params[0]).intValue();
					value = (int) Math.sqrt(value);
					return new Integer(value);
				} else {
					double value = ((Double) params[0]).doubleValue();
					value = Math.sqrt(value);
					return new Double(value);
				}
			case 226:
				current_matrix = (Matrix) params[0];
				return current_matrix;
			case 227:
				// Nine values in hundredths, so 100 is 1.0, given as a vector or as nine
				// arguments. Example: 100, 0, 0, 0, 100, 0, 0, 0, 100 is the identity.
				if (count == 1 && (params[0] instanceof Vector)) {
					Vector elems = (Vector) params[0];
					res = new Matrix();
					float[] values = new float[9];
					for (int k = 0; k < 9; k++) {
						values[k] = (((Integer) elems.get(k)).intValue() * 0.01f);
					}
					((Matrix) res).setValues(values);
				} else if (count == 9) {
					res = new Matrix();
					float[] values = new float[9];
					for (int k = 0; k < 9; k++) {
						values[k] = (((Integer) params[k]).intValue() * 0.01f);
					}
					((Matrix) res).setValues(values);
				}
				return res;
			case 228:
				if (count == 1 && (params[0] instanceof Matrix)) {
					// Inverts in place and returns the same matrix, or null when it cannot be
					// inverted.
					int n = ((Matrix) params[0]).invert((Matrix) params[0]) ? 1
							: 0;
					if (n == 0)
						res = null;
					else
						res = (Matrix) params[0];
				}
				return res;
			case 229:
				if (count >= 2
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postConcat((Matrix) params[1]);
					res = (Matrix) params[0];
				}
				return res;
			case 230:
				if (count >= 4
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postRotate(
							((Integer) params[1]).intValue() * 0.01f,
							((Integer) params[2]).intValue(),
							((Integer) params[3]).intValue());
					res = (Matrix) params[0];
				} else if (count >= 2
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postRotate(((Integer) params[1])
							.intValue() * 0.01f);
					res = (Matrix) params[0];
				}
				return res;
			case 231:
				if (count >= 5
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postScale(
							((Integer) params[1]).intValue() * 0.01f,
							((Integer) params[2]).intValue() * 0.01f,
							((Integer) params[3]).intValue(),
							((Integer) params[4]).intValue());
					res = (Matrix) params[0];
				} else if (count >= 3
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postScale(
							((Integer) params[1]).intValue() * 0.01f,
							((Integer) params[2]).intValue() * 0.01f);
					res = (Matrix) params[0];
				}
				return res;
			case 232:
				if (count >= 5
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postSkew(
							((Integer) params[1]).intValue() * 0.01f,
							((Integer) params[2]).intValue() * 0.01f,
							((Integer) params[3]).intValue(),
							((Integer) params[4]).intValue());
					return params[0];
				} else if (count >= 3
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postSkew(
							((Integer) params[1]).intValue() * 0.01f,
							((Integer) params[2]).intValue() * 0.01f);
					res = (Matrix) params[0];
				}
				return res;
			case 233:
				if (count >= 3
						&& (params[0] instanceof Matrix)) {
					((Matrix) params[0]).postTranslate(
							((Integer) params[1]).intValue(),
							((Integer) params[2]).intValue());
					res = (Matrix) params[0];
				}
				return res;
			case 271: { // java_get_property
				// Codes 0 to 15 read android.os.Build fields, 16 to 20 the GL data captured by the
				// renderer, 22 the number of queued timers, and 23 and 24 native counts. An
				// unknown code returns null. Strings come back as UTF-8 bytes and numbers as they
				// are.
				int type0 = ((Integer) params[0]).intValue();
				Object response = null;
				if (type0 == 0) {
					response = Build.VERSION.INCREMENTAL;
				} else if (type0 == 1) {
					response = Build.VERSION.RELEASE;
				} else if (type0 == 2) {
					response = Build.VERSION.SDK;
				} else if (type0 == 3) {
					response = Build.BOARD;
				} else if (type0 == 4) {
					response = Build.BRAND;
				} else if (type0 == 5) {
					response = Build.DEVICE;
				} else if (type0 == 6) {
					response = Build.DISPLAY;
				} else if (type0 == 7) {
					response = Build.FINGERPRINT;
				} else if (type0 == 8) {
					response = Build.HOST;
				} else if (type0 == 9) {
					response = Build.ID;
				} else if (type0 == 10) {
					response = Build.MODEL;
				} else if (type0 == 11) {
					response = Build.PRODUCT;
				} else if (type0 == 12) {
					response = Build.TAGS;
				} else if (type0 == 13) {
					response = Build.TIME + "";
				} else if (type0 == 14) {
					response = Build.TYPE;
				} else if (type0 == 15) {
					response = Build.USER;
				} else if (type0 == 16) {
					response = GLVENDOR;
				} else if (type0 == 17) {
					response = GLRENDERER;
				} else if (type0 == 18) {
					response = GLVERSION;
				} else if (type0 == 19) {
					response = GLEXTENSIONS;
				} else if (type0 == 20) {
					response = OESsupport ? 1 : 0;
				} else if (type0 == 21) {
					response = AppInfo.sdkVersion;
				} else if (type0 == 22) {
					response = timers.size();
				} else if (type0 == 23) {
					response = getActionLength();
				} else if (type0 == 24) {
					response = getNodeLength();
				} else if (type0 == 25) {
					response = AppInfo.appKey;
				} else if (type0 == 27) {
					response = AppInfo.localeInfo.language;
				} else if (type0 == 28) {
					response = AppInfo.packageName;
				} else if (type0 == 29) {
					response = AppInfo.versionName;
				} else if (type0 == 30) {
					response = ServerConfig.channelName;
				} else if (type0 == 31) {
					response = DeviceInfo.ANDROID_ID;
				}
				if(response instanceof String) {
					response = StringUtil.utf8_encode((String) response);
				}
				return response;
			}

			case 272: { // color matrix filter
				// The matrix comes as a vector or as 20 arguments, each in hundredths, so 100 is
				// 1.0.
				if (count > 0 && params[0] instanceof Vector) {
					Vector values = (Vector) params[0];
					float[] matrix = new float[values.size()];
					for (int k = 0; k < values.size(); k++)
						matrix[k] = ((Integer) values.get(k)).intValue() * 0.01F;
					return new ColorMatrixColorFilter(matrix);
				} else if(count >= 20) {
					float[] matrix = new float[20];
					for (int k = 0; k < 20; k++)
						matrix[k] = ((Integer) params[k]).intValue() * 0.01F;
					return new ColorMatrixColorFilter(matrix);
				}
				break;
			}
			case 346: // vibrate
				if (count > 0 && params[0] instanceof Integer) {
					// Vibrates on a new thread for the given milliseconds, so the script call
					// returns at once.
					final Vibrator vibrator = (Vibrator) getContext().getSystemService(
							 Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						 final int millis = ((Integer) params[0]).intValue();
						 new Thread() {
						   public void run() {
							   vibrator.vibrate(millis);
						   }
					   }.start();
					}
				}
				return null;
			case 349: { // uri_encode
				if (count <= 0)
					break;
				// Commands 349 and 350 return UTF-8 bytes of the encoded or decoded text.
				String str = RequestManager.uri_encode(params[0]);
				res = StringUtil.utf8_encode(str);
				break;
			}

			case 350: { // uri_decode
				if (count <= 0)
					break;
				String str = RequestManager.uri_decode(params[0]);
				res = StringUtil.utf8_encode(str);
				break;
			}

			case 351: { // json request
				if (count <= 0)
					break;
				String str = StringUtil.utf8_decode(params[0]);
				// A non-null third argument sends the request through addPost; otherwise add is
				// used. The callback, int option and extra value follow by position, and the
				// manager's return value goes back to the script.
				if (count > 2 && params[2] != null) {
					return requestManager.addPost(str, false, (ObjNative) params[1], params[2],
							(count > 3) ? ((Integer) params[3]).intValue() : 0,
							count > 4 ? params[4] : null);
				}
				return requestManager.add(str, false,
						(count > 1) ? (ObjNative) params[1] : null,
						(count > 3) ? ((Integer) params[3]).intValue() : 0,
						count > 4 ? params[4] : null);
			}

			case 352: { // jsonpost
				if (count <= 0)
					break;
				String str = StringUtil.utf8_decode(params[0]);
				return requestManager.add(str, true,
						(count > 1) ? (ObjNative) params[1] : null,
						count > 2 ? params[2] : null);
			}

			case 353: // json cancel
				for (int i = 0; i < count; i++) {
					requestManager.cancel((Integer) params[i]);
				}
				break;

			case 354: {
				if ((count <= 0))
					break;
				// Commands 354 and 355 convert between script values and JSON text through
				// RequestManager; the text travels as UTF-8 bytes.
				String str = RequestManager.jsonDumps(params[0]);
				res = StringUtil.utf8_encode(str);
				break;
			}

			case 355: {
				if ((count <= 0))
					break;
				String str = StringUtil.utf8_decode(params[0]); // to java string
				res = RequestManager.jsonString2java(str);
				break;
			}

			case 356: {
				if ((count < 5))
					break;
				// Needs at least five arguments; null name, description or product id strings stay
				// null. The custom parameter defaults to an empty string.
				String name = params[0] == null ? null : StringUtil.utf8_decode(params[0]);
				String description = params[1] == null ? null : StringUtil.utf8_decode(params[1]);
				String product_id = params[2] == null ? null : StringUtil.utf8_decode(params[2]);
				int paramCount = StringUtil.intValue(params[3], 0);
				ObjNative callback = (ObjNative) params[4];
				Object cbParam = count > 5 ? params[5] : null;
				String custom_param = count > 6 ? StringUtil.utf8_decode(params[6]) : "";

				res = paymentManager.add(name, description, product_id, paramCount, callback, cbParam, custom_param);
				break;
			}

			case 357:
			{
				LinkHandler.openPRIALink(context, "static_getpapayas");
				break;
			}

			case 358: {
				// Commands 358 to 360 report the session's connection as 1 or 0, the nickname as
				// bytes and the user id.
				res = SessionManager.getInstance().isConnected() ? 1 : 0;
				break;
			}
			case 359: {
				res = StringUtil.utf8_encode(SessionManager.getInstance().getNickname());
				break;
			}
			case 360: {
				res = SessionManager.getInstance().getUID();
				break;
			}
			case 361: {
				if ((count <= 0))
					break;
				String str = StringUtil.utf8_decode(params[0]); // to java
				// Passes the decoded query string, an optional Map, an optional callback and its
				// param to the request manager.
				res = requestManager.addQuery(
						str, (count > 1) ? (Map) params[1] : null,
						(count > 2) ? (ObjNative) params[2] : null,
						(count > 3) ? params[3] : null);
				break;
			}
			case 362: { // postDashboard
				if (count <= 0)
					break;
				// Posts to the news feed with an optional description, type (default 0), callback
				// and param.
				String name = StringUtil.utf8_decode(params[0]);
				String description = (count > 1 && params[1] != null) ? StringUtil.utf8_decode(params[1]) : null;
				int newsType = (count > 2) ? StringUtil.intValue(params[2], 0) : 0;
				ObjNative callback = (count > 3) ? (ObjNative) params[3] : null;
				Object cbParam = (count > 4) ? params[4] : null;
				res = newsfeedManager.add(name, description, newsType, callback, cbParam);
				break;
			}
			case 363: {
				if (count <= 0)
					break;
				// Commands 363 and 364 send the score on the handler thread, with an optional
				// leaderboard name.
				final int newScore = StringUtil.intValue(params[0]);
				final String leaderboard = count > 1 ? StringUtil.utf8_decode(params[1]) : null;
				ViewUtil.runInHandlerThread(new Runnable() {
					public void run() {
						GameCenter.getInstance().setScore(newScore,
								leaderboard);
					}
				});
				break;
			}

			case 364: {
				if (count <= 0)
					break;
				final int score = StringUtil.intValue(params[0]);
				final String leaderboard = count > 1 ? StringUtil.utf8_decode(params[1]) : null;
				ViewUtil.runInHandlerThread(new Runnable() {
					public void run() {
						GameCenter.getInstance().updateScore(score,
								leaderboard);
					}
				});
				break;
			}

			case 365: {
				return new Integer(5);
			}

			case 366: {
				// Session secret and receipt, in that order, as byte arrays.
				Vector dual = new Vector(2);
				dual.add(StringUtil.getBytes(SessionManager.getInstance()
						.getSessionSecret()));
				dual.add(StringUtil.getBytes(SessionManager.getInstance()
						.getSessionReceipt()));
				res = dual;
				break;
			}

			case 367:
				return null;

			case 368: {
				// No argument opens database 0; one int opens that id; two arguments open a named
				// database with the int first.
				if (count == 0) {
					return DatabaseManager.getInstance().openDatabase(0);
				} else if (count == 1 && params[0] instanceof Integer) {
					return DatabaseManager.getInstance().openDatabase(((Integer) params[0]).intValue());
				} else if (count == 2) {
					return DatabaseManager.getInstance().openDatabase(StringUtil.utf8_decode(params[1]),
							((Integer) params[0]).intValue());
				}
				break;
			}

			case 369: {
				if (count >= 2 && params[0] instanceof KeyValueDatabase) {
					KeyValueDatabase sqdb = (KeyValueDatabase) params[0];
					// Key/value pairs follow the database, so the count must be odd. An even count
					// is logged and nothing is saved. Otherwise a public field is set through
					// reflection.
					if (count == 3) {
						sqdb.kvSaveObject(StringUtil.utf8_decode(params[1]), params[2]);
					} else if (count % 2 == 1) {
						for (int i = 1; i < count; i += 2) {
							sqdb.kvSaveObject(StringUtil.utf8_decode(params[i]), params[i + 1]);
						}
					} else {
						LogUtil.e("Error length can not be divided by 2 in c_dbsave");
					}
				} else if (count == 3 && params[1] instanceof byte[]) {
					String probe = StringUtil.utf8_decode(params[1]);
					Class type;
					if (params[0] instanceof Class) {
						type = (Class) params[0];
					} else {
						type = params[0].getClass();
					}
					try {
						Field field = type.getField(probe);
						field.set(params[0], params[2]);
					} catch (Exception e) {
						LogUtil.e(e, "put failed : PC %d", new Object[] { Integer.valueOf(refType)});
					}
				}
				break;
			}

			case 370: {
				try {
					// Arguments after the icon come in label and callback pairs, each added as a
					// submenu.
					if (count == 1) {
						String name = StringUtil.utf8_decode(params[0]);
						return new GameMenu(name);
					} else if (count == 2) {
						String name = StringUtil.utf8_decode(params[0]);
						GameMenu menu = new GameMenu(name);
						if (params[1] instanceof ObjNative) {
							menu.setAction((ObjNative) params[1]);
						}
						return menu;
					} else if (count >= 3) {
						String name = StringUtil.utf8_decode(params[0]);
						GameMenu menu = new GameMenu(name);
						if (params[1] instanceof ObjNative) {
							menu.setAction((ObjNative) params[1]);
						}
						if (params[2] instanceof Bitmap) {
							menu.setIcon((Bitmap) params[2]);
						}
						for (int i = 3; i < count; i += 2) {
							menu.addSubMenu(StringUtil.utf8_decode(params[i]), (ObjNative) params[i + 1]);
						}
						return menu;
					}
				} catch (Exception e) {
					LogUtil.e("Failed to create menu. ex: %s", e.toString());
				}
				break;
			}

			case 371: {
				if (CanvasActivity.instance != null) {
					// Replaces the activity's menu list with every GameMenu argument in order.
					CanvasActivity.instance.menuVector.clear();
					for (int i = 0; i < count; i++) {
						if (params[i] instanceof GameMenu) {
							CanvasActivity.instance.addMenu((GameMenu) params[i]);
						}
					}
				}
				break;
			}

			case 372: {
				if (CanvasActivity.instance != null) {
					// Commands 372 and 374 close or open the options menu on the handler thread.
					ViewUtil.runInHandlerThread(new Runnable() {
						public void run() {
							CanvasActivity.instance.closeOptionsMenu();
						}
					});
				}
				break;
			}

			case 373:

				return null;
			case 374:
				if (CanvasActivity.instance != null) {
					ViewUtil.runInHandlerThread(new Runnable() {
						public void run() {
							CanvasActivity.instance.openOptionsMenu();
						}
					});
				}
				break;
			case 375:
				if (CanvasActivity.instance != null) {
					// Reports 1 while the activity's menu is shown; outside a CanvasActivity it
					// returns null.
					if (CanvasActivity.instance.menuvisible) {
						res = new Integer(1);
					} else {
						res = new Integer(0);
					}
				}
				break;
			case 376: { // load sound
				// Loads a sound into the pool and returns a SoundClip. An empty name, a missing
				// file or a negative id gives null.
				String str = StringUtil.utf8_decode(params[0]);
				if (str.length() > 0) {
					GameFile file = cache.cacheOrBundleFD(str);
					if (file != null) {
						try {
							int soundId = file.loadSound(sound, 1);
							if (soundId >= 0) {
								res = new SoundClip(soundId);
							}
						} catch (Exception e) {
							LogUtil.w("Failded to create sound %s, ex:%s", str, e.toString());
						}
					}
				}
				break;
			}

			case 377: {
				if (params[0] instanceof SoundPlayer) {
					try {
						// Resumes by play id, the counterpart of pausing with command 113.
						sound.resume(((SoundPlayer) params[0]).getPlayID());
					} catch (Exception e){
						LogUtil.w("Failded to resume playid  %d, ex:%s", ((SoundPlayer) params[0]).getPlayID(), e.toString());
					}
				}
				break;
			}

			case 378: { // loadResTable
				// A second argument of 1 forces a fresh fetch; an optional callback and param
				// follow.
				boolean preload = count > 1 ? ((Integer) params[1]).intValue() == 1 : false;
				ObjNative callback = count > 2 ? (ObjNative) params[2] : null;
				Object cbParam = count > 3 ? params[3] : null;
				String str = StringUtil.utf8_decode(params[0]);
				loadResTable(str, preload, callback, cbParam);
				break;
			}

			case 379: { // parseXML
				// A second argument of 1 means the first is a resource name, not XML text.
				boolean cdata = count > 1 ? ((Integer) params[1]).intValue() == 1 : false;
				String xml = StringUtil.utf8_decode(params[0]);
				return parseXML(xml, cdata);
			}

			case 380: { // show welcome
				// Shows the welcome screen, then finishes the activity, posted so both run after
				// this call returns.
				ViewUtil.postDelayed(new Runnable() {
					public void run() {
						GameCenter.getInstance().showWelcome(SdkContext.getApplicationContext());
						if (context instanceof CanvasActivity) {
							((CanvasActivity) context).finish();
						}
					}
				}, 1L);
				break;
			}
			case 381: { // getAvatarUrl
				Integer uid = (Integer) params[0];
				// Builds the avatar address from the server base URL, the uid and a version
				// (default 0) as UTF-8 bytes.
				int version = count > 1 ? ((Integer) params[1]).intValue() : 0;
				return StringUtil.utf8_encode(StringUtil.format("%sa/getavatarhead?uid=%d&v=%d", ServerConfig.serverUrl, uid, version));
			}
			case 430:
				if (params[0] instanceof Integer) {
					// Integer input is in hundredths and the result is whole degrees, so 100 gives
					// atan(1.0) = 45. Doubles give degrees as doubles.
					int i = (int) (180.0D * Math.atan(((Integer) params[0]).intValue() / 100.0D) / Math.PI);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.atan(((Double) params[0]).doubleValue()) / Math.PI;
					res = new Double(d);
				}
				break;

			case 431:
				if (params[0] instanceof Integer) {
					// The first argument takes atan2's y role and the second its x role. Integers
					// are used as they are, with no hundredths scaling, and the result is
					// truncated to whole degrees.
					int i = (int) (180.0D * Math.atan2(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue()) / Math.PI);

					res = new Integer(i);
				} else {
					double x = ((Double) params[0]).doubleValue();
					double y = ((Double) params[1]).doubleValue();
					double d = 180.0D * Math.atan2(x, y) / Math.PI;
					res = new Double(d);
				}
				break;
			case 432:
				if (params[0] instanceof Integer) {
					// Integers are hundredths, so 50 gives asin(0.5) = 30 degrees; command 433
					// does the same with acos.
					int i = (int) (180.0D * Math.asin(((Integer) params[0]).intValue() / 100.0D) / Math.PI);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.asin(((Double) params[0]).doubleValue()) / Math.PI;
					res = new Double(d);
				}
				break;
			case 433:
				if (params[0] instanceof Integer) {
					int i = (int) (180.0D * Math.acos(((Integer) params[0])
							.intValue() / 100.0D) / Math.PI);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.acos(((Double) params[0]).doubleValue()) / Math.PI;

					res = new Double(d);
				}
				break;

			case 438: { // listAchievements, @param callback ; userdata
				// Commands 438 and 439 return the request id at once; the callback receives the
				// result later.
				int requestID = requestManager.listAchievements(
					(ObjNative)params[0], count > 1 ? params[1] : null);
				return new Integer(requestID);
			}
			case 439: { // unlockAchievements
				int requestID = requestManager.unlockAchievements(
					(Integer)params[0], (ObjNative)params[1], count > 2 ? params[2] : null);
				return new Integer(requestID);
			}
			case 440: // show tapjoy
				PPYSocial.showTapjoyOffers(String.valueOf(Integer.valueOf(SdkContext.getSession()
						.getUserID())));
				break;
			case 441: {
				// A callback in the fifth argument selects the short form. Otherwise the fifth is
				// an Integer (10 when absent) and the callback moves to the sixth.
				if (count > 4 && params[4] instanceof ObjNative) {
					int requestID = requestManager.addNotification(
						StringUtil.utf8_decode(params[0]), StringUtil.utf8_decode(params[1]),
						((Integer)params[2]).intValue(), ((Integer)params[3]).intValue(),
						(ObjNative)params[4], count > 5 ? params[5] : null);
					return new Integer(requestID);
				}
				int requestID = requestManager.addNotification(
						StringUtil.utf8_decode(params[0]), count > 1 ? StringUtil.utf8_decode(params[1]) : "",
						count > 2 ? ((Integer)params[2]).intValue() : 0,
						count > 3 ? ((Integer)params[3]).intValue() : 0,
						count > 4 ? (Integer)params[4] : 10L,
						count > 5 ? (ObjNative)params[5] : null,
						count > 6 ? params[6] : null);
				return new Integer(requestID);
			}
			case 442:
				if(params[0] instanceof byte[]) {
					// The level defaults to 5. The result is null when the first argument is not a
					// byte array.
					int level = count > 1 ? ((Integer)params[1]).intValue() : 5;
					return compress((byte[])params[0], level);
				}
				return null;
			case 443:
				if(params[0] instanceof byte[]) {
					return decompress((byte[])params[0]);
				}
				return null;
			case 444:
				if(count > 0 && params[0] instanceof byte[]) {
					// Encoding 0 or none gives ARGB_8888, 1 ARGB_4444, 2 RGB_565 and 3 ALPHA_8.
					Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
					if(count >= 2) {
						int encoding = ((Integer)params[1]).intValue();
						if(encoding == 1) cfg = Bitmap.Config.ARGB_4444;
						else if(encoding == 2) cfg = Bitmap.Config.RGB_565;
						else if(encoding == 3) cfg = Bitmap.Config.ALPHA_8;
					}
					return BitmapCodecs.decoder.parse((byte[])params[0], cfg);
				}
				return null;
			case 445:
				return AppInfo.appKey.getBytes();
			case 448: {
				// Shares through the SDK with an address, a subject and an optional body.
				String str = StringUtil.utf8_decode(params[0]);
				String strSubject = StringUtil.utf8_decode(params[1]);
				String strBody = count > 2 ? StringUtil.utf8_decode(params[2]) : "";
				SdkContext.shareToFriend(context, str, strSubject, strBody);
				break;
			}

			case 454: // faceBook
				((CanvasActivity) context).facebookHandle(
						(Integer) params[0],
						(count > 1) ? (Map) params[1] : null,
						(count > 2) ? (ObjNative) params[2] : null,
						(count > 3) ? params[3] : null,
						(count > 4) ? (Vector) params[4] : null);
				break;
			case 455: // twitter
				((CanvasActivity) context).twitterHandle(
						(Integer) params[0],
						(count > 1) ? (Map) params[1] : null,
						(count > 2) ? (ObjNative) params[2] : null,
						(count > 3) ? params[3] : null);
				break;
			case 456: // tapjoy action
				// Runs only when the wrapper flag is set; any failure is logged with the action
				// name.
				if (AdWrapperView.runTapjoyInstance) {
					try {
						Integer userID = SdkContext.getSession().getUserID();
						TapjoyHelper.getTapjoyConnectInstance().setUserID(userID.toString());
						TapjoyHelper.getTapjoyConnectInstance().actionComplete(StringUtil.utf8_decode(params[0]));
					} catch (Exception e) {
						LogUtil.e("failed to complete tapjoy pay action %s", StringUtil.utf8_decode(params[0]));
					}
				}
				break;
			case 457: // json_uploadscreenshot
				// Uploads the first argument with an optional callback and param, returning the
				// manager's result.
				if(count > 0)
					return requestManager.addPost(ServerConfig.serverUrl + "social/json_uploadscreenshot",
						params[0], (count > 1) ? (ObjNative) params[1] : null,
						(count > 2) ? params[2] : null);
				return null;
			case 458: // setvolume
				if(params[0] instanceof MediaPlayer) {
					// Volumes are percentages, so 100 gives 1.0 per channel.
					int left = ((Integer)params[1]).intValue();
					int right = ((Integer)params[2]).intValue();
					((MediaPlayer)params[0]).setVolume(left/100.0f, right/100.0f);
					return params[0];
				}
				return null;
			case 464: { // video
				// Laid out like command 165 and added to the parent even when the file is missing;
				// the script then receives null instead of the view.
				Context context = getContext();
				VideoPlayerView view_video = new VideoPlayerView(context);
				if (count == 3 && params[2] instanceof Vector) {
					Vector m_vector = (Vector) params[2];
					int width = (int) (((Integer) m_vector.get(2)).intValue() * scaleX);
					int height = (int) (((Integer) m_vector.get(3)).intValue() * scaleY);
					int	 x = (int) (((Integer) m_vector.get(0)).intValue() * scaleX);
					int y = (int) (((Integer) m_vector.get(1)).intValue() * scaleY);
					view_video.setLayoutParams(new LayoutParams(width, height, x, y));
				} else if (count == 6 && params[2] instanceof Integer) {
					int width = (int) (((Integer) params[4]).intValue() * scaleX);
					int height = (int) (((Integer) params[5]).intValue() * scaleY);
					int	 x = (int) (((Integer) params[2]).intValue() * scaleX);
					int y = (int) (((Integer) params[3]).intValue() * scaleY);
					view_video.setLayoutParams(new LayoutParams(width, height, x, y));
				} else {
					view_video.setLayoutParams(new LayoutParams(0, 0, 0, 0));
				}
				((ViewGroup) params[0]).addView(view_video);
				String str = StringUtil.utf8_decode(params[1]);
				if (str.length() > 0) {
					GameFile videoFile = cache.cacheOrBundleFD(str);
					if (videoFile != null) {
						view_video.setVideoFD(videoFile);
						LogUtil.w("set video fd");
						res = view_video;
					}
				}
				break;
			}
			case 465: // tracking
				// Needs at least two strings. The label defaults to a single space and the value
				// to 0.
				if (count >= 2)
					EventTracker.gameTrackEvent(StringUtil.utf8_decode(params[0]),
							StringUtil.utf8_decode(params[1]),
							count > 2 ? StringUtil.utf8_decode(params[2]) : " ",
							count > 3 ? ((Integer)params[3]).intValue() : 0);
				break;
			case 470: // callobj
				// Same matching as callobj, with the target and the method name passed directly.
				// The remaining arguments are copied out before their types are read.
				if (count >= 2) {
					Object target = params[0];

					try {
						Class cls;
						if (target instanceof Class) {
							cls = (Class) target;
						} else {
							cls = target.getClass();
						}
						String methodName = StringUtil.utf8_decode(params[1]);
						Object[] methodParams = new Object[count - 2];
						System.arraycopy(params, 2, methodParams, 0, count - 2);
						Class[] paramsType = new Class[methodParams.length];
						for (int i = 0; i < methodParams.length; i++) {
							paramsType[i] = methodParams[i].getClass();
						}
						Method method = null;
						for (Method m : cls.getMethods()) {
							if (m.getName().equals(methodName)) {
								Class[] param_types = m.getParameterTypes();
								if (param_types.length == methodParams.length) {
									boolean match = true;
									for (int current = 0; current < param_types.length; current++) {
										match = match && type_match(param_types[current], paramsType[current]);
									}
									if (match) {
										method = m;
										break;
									}
								}
							}
						}
						if (method == null) {
							LogUtil.e("callobj failed with NoSuchMethodException, PC: %d", refType);
						} else {
							return method.invoke(target, methodParams);
						}
					} catch (Exception e) {
						LogUtil.e(e, "callobj failed, PC: %d", refType);
					}
				}
				break;

			case 471: // objcallback
				if (count == 2) {
					// Wraps a target and a method name so callobj can invoke it later.
					ObjJavaCallback callback_obj = new ObjJavaCallback();
					res = callback_obj;
					callback_obj.obj = params[0];
					callback_obj.methodName = StringUtil.utf8_decode(params[1]);
				}
				break;

			case 472: // getclass
				// Accepts the class name as a String or as UTF-8 bytes; an unknown class is logged
				// and gives null.
				if (count == 1) {
					String class_name = null;
					if (params[0] instanceof String)
						class_name = (String) params[0];
					else
						class_name = StringUtil.utf8_decode(params[0]);
					try {
						Class cls = Class.forName(class_name);
						return cls;
					} catch (Exception e) {
						LogUtil.e(e, "getclass failed, PC: %d", refType);
					}
				}
				break;

			default:
				LogUtil.w("unknown built-in func for %d %d %s PC:%d", new Object[] { Integer.valueOf(cmd), Integer.valueOf(count), params,
						Integer.valueOf(refType) });
			}
		} catch (Exception ex) {
			LogUtil.e(ex, "exception in func, PC:%d", new Object[] { Integer.valueOf(refType) });
			res = null;
		}
		return res;
	}

    // The one listener for the slots from 10 on, so that unregistering removes what was registered.
    final Sensorf sensorf = new Sensorf();

    /**
     * Stores callback in slot type. The matching listener is registered only when the slot goes
     * from empty to set and unregistered only when it goes from set to empty, so swapping one
     * callback for another keeps the existing registration. Types outside 0..19 throw when
     * indexing sensors.
     */
    private void register_sensor(int type, ObjNative callback) {
        synchronized (this.sensors) {
            ObjNative old = this.sensors[type];
            if (old == null && callback != null) {
                if (type == 0) {
                    SensorHub.getInstance().register(this);
                } else if (type > 0 && type <= 8) {
                    SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                    // Slots 1..8 are the platform sensor type itself, delivered to this engine's
                    // onSensorChanged as ints scaled by 1000.
                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME);
                }
                if (type == 10) {
                    SensorHub.getInstance().register(sensorf);
                } else if (type >= 11 && type <= 18) {
                    SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                    // Slots 11..18 use sensor type slot - 10 but deliver through sensorf, which
                    // reports raw doubles.
                    sensorManager.registerListener(sensorf, sensorManager.getDefaultSensor(type - 10), SensorManager.SENSOR_DELAY_GAME);
                }
            }
            if (old != null && callback == null) {
                if (type == 0) {
                    SensorHub.getInstance().unregister(this);
                } else if (type > 0 && type <= 8) {
                    SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                    sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(type));
                }
                if (type == 10) {
                    SensorHub.getInstance().unregister(sensorf);
                } else if (type >= 11 && type <= 18) {
                    SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                    sensorManager.unregisterListener(sensorf, sensorManager.getDefaultSensor(type - 10));
                }
            }
            this.sensors[type] = callback;
        }
    }

    private byte[] loadres(String file) {
        // Returns the whole resource from cache or bundle, or null when neither has it.
        GameFile res = this.cache.cacheOrBundleFD(file);
        if (res != null) {
            return DataCodec.dataFromStream(res.openInput());
        }
        return null;
    }

    private Bitmap newbitmap(int width, int height, byte[] data) {
        // data must hold at least width * height * 4 bytes in ARGB_8888 order; a 2x2 bitmap needs
        // 16.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bmp;
    }

    /**
     * Copies bmp unscaled into a new width by height bitmap of the same config, cropping or
     * leaving transparent space. mxObj may be a ColorFilter, applied while drawing except for
     * ALPHA_8, or a Matrix, applied afterwards with filtering.
     */
    private Bitmap resizebitmap(Bitmap bmp, int width, int height, Object mxObj) {
        Bitmap.Config config = bmp.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap tmp = Bitmap.createBitmap(width, height, config);
        Canvas tC = new Canvas(tmp);
        if (config == Bitmap.Config.ALPHA_8 || !(mxObj instanceof ColorFilter)) {
            tC.drawBitmap(bmp, 0.0f, 0.0f, null);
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
        // A cache hit requires a map for this matrix, the path in it and a bitmap not yet
        // collected. A null matrix is a valid key.
        if (map != null && map.containsKey(path) && (bmp = map.get(path).get()) != null) {
            return bmp;
        }
        GameFile res = this.cache.cacheOrBundleFD(path);
        if (res != null) {
            bmp = BitmapUtil.bitmapFromFD(res, config);
            // The matrix is applied once when decoding, so cached entries under a matrix already
            // carry its transform.
            if (mx != null && bmp != null) {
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

    /**
     * Format codes: 0 ARGB_8888 (default), 1 ARGB_4444, 2 RGB_565, 3 ALPHA_8. A file that fails to
     * decode is removed from storage. When the file is absent it is requested only if
     * requestIfAbsent is set.
     */
    private Bitmap resname2tex(String path, int format, boolean requestIfAbsent) {
        GameFile fd = this.cache.cacheOrBundleFD(path);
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
        // null restores canvasFont with the default size and bold face; any other object becomes
        // currentFont as given.
        if (pf == null) {
            this.canvasFont.setTextSize(DEFAULT_FONT_SIZE);
            this.canvasFont.setTypeface(Typeface.DEFAULT_BOLD);
            this.currentFont = this.canvasFont;
            return;
        }
        this.currentFont = pf;
    }

    /**
     * Constructs cls with the first public constructor whose parameters accept each argument's
     * runtime class through type_match. It returns null after logging when none matches or
     * construction fails.
     */
    private Object newobj(Class cls, Object[] args) {
        Class[] argTypes;
        Constructor constructor;
        try {
            argTypes = new Class[args.length];
            constructor = null;
            for (int i = 0; i < args.length; i++) {
                argTypes[i] = args[i].getClass();
            }
            Constructor[] constructors = cls.getConstructors();
            int length = constructors.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                Constructor candidate = constructors[i2];
                Class[] paramTypes = candidate.getParameterTypes();
                if (paramTypes.length != args.length) {
                    i2++;
                } else {
                    boolean result = true;
                    for (int j = 0; j < paramTypes.length; j++) {
                        if (!result || !type_match(paramTypes[j], argTypes[j])) {
                            result = false;
                            continue;
                        } else {
                            result = true;
                            continue;
                        }
                    }
                    if (result) {
                        constructor = candidate;
                        break;
                    }
                    i2++;
                }
            }
            if (constructor == null) {
                LogUtil.e("newobj failed with NoSuchMethodException");
                return null;
            }
            return constructor.newInstance(args);
        } catch (Exception e) {
            LogUtil.e(e, "newobj failed");
            return null;
        }
    }

    private HashMap parseXML(String xml, boolean isResource) {
        HashMap result = null;
        // A resource is parsed from the cache file; otherwise the string itself is parsed as XML.
        // Failures are logged and give null.
        if (isResource && !this.cache.existResource(xml)) {
            LogUtil.w("Cannot parse non-existance xml:%s", xml);
        } else {
            HashMap map = new HashMap();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Element root = (isResource ? builder.parse(this.cache.cacheOrBundleFD(xml).openInput())
                        : builder.parse(new StringBufferInputStream(xml))).getDocumentElement();
                // The result has one entry, the root tag name mapped to its converted content.
                map.put(StringUtil.utf8_encode(root.getNodeName()), getSubNode(root));
                result = map;
            } catch (Exception e) {
                LogUtil.w("Failed to parse xml:%s  error: %s", xml, e.toString());
            }
        }
        return result;
    }

    /**
     * Chooses style and family by substrings of the lower-cased name: "bold italic", "bold" or
     * "italic" for style, and "monospace", "sans-serif" or "serif" for family. "sans-serif" is
     * tested before "serif" because it contains it. A size of 0 or less keeps the current size.
     */
    private void setfont(String fn, int fs) {
        this.currentFont = this.canvasFont;
        if (fs > 0) {
            this.canvasFont.setTextSize(fs);
        }
        Typeface tf = Typeface.DEFAULT;

        int style = Typeface.NORMAL;
        if (fn != null) {
            String fn2 = fn.toLowerCase();

            if (fn2.contains("bold italic")) {
                style = Typeface.BOLD_ITALIC;
            } else if (fn2.contains("bold")) {
                style = Typeface.BOLD;
            } else if (fn2.contains("italic")) {
                style = Typeface.ITALIC;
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

    /**
     * Selects the canvas for id as g, creating lw by lh buffers up to and including id when
     * missing. Every buffer created in one call gets RGB_565 if id is 1 and ARGB_4444 otherwise,
     * so setbuffer(1) on an empty list creates two RGB_565 buffers. A negative id creates nothing
     * and sets g to null.
     */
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
        // Normalises to 0..359, then mirrors into the table. Example: 150 reads tri[30], 200 reads
        // -tri[20] and 300 reads -tri[60].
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
            // Uploads to the texture currently bound on the GL thread; anything other than a
            // Bitmap is ignored.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, (Bitmap) bitmap, 0);
        }
    }

    /**
     * Renders white anti-aliased text into an ARGB_4444 bitmap. The layout width is boxWidth when
     * non-zero, else the measured text width; the height is boxHeight when positive, else the
     * layout height, and both sides are at least 1. Empty text or an unavailable typeface gives
     * null.
     */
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
        paint.setTextSize(fontSize);
        paint.setARGB(255, 255, 255, 255);
        int textWidth = (int) Math.ceil(paint.measureText(text));
        // Align 0 is normal, 1 is centre and any other value is the opposite edge.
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
        // eraseColor(0) makes the background fully transparent before the text is drawn.
        bmp.eraseColor(0);
        layout.draw(canvas);
        return bmp;
    }

    /**
     * Queues a download unless the resource exists, or always when force is set. The callback is
     * stored only when the cache accepted a new request, so a duplicate request keeps the first
     * callback.
     */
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

    /**
     * The callback is registered first so that it also fires when the table is already present:
     * addResTable then parses it at once. Otherwise, or when realtime is set, the cache fetches
     * the table and the callback waits.
     */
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

    /**
     * Passes every script object the engine still holds to the native touchobj: sensor callbacks,
     * resource callbacks and params, dialog callbacks, and timer callbacks and params. The
     * managers and the activity then do the same for theirs.
     */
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
        // The timer queue is walked without a lock of its own; callers hold the engine lock that
        // timer passes also take.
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

    /**
     * Same for one view: every callback and param registered for it goes to touchobj.
     */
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
        // A vector of 1 is RGB made opaque, 2 is RGB plus alpha, 3 is red, green and blue made
        // opaque, and 4 or more is alpha, red, green and blue. Example: [255, 0, 0] gives
        // 0xFFFF0000. -16777216 is 0xFF000000; anything else gives 0.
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

   /**
    * Hosts a WebViewController's content layout as a view the script can create, and lists the
    * controller in tobeclosed so cleanup closes it.
    */
   class PWebView extends FrameLayout implements ViewToImage {

      private WebViewController web;

      public PWebView(Context context) {
         super(context);
         this.setDrawingCacheEnabled(false);
         this.setAnimationCacheEnabled(false);
         this.setFocusable(true);
         this.setFocusableInTouchMode(true);
         this.web = new WebViewController(context, null);
         this.addView(this.web.getContentLayout());
         GameEngine.this.tobeclosed.add(this.web);
      }

      public void callJS(String script) {
         this.web.callJS(script);
      }

      @Override
      public void drawCanvas(Canvas canvas) {
         this.dispatchDraw(canvas);
      }

      public void openUrl(String url, boolean slide) {
         // Slide URLs get the language appended before being recorded in the shared slide history,
         // and are opened with the slide owner. Other URLs are joined to the web base URL.
         if(slide) {
            String langUrl = LangUtil.appendLang(url);
            if(!WebViewHistory.slideUrls.contains(langUrl)) {
               WebViewHistory.slideUrls.add(langUrl);
            }

            this.web.openUrl(StringUtil.format("%s%s", "papaya://slideno?", url), AppInfo.slideOwner);
         } else {
            // Non-slide URLs are taken as relative to ServerConfig.webUrl.
            this.web.openUrl(StringUtil.format("%s%s", ServerConfig.webUrl, url));
         }
      }
   }

   // Also accepts a boxed value for a primitive parameter type.
   private boolean type_match(Class target, Class actual) {
      // Example: an int parameter accepts an Integer argument, but a long parameter does not
      // accept an Integer, because no widening is done.
      return target.isAssignableFrom(actual) || target.isPrimitive() && (target == byte.class && actual == Byte.class
            || target == short.class && actual == Short.class || target == int.class && actual == Integer.class
            || target == long.class && actual == Long.class || target == float.class && actual == Float.class
            || target == double.class && actual == Double.class || target == char.class && actual == Character.class
            || target == boolean.class && actual == Boolean.class);
   }

   /**
    * Creates a view by type code: 0 plain view, 1 layout, 2 image, 3 text, 4 edit text, 5 and 8
    * web views, 6 and 12 GL views, 11 camera, and 13 and 14 AFBannerView variants. Other codes
    * give null. A new GL view replaces glview.
    */
   private View v_create(int type) {
      View view = null;
      if(type == 0) {
         view = new PView(getContext());
      } else if(type == 1) {
         view = new PAbsoluteLayout(getContext());
      } else if(type == 2) {
         view = new PImageView(getContext());
      } else if(type == 3) {
         view = new PTextView(getContext());
      } else if(type == 4) {
         view = new PEditText(getContext());
      } else if(type == 5) {
         view = new PWebView(getContext());
      } else if(type == 6) {
         PGLView glView = new PGLView(getContext());
         view = glView;
         glview = new WeakReference<>(glView);
      } else if(type != 7) {
         if(type == 8) {
            // A plain WebView with JavaScript on, and form saving, password saving and zoom off.
            WebView webView = new WebView(getContext());
            view = webView;
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setSupportZoom(false);
         } else if(type == 11) {
            Camera cameraInstance = getCameraInstance();
            view = new CameraView(getContext(), cameraInstance);
         } else if(type == 12) {
            // translucent GL view drawn on top of the window
            PGLView glView = new PGLView(getContext());
            view = glView;
            glview = new WeakReference<>(glView);
            glView.setZOrderOnTop(true);
            glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
         } else if(type == 13) {
            view = new AFBannerView((Activity) context, 12, true);
         } else if(type == 14) {
            view = new AFBannerView((Activity) context, 11, true);
         }
      }
      return view;
   }

   /**
    * Loads a sprite sheet once per key. The key is marked loaded even if parsing fails, and
    * requestResponsed is posted with 1 or 0 so the waiting callback always fires.
    */
   public void addResTable(String key) {
      if(!loadedTable.contains(key)) {
         int result = 1;
         try {
            loadSpriteSheet(key);
         } catch (Exception e) {
            LogUtil.w(e, "Failed to load restable");
            result = 0;
         } finally {
            loadedTable.add(key);
            final int succ = result;
            ViewUtil.postDelayed(new Runnable() {
               @Override
               public void run() {
                  GameEngine.this.requestResponsed(key, succ);
               }
            }, 0L);
         }
      }
   }

   /**
    * Synchronized on the engine so native interpreter calls never overlap; the renderer, input
    * handlers and timer passes take the same lock.
    */
   public Object call(String name, Object[] args) {
      Object result;
      synchronized (this) {
         result = call2(name, args);
      }
      return result;
   }

   public Object callfunc(Object func, Object[] args) {
      Object result;
      synchronized (this) {
         result = callfunc2(func, args);
      }
      return result;
   }

   public boolean checkCtrlKey(int keyBit) {
      // True only in the poll where the key was newly pressed, as computed by getKeyState.
      return (keyState & keyBit) != 0;
   }

   public boolean checkDoubleKey(int keyBit) {
      // True when keyRepeatTimes is exactly 2 and the key was the last one pressed.
      return keyRepeatTimes == 2 && (lastKey & keyBit) != 0;
   }

   // A held key reports once per check slot, up to repeatDelay slots.
   public boolean checkKey(int keyBit) {
      // Trace with repeatDelay 4: the first poll after a press returns true through keyState.
      // While the key stays held, the next four calls each consume one of checkKey1 to checkKey4
      // and return false, and every later call returns true. A released key returns false.
      boolean pressed = true;
      if((keyState & keyBit) == 0 && !checkCtrlKey(keyBit)) {
         if((pressedKeyState1 & keyBit) != 0) {
            if((checkKey1 & keyBit) != 0) {
               checkKey1 &= ~keyBit;
               pressed = false;
            } else if(repeatDelay > 1) {
               if((checkKey2 & keyBit) != 0) {
                  checkKey2 &= ~keyBit;
                  pressed = false;
               } else if(repeatDelay > 2) {
                  if((checkKey3 & keyBit) != 0) {
                     checkKey3 &= ~keyBit;
                     pressed = false;
                  } else if(repeatDelay > 3 && (checkKey4 & keyBit) != 0) {
                     checkKey4 &= ~keyBit;
                     pressed = false;
                  }
               }
            }
         } else {
            pressed = false;
         }
      }
      return pressed;
   }

   /**
    * Tears the engine down under its own lock, so no script call or callback runs meanwhile.
    * Afterwards context is null and the engine cannot be used again.
    */
   public void cleanup() {
      int i = 0;
      removeAllViews();
      synchronized (this) {
         for(; i < sensors.length; i++) {
            if(sensors[i] != null) {
               // register_sensor unregisters the platform listener as each slot empties.
               register_sensor(i, null);
            }
         }
         synchronized (image_requests) {
            image_requests.clear();
         }
         synchronized (frame_requests) {
            frame_requests.clear();
         }
         synchronized (res_requests) {
            res_requests.clear();
         }
         synchronized (dialog_callbacks) {
            dialog_callbacks.clear();
         }
         synchronized (loadedTable) {
            loadedTable.clear();
         }
         timers.clear();
         for(WebViewController controller : tobeclosed) {
            controller.close();
         }
         while(medias.size() > 0) {
            medias.remove(0).release();
         }
         // Players are stopped before the pool is released, since stopping needs the pool.
         while(soundPlayers.size() > 0) {
            try {
               SoundPlayer player = soundPlayers.remove(0);
               sound.stop(player.getPlayID());
               LogUtil.d("stop soundid: %d", Integer.valueOf(player.getSoundID()));
            } catch (Exception e) {
               LogUtil.w("failed to stop: %s", e.toString());
            }
         }
         if(sound != null) {
            sound.release();
            sound = null;
         }
         try {
            DatabaseManager.getInstance().clear();
         } catch (Exception e) {
            LogUtil.e("Failed to clear game database. %s", e.toString());
         }
         tobeclosed.clear();
         callbacks.clear();
         done();
         bgcolors.clear();
         buffers.clear();
         canvass.clear();
         customFonts.clear();
         g = null;
         canvasFont = null;
         currentFont = null;
         context = null;
         ViewUtil.forceClearBitmap();
         cache.clearRequests();
         if(socketManager != null) {
            socketManager.close();
         }
      }
   }

   public void clearNotification() {
      requestManager.clearNotifications();
   }

   protected native int getActionLength();

   public Notification getGameNotification() {
      return requestManager.getNotification();
   }

   public String getJNIData(int index) {
      return StringUtil.utf8_decode(getData(index));
   }

   public String getJNIStack() {
      return StringUtil.utf8_decode(getStack());
   }

   // Turns whole trackball steps into direction key presses and latches newly pressed keys.
   public void getKeyState() {
      // Each whole unit of accumulated trackball movement becomes one press. Clearing the bit from
      // lastPressedKey makes it count as new even if the same direction fired last poll. Example:
      // my = 2.5 gives Down now and leaves 1.5.
      if(my >= 1.0) {
         my -= 1.0F;
         pressedKeyState |= KeyBit_Down;
         lastPressedKey &= ~KeyBit_Down;
      }
      if(my <= -1.0) {
         my += 1.0F;
         pressedKeyState |= KeyBit_Up;
         lastPressedKey &= ~KeyBit_Up;
      }
      if(mx >= 1.0) {
         mx -= 1.0F;
         pressedKeyState |= KeyBit_Right;
         lastPressedKey &= ~KeyBit_Right;
      }
      if(mx <= -1.0) {
         mx += 1.0F;
         pressedKeyState |= KeyBit_Left;
         lastPressedKey &= ~KeyBit_Left;
      }
      // keyState is the set of keys pressed now that were not pressed in the previous poll.
      keyState = ~lastPressedKey & pressedKeyState;
      lastPressedKey = pressedKeyState;
      // Resets the repeat count when the last key was not pressed in this poll.
      if((pressedKeyState & lastKey) == 0) {
         keyRepeatTimes = 0;
      }
      pressedKeyState = 0;
   }

   int getLastKeyCode() {
      return lastKeyCode;
   }

   protected native int getNodeLength();

   public int getNotificationDelay() {
      return requestManager.getNotificationDelay();
   }

   public int getNotificationId() {
      return requestManager.getNotificationId();
   }

   protected native int getPC();

   /**
    * Must run before tick and any drawing. It sets the logical size from the display, creates the
    * buffer lists, the private data directory and the SoundPool, then starts the interpreter with
    * the script.
    */
   public void initialize(byte[] script) {
      currentFont = canvasFont;
      WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      lw = windowManager.getDefaultDisplay().getWidth();
      lh = windowManager.getDefaultDisplay().getHeight();
      buffers = new Vector<>();
      canvass = new Vector<>();
      file_path = context.getDir("game_data", Context.MODE_PRIVATE);
      if(!file_path.exists()) {
         file_path.mkdirs();
      }
      sound = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
      init(script, lw, lh);
   }

   public void keyPressed(int keyCode) {
      // Records the press in every mask and arms all four check slots. keyRepeatTimes counts
      // presses of the same key and restarts at 0 when a different key is pressed.
      GameEngine.lastKeyCode = keyCode;
      int keyBit = GetKeyBit(keyCode);
      pressedKeyState |= keyBit;
      pressedKeyState1 |= keyBit;
      checkKey1 |= keyBit;
      checkKey2 |= keyBit;
      checkKey3 |= keyBit;
      checkKey4 |= keyBit;
      keyRepeatTimes++;
      if(lastKey != keyBit) {
         keyRepeatTimes = 0;
      }
      lastKey = keyBit;
   }

   public void keyReleased(int keyCode) {
      // Only the held mask changes, so a press already counted in pressedKeyState still reports
      // for the current poll.
      pressedKeyState1 &= ~GetKeyBit(keyCode);
   }

   public void keyRepeated(int keyCode) {
      pressedKeyState1 |= GetKeyBit(keyCode);
   }

   // Registers every frame of a plist sprite sheet under "<sheet>/<frame>" and "sheets/<frame>".
   public void loadSpriteSheet(String sheet) {
      try {
         PlistHandler handler = new PlistHandler();
         PlistParser parser = new PlistParser();
         parser.setHandler(handler);
         parser.parse(cache.cacheOrBundleFD(sheet).openInput());
         Map<String, PlistObject> configMap = ((PlistDict) ((PlistHandler) parser.getHandler()).getPlist().getRootElement()).getConfigMap();
         // The texture name from metadata is stored in every frame entry; without it no frames are
         // registered.
         PlistObject textureName = ((PlistDict) configMap.get("metadata")).getConfigMap().get("textureFileName");
         byte[] texture;
         if(textureName != null) {
            texture = StringUtil.utf8_encode(((PlistString) textureName).getStringValue());
         } else {
            texture = null;
         }
         Map<String, PlistObject> frames = ((PlistDict) configMap.get("frames")).getConfigMap();
         if(frames != null && texture != null) {
            for(String frameName : frames.keySet()) {
               PlistObject frameEntry = frames.get(frameName);
               // Rect strings lose their braces and split on commas, so "{{1,2},{3,4}}" gives 1,
               // 2, 3 and 4.
               String[] frame = ((PlistString) ((PlistDict) frameEntry).getConfigMap().get("frame")).getStringValue().replace("{", "")
                     .replace("}", "").split(",");
               // Entry layout: texture, frame x, y, width and height, source width and height,
               // then the colour rect's x and y.
               Vector vector = new Vector<>(5);
               vector.add(texture);
               vector.add(Integer.valueOf(Integer.parseInt(frame[0].trim())));
               vector.add(Integer.valueOf(Integer.parseInt(frame[1].trim())));
               vector.add(Integer.valueOf(Integer.parseInt(frame[2].trim())));
               vector.add(Integer.valueOf(Integer.parseInt(frame[3].trim())));
               String[] sourceSize = ((PlistString) ((PlistDict) frameEntry).getConfigMap().get("sourceSize")).getStringValue().replace("{", "")
                     .replace("}", "").split(",");
               vector.add(Integer.valueOf(Integer.parseInt(sourceSize[0].trim())));
               vector.add(Integer.valueOf(Integer.parseInt(sourceSize[1].trim())));
               String[] colorRect = ((PlistString) ((PlistDict) frameEntry).getConfigMap().get("sourceColorRect")).getStringValue().replace("{", "")
                     .replace("}", "").split(",");
               vector.add(Integer.valueOf(Integer.parseInt(colorRect[0].trim())));
               vector.add(Integer.valueOf(Integer.parseInt(colorRect[1].trim())));
               // Each frame is registered both under the sheet's own path and under a shared
               // sheets/ prefix.
               putrestable(StringUtil.utf8_encode(sheet + "/" + frameName), vector);
               putrestable(StringUtil.utf8_encode("sheets/" + frameName), vector);
            }
         }
      } catch (Exception e) {
         LogUtil.w("Failed to load sprite sheet %s, error: %s", sheet, e.toString());
      }
   }

   // Returns the earlier of the given time and the next timer's due time.
   public long next_timer(long time) {
      // While a timer pass is pending or the engine is paused, time is returned unchanged.
      if(thread_count == 0 && !shouldPause) {
         try {
            ViewTimer timer = timers.peek();
            if(timer != null && timer.next < time) {
               time = timer.next;
            }
         } catch (Exception e) {}
      }
      return time;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {}

   @Override
   public void onBestLocation(Location location) {
      synchronized (this) {
         synchronized (sensors) {
            ObjNative on = sensors[0];
            if(on != null) {
               // Whole degrees are taken with floor, and the fraction is sent in units of 1/10000.
               // Example: latitude 37.5 gives 37 and 5000, and longitude -122.25 gives -123 and
               // 7500.
               double latitude = location.getLatitude();
               double longitude = location.getLongitude();
               // whole degrees plus the fraction in units of 1/10000 degree
               callfunc(on,
                     new Object[]{0, (int) Math.floor(latitude), (int) Math.floor(longitude),
                     (int) ((latitude - Math.floor(latitude)) * 10000.0),
                     (int) ((longitude - Math.floor(longitude)) * 10000.0)});
            }
         }
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // the menu key is left to the system
      if(keyCode == KeyEvent.KEYCODE_MENU) {
         handled = false;
      } else {
         if(event.getRepeatCount() == 0) {
            keyPressed(keyCode);
         }
         handled = true;
      }
      return handled;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled;
      if(keyCode == KeyEvent.KEYCODE_MENU) {
         handled = false;
      } else {
         keyReleased(keyCode);
         handled = true;
      }
      return handled;
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      int i = 0;
      int type = event.sensor.getType();
      synchronized (this) {
         synchronized (sensors) {
            ObjNative on = sensors[type];
            if(on != null) {
               // sensor type followed by the values scaled by 1000
               Object[] args = new Object[event.values.length + 1];
               args[0] = type;
               for(; i < event.values.length; i++) {
                  args[i + 1] = (int) (event.values[i] * 1000.0F);
               }
               callfunc(on, args);
            }
         }
      }
   }

	/**
	 * Compares the new size with lw by lh. Equal sizes turn scaling off; others set scaleX = w /
	 * lw and scaleY = h / lh (480 logical to 720 pixels gives 1.5) and pass them to the native
	 * side under the engine lock. Resizes are ignored while paused.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!shouldPause) {
			if (lw == w && lh == h) {
				shouldScale = false;
				scaleX = scaleY = 1.0f;
				synchronized (GameEngine.this) {
					GameEngine.this.glScaleTo(scaleX, scaleY);
				}
			} else {
				LogUtil.w("%d %d", w, h);
				shouldScale = true;
				scaleX = w * 1.0f / lw;
				scaleY = h * 1.0f / lh;
				synchronized (GameEngine.this) {
					GameEngine.this.glScaleTo(scaleX, scaleY);
				}
			}
		}
	}

	/**
	 * Posts one pass on the handler thread when the earliest timer is due. The pass fires, in due
	 * order, every timer due by now under the engine lock.
	 */
	public void run_timer(final long now) {
		if (!shouldPause && thread_count == 0) {
			ViewTimer head = timers.peek();
			if (head != null && head.next <= now) {
				// Counted before posting, so a second call does not post another pass.
				thread_count++;
				ViewUtil.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						if (shouldPause) {
							thread_count--;
						} else {
							synchronized (GameEngine.this) {
								ViewTimer head = timers.peek();
								while (head != null && head.next <= now) {
									head = timers.poll();
									head.next += head.interval;
									// Missed intervals are not replayed: a timer that fell behind
									// is rescheduled for the current time. Example: interval 100,
									// due at 1000 and run at 1300 gives next 1300, not 1100.
									if (head.next < System
											.currentTimeMillis()) {
										head.next = System
												.currentTimeMillis();
									}
									if (head.repeat > 0)
										head.repeat--;
									// Re-added before the callback runs, so the callback can stop
									// or restart the timer with commands 114 or 112.
									if (head.repeat != 0) {
										timers.add(head);
									}
									// count++ passes the value before incrementing, so the first
									// call receives 0.
									callfunc(head.callback, new Object[] { head,
											head.count++, head.param });
									head = timers.peek();
								}
							}
							thread_count--;
						}
					}
				});
			}
		}
	}

	public void setKeyRepeat(int delay) {
		// Slots past the new delay are cleared so that checkKey does not wait on them.
		repeatDelay = delay;
		if (delay < 2) {
			checkKey2 = 0;
		}
		if (delay < 3) {
			checkKey3 = 0;
		}
		if (delay < 4) {
			checkKey4 = 0;
		}
	}

	/**
	 * Forwards GL thread callbacks to the native renderer, each under the engine lock so rendering
	 * never overlaps a script call.
	 */
	public class PGLRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (GameEngine.this) {
				gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GameEngine.this.glRender();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			synchronized (GameEngine.this) {
				GameEngine.this.glResize(width, height);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The GL strings are read only from the first surface; later surfaces keep those
			// values.
			if (GLVENDOR == null) {
				GLVENDOR = gl.glGetString(GL10.GL_VENDOR);
				GLRENDERER = gl.glGetString(GL10.GL_RENDERER);
				GLVERSION = gl.glGetString(GL10.GL_VERSION);
				GLEXTENSIONS = gl.glGetString(GL10.GL_EXTENSIONS);
				OESsupport = (GLEXTENSIONS
						.indexOf("GL_OES_framebuffer_object") != -1);
			}
			synchronized (GameEngine.this) {
				GameEngine.this.glInit();
			}
		}

		public boolean onTouchEvent(MotionEvent event) {
			synchronized (GameEngine.this) {
				return GameEngine.this.glTouchEvent(event);
			}
		}
	}

	class PGLView extends GLSurfaceView implements ViewToImage {

		/**
		 * Tries an 8-8-8-8 colour config with 16-bit depth and an RGBA_8888 surface, and falls
		 * back to the default chooser.
		 */
		public PGLView(Context context) {
			super(context);
			try {
				setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				getHolder().setFormat(PixelFormat.RGBA_8888);
			} catch (Exception e) {
				setEGLConfigChooser(false);
			}
			setDrawingCacheEnabled(false);
			setAnimationCacheEnabled(false);

			setRenderer(renderer);

			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
		}

		@Override
		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			synchronized (GameEngine.this) {
				// GL key codes: 6 for down, 7 for up and 8 for trackball, with coordinates scaled
				// by 1000.
				return GameEngine.this.glKeyEvent(6, keyCode,
						0);
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			synchronized (GameEngine.this) {
				return GameEngine.this.glKeyEvent(7, keyCode, 0);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			synchronized (GameEngine.this) {
				return GameEngine.this.glTouchEvent(event);
			}
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			synchronized (GameEngine.this) {
				return GameEngine.this.glKeyEvent(8,
						(int) (event.getX() * 1000), (int) (event.getY() * 1000));
			}
		}

		public void setTranslucent() {
			setZOrderMediaOverlay(true);
			try {
				setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			} catch (IllegalStateException e) {
				// The renderer is set: the constructor has already chosen this config.
			}
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	public void reinitialize() {
		// Posted to the handler thread, so the script's reinitialize runs after the current call
		// returns.
		ViewUtil.runInHandlerThread(new Runnable() {
			@Override
			public void run() {
				call("reinitialize", null);
			}
		});
	}

	protected boolean toggleDebugPC(int pc, boolean bp) {
		LogUtil.w("set wait pc: %d", pc);
		return toggleBreakPoint(pc, bp);
	}

	/**
	 * Needs the debug socket, which exists only in DEBUG builds; stopPC is reset so the next
	 * breakpoint is reported.
	 */
	public int toggleStatus(int status, int parameter) {
		socketManager.beginRun(status);
		stopPC = -1;
		return toggleRunningStatus(status, parameter);
	}

	/**
	 * Movement on one axis resets the other, so diagonal motion keeps only the axis handled last.
	 * getKeyState turns the totals into presses.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		float dx = event.getX();
		float dy = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (dy != 0.0f) {
				mx = 0.0f;
				my += dy;
			}
			if (dx != 0.0f) {
				my = 0.0f;
				mx += dx;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void resumeMyLocation() {
	}

	public NotificationItem popNotification(int nid) {
		return requestManager.popNotification(nid);
	}

	/**
	 * Fires the stored callback on the handler thread with the name as UTF-8 bytes, the status and
	 * the param, then removes the entry. Names without a callback are ignored.
	 */
	public void requestResponsed(final String url, final int status) {
		if (res_requests.containsKey(url)) {
			ViewCallback cb;
			synchronized (res_requests) {
				cb = res_requests.get(url);
			}
			if (cb != null) {
				final ViewCallback _cb = cb;
				ViewUtil.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						callfunc(_cb.func, new Object[] {
								StringUtil.utf8_encode(url), status, _cb.param });
						synchronized (res_requests) {
							res_requests.remove(url);
						}
					}
				});
			}
		}
	}

	public native void touchobj(Object obj);

	public void showNotify() {
		// Clears held keys, so none stays marked held after the engine resumes.
		pressedKeyState1 = 0;
	}

	public void tick() {
		// The -2 state keeps tick from posting again while a posted initialize or start is still
		// running.
		if (state == -1) {
			state = -2;
			ViewUtil.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					// A null or -1 result moves on to start; any other value keeps state -1, so
					// initialize is called again on a later tick.
					Object obj = call("initialize", null);
					if (obj == null)
						state = 0;
					else if (((Number) obj).intValue() == -1)
						state = 0;
					else
						state = -1;
				}
			});
		} else if (state == -2) {
			// a handler is still pending
		} else if (state == 0) {
			state = -2;
			ViewUtil.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					call("start", null);
					state = 1;
				}
			});
		}

		// Works on a copy of the requests, so views can be re-requested while this pass runs
		// without changing the loop.
		if (!image_requests.isEmpty()) {
			HashMap<View, Vector> todo = new HashMap<View, Vector>();
			HashMap<View, Vector> finish = new HashMap<View, Vector>();
			synchronized (image_requests) {
				todo.putAll(image_requests);
			}
			try {
				for (View v : todo.keySet()) {
					Vector p = todo.get(v);
					String url = (String) p.get(0);
					boolean dorequest = (((Integer) p.get(2)) == 0);
					int delayed = (Integer) p.get(3);
					Matrix transform = (Matrix) p.get(4);

					boolean found;
					if (dorequest)
						found = !cache.requestResource(url);
					else
						found = cache.existResource(url);
					if (dorequest) {
						p.set(2, 1);
						// Without the delay flag the view is cleared while it waits.
						if (!found && delayed == 0) {
							synchronized (delay_updates) {
								delay_updates.put(v, null);
							}
						}
					}
					if (found) { // do resource fetch.
						finish.put(v, p);
						Config config = Config.ARGB_4444;
						if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 0)
							config = Config.ARGB_8888;
						else if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 1)
							config = Config.ARGB_4444;
						else if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 2)
							config = Config.RGB_565;

						// Decodes with the requested config and the captured matrix, and queues
						// the drawable for the updates runnable.
						BitmapDrawable dr = new BitmapDrawable(
								resname2Bitmap(url, config, transform));
						synchronized (delay_updates) {
							delay_updates.put(v, dr);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(e, "image_requests");
			}
			synchronized (image_requests) {
				for (View v : finish.keySet()) {
					// Removed only if the entry is still the same vector, so a newer request made
					// during this pass is kept.
					if (image_requests.get(v) == finish.get(v)) {
						image_requests.remove(v);
					}
				}
			}
		}
		if (!frame_requests.isEmpty()) {
			HashMap<View, Vector> todo = new HashMap<View, Vector>();
			HashMap<View, Vector> finish = new HashMap<View, Vector>();
			synchronized (frame_requests) {
				todo.putAll(frame_requests);
			}
			try {
				for (View v : todo.keySet()) {
					Vector p = todo.get(v);
					boolean dorequest = (((Integer) p.get(0)) == 0);
					boolean found = true;
					boolean delay = false;
					Matrix transform;
					// check flag
					for (int i = 1; i < p.size() - 2; i++) {
						Object o = p.get(i);
						if (o instanceof String) {
							String str = (String) o;
							if (str != null) {
								if (dorequest)
									found = !cache.requestResource(str) && found;
								else
									found = found && cache.existResource(str);
							}
							i++;
						} else if (o instanceof Bitmap) {
							i++;
						} else if (o == null) {
							i++;
						} else if (o instanceof Integer
								&& (Integer) o == 4) {
							delay = true;
						}
					}
					if (dorequest) {
						p.set(0, 1);
						if (!found && !delay) {
							synchronized (delay_updates) {
								delay_updates.put(v, null);
							}
						}
					}
					if (found) { // do resource fetch.
						boolean tile = false;
						Config config = Config.ARGB_4444;
						// The matrix is the last element, just after the one-shot flag.
						transform = (Matrix) p.get(p.size() - 1);
						finish.put(v, p);

						AnimationDrawable ad = new AnimationDrawable();
						for (int i = 1; i < p.size() - 2; i++) {
							Object o = p.get(i);
							if (o == null) { // color
								ColorDrawable cd = new ColorDrawable(
										Color.TRANSPARENT);
								ad.addFrame(cd, (Integer) p.get(i + 1));
								i++;
							} else if (o instanceof String) {
								Bitmap bitmap = resname2Bitmap((String) p.get(i),
										config, transform);
								BitmapDrawable dr = new BitmapDrawable(bitmap);
								if (tile) {
									dr.setTileModeXY(
											TileMode.values()[(Integer) p
													.get(i + 1)],
											TileMode.values()[(Integer) p
													.get(i + 2)]);
									tile = false;
									i += 2;
								}
								ad.addFrame(dr, (Integer) p.get(i + 1));
								i++;
							} else if (o instanceof Bitmap) {
								BitmapDrawable dr = new BitmapDrawable((Bitmap) o);
								if (tile) {
									dr.setTileModeXY(
											TileMode.values()[(Integer) p
													.get(i + 1)],
											TileMode.values()[(Integer) p
													.get(i + 2)]);
									tile = false;
									i += 2;
								}
								ad.addFrame(dr, (Integer) p.get(i + 1));
								i++;
							} else if (o instanceof Integer) {
								if ((Integer) o == 1)
									config = Config.ARGB_4444;
								else if ((Integer) o == 2)
									config = Config.RGB_565;
								else if ((Integer) o == 0)
									config = Config.ARGB_8888;
								else if ((Integer) o == 3) {
									// the next image is followed by its x and y tile modes
									tile = true;
								}
							}
						}
						// A one-shot animation with a single frame is set as that frame's drawable
						// rather than as an animation.
						int oneshot = (Integer) p.get(p.size() - 2);
						ad.setOneShot(oneshot == 1);
						if (oneshot == 1
								&& ad.getNumberOfFrames() == 1) {
							synchronized (delay_updates) {
								delay_updates.put(v, ad.getFrame(0));
							}
						} else {
							synchronized (delay_updates) {
								delay_updates.put(v, ad);
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(e, "frame_requests");
			}
			synchronized (frame_requests) {
				for (View v : finish.keySet()) {
					if (frame_requests.get(v) == finish.get(v)) {
						frame_requests.remove(v);
					}
				}
			}
		}
		if (!delay_updates.isEmpty()) {
			// Posts the runnable only when none is pending; entries added meanwhile are applied by
			// the same run.
			if (shouldUpdate) {
				shouldUpdate = false;
				ViewUtil.runInHandlerThread(updates);
			}
		}
		// While paused, the script's inbackground runs at most once per BACKGROUND_INTERVAL.
		if (shouldPause
				&& System.currentTimeMillis() - lastbackground >= BACKGROUND_INTERVAL) {
			ViewUtil.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					GameEngine.this.call("inbackground", null);
				}
			});
			lastbackground = System.currentTimeMillis();
		}
	}

  /**
   * Callback pair stored per event bit or per resource: the script function and the value passed
   * back to it.
   */
  class ViewCallback
  {
    ObjNative func;
    Object param;

    ViewCallback()
    {
    }
  }

  class PEditText extends EditText implements GameEngine.ViewToImage
  {
    public PEditText(Context context)
    {
      super(context);
      // Sized DEFAULT_FONT_SIZE times scaleX at creation; later scale changes do not resize it.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_FONT_SIZE * GameEngine.this.scaleX);
      setDrawingCacheEnabled(false);
      setAnimationCacheEnabled(false);
      setSingleLine();
    }
    
    public void drawCanvas(Canvas canvas) {
    	dispatchDraw(canvas);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      // The platform handles the key first, and the script callback under bit 64 can only add to
      // the result, never cancel it.
      boolean ret = super.onKeyDown(keyCode, event);
      // hide the soft keyboard on Enter
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0);
      }
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(64))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(64));
          ret = (GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(64), r.param, keyCode }))) || (ret);
        }

      }

      return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
      boolean ret = super.onKeyUp(keyCode, event);
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(128))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(128));
          ret = (GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(128), r.param, keyCode }))) || (ret);
        }

      }

      return ret;
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
      // Only clicks reach the callback, because moves are filtered out; coordinates are scaled by
      // 1000 as ints.
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != MotionEvent.ACTION_MOVE))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(256))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(256));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(256), r.param, Integer.valueOf((int)(event.getX() * 1000.0F)), Integer.valueOf((int)(event.getY() * 1000.0F)) }));
        }
      }
      return false;
    }
  }

  class PImageView extends android.widget.ImageView implements GameEngine.ViewToImage
  {
    public PImageView(Context context)
    {
      super(context);
      setDrawingCacheEnabled(false);
      GameEngine.this.setAnimationCacheEnabled(false);
      setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
    }
    
    public void drawCanvas(Canvas canvas) {
    	dispatchDraw(canvas);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(64))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(64));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(64), r.param, keyCode }));
        }
      }
      return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(128))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(128));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(128), r.param, keyCode }));
        }
      }
      return false;
    }

    /**
     * Maps the action to an event bit. A down first asks bit 16, which can stop it by returning a
     * false value; an up within 500 ms of the down also fires bit 8. The callback for the event
     * bit then receives logical coordinates and a pointer list.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int type = 0;

        // map the touch action to the callback event type
        if (action == MotionEvent.ACTION_DOWN) {
          type = 1;
        } else if (action == MotionEvent.ACTION_MOVE) {
          type = 2;
        } else if (action == MotionEvent.ACTION_UP) {
          type = 4;
        } else if (action == MotionEvent.ACTION_OUTSIDE) {
          type = 512;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN)
          type = 1024;
        else if (action == MotionEvent.ACTION_POINTER_UP) {
          type = 2048;
        } else {
          return false;
        }
        HashMap callbackMap = (HashMap)GameEngine.this.callbacks.get(this);
        // The pre-check runs only when a down handler is also registered, and a false result ends
        // handling without consuming the event.
        if ((type == 1) && (callbackMap.containsKey(Integer.valueOf(16))) && (callbackMap.containsKey(Integer.valueOf(type))))
        {
          float eventX = event.getX();
          float eventY = event.getY();
          float rawX = event.getRawX();
          float rawY = event.getRawY();

          if (GameEngine.this.shouldScale) {
            eventX /= GameEngine.this.scaleX;
            eventY /= GameEngine.this.scaleY;

            rawX /= GameEngine.this.scaleX;
            rawY /= GameEngine.this.scaleY;
          }
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(16));
          if (!GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(16), r.param, Integer.valueOf((int)eventX), Integer.valueOf((int)eventY), Integer.valueOf((int)rawX), Integer.valueOf((int)rawY) })))
          {
            return false;
          }
        }

        // An up within 500 ms of its down counts as a quick tap and fires bit 8 before the up
        // callback.
        if ((type == 4) && (callbackMap.containsKey(Integer.valueOf(8))) && (event.getEventTime() - event.getDownTime() < 500L))
        {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(8));
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(8), r.param });
        }

        if (callbackMap.containsKey(Integer.valueOf(type))) {
          int pointerCount = 0;
          // pointer methods are resolved by reflection and may be missing
          try {
            pointerCount = MotionEvent_getPointerCount != null ? (Integer)MotionEvent_getPointerCount.invoke(event) : 0;
          }
          catch (IllegalArgumentException e) {
            LogUtil.e(e, "getPointerCount");
          } catch (IllegalAccessException e) {
            LogUtil.e(e, "getPointerCount");
          } catch (InvocationTargetException e) {
            LogUtil.e(e, "getPointerCount");
          }

          float eventX = event.getX();
          float eventY = event.getY();
          float rawX = event.getRawX();
          float rawY = event.getRawY();

          if (GameEngine.this.shouldScale) {
            eventX /= GameEngine.this.scaleX;
            eventY /= GameEngine.this.scaleY;

            rawX /= GameEngine.this.scaleX;
            rawY /= GameEngine.this.scaleY;
          }
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(type));

          Vector v = null;
          // Each pointer entry is [id, x, y, size * 100, pressure * 100]. Pointer x and y are raw
          // pixels, not divided by the scale.
          if (pointerCount > 0) {
            v = new Vector();
            for (int i = 0; i < pointerCount; i++) {
              int id = 0;
              float x = 0.0F;
              float y = 0.0F;
              float size = 0.0F;
              float pressure = 0.0F;
              try {
                id = (Integer)MotionEvent_getPointerId.invoke(event, new Object[] { Integer.valueOf(i) });
                x = (Float)MotionEvent_getX.invoke(event, new Object[] { Integer.valueOf(i) });
                y = (Float)MotionEvent_getY.invoke(event, new Object[] { Integer.valueOf(i) });
                size = (Float)MotionEvent_getSize.invoke(event, new Object[] { Integer.valueOf(i) });
                pressure = (Float)MotionEvent_getPressure.invoke(event, new Object[] { Integer.valueOf(i) });
              } catch (IllegalArgumentException e) {
                LogUtil.e(e, "getPoint");
              } catch (IllegalAccessException e) {
                LogUtil.e(e, "getPoint");
              } catch (InvocationTargetException e) {
                LogUtil.e(e, "getPoint");
              }

              Vector v2 = new Vector();
              v2.add(Integer.valueOf(id));
              v2.add(Integer.valueOf((int)x));
              v2.add(Integer.valueOf((int)y));
              v2.add(Integer.valueOf((int)(size * 100.0F)));
              v2.add(Integer.valueOf((int)(pressure * 100.0F)));
              v.add(v2);
            }
          }
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(type), r.param, Integer.valueOf((int)eventX), Integer.valueOf((int)eventY), Integer.valueOf((int)rawX), Integer.valueOf((int)rawY), v });
          return true;
        }

      }

      return false;
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != MotionEvent.ACTION_MOVE))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(256))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(256));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(256), r.param, Integer.valueOf((int)(event.getX() * 1000.0F)), Integer.valueOf((int)(event.getY() * 1000.0F)) }));
        }
      }
      return false;
    }
  }

  class PTextView extends TextView implements GameEngine.ViewToImage
  {
    /**
     * Sized like PEditText, DEFAULT_FONT_SIZE times scaleX at creation.
     */
    public PTextView(Context context)
    {
      super(context);
      setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_FONT_SIZE * GameEngine.this.scaleX);
      setDrawingCacheEnabled(false);
      setAnimationCacheEnabled(false);
    }
    
    public void drawCanvas(Canvas canvas) {
    	dispatchDraw(canvas);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(64))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(64));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(64), r.param, keyCode }));
        }

      }

      return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(128))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(128));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(128), r.param, keyCode }));
        }

      }

      return false;
    }

    /**
     * Same event mapping as PImageView: pre-check on 16, quick tap on 8, then the event callback
     * with logical coordinates and the pointer list.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int type = 0;

        // map the touch action to the callback event type
        if (action == MotionEvent.ACTION_DOWN) {
          type = 1;
        } else if (action == MotionEvent.ACTION_MOVE) {
          type = 2;
        } else if (action == MotionEvent.ACTION_UP) {
          type = 4;
        } else if (action == MotionEvent.ACTION_OUTSIDE) {
          type = 512;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN)
          type = 1024;
        else if (action == MotionEvent.ACTION_POINTER_UP) {
          type = 2048;
        } else
          return false;
        HashMap callbackMap = (HashMap)GameEngine.this.callbacks.get(this);
        if ((type == 1) && (callbackMap.containsKey(Integer.valueOf(16))) && (callbackMap.containsKey(Integer.valueOf(type))))
        {
          float eventX = event.getX();
          float eventY = event.getY();
          float rawX = event.getRawX();
          float rawY = event.getRawY();

          if (GameEngine.this.shouldScale) {
            eventX /= GameEngine.this.scaleX;
            eventY /= GameEngine.this.scaleY;

            rawX /= GameEngine.this.scaleX;
            rawY /= GameEngine.this.scaleY;
          }
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(16));
          if (!GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(16), r.param, Integer.valueOf((int)eventX), Integer.valueOf((int)eventY), Integer.valueOf((int)rawX), Integer.valueOf((int)rawY) })))
          {
            return false;
          }
        }
        if ((type == 4) && (callbackMap.containsKey(Integer.valueOf(8))) && (event.getEventTime() - event.getDownTime() < 500L))
        {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(8));
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(8), r.param });
        }
        if (callbackMap.containsKey(Integer.valueOf(type))) {
          int pointerCount = 0;
          // pointer methods are resolved by reflection and may be missing
          try {
            pointerCount = MotionEvent_getPointerCount != null ? (Integer)MotionEvent_getPointerCount.invoke(event) : 0;
          }
          catch (IllegalArgumentException e) {
            LogUtil.e(e, "getPointerCount");
          } catch (IllegalAccessException e) {
            LogUtil.e(e, "getPointerCount");
          } catch (InvocationTargetException e) {
            LogUtil.e(e, "getPointerCount");
          }

          float eventX = event.getX();
          float eventY = event.getY();
          float rawX = event.getRawX();
          float rawY = event.getRawY();

          if (GameEngine.this.shouldScale) {
            eventX /= GameEngine.this.scaleX;
            eventY /= GameEngine.this.scaleY;

            rawX /= GameEngine.this.scaleX;
            rawY /= GameEngine.this.scaleY;
          }
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(type));

          Vector v = null;
          if (pointerCount > 0) {
            v = new Vector();
            for (int i = 0; i < pointerCount; i++) {
              int id = 0;
              float x = 0.0F;
              float y = 0.0F;
              float size = 0.0F;
              float pressure = 0.0F;
              try {
                id = (Integer)MotionEvent_getPointerId.invoke(event, new Object[] { Integer.valueOf(i) });
                x = (Float)MotionEvent_getX.invoke(event, new Object[] { Integer.valueOf(i) });
                y = (Float)MotionEvent_getY.invoke(event, new Object[] { Integer.valueOf(i) });
                size = (Float)MotionEvent_getSize.invoke(event, new Object[] { Integer.valueOf(i) });
                pressure = (Float)MotionEvent_getPressure.invoke(event, new Object[] { Integer.valueOf(i) });
              } catch (IllegalArgumentException e) {
                LogUtil.e(e, "getPoint");
              } catch (IllegalAccessException e) {
                LogUtil.e(e, "getPoint");
              } catch (InvocationTargetException e) {
                LogUtil.e(e, "getPoint");
              }

              Vector v2 = new Vector();
              v2.add(Integer.valueOf(id));
              v2.add(Integer.valueOf((int)x));
              v2.add(Integer.valueOf((int)y));
              v2.add(Integer.valueOf((int)(size * 100.0F)));
              v2.add(Integer.valueOf((int)(pressure * 100.0F)));
              v.add(v2);
            }
          }
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(type), r.param, Integer.valueOf((int)eventX), Integer.valueOf((int)eventY), Integer.valueOf((int)rawX), Integer.valueOf((int)rawY), v });
          return true;
        }

      }

      return false;
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != MotionEvent.ACTION_MOVE))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(256))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(256));
          return GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(256), r.param, Integer.valueOf((int)(event.getX() * 1000.0F)), Integer.valueOf((int)(event.getY() * 1000.0F)) }));
        }
      }
      return false;
    }
  }

  /**
   * Lets commands 85 and 122 render a view into a bitmap by drawing its children onto a given
   * canvas.
   */
  static abstract interface ViewToImage
  {
    public abstract void drawCanvas(Canvas canvas);
  }

	/*
	 * Layout that forwards key, touch and trackball events to the callbacks
	 * registered for it.
	 */
	class PAbsoluteLayout extends AbsoluteLayout implements ViewToImage {
		public PAbsoluteLayout(Context context) {
			super(context);
			setDrawingCacheEnabled(false);
			setAnimationCacheEnabled(false);
		}

		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		public boolean onKeyDown(int k, KeyEvent e) {
			if (callbacks.containsKey(this)) {
				HashMap subcb = callbacks.get(this);
				if (subcb.containsKey(64)) {
					ViewCallback cb = (ViewCallback) subcb.get(64);
					return checktrue(callfunc(cb.func, new Object[] { this, 64,
							cb.param, Integer.valueOf(k) }));
				}
			}
			return false;
		}

		public boolean onKeyUp(int k, KeyEvent e) {
			if (callbacks.containsKey(this)) {
				HashMap subcb = callbacks.get(this);
				if (subcb.containsKey(128)) {
					ViewCallback cb = (ViewCallback) subcb.get(128);
					return checktrue(callfunc(cb.func, new Object[] { this,
							128, cb.param, Integer.valueOf(k) }));
				}
			}
			return false;
		}

		/**
		 * Same touch flow as the other views. The event bit comes from the action masked with
		 * ACTION_MASK, so pointer downs and ups of any index map to 1024 and 2048.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {

				int acts = event.getAction();
				int event_id = 0;
				int act = acts & MotionEvent.ACTION_MASK;
				if (act == MotionEvent.ACTION_DOWN)
					event_id = 1;
				else if (act == MotionEvent.ACTION_MOVE)
					event_id = 2;
				else if (act == MotionEvent.ACTION_UP)
					event_id = 4;
				else if (act == MotionEvent.ACTION_OUTSIDE)
					event_id = 512;
				else if (act == MotionEvent.ACTION_POINTER_DOWN)
					event_id = 1024;
				else if (act == MotionEvent.ACTION_POINTER_UP)
					event_id = 2048;
				else
					return false;

				HashMap subcb = (HashMap) callbacks.get(this);
				if ((event_id == 1) && (subcb.containsKey(Integer.valueOf(16)))
						&& (subcb.containsKey(Integer.valueOf(event_id)))) {
					float x = event.getX();
					float y = event.getY();
					float ax = event.getRawX();
					float ay = event.getRawY();
					if (shouldScale) {

						x /= scaleX;
						y /= scaleY;
						ax /= scaleX;
						ay /= scaleY;
					}

					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(16));

					if (!checktrue(callfunc(cb.func, new Object[] {
							this,
							Integer.valueOf(16),
							cb.param,
							Integer.valueOf((int) x),
							Integer.valueOf((int) y),
							Integer.valueOf((int) ax),
							Integer.valueOf((int) ay) }))) {
						return false;
					}
				}

				if ((event_id == 4)
						&& (subcb.containsKey(Integer.valueOf(8)))
						&& (event.getEventTime() - event.getDownTime() < 500)) {
					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(8));

					callfunc(cb.func, new Object[] { this,
							Integer.valueOf(8), cb.param });
				}

				if (subcb.containsKey(Integer.valueOf(event_id))) {

					Vector ps = null;
					int pc = 0;
					try {

						if (MotionEvent_getPointerCount != null) {
							Object[] argsArray = new Object[] {};
							pc = ((Integer) MotionEvent_getPointerCount.invoke(
									event, argsArray)).intValue();
						}
					} catch (IllegalArgumentException e) {
						LogUtil.e(e, "getPointerCount");
					} catch (IllegalAccessException e) {
						LogUtil.e(e, "getPointerCount");
					} catch (InvocationTargetException e) {
						LogUtil.e(e, "getPointerCount");
					}
					float x = event.getX();
					float y = event.getY();
					float ax = event.getRawX();
					float ay = event.getRawY();
					if (shouldScale) {

						x /= scaleX;
						y /= scaleY;
						ax /= scaleX;
						ay /= scaleY;
					}

					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(event_id));
					if (pc > 0) {
						ps = new Vector();
						for (int i = 0; i < pc; i++) {
							int id = 0;
							float px = 0.0F;
							float py = 0.0F;
							float sz = 0.0F;
							float ps_ = 0.0F;
							try {
								Object[] argsArray = { Integer.valueOf(i) };
								id = ((Integer) MotionEvent_getPointerId
										.invoke(event, argsArray)).intValue();
								px = ((Float) MotionEvent_getX.invoke(event,
										argsArray)).floatValue();
								py = ((Float) MotionEvent_getY.invoke(event,
										argsArray)).floatValue();
								sz = ((Float) MotionEvent_getSize.invoke(event,
										argsArray)).floatValue();

								ps_ = ((Float) MotionEvent_getPressure.invoke(
										event, argsArray)).floatValue();
							} catch (IllegalArgumentException e) {
								LogUtil.e(e, "getPoint");
							} catch (IllegalAccessException e) {
								LogUtil.e(e, "getPoint");
							} catch (InvocationTargetException e) {
								LogUtil.e(e, "getPoint");
							}
							Vector p = new Vector();
							p.add(Integer.valueOf(id));
							p.add(Integer.valueOf((int) px));
							p.add(Integer.valueOf((int) py));
							p.add(Integer.valueOf((int) (sz * 100.0F)));
							p.add(Integer.valueOf((int) (ps_ * 100.0F)));
							ps.add(p);
						}
					}

					callfunc(cb.func, new Object[] { this,
							Integer.valueOf(event_id), cb.param,
							Integer.valueOf((int) x), Integer.valueOf((int) y),
							Integer.valueOf((int) ax), Integer.valueOf((int) ay), ps });

					return true;
				}
			}
			return false;
		}

		/**
		 * Trackball clicks only; the x and y deltas are multiplied by 1000 and truncated.
		 */
		public boolean onTrackballEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					HashMap subcb = (HashMap) callbacks.get(this);
					if (subcb.containsKey(Integer.valueOf(256))) {
						ViewCallback cb = (ViewCallback) subcb
								.get(Integer.valueOf(256));
						return checktrue(callfunc(cb.func, new Object[] {
								this, Integer.valueOf(256), cb.param,
								Integer.valueOf((int) (event.getX() * 1000.0F)),
								Integer.valueOf((int) (event.getY() * 1000.0F)) }));
					}

				}

			}

			return false;
		}
	}

	/*
	 * View that forwards draw, key, touch and trackball events to the callbacks
	 * registered for it.
	 */
	class PView extends View implements GameEngine.ViewToImage {
		public PView(Context context) {
			super(context);
			setDrawingCacheEnabled(false);

			GameEngine.this.setAnimationCacheEnabled(false);
		}

		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		/**
		 * With a draw callback (bit 32), the platform canvas is put into canvass slot 0, with a
		 * null bitmap in buffers to keep the lists aligned, so setbuffer(0) selects it during the
		 * callback. Without one the normal drawing runs.
		 */
		public void onDraw(Canvas canvas) {
			if ((callbacks.containsKey(this))
					&& (((HashMap) callbacks.get(this))
							.containsKey(Integer.valueOf(32)))) {
				if (canvass.size() == 0) {
					canvass.add(canvas);
					buffers.addElement(null);
				} else {
					canvass.set(0, canvas);
				}
				ViewCallback cb = (ViewCallback) ((HashMap) callbacks
						.get(this)).get(Integer.valueOf(32));

				if (shouldScale) {

					// Scaling the canvas lets the script draw in logical units.
					canvas.scale(scaleX, scaleY);
				}
				callfunc(cb.func, new Object[] { this,
						Integer.valueOf(32), cb.param });
			} else {
				super.onDraw(canvas);
			}
		}

		@Override
		public boolean onKeyDown(int k, KeyEvent e) {
			if (callbacks.containsKey(this)) {
				HashMap subcb = (HashMap) callbacks.get(this);
				if (subcb.containsKey(Integer.valueOf(64))) {
					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(64));
					return checktrue(callfunc(cb.func, new Object[] { this,
							Integer.valueOf(64), cb.param, Integer.valueOf(k) }));
				}
			}
			return false;
		}

		@Override
		public boolean onKeyUp(int k, KeyEvent e) {
			if (callbacks.containsKey(this)) {
				HashMap subcb = (HashMap) callbacks.get(this);
				if (subcb.containsKey(Integer.valueOf(128))) {
					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(128));
					return checktrue(callfunc(cb.func, new Object[] { this,
							Integer.valueOf(128), cb.param, Integer.valueOf(k) }));
				}
			}
			return false;
		}

		/**
		 * Same flow as PAbsoluteLayout: pre-check on 16, quick tap on 8, then the event callback.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {

				int acts = event.getAction();
				int event_id = 0;
				int act = acts & MotionEvent.ACTION_MASK;
				if (act == MotionEvent.ACTION_DOWN)
					event_id = 1;
				else if (act == MotionEvent.ACTION_MOVE)
					event_id = 2;
				else if (act == MotionEvent.ACTION_UP)
					event_id = 4;
				else if (act == MotionEvent.ACTION_OUTSIDE)
					event_id = 512;
				else if (act == MotionEvent.ACTION_POINTER_DOWN)
					event_id = 1024;
				else if (act == MotionEvent.ACTION_POINTER_UP)
					event_id = 2048;
				else
					return false;

				HashMap subcb = (HashMap) callbacks.get(this);
				if ((event_id == 1) && (subcb.containsKey(Integer.valueOf(16)))
						&& (subcb.containsKey(Integer.valueOf(event_id)))) {
					float x = event.getX();
					float y = event.getY();
					float ax = event.getRawX();
					float ay = event.getRawY();
					if (shouldScale) {

						x /= scaleX;
						y /= scaleY;
						ax /= scaleX;
						ay /= scaleY;
					}

					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(16));

					if (!checktrue(callfunc(cb.func, new Object[] {
							this,
							Integer.valueOf(16),
							cb.param,
							Integer.valueOf((int) x),
							Integer.valueOf((int) y),
							Integer.valueOf((int) ax),
							Integer.valueOf((int) ay) }))) {
						return false;
					}
				}

				if ((event_id == 4)
						&& (subcb.containsKey(Integer.valueOf(8)))
						&& (event.getEventTime() - event.getDownTime() < 500)) {
					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(8));

					callfunc(cb.func, new Object[] { this,
							Integer.valueOf(8), cb.param });
				}

				if (subcb.containsKey(Integer.valueOf(event_id))) {

					Vector ps = null;
					int pc = 0;
					try {

						if (MotionEvent_getPointerCount != null) {
							Object[] argsArray = new Object[] {};
							pc = ((Integer) MotionEvent_getPointerCount.invoke(
									event, argsArray)).intValue();
						}
					} catch (IllegalArgumentException e) {
						LogUtil.e(e, "getPointerCount");
					} catch (IllegalAccessException e) {
						LogUtil.e(e, "getPointerCount");
					} catch (InvocationTargetException e) {
						LogUtil.e(e, "getPointerCount");
					}
					float x = event.getX();
					float y = event.getY();
					float ax = event.getRawX();
					float ay = event.getRawY();
					if (shouldScale) {

						x /= scaleX;
						y /= scaleY;
						ax /= scaleX;
						ay /= scaleY;
					}

					ViewCallback cb = (ViewCallback) subcb
							.get(Integer.valueOf(event_id));
					if (pc > 0) {
						ps = new Vector();
						for (int i = 0; i < pc; i++) {
							int id = 0;
							float px = 0.0F;
							float py = 0.0F;
							float sz = 0.0F;
							float ps_ = 0.0F;
							try {
								Object[] argsArray = { Integer.valueOf(i) };
								id = ((Integer) MotionEvent_getPointerId
										.invoke(event, argsArray)).intValue();
								px = ((Float) MotionEvent_getX.invoke(event,
										argsArray)).floatValue();
								py = ((Float) MotionEvent_getY.invoke(event,
										argsArray)).floatValue();
								sz = ((Float) MotionEvent_getSize.invoke(event,
										argsArray)).floatValue();

								ps_ = ((Float) MotionEvent_getPressure.invoke(
										event, argsArray)).floatValue();
							} catch (IllegalArgumentException e) {
								LogUtil.e(e, "getPoint");
							} catch (IllegalAccessException e) {
								LogUtil.e(e, "getPoint");
							} catch (InvocationTargetException e) {
								LogUtil.e(e, "getPoint");
							}
							Vector p = new Vector();
							p.add(Integer.valueOf(id));
							p.add(Integer.valueOf((int) px));
							p.add(Integer.valueOf((int) py));
							p.add(Integer.valueOf((int) (sz * 100.0F)));
							p.add(Integer.valueOf((int) (ps_ * 100.0F)));
							ps.add(p);
						}
					}

					callfunc(cb.func, new Object[] { this,
							Integer.valueOf(event_id), cb.param,
							Integer.valueOf((int) x), Integer.valueOf((int) y),
							Integer.valueOf((int) ax), Integer.valueOf((int) ay), ps });

					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					HashMap subcb = (HashMap) callbacks.get(this);
					if (subcb.containsKey(Integer.valueOf(256))) {
						ViewCallback cb = (ViewCallback) subcb
								.get(Integer.valueOf(256));
						return checktrue(callfunc(cb.func, new Object[] {
								this, Integer.valueOf(256), cb.param,
								Integer.valueOf((int) (event.getX() * 1000.0F)),
								Integer.valueOf((int) (event.getY() * 1000.0F)) }));
					}
				}
			}
			return false;
		}
	}

	/**
	 * Listener for slots 10 and up, reporting raw double values instead of the engine's ints
	 * scaled by 1000.
	 */
	public class Sensorf implements SensorEventListener,
			LocationDelegate {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onBestLocation(Location bestLocation) {
			// Locks this listener rather than the engine before reading slot 10.
			synchronized (this) {
				synchronized (sensors) {
					ObjNative func = sensors[10];
					if (func == null) {
						return;
					}
					double latitude = bestLocation.getLatitude();
					double longitude = bestLocation.getLongitude();
					// Passes full latitude and longitude and their fractional parts as doubles.
					GameEngine.this.callfunc(func, new Object[] { Integer.valueOf(10),
							Double.valueOf(latitude), Double.valueOf(longitude),
							Double.valueOf(latitude - Math.floor(latitude)),
							Double.valueOf(longitude - Math.floor(longitude)) });
				}
			}
		}

		public void onSensorChanged(SensorEvent event) {
			int type = event.sensor.getType();
			System.out.println("The sensor event is " + type);
			synchronized (this) {
				synchronized (sensors) {
					// Slot 10 + type, matching the registration of slots 11..18 in
					// register_sensor.
					ObjNative func = sensors[(10 + type)];
					if (func == null)
						return;
					Object[] data = new Object[1 + event.values.length];
					data[0] = Integer.valueOf(10 + type);
					for (int i = 0; i < event.values.length; i++) {
						data[(1 + i)] = Double.valueOf(event.values[i]);
					}
					GameEngine.this.callfunc(func, data);
				}
			}
		}

		public void resumeMyLocation() {
		}
	}
}
