package com.jalvedex.game;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.jalvedex.si.C;
import com.jalvedex.si.Q;
import com.jalvedex.si.aK;
import com.jalvedex.si.az;
import com.jalvedex.si.bv;
import com.jalvedex.si.cI;
import com.jalvedex.si.cm;
import com.jalvedex.web.WebViewController;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, bv {
  /**
   * With shouldScale false, touch coordinates pass through unchanged. The scale factors still size
   * text in new text views.
   */
  boolean shouldScale = false;
  float scaleX = 1f;
  float scaleY = 1f;
  /**
   * Keys are views held weakly, so an entry goes away once its view is collected. The inner map
   * goes from event type bit to callback: 1 down, 2 move, 4 up, 8 tap, 16 down check, 64 key down,
   * 128 key up, 256 trackball, 512 outside, 1024 pointer down, 2048 pointer up.
   */
  WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap();
  /**
   * Every PWebView adds its controller here when it is constructed.
   */
  Vector<WebViewController> tobeclosed = new Vector();
  /**
   * These MotionEvent methods are held as reflective handles. A null getPointerCount means touches
   * are reported without per-pointer data.
   */
  Method MotionEvent_getPointerCount = null;
  Method MotionEvent_getPointerId, MotionEvent_getX, MotionEvent_getY, MotionEvent_getSize, MotionEvent_getPressure;
  public Context context;

  /**
   * A registered handler for one view and event type. The param is handed back as the third
   * callback argument.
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
      // Unit 0 is pixels, so the size follows scaleX at construction time, e.g. scaleX 1.5 gives
      // 21 px. Later changes to scaleX do not resize existing views.
      setTextSize(0, 14f * GameEngine.this.scaleX);
      setDrawingCacheEnabled(false);
      setAnimationCacheEnabled(false);
      setSingleLine();
    }
    
    public void drawCanvas(Canvas canvas) {
    	dispatchDraw(canvas);
    }

    /**
     * Hides the soft keyboard on Enter, then offers the key to a registered 64 callback.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      boolean ret = super.onKeyDown(keyCode, event);
      // hide the soft keyboard on Enter
      if (keyCode == 66) {
        ((InputMethodManager)this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.getWindowToken(), 0);
      }
      if (GameEngine.this.callbacks.containsKey(this))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(64))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(64));
          // The EditText handles the key first, so typed text is already applied when the callback
          // runs. The callback always runs, and the key counts as consumed if either side consumed
          // it.
          ret = (GameEngine.this.checktrue(GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(64), r.param, keyCode }))) || (ret);
        }

      }

      return ret;
    }

    /**
     * Offers the key to a registered 128 callback, combined with the view's own result as in
     * onKeyDown.
     */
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
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != 2))
      {
        HashMap mp = (HashMap)GameEngine.this.callbacks.get(this);
        if (mp.containsKey(Integer.valueOf(256))) {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)mp.get(Integer.valueOf(256));
          // Move actions are skipped. Trackball offsets are sent times 1000 and truncated, e.g.
          // 0.25 becomes 250.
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
          // Unlike PEditText, the view's own key handling is bypassed, and only the callback
          // decides whether the key is consumed.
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

    public boolean onTouchEvent(MotionEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        // Masking with 0xFF strips the pointer index from the action, so a secondary finger going
        // down or up arrives as 5 or 6 and maps to 1024 or 2048.
        int action = event.getAction() & 0xFF;
        int type = 0;

        // map the touch action to the callback event type
        if (action == 0) {
          type = 1;
        } else if (action == 2) {
          type = 2;
        } else if (action == 1) {
          type = 4;
        } else if (action == 4) {
          type = 512;
        } else if (action == 5)
          type = 1024;
        else if (action == 6) {
          type = 2048;
        } else {
          // Any other action, such as a cancel, is not consumed and reaches no callback.
          return false;
        }
        HashMap callbackMap = (HashMap)GameEngine.this.callbacks.get(this);
        // A down event with both a 16 and a 1 callback registered asks the 16 callback first. If
        // that callback does not return true, the event is dropped here and the down callback
        // never runs.
        if ((type == 1) && (callbackMap.containsKey(Integer.valueOf(16))) && (callbackMap.containsKey(Integer.valueOf(type))))
        {
          float eventX = event.getX();
          float eventY = event.getY();
          float rawX = event.getRawX();
          float rawY = event.getRawY();

          // Coordinates are divided back into unscaled game space, e.g. x 300 with scaleX 1.5
          // gives 200. Each value is then truncated to an int.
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

        // An up that comes less than 500 ms after its down also fires the 8 callback with no
        // coordinates. This happens even without a type 4 callback, and its return value is
        // ignored.
        if ((type == 4) && (callbackMap.containsKey(Integer.valueOf(8))) && (event.getEventTime() - event.getDownTime() < 500L))
        {
          GameEngine.ViewCallback r = (GameEngine.ViewCallback)callbackMap.get(Integer.valueOf(8));
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(8), r.param });
        }

        if (callbackMap.containsKey(Integer.valueOf(type))) {
          int pointerCount = 0;
          // pointer methods are resolved by reflection and may be missing
          try {
            // Without a resolved getPointerCount method, or when the call throws, the count stays
            // 0. The callback then gets null instead of a pointer vector.
            pointerCount = MotionEvent_getPointerCount != null ? (Integer)MotionEvent_getPointerCount.invoke(event) : 0;
          }
          catch (IllegalArgumentException e) {
            Q.e(e, "getPointerCount");
          } catch (IllegalAccessException e) {
            Q.e(e, "getPointerCount");
          } catch (InvocationTargetException e) {
            Q.e(e, "getPointerCount");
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
              // If one reflective call fails, the fields read before it keep their values and the
              // rest stay 0. The entry is still added, so the vector always holds exactly
              // pointerCount entries.
              try {
                id = (Integer)MotionEvent_getPointerId.invoke(event, new Object[] { Integer.valueOf(i) });
                x = (Float)MotionEvent_getX.invoke(event, new Object[] { Integer.valueOf(i) });
                y = (Float)MotionEvent_getY.invoke(event, new Object[] { Integer.valueOf(i) });
                size = (Float)MotionEvent_getSize.invoke(event, new Object[] { Integer.valueOf(i) });
                pressure = (Float)MotionEvent_getPressure.invoke(event, new Object[] { Integer.valueOf(i) });
              } catch (IllegalArgumentException e) {
                Q.e(e, "getPoint");
              } catch (IllegalAccessException e) {
                Q.e(e, "getPoint");
              } catch (InvocationTargetException e) {
                Q.e(e, "getPoint");
              }

              Vector v2 = new Vector();
              v2.add(Integer.valueOf(id));
              // Per-pointer x and y are passed as reported and never divided by the scale, unlike
              // the primary coordinates.
              v2.add(Integer.valueOf((int)x));
              v2.add(Integer.valueOf((int)y));
              // Size and pressure become integer percentages, e.g. a pressure of 0.57 is sent as
              // 57.
              v2.add(Integer.valueOf((int)(size * 100.0F)));
              v2.add(Integer.valueOf((int)(pressure * 100.0F)));
              v.add(v2);
            }
          }
          // The callback gets the view, type, param, x, y, raw x, raw y, and the pointer vector or
          // null. The event counts as consumed whatever the callback returns.
          GameEngine.this.callfunc(r.func, new Object[] { this, Integer.valueOf(type), r.param, Integer.valueOf((int)eventX), Integer.valueOf((int)eventY), Integer.valueOf((int)rawX), Integer.valueOf((int)rawY), v });
          return true;
        }

      }

      return false;
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != 2))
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

  class PWebView extends FrameLayout implements GameEngine.ViewToImage
  {
    private WebViewController web;

    public PWebView(Context context)
    {
      super(context);
      setDrawingCacheEnabled(false);
      setAnimationCacheEnabled(false);
      setFocusable(true);
      setFocusableInTouchMode(true);
      // The controller's content layout becomes this frame's only child, so drawing and focus go
      // through it.
      this.web = new WebViewController(context, null);
      addView(this.web.getContentLayout());
      GameEngine.this.tobeclosed.add(this.web);
    }

    public void callJS(String js) {
      this.web.callJS(js);
    }
    
    public void drawCanvas(Canvas canvas) {
    	dispatchDraw(canvas);
    }

    /**
     * With slide, the language-tagged URL is recorded in az.gO at most once. The URL actually
     * opened is the plain one behind the slide prefix. Without slide, the URL is prefixed with
     * C.cQ.
     */
    public void openUrl(String url, boolean slide) {
      if (slide) {
        String langUrl = cI.appendLang(url);
        if (!az.gO.contains(langUrl)) {
          az.gO.add(langUrl);
        }
        this.web.openUrl(cm.format("%s%s", new Object[] { "papaya://slideno?", url }), aK.hD);
      } else {
        this.web.openUrl(cm.format("%s%s", new Object[] { C.cQ, url }));
      }
    }
  }

  class PTextView extends TextView implements GameEngine.ViewToImage
  {
    public PTextView(Context context)
    {
      super(context);
      setTextSize(0, 14f * GameEngine.this.scaleX);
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
     * Same dispatch rules as PImageView.onTouchEvent.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
      if (GameEngine.this.callbacks.containsKey(this))
      {
        int action = event.getAction() & 0xFF;
        int type = 0;

        // map the touch action to the callback event type
        if (action == 0) {
          type = 1;
        } else if (action == 2) {
          type = 2;
        } else if (action == 1) {
          type = 4;
        } else if (action == 4) {
          type = 512;
        } else if (action == 5)
          type = 1024;
        else if (action == 6) {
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
            Q.e(e, "getPointerCount");
          } catch (IllegalAccessException e) {
            Q.e(e, "getPointerCount");
          } catch (InvocationTargetException e) {
            Q.e(e, "getPointerCount");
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
                Q.e(e, "getPoint");
              } catch (IllegalAccessException e) {
                Q.e(e, "getPoint");
              } catch (InvocationTargetException e) {
                Q.e(e, "getPoint");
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
      if ((GameEngine.this.callbacks.containsKey(this)) && (event.getAction() != 2))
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
   * Draws a view's children straight onto a given canvas through dispatchDraw, without the view's
   * own drawing cache.
   */
  static abstract interface ViewToImage
  {
    public abstract void drawCanvas(Canvas canvas);
  }
}
