package com.jalvedex.game;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.jalvedex.si.EncodingUtils;
import com.jalvedex.si.LocationDelegate;
import com.jalvedex.si.LogUtils;
import com.jalvedex.si.NotificationItem;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.ResourceCache;
import com.jalvedex.si.SocketManager;
import com.jalvedex.si.ThreadUtils;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, LocationDelegate {
	int lw;
	int lh;
	RequestManager requestManager = new RequestManager(this);
	SocketManager socketManager = null;
	int stopPC = -1;
	public int state = -1;
	boolean shouldScale = false;
	boolean shouldPause = false;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	WeakHashMap<View, Vector> image_requests = new WeakHashMap<View, Vector>();
	WeakHashMap<View, Vector> frame_requests = new WeakHashMap<View, Vector>();
	HashMap<String, ViewCallback> res_requests = new HashMap<String, ViewCallback>();
	HashMap<View, Drawable> delay_updates = new HashMap<View, Drawable>();
	boolean shouldUpdate = true;
	public PriorityQueue<ViewTimer> timers = new PriorityQueue<ViewTimer>(10,
			new Comparator<ViewTimer>() {
				@Override
				public int compare(ViewTimer lhs, ViewTimer rhs) {
					if (lhs == rhs)
						return 0;
					// Distinct timers never compare equal; ties on next are ordered either way.
					return lhs.next > rhs.next ? 1 : -1;
				}
			});
	private static int repeatDelay;
	private static int pressedKeyState1;
	private static int checkKey2;
	private static int checkKey3;
	private static int checkKey4;

	/**
	 * lw and lh are the layout size. A different view size scales by the ratio: lw 320 and w 480
	 * give scaleX 1.5. Size changes are ignored while paused.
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
				LogUtils.w("%d %d", w, h);
				shouldScale = true;
				scaleX = w * 1.0f / lw;
				scaleY = h * 1.0f / lh;
				synchronized (GameEngine.this) {
					GameEngine.this.glScaleTo(scaleX, scaleY);
				}
			}
		}
	}

	int thread_count = 0;
	String GLVENDOR = null;
	String GLRENDERER = null;
	String GLVERSION = null;
	String GLEXTENSIONS = null;
	boolean OESsupport = false;

	public void run_timer(final long now) {
		if (!shouldPause && thread_count == 0) {
			ViewTimer head = timers.peek();
			if (head != null && head.next <= now) {
				// thread_count keeps at most one timer batch outstanding on the handler thread.
				thread_count++;
				ThreadUtils.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						// A pause that arrives before the batch runs skips it, and the timers stay
						// queued.
						if (shouldPause) {
							thread_count--;
						} else {
							synchronized (GameEngine.this) {
								ViewTimer head = timers.peek();
								// Only timers due at the captured time run in this batch; later
								// ones wait for the next run_timer call.
								while (head != null && head.next <= now) {
									head = timers.poll();
									// Advance from the scheduled time, not from now, so a steady
									// timer keeps its phase. If it has fallen behind the clock it
									// is pulled up to now, so a late timer fires once instead of
									// in a burst.
									head.next += head.interval;
									if (head.next < System
											.currentTimeMillis()) {
										head.next = System
												.currentTimeMillis();
									}
									// A repeat of -1 never counts down, so the timer runs forever.
									// A positive count is spent first: repeat 3 fires three times
									// and is then dropped.
									if (head.repeat > 0)
										head.repeat--;
									if (head.repeat != 0) {
										// The timer is queued again before its callback runs.
										timers.add(head);
									}
									// count is passed before the increment, so the first call sees
									// 0.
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

	/**
	 * Clears the checkKey states whose number is at least delay. Delay 2 clears 2, 3 and 4; delay
	 * 4 or more clears none.
	 */
	public void setKeyRepeat(int delay) {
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
			// GL strings are read once, but glInit still runs on every surface creation.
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

	public PGLRenderer renderer = new PGLRenderer();

	class PGLView extends GLSurfaceView implements ViewToImage {

		public PGLView(Context context) {
			super(context);
			try {
				// Ask for 8-bit RGBA with a 16-bit depth buffer and no stencil. If that throws,
				// fall back to the default chooser with no depth buffer.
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
				// Trackball motion is passed in thousandths so fractional movement survives as
				// ints: 0.25 becomes 250.
				return GameEngine.this.glKeyEvent(8,
						(int) (event.getX() * 1000), (int) (event.getY() * 1000));
			}
		}

		public void setTranslucent() {
			setZOrderMediaOverlay(true);
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	interface ViewToImage {
		public void drawCanvas(Canvas canvas);
	}

	public void reinitialize() {
		ThreadUtils.runInHandlerThread(new Runnable() {
			@Override
			public void run() {
				call("reinitialize", null);
			}
		});
	}

	protected boolean toggleDebugPC(int pc, boolean bp) {
		LogUtils.w("set wait pc: %d", pc);
		return toggleBreakPoint(pc, bp);
	}

	public int toggleStatus(int status, int parameter) {
		socketManager.beginRun(status);
		// The stop PC is cleared whenever the run status changes.
		stopPC = -1;
		return toggleRunningStatus(status, parameter);
	}

	float mx = 0.0f;
	float my = 0.0f;

	public boolean onTrackballEvent(MotionEvent event) {
		float dx = event.getX();
		float dy = event.getY();
		// Motion accumulates on one axis at a time. Movement on the other axis resets it, and when
		// both move, x wins.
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
		return requestManager.popNotitification(nid);
	}

	public void requestResponsed(final String url, final int status) {
		if (res_requests.containsKey(url)) {
			ViewCallback cb;
			synchronized (res_requests) {
				cb = res_requests.get(url);
			}
			if (cb != null) {
				final ViewCallback _cb = cb;
				ThreadUtils.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						callfunc(_cb.func, new Object[] {
								EncodingUtils.utf8_encode(url), status, _cb.param });
						synchronized (res_requests) {
							// The entry is removed only after the callback has run.
							res_requests.remove(url);
						}
					}
				});
			}
		}
	}

	public native void touchobj(Object obj);

	public Context context;
	ResourceCache cache;

	// -------------- view timer subroutines
	class ViewTimer {
		long next = 0;
		int interval;
		int count = 0;
		int repeat = -1;
		Object param = null;
		ObjNative callback;
	}

	// -------------- view image request subroutines
	class ViewCallback {
		ObjNative func;
		Object param;
	}

	int BACKGROUND_INTERVAL = 5000;

	public void showNotify() {
		pressedKeyState1 = 0;
	}

	long lastbackground = 0;

	/**
	 * state: -1 needs initialize, -2 a handler call is pending, 0 ready to start, 1 started.
	 */
	public void tick() {
		if (state == -1) {
			state = -2;
			ThreadUtils.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					Object obj = call("initialize", null);
					// initialize returning null or -1 moves on to start. Any other value leaves
					// state at -1, so initialize is called again on a later tick.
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
			ThreadUtils.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					call("start", null);
					state = 1;
				}
			});
		}

		if (!image_requests.isEmpty()) {
			HashMap<View, Vector> todo = new HashMap<View, Vector>();
			HashMap<View, Vector> finish = new HashMap<View, Vector>();
			// Work from a snapshot so the cache and bitmap calls run without holding the map lock.
			synchronized (image_requests) {
				todo.putAll(image_requests);
			}
			try {
				for (View v : todo.keySet()) {
					// Request layout: url, bitmap config code, requested flag, delayed flag,
					// transform.
					Vector p = todo.get(v);
					String url = (String) p.get(0);
					boolean dorequest = (((Integer) p.get(2)) == 0);
					int delayed = (Integer) p.get(3);
					Matrix transform = (Matrix) p.get(4);

					boolean found;
					// requestResource returning false means the resource is already available.
					if (dorequest)
						found = !cache.requestResource(url);
					else
						found = cache.existResource(url);
					if (dorequest) {
						p.set(2, 1);
						// A missing, non-delayed image queues a null drawable for the view until
						// it arrives.
						if (!found && delayed == 0) {
							synchronized (delay_updates) {
								delay_updates.put(v, null);
							}
						}
					}
					if (found) { // do resource fetch.
						finish.put(v, p);
						Config config = Config.ARGB_4444;
						// Code 0 gives ARGB_8888, 2 gives RGB_565, and anything else ARGB_4444.
						if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 0)
							config = Config.ARGB_8888;
						else if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 1)
							config = Config.ARGB_4444;
						else if (p.get(1) instanceof Integer
								&& (Integer) p.get(1) == 2)
							config = Config.RGB_565;

						BitmapDrawable dr = new BitmapDrawable(
								resname2Bitmap(url, config, transform));
						synchronized (delay_updates) {
							delay_updates.put(v, dr);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e, "image_requests");
			}
			synchronized (image_requests) {
				for (View v : finish.keySet()) {
					// Remove only if the entry is unchanged, so a request replaced during this
					// pass is kept for the next tick.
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
					// Frame layout: requested flag, frame entries, one-shot flag, transform. Each
					// frame is a String name, a Bitmap or null, followed by its duration. Integer
					// 0, 1 and 2 set the config for later names. 3 marks that the next image
					// carries x and y tile mode ordinals before its duration. 4 marks the request
					// as delayed.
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
									found = found && !cache.requestResource(str);
								else
									found = found && cache.existResource(str);
							}
							// Skips the duration after the name.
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
						transform = (Matrix) p.get(p.size() - 1);
						finish.put(v, p);

						AnimationDrawable ad = new AnimationDrawable();
						for (int i = 1; i < p.size() - 2; i++) {
							Object o = p.get(i);
							// null draws a transparent frame.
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
						int oneshot = (Integer) p.get(p.size() - 2);
						ad.setOneShot(oneshot == 1);
						// A one-shot with a single frame is posted as that frame alone, not as an
						// animation.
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
				LogUtils.e(e, "frame_requests");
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
			// Only one updates run is queued while shouldUpdate is false.
			if (shouldUpdate) {
				shouldUpdate = false;
				ThreadUtils.runInHandlerThread(updates);
			}
		}
		// While paused, inbackground is called at most once per BACKGROUND_INTERVAL, 5000 ms.
		if (shouldPause
				&& System.currentTimeMillis() - lastbackground >= BACKGROUND_INTERVAL) {
			ThreadUtils.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					GameEngine.this.call("inbackground", null);
				}
			});
			lastbackground = System.currentTimeMillis();
		}
	}

}
