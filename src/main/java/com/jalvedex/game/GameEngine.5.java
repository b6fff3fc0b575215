package com.jalvedex.game;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.jalvedex.appflood.AFBannerView;
import com.jalvedex.si.Constants;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.SocketManager;
import com.jalvedex.si.ResourceCache;
import com.jalvedex.si.WebConfig;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.GameDatabase;
import com.jalvedex.si.UrlRegistry;
import com.jalvedex.si.SoundPlayer;
import com.jalvedex.si.LocationDelegate;
import com.jalvedex.si.UrlUtil;
import com.jalvedex.si.StringUtil;
import com.jalvedex.si.UiHelper;
import com.jalvedex.si.PlistDict;
import com.jalvedex.si.PlistObject;
import com.jalvedex.si.PlistHandler;
import com.jalvedex.si.PlistParser;
import com.jalvedex.si.PlistString;
import com.jalvedex.view.CameraView;
import com.jalvedex.web.WebViewController;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, LocationDelegate {
   private static int checkKey1;
   private static int checkKey2;
   private static int checkKey3;
   private static int checkKey4;
   private static int keyRepeatTimes;
   private static int keyState;
   private static int lastKey;
   private static int lastKeyCode;
   private static int lastPressedKey;
   private static int pressedKeyState;
   private static int pressedKeyState1;
   private static int repeatDelay;
   public Vector<Bitmap> buffers;
   public Vector<Canvas> canvass;
   File file_path;
   Canvas g;
   int lh;
   int lw;
   private SoundPool sound;
   RequestManager requestManager = new RequestManager(this);
   SocketManager socketManager = null;
   boolean shouldPause = false;
   ObjNative[] sensors = new ObjNative[20];
   WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<>();
   WeakHashMap<View, Integer> bgcolors = new WeakHashMap<>();
   WeakHashMap<View, Vector> image_requests = new WeakHashMap<>();
   WeakHashMap<View, Vector> frame_requests = new WeakHashMap<>();
   HashMap<String, ViewCallback> res_requests = new HashMap<>();
   Vector<ObjNative> dialog_callbacks = new Vector<>();
   Vector<MediaPlayer> medias = new Vector<>();
   private Vector<SoundPlayer> soundPlayers = new Vector<>();
   private Vector<String> loadedTable = new Vector<>();
   Vector<WebViewController> tobeclosed = new Vector<>();
   HashMap<String, Typeface> customFonts = new HashMap<>();
   // ordered by the time each timer fires next
   public PriorityQueue<ViewTimer> timers = new PriorityQueue<>(10, new Comparator<ViewTimer>() {
      @Override
      public int compare(ViewTimer timer, ViewTimer other) {
         // Only a timer compared with itself gives 0, and the earliest next sits at the head for
         // next_timer.
         return timer == other ? 0 : timer.next > other.next ? 1 : -1;
      }
   });
   int thread_count = 0;
   WeakReference<PGLView> glview = null;
   // accumulated trackball movement
   float mx = 0.0F;
   float my = 0.0F;
   public Context context;
   ResourceCache cache;
   Paint canvasFont;
   Object currentFont;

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
         // Registered so cleanup closes this controller.
         GameEngine.this.tobeclosed.add(this.web);
      }

      public void callJS(String script) {
         this.web.callJS(script);
      }

      @Override
      public void drawCanvas(Canvas canvas) {
         // Draws the children into the given canvas, letting the page be captured as an image.
         this.dispatchDraw(canvas);
      }

      public void openUrl(String url, boolean slide) {
         if(slide) {
            String langUrl = UrlUtil.appendLang(url);
            // The language-tagged URL is recorded once, while the page itself opens with the plain
            // URL.
            if(!UrlRegistry.slideUrls.contains(langUrl)) {
               UrlRegistry.slideUrls.add(langUrl);
            }

            this.web.openUrl(StringUtil.format("%s%s", "papaya://slideno?", url), WebConfig.SLIDE_MODE);
         } else {
            // Non-slide URLs are taken as relative to BASE_URL.
            this.web.openUrl(StringUtil.format("%s%s", Constants.BASE_URL, url));
         }
      }
   }

   class ViewTimer {

      ObjNative callback;
      int interval;
      long next = 0L;
      int count = 0;
      int repeat = -1;
      Object param = null;
   }

   // Also accepts a boxed value for a primitive parameter type.
   private boolean type_match(Class target, Class actual) {
      // Boxing is the only extra conversion, with no widening: int accepts Integer, but long does
      // not accept Integer.
      return target.isAssignableFrom(actual) || target.isPrimitive() && (target == byte.class && actual == Byte.class
            || target == short.class && actual == Short.class || target == int.class && actual == Integer.class
            || target == long.class && actual == Long.class || target == float.class && actual == Float.class
            || target == double.class && actual == Double.class || target == char.class && actual == Character.class
            || target == boolean.class && actual == Boolean.class);
   }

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
         // Only the most recent GL view is kept, and only weakly.
         glview = new WeakReference<>(glView);
      } else if(type != 7) {
         if(type == 8) {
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
            glView.getHolder().setFormat(-2);
         } else if(type == 13) {
            // The banner types need context to be an Activity, or the cast throws.
            view = new AFBannerView((Activity) context, 12, true);
         } else if(type == 14) {
            view = new AFBannerView((Activity) context, 11, true);
         }
      }
      return view;
   }

   public void addResTable(String key) {
      if(!loadedTable.contains(key)) {
         int result = 1;
         try {
            loadSpriteSheet(key);
         } catch (Exception e) {
            LogUtil.w(e, "Failed to load restable");
            result = 0;
         } finally {
            // The key is recorded even when loading fails, so a sheet is never loaded twice and
            // callers get a result of 0 instead.
            loadedTable.add(key);
            final int succ = result;
            // Posting the result means requestResponsed runs later and never inside the caller of
            // addResTable.
            UiHelper.postDelayed(new Runnable() {
               @Override
               public void run() {
                  GameEngine.this.requestResponsed(key, succ);
               }
            }, 0L);
         }
      }
   }

   public Object call(String name, Object[] args) {
      Object result;
      // All native calls run under this lock. onSensorChanged and onBestLocation take this before
      // sensors; any new code needing both locks must keep that order.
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
      return (keyState & keyBit) != 0;
   }

   public boolean checkDoubleKey(int keyBit) {
      return keyRepeatTimes == 2 && (lastKey & keyBit) != 0;
   }

   // A held key reports once per check slot, up to repeatDelay slots.
   public boolean checkKey(int keyBit) {
      // Without a press this frame, a held key first uses up one checkKeyN flag per call and
      // returns false, and only then returns true on every call until released. With repeatDelay
      // 2: true on the press frame, false on the next two calls, then true while held. At most
      // four flags exist, so a repeatDelay above 4 acts as 4, and even 0 costs one false call.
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

   public void cleanup() {
      int i = 0;
      removeAllViews();
      synchronized (this) {
         // Sensors are released first, while this lock still blocks their callbacks.
         for(; i < sensors.length; i++) {
            if(sensors[i] != null) {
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
         while(soundPlayers.size() > 0) {
            // Each player is stopped on its own, so one failure does not stop the rest.
            try {
               SoundPlayer player = soundPlayers.remove(0);
               sound.stop(player.getPlayID());
               LogUtil.d("stop soundid: %d", Integer.valueOf(player.getSoundID()));
            } catch (Exception e) {
               LogUtil.w("failed to stop: %s", e.toString());
            }
         }
         // The pool is released only after every player stream has been stopped.
         if(sound != null) {
            sound.release();
            sound = null;
         }
         try {
            // A database error is logged so the rest of the teardown still runs.
            GameDatabase.getInstance().clear();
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
         UiHelper.forceClearBitmap();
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
      // At most one step per axis is used per call, so my = 2.5 sets the down bit now and again on
      // the next call, leaving 0.5.
      if(my >= 1.0) {
         my -= 1.0F;
         pressedKeyState |= 0x2000;
         // Clearing the bit from the previous frame makes every whole trackball step show up in
         // keyState as a fresh press.
         lastPressedKey &= ~0x2000;
      }
      if(my <= -1.0) {
         my += 1.0F;
         pressedKeyState |= 0x1000;
         lastPressedKey &= ~0x1000;
      }
      if(mx >= 1.0) {
         mx -= 1.0F;
         pressedKeyState |= 0x8000;
         lastPressedKey &= ~0x8000;
      }
      if(mx <= -1.0) {
         mx += 1.0F;
         pressedKeyState |= 0x4000;
         lastPressedKey &= ~0x4000;
      }
      // keyState holds only bits that are down now but were not down in the previous call.
      keyState = ~lastPressedKey & pressedKeyState;
      lastPressedKey = pressedKeyState;
      if((pressedKeyState & lastKey) == 0) {
         keyRepeatTimes = 0;
      }
      // Presses latch here until the next call, so a key pressed and released between two frames
      // is still seen once.
      pressedKeyState = 0;
   }

   int getLastKeyCode() {
      return lastKeyCode;
   }

   protected native int getNodeLength();

   public int getNotificationDelay() {
      return requestManager.getNotificationDealy();
   }

   public int getNotificationId() {
      return requestManager.getNotificationId();
   }

   protected native int getPC();

   public void initialize(byte[] script) {
      currentFont = canvasFont;
      WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
      lw = windowManager.getDefaultDisplay().getWidth();
      lh = windowManager.getDefaultDisplay().getHeight();
      buffers = new Vector<>();
      canvass = new Vector<>();
      // context must be set before this call, since cleanup sets it to null.
      file_path = context.getDir("game_data", 1);
      if(!file_path.exists()) {
         file_path.mkdirs();
      }
      // Up to 10 streams at once on the music stream type.
      sound = new SoundPool(10, 3, 0);
      init(script, lw, lh);
   }

   public void keyPressed(int keyCode) {
      GameEngine.lastKeyCode = keyCode;
      int keyBit = GetKeyBit(keyCode);
      pressedKeyState |= keyBit;
      pressedKeyState1 |= keyBit;
      checkKey1 |= keyBit;
      checkKey2 |= keyBit;
      checkKey3 |= keyBit;
      checkKey4 |= keyBit;
      // This counts presses of the same key bit in a row: the first press of a new key gives 0,
      // the next 1, then 2. getKeyState also resets it to 0 after any frame in which that key was
      // not pressed.
      keyRepeatTimes++;
      if(lastKey != keyBit) {
         keyRepeatTimes = 0;
      }
      lastKey = keyBit;
   }

   public void keyReleased(int keyCode) {
      // Only the held mask changes; the per-frame latch and the checkKey flags stay set until
      // used.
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
         PlistObject textureName = ((PlistDict) configMap.get("metadata")).getConfigMap().get("textureFileName");
         byte[] texture;
         if(textureName != null) {
            texture = StringUtil.utf8_encode(((PlistString) textureName).getStringValue());
         } else {
            texture = null;
         }
         Map<String, PlistObject> frames = ((PlistDict) configMap.get("frames")).getConfigMap();
         // A sheet without textureFileName registers nothing.
         if(frames != null && texture != null) {
            for(String frameName : frames.keySet()) {
               PlistObject frameEntry = frames.get(frameName);
               // A value such as "{{12,34},{56,78}}" becomes x 12, y 34, width 56, height 78.
               String[] frame = ((PlistString) ((PlistDict) frameEntry).getConfigMap().get("frame")).getStringValue().replace("{", "")
                     .replace("}", "").split(",");
               // Layout is texture, x, y, width, height, source width, source height, then the
               // color rect offset; only the first two sourceColorRect numbers are used.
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
               putrestable(StringUtil.utf8_encode(sheet + "/" + frameName), vector);
               // Both keys share one vector, so a frame name is reachable with or without its
               // sheet name.
               putrestable(StringUtil.utf8_encode("sheets/" + frameName), vector);
            }
         }
      } catch (Exception e) {
         // A parse error stops the whole sheet, and frames registered before it remain.
         LogUtil.w("Failed to load sprite sheet %s, error: %s", sheet, e.toString());
      }
   }

   // Returns the earlier of the given time and the next timer's due time.
   public long next_timer(long time) {
      // While thread_count is nonzero or the engine is paused, the time comes back unchanged and
      // timers are ignored. Any exception from peek has the same effect.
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
               double latitude = location.getLatitude();
               double longitude = location.getLongitude();
               // whole degrees plus the fraction in units of 1/10000 degree
               callfunc(on,
                     new Object[]{0, (int) latitude, (int) longitude,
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
      if(keyCode == 82) {
         handled = false;
      } else {
         // Auto-repeat events are dropped, so holding a key does not bump keyRepeatTimes or re-arm
         // the checkKey flags.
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
      // The menu key is skipped here too, so downs and ups stay paired.
      if(keyCode == 82) {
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
            // The sensor type indexes the array directly, so only types up to 19 fit. Slot 0 holds
            // the location callback.
            ObjNative on = sensors[type];
            if(on != null) {
               // sensor type followed by the values scaled by 1000
               Object[] args = new Object[event.values.length + 1];
               args[0] = type;
               for(; i < event.values.length; i++) {
                  // Values are scaled and truncated toward zero: 9.81 becomes 9810 and -0.0004
                  // becomes 0.
                  args[i + 1] = (int) (event.values[i] * 1000.0F);
               }
               callfunc(on, args);
            }
         }
      }
   }
}
