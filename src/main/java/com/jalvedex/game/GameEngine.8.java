package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.jalvedex.si.Q;
import com.jalvedex.si.bv;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements
		SensorEventListener, bv {
	public Vector<Bitmap> buffers;
	public Vector<Canvas> canvass;
	boolean shouldScale = false;
	float scaleX = 1.0F;
	float scaleY = 1.0F;
	/**
	 * Slot 10 holds the location callback. Slot 10 plus the sensor type holds a sensor callback,
	 * so only sensor types below 10 fit in the 20 slots.
	 */
	ObjNative[] sensors = new ObjNative[20];
	/**
	 * A weak map, so a view's callbacks go away once the view itself is no longer referenced. The
	 * inner map is keyed by event bit.
	 */
	WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap<View, HashMap<Integer, ViewCallback>>();
	Method MotionEvent_getPointerCount = null;
	public Context context;
	Method MotionEvent_getPointerId;
	Method MotionEvent_getX;
	Method MotionEvent_getY;
	Method MotionEvent_getSize;
	Method MotionEvent_getPressure;

	interface ViewToImage {
		void drawCanvas(Canvas canvas);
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

		/**
		 * The callback receives the view, the bit 64, its param and the key code. Its checked
		 * result decides whether the key is consumed.
		 */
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

		public boolean onTouchEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {

				int acts = event.getAction();
				int event_id = 0;
				// Masking drops the pointer index that multi-touch actions carry in their upper
				// bits, so 0x105 becomes 5, a second pointer going down.
				int act = acts & MotionEvent.ACTION_MASK;
				// Each action maps to a bit: down 1, move 2, up 4, outside (4) 512, pointer down
				// (5) 1024, pointer up (6) 2048. Other actions, such as cancel, are left
				// unconsumed.
				if (act == MotionEvent.ACTION_DOWN)
					event_id = 1;
				else if (act == MotionEvent.ACTION_MOVE)
					event_id = 2;
				else if (act == MotionEvent.ACTION_UP)
					event_id = 4;
				else if (act == 4)
					event_id = 512;
				else if (act == 5)
					event_id = 1024;
				else if (act == 6)
					event_id = 2048;
				else
					return false;

				HashMap subcb = (HashMap) callbacks.get(this);
				// Callback 16 runs before the down callback. Unless checktrue accepts its result,
				// the down callback never runs and the event is not consumed.
				if ((event_id == 1) && (subcb.containsKey(Integer.valueOf(16)))
						&& (subcb.containsKey(Integer.valueOf(event_id)))) {
					float x = event.getX();
					float y = event.getY();
					float ax = event.getRawX();
					float ay = event.getRawY();
					if (shouldScale) {

						// With scaleX 2.0, a touch at x 300 is passed as 150, in the unscaled
						// coordinates the draw callback uses. The int casts below then truncate.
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

				// Callback 8 fires on an up that comes less than 500 ms after its down. It does
				// not consume the event, so the up callback still runs after it.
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

						// The pointer methods are looked up by reflection. While the count method
						// is null, pc stays 0 and the callback gets a null pointer list.
						if (MotionEvent_getPointerCount != null) {
							Object[] argsArray = new Object[] {};
							pc = ((Integer) MotionEvent_getPointerCount.invoke(
									event, argsArray)).intValue();
						}
					} catch (IllegalArgumentException e) {
						Q.e(e, "getPointerCount");
					} catch (IllegalAccessException e) {
						Q.e(e, "getPointerCount");
					} catch (InvocationTargetException e) {
						Q.e(e, "getPointerCount");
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
							// If any reflective call fails, this pointer's remaining fields stay 0
							// and it is still added to the list.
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
								Q.e(e, "getPoint");
							} catch (IllegalAccessException e) {
								Q.e(e, "getPoint");
							} catch (InvocationTargetException e) {
								Q.e(e, "getPoint");
							}
							// Each entry is id, x, y, size and pressure. Size and pressure are
							// scaled by 100 and truncated, so a pressure of 0.75 becomes 75. These
							// x and y are passed without the scale division applied above.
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

					// The event is consumed whenever a callback is registered for its bit,
					// whatever the callback returns.
					return true;
				}
			}
			return false;
		}

		public boolean onTrackballEvent(MotionEvent event) {
			if (callbacks.containsKey(this)) {
				// Action 2 is a move. Only non-move trackball actions reach callback 256.
				if (event.getAction() != 2) {
					HashMap subcb = (HashMap) callbacks.get(this);
					if (subcb.containsKey(Integer.valueOf(256))) {
						ViewCallback cb = (ViewCallback) subcb
								.get(Integer.valueOf(256));
						// Trackball offsets are fractional, so they are passed multiplied by 1000:
						// an x of 0.5 arrives as 500.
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

		public void onDraw(Canvas canvas) {
			if ((callbacks.containsKey(this))
					&& (((HashMap) callbacks.get(this))
							.containsKey(Integer.valueOf(32)))) {
				// Slot 0 of canvass holds the canvas being drawn. On the first draw a null is also
				// added to buffers, so the two vectors keep matching indexes.
				if (canvass.size() == 0) {
					canvass.add(canvas);
					buffers.addElement(null);
				} else {
					canvass.set(0, canvas);
				}
				ViewCallback cb = (ViewCallback) ((HashMap) callbacks
						.get(this)).get(Integer.valueOf(32));

				// Scaling the canvas before the callback lets it draw in unscaled coordinates,
				// matching the divided touch coordinates.
				if (shouldScale) {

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
				else if (act == 4)
					event_id = 512;
				else if (act == 5)
					event_id = 1024;
				else if (act == 6)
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
						Q.e(e, "getPointerCount");
					} catch (IllegalAccessException e) {
						Q.e(e, "getPointerCount");
					} catch (InvocationTargetException e) {
						Q.e(e, "getPointerCount");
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
								Q.e(e, "getPoint");
							} catch (IllegalAccessException e) {
								Q.e(e, "getPoint");
							} catch (InvocationTargetException e) {
								Q.e(e, "getPoint");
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
				if (event.getAction() != 2) {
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
	 * The func is called with the view, the event bit and this param first, followed by the
	 * event-specific values.
	 */
	class ViewCallback {
		ObjNative func;
		Object param;
	}

	public class Sensorf implements SensorEventListener,
			bv {
		public void onAccuracyChanged(Sensor sensor, int arg1) {
		}

		public void onBestLocation(Location bestLocation) {
			// Both handlers lock this and then sensors, in the same order.
			synchronized (this) {
				synchronized (sensors) {
					ObjNative func = sensors[10];
					if (func == null) {
						return;
					}
					double latitude = bestLocation.getLatitude();
					double longitude = bestLocation.getLongitude();
					// The last two arguments are the fractional parts, taken with floor. For a
					// latitude of 37.77 that gives 0.77, and for a longitude of -122.42 it gives
					// 0.58, not -0.42.
					GameEngine.this.callfunc(func, new Object[] { Integer.valueOf(10),
							Double.valueOf(latitude), Double.valueOf(longitude),
							Double.valueOf(latitude - Math.floor(latitude)),
							Double.valueOf(longitude - Math.floor(longitude)) });
				}
			}
		}

		public void onSensorChanged(SensorEvent event) {
			int e = event.sensor.getType();
			System.out.println("The sensor event is " + e);
			synchronized (this) {
				synchronized (sensors) {
					// A sensor type of 10 or more indexes past the array and throws.
					ObjNative func = sensors[(10 + e)];
					if (func == null)
						return;
					// The data holds the slot number first, then each sensor value widened to a
					// double.
					Object[] data = new Object[1 + event.values.length];
					data[0] = Integer.valueOf(10 + e);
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

	class ViewFont {
		int size = 14;

		int style = 0;
		String name = null;
	}

	class ViewTimer {
		Object param = null;

		int repeat = -1;
		int count = 0;
		int interval;
		ObjNative callback;
		long next = 0L;
	}
}
