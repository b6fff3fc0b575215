package com.jalvedex.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import com.jalvedex.appflood.AppFlood;
import com.jalvedex.si.AppInfo;
import com.jalvedex.si.BitmapCodecs;
import com.jalvedex.si.DataCodec;
import com.jalvedex.si.DatabaseManager;
import com.jalvedex.si.DeviceInfo;
import com.jalvedex.si.EngineHost;
import com.jalvedex.si.EventTracker;
import com.jalvedex.si.GameCenter;
import com.jalvedex.si.GameFile;
import com.jalvedex.si.GameMenu;
import com.jalvedex.si.KeyValueDatabase;
import com.jalvedex.si.LangUtil;
import com.jalvedex.si.LinkHandler;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.NewsfeedManager;
import com.jalvedex.si.PaymentManager;
import com.jalvedex.si.RequestManager;
import com.jalvedex.si.ResourceCache;
import com.jalvedex.si.SdkContext;
import com.jalvedex.si.ServerConfig;
import com.jalvedex.si.SessionManager;
import com.jalvedex.si.SoundClip;
import com.jalvedex.si.SoundPlayer;
import com.jalvedex.si.StringUtil;
import com.jalvedex.si.TapjoyHelper;
import com.jalvedex.si.TextCodec;
import com.jalvedex.si.VideoPlayerView;
import com.jalvedex.si.ViewUtil;
import com.jalvedex.si.WebViewHistory;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.view.AdWrapperView;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.web.WebViewController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, EngineHost {
	private static final Random[] rand = new Random[8];

	File file_path;

	public Vector<Bitmap> buffers = null;
	Canvas g;
	int lh;
	int lw;
	private SoundPool sound;
	RequestManager requestManager = new RequestManager(this);
	private Vector<SoundPlayer> soundPlayers = new Vector<SoundPlayer>();
	WeakHashMap<View, HashMap<Integer, ViewCallback>> callbacks = new WeakHashMap();
	WeakHashMap<View, Integer> bgcolors = new WeakHashMap();
	WeakHashMap<View, Vector> image_requests = new WeakHashMap();
	WeakHashMap<View, Vector> frame_requests = new WeakHashMap();
	HashMap<View, Drawable> delay_updates = new HashMap();
	Object currentFont;
	Paint canvasFont;
	Vector<ObjNative> dialog_callbacks = new Vector();
	public Context context;
	Vector<MediaPlayer> medias = new Vector();
	Matrix current_matrix = null;
	HashMap<Matrix, HashMap<String, WeakReference<Bitmap>>> bitmap_reverse = new HashMap();
	public PriorityQueue<ViewTimer> timers = new PriorityQueue(10, new Comparator<ViewTimer>() {
		public int compare(GameEngine.ViewTimer obj1, GameEngine.ViewTimer obj2) {
			if (obj1 == obj2) {
				return 0;
			}
			if (obj1.next > obj2.next) {
				return 1;
			}
			return -1;
		}
	});

	String GLVENDOR = null;
	String GLRENDERER = null;
	String GLVERSION = null;
	String GLEXTENSIONS = null;
	boolean OESsupport = false;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	PaymentManager paymentManager;
	NewsfeedManager newsfeedManager;
	ResourceCache cache;

	class PWebView extends FrameLayout implements GameEngine.ViewToImage {
		private WebViewController web;

		public PWebView(Context context) {
			super(context);
			setDrawingCacheEnabled(false);
			setAnimationCacheEnabled(false);
			setFocusable(true);
			setFocusableInTouchMode(true);
			this.web = new WebViewController(context, null);
			addView(this.web.getContentLayout());
			tobeclosed.add(this.web);
		}

		public void callJS(String params) {
			this.web.callJS(params);
		}

		public void drawCanvas(Canvas canvas) {
			dispatchDraw(canvas);
		}

		public void openUrl(String params, boolean isInApp) {
			if (isInApp) {
				String str = LangUtil.appendLang(params);
				if (!WebViewHistory.slideUrls.contains(str)) {
					WebViewHistory.slideUrls.add(str);
				}
				this.web.openUrl(StringUtil.format("%s%s", "papaya://slideno?", params), AppInfo.slideOwner);
			} else {
				this.web.openUrl(StringUtil.format("%s%s", ServerConfig.webUrl, params));
			}
		}
	}

	interface ViewToImage {
		void drawCanvas(Canvas canvas);
	}

	class ViewCallback {
		ObjNative func;
		Object param;

		ViewCallback() {
		}
	}

	class ViewFont {
		int size;
		int style;
		String name;

		ViewFont() {
			this.size = 14;
			this.style = 0;
			this.name = null;
		}
	}

	class ViewTimer {
		ObjNative callback;
		int count;
		int interval;
		Object param;
		int repeat;
		long next;

		ViewTimer() {
			this.next = 0L;
			this.count = 0;
			this.repeat = -1;
			this.param = null;
		}
	}

	private Object javafunc(int cmd, int count, Object[] params, int refType) {
		Object res = null;
		try {
			switch (cmd) {
			case 0: {
				long time = ((Number) params[0]).intValue() + System.currentTimeMillis();
				Thread.yield();
				while (time > System.currentTimeMillis()) {
					Thread.yield();
				}
				return null;
			}

			case 1: {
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
				return (new byte[] { (byte) ((Number) params[0]).intValue() });
			}

			case 4: {
				return Integer.toHexString(((Number) params[0]).intValue()).getBytes();
			}

			case 5: { // range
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
				int now = (int) System.currentTimeMillis();
				int r = 0;
				if (count == 0) {
					r = now;
				} else {
					r = now / ((Number) params[0]).intValue();
				}
				return new Integer(r);
			}

			case 8: {
				if (params[0] instanceof Integer) {
					return new Integer(sin(((Number) params[0]).intValue()));
				} else {
					double radian = ((Double) params[0]).doubleValue();
					radian = Math.sin((radian * 3.141592653589793D) / 180.0D);
					return new Double(radian);
				}
			}

			case 9: {
				if (params[0] instanceof Integer) {
					return new Integer(sin(90 - ((Number) params[0]).intValue()));
				} else {
					double radian = ((Double) params[0]).doubleValue();
					radian = Math.cos((radian * 3.141592653589793D) / 180D);
					return new Double(radian);
				}
			}

			case 12: {
				return params[0];
			}

			case 19: { // delete key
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
					cur = (byte[]) params[0];
					sep = null;
					limit = 0;
					if (count > 1) {
						sep = (byte[]) params[1];
						if (count > 2) {
							limit = ((Number) params[2]).intValue();
						}
					} else {
						sep = new byte[1];
					}
					items = new Vector();
					res = items;
				}
				while (true) {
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
				if (count > 1 || cur.length > 0) {
					items.addElement(cur);
				}
				return res;
			}
			case 27: { // join
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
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
				return DataCodec.dumps(params[0]);
			}

			case 35:
				return DataCodec.loads((byte[]) params[0]);

			case 36:
				if (count == 2) {
					return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).substring(((Number) params[1]).intValue()));
				}
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).substring(((Number) params[1]).intValue(),
						((Number) params[2]).intValue()));
			case 37:
				return new Integer(StringUtil.utf8_decode(params[0]).length());
			case 38:
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).toLowerCase());
			case 39:
				return StringUtil.utf8_encode(StringUtil.utf8_decode(params[0]).toUpperCase());
			case 40: {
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
				if (params[0] instanceof Bitmap) {
					if (count >= 6) {
						gdrawImage((Bitmap) (Bitmap) params[0],
								((Number) params[1]).intValue(),
								((Number) params[2]).intValue(),
								((Number) params[3]).intValue(),
								((Number) params[4]).intValue(),
								((Number) params[5]).intValue());
					} else {
						gdrawImage((Bitmap) (Bitmap) params[0],
								((Number) params[1]).intValue(),
								((Number) params[2]).intValue(),
								count >= 4 ? ((Number) params[3]).intValue()
										: 0);
					}
				}
				return null;
			case 66:
				gdrawImage((Bitmap) (Bitmap) buffers.get(((Number) params[0]).intValue()),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						count == 3 ? 0
								: ((Number) params[3]).intValue());
				return null;
			case 67:
				return new Integer(checkKey(((Number) params[0]).intValue()) ? 1
						: 0);
			case 68:
				return new Integer(checkCtrlKey(((Number) params[0]).intValue()) ? 1
						: 0);
			case 69:
				return new Integer(checkDoubleKey(((Number) params[0])
						.intValue()) ? 1 : 0);
			case 70:
				getKeyState();

				return null;
			case 73:
				g.translate(((Number) params[0]).intValue(),
						((Number) params[1]).intValue());
				return null;
			case 76:
				return canvasFont;
			case 80:
				g.clipRect(((Number) params[0]).intValue(),
						((Number) params[1]).intValue(),
						((Number) params[2]).intValue(),
						((Number) params[3]).intValue());
				return null;

			case 81:
				rand[((Number) params[1]).intValue()].setSeed(((Number) params[0])
						.intValue());
				return null;
			case 82:
				return new Integer(6);
			case 83:
				return new Integer(ServerConfig.versionCode);
			case 85: {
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
				if (count >= 2 && ((Number) params[1]).intValue() > 0) {
					if (count > 2) {
						LinkHandler.openPRIALink(context, murl, TextCodec.utf8_decode(params[2]));
					} else {
						LinkHandler.openPRIALink(context, murl);
					}
					return null;
				}
				ViewUtil.runInHandlerThread(new Runnable() {
					public void run() {
						context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(murl)));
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
							LogUtil.w("after stop failded in creating audio %s, ex:%s", str, e.toString());
							break;
						}
						medias.add(player);
						return player;
					}
				}
				break;
			}
			case 112: { // start
				if (params[0] instanceof MediaPlayer) {
					((MediaPlayer) params[0]).start();
					if (params.length > 1 && params[1] instanceof Number
							&& ((Number) params[1]).intValue() == -1) {
						((MediaPlayer) params[0]).setLooping(true);
					}
				} else if (params[0] instanceof SoundClip) {
					try {
						SoundClip clip = (SoundClip) params[0];
						int loop = -1;
						if (count > 1 && params[1] instanceof Number) {
							loop = StringUtil.intValue(params[1]);
						} else {
							loop = clip.getLoop();
						}
						float leftVolume = clip.getLeftVolume();
						if (count > 2 && params[2] instanceof Number) {
							leftVolume = ((float) StringUtil.intValue(params[2]))
									/ 100f;
						}
						float rightVolume = clip.getRightVolume();
						if (count > 3 && params[3] instanceof Number) {
							rightVolume = ((float) StringUtil.intValue(params[3]))
									/ 100f;
						}
						int priority = clip.getPriority();
						if (count > 4 && params[4] instanceof Number) {
							priority = StringUtil.intValue(params[4]);
						}
						float rate = clip.getRate();
						if (count > 5 && params[5] instanceof Number) {
							rate = ((float) StringUtil.intValue(params[5])) / 100f;
						}
						SoundPlayer player = new SoundPlayer(this.sound, clip.getSoundID(), leftVolume, rightVolume,
								priority, loop, rate);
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
						timers.remove(timer);
						timer.next = (long) System.currentTimeMillis()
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
						sound.pause(spo.getPlayID());
					} catch (Exception e) {
						LogUtil.w("Can't pause nonexistent sound");
					}
				} else if (params[0] instanceof ViewTimer) {
					ViewTimer timer = (ViewTimer) params[0];
					try {
						timers.remove(timer);
						timer.next = (long) System.currentTimeMillis() + 2592000000L; // 3600 * 24 * 30 * 1000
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
						soundPlayers.remove((SoundPlayer) params[0]);
						sound.stop(soundID);
					} catch (Exception e) {
						LogUtil.w("Can't stop an nonexistent sound.");
					}
				} else if (params[0] instanceof ViewTimer) {
					ViewTimer timer = (ViewTimer) params[0];
					try {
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
					DatabaseManager.getInstance().dropDB((KeyValueDatabase) params[0]);
				} else if (params[0] instanceof VideoPlayerView) {
					((VideoPlayerView) params[0]).destroy();
				}
				break;
			}

			case 116: // get is playing
				if (params[0] instanceof MediaPlayer) {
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
				if (count > 0) {
					i = StringUtil.intValue(params[0]);
					if (i < 0) {
						bitmap_temp = getDrawingCache();
					} else if (i < buffers.size()) {
						bitmap_temp = (Bitmap) buffers.get(i);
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
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
													bitmap_temp, "Sunfruit", "Sunfruit Games");
				}
				break;
			}
			case 128: { // get
				if (count >= 2 && params[0] instanceof KeyValueDatabase) {
					KeyValueDatabase db = (KeyValueDatabase) params[0];
					if (count == 2) {
						return db.kvGet(StringUtil.utf8_decode(params[1]));
					}
					Vector values = new Vector();
					res = values;
					for (int i = 1; i < count; i++) {
						values.add(db.kvGet(StringUtil.utf8_decode(params[i])));
					}
				} else if (count == 2) {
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
				int fmode = 1;
				if (count > 1) {
					fmode = ((Number) params[1]).intValue();
				}
				if (fmode == 0) {
					return new GameFile(str);
				} else {
					GameFile file = new GameFile(file_path, str);
					return file;
				}
			}
			case 152: // exists
				if (params[0] instanceof GameFile) {
					if (((GameFile) params[0]).exist(cache)) {
						return new Integer(1);
					} else {
						return new Integer(0);
					}
				}
				break;
			case 153: // file info
				if (params[1] instanceof GameFile) {
					int mode = ((Number) params[0]).intValue();
					GameFile file = (GameFile) params[1];
					if (mode == 0) {
						return new Integer(file.isDirectory());
					} else if (mode == 1) {
						return new Integer(file.length());
					}
				}
				break;
			case 154: // fileutil
				if (params[1] instanceof GameFile) {
					int mode = ((Number) params[0]).intValue();
					GameFile file = (GameFile) params[1];
					if (mode == 0) { // fileread
						return DataCodec.dataFromStream(file.openInput());
					} else if (mode == 1) { // filewrite
						if (file.writeData((byte[]) params[2]))
							return new Integer(1);
						else
							return new Integer(0);
					} else if (mode == 2) { // filedelete
						if (file.remove())
							return new Integer(1);
						else
							return new Integer(0);
					} else if (mode == 3) { // filelist
						return file.subFiles();
					} else if (mode == 4) { // filemove
						if (GameFile.move(file, (GameFile) params[2])) {
							return new Integer(1);
						} else {
							return new Integer(0);
						}
					} else if (mode == 5) { // filecopy
						if (GameFile.copy(file, (GameFile) params[2])) {
							return new Integer(1);
						} else {
							return new Integer(0);
						}
					} else if (mode == 6) { // filemkdir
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
				return this;

			case 164:
				((ViewGroup) params[0]).addView((View) params[1]);
				return params[0];

			case 165: {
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
				((ViewGroup) (ViewGroup) ((View) params[0]).getParent())
						.removeView(((View) params[0]));
				break;

			case 167: {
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
						int width = (int) lp.width;
						int height = (int) lp.height;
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
						int	 x = (int) lp.x;
						int y = (int) lp.y;
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					} else if (count == 3 && params[1] instanceof Integer) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						int width = (int) (((Integer) params[1]).intValue() * scaleX);
						int height = (int) (((Integer) params[2]).intValue() * scaleY);
						int	 x = (int) lp.x;
						int y = (int) lp.y;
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
						int width = (int) lp.width;
						int height = (int) lp.height;
						int	 x = (int) (((Integer) params[1]).intValue() * scaleX - width / 2);
						int y = (int) (((Integer) params[2]).intValue() * scaleY - height / 2);
						v.setLayoutParams(new LayoutParams(width, height, x, y));
						return v;
					}
				}
				break;
			}

			case 172:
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
				int mode = ((Integer) params[1]).intValue();
				if (mode == 0) { // background color
					int c = 0;
					if (count == 2) {
						res = new Vector();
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
						int gravity = ((TextView) view).getGravity();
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
				obj.next = (long) System.currentTimeMillis() + first;
				if (count >= 5)
					obj.repeat = ((Integer) params[4]).intValue();
				if (obj.repeat == 0) {
					obj.repeat = -1;
				}
				timers.add(obj);
				return obj;
			}

			case 176: {
				int i = ((ViewTimer) params[0]).repeat > 0 ? 1 : 0;

				return new Integer(i);
			}

			case 177: {
				ViewTimer obj = new ViewTimer();
				res = obj;
				obj.interval = 0;
				obj.callback = (ObjNative) params[0];
				int first = count >= 2 ? ((Integer) params[1]).intValue() : 0;
				if (count >= 3) {
					obj.param = params[2];
				}
				obj.next = (long) System.currentTimeMillis() + first;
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

				if (cache.expireResource(expire_file)) {
					return new Integer(1);
				} else {
					return new Integer(0);
				}
			}
			case 193:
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
				if (params[0] instanceof View) {
					View view = (View) params[0];
					if (count == 1) {
						view.measure(0, 0);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						if (view instanceof ImageView) {
							int i = (int) (view.getMeasuredWidth() * scaleX);
							int mode = (int) (view.getMeasuredHeight() * scaleY);
							view.setLayoutParams(new LayoutParams(i, mode, lp.x, lp.y));
						} else {
							view.setLayoutParams(new LayoutParams(view
									.getMeasuredWidth(), view.getMeasuredHeight(),
									lp.x, lp.y));
						}
						return view;
					} else if (count == 2) {
						int i = (int) (((Integer) params[1]).intValue() * scaleX);
						int mode = MeasureSpec.makeMeasureSpec(i,
								MeasureSpec.EXACTLY);
						if (i == ViewGroup.LayoutParams.FILL_PARENT) {
							mode = 0;
						}
						view.measure(mode, 0);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						view.setLayoutParams(new LayoutParams(view
								.getMeasuredWidth(), view.getMeasuredHeight(),
								lp.x, lp.y));
						return view;
					} else if (count == 3) {
						int i = (int) (((Integer) params[1]).intValue() * scaleX);
						int mode = MeasureSpec.makeMeasureSpec(i,
								MeasureSpec.EXACTLY);
						if (i == ViewGroup.LayoutParams.FILL_PARENT) {
							mode = 0;
						}
						int j = (int) (((Integer) params[2]).intValue() * scaleY);
						int k = MeasureSpec.makeMeasureSpec(j,
								MeasureSpec.EXACTLY);
						if (j == ViewGroup.LayoutParams.FILL_PARENT) {
							k = 0;
						}
						view.measure(mode, k);
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						view.setLayoutParams(new LayoutParams(view
								.getMeasuredWidth(), view.getMeasuredHeight(),
								lp.x, lp.y));
						return view;
					}
					return view;
				} else if (params[0] instanceof Bitmap && count >= 3) {
					res = Bitmap.createScaledBitmap((Bitmap) (Bitmap) params[0],
								((Integer) params[1]).intValue(),
								((Integer) params[2]).intValue(), true);
				}
				break;
			}

			case 196:
				if (params[0] instanceof View) {
					((View) params[0]).bringToFront();
				}
				break;

			case 197:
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
					if (count == 1) {
						Drawable drawable = ((ImageView) view).getDrawable();
						if (drawable != null) {
							return ((Bitmap) ((BitmapDrawable) drawable).getBitmap());
						}
						return null;
					} else if (count == 2 && params[1] == null) {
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
									.setImageBitmap((Bitmap) (Bitmap) params[1]);
							return view;
						}
						((View) params[0])
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) (Bitmap) params[1]));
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
									.setImageDrawable((Drawable) (Drawable) params[1]);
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
						byte[] img = (byte[]) (byte[]) params[1];
						String str = StringUtil.utf8_decode(img);
						Bitmap bitmap = null;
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
								arr.add(current_matrix); // matrix
								this.image_requests.put((View) params[0], arr);
								return view;
							}
						}
					} else {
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
				int from = ((Integer) params[0]).intValue();
				int to = ((Integer) params[1]).intValue();
				float px = ((Integer) params[2]).intValue();
				px *= scaleX;
				float py = ((Integer) params[3]).intValue();
				py *= scaleY;
				RotateAnimation ra = new RotateAnimation((float) from, (float) to, px, py);
				res = ra;
				ra.setStartOffset(((Integer) params[4]).intValue());
				ra.setDuration(((Integer) params[5]).intValue());
				return res;
			}

			case 201: {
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
				float from = (float) (((Integer) params[0]).intValue() * 0.01);
				float to = (float) (((Integer) params[1]).intValue() * 0.01);
				AlphaAnimation aa = new AlphaAnimation(from, to);
				res = aa;
				aa.setStartOffset(((Integer) params[2]).intValue());
				aa.setDuration(((Integer) params[3]).intValue());
				return res;
			}

			case 203: {
				float from_x = ((Integer) params[0]).intValue();
				from_x *= scaleX;
				float to_x = ((Integer) params[1]).intValue();
				to_x *= scaleY;
				float from_y = ((Integer) params[2]).intValue();
				from_y *= scaleX;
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

				final Vector alerts = new Vector();
				for (int i2 = 0; i2 < params.length; i2++) {
					alerts.add(params[i2]);
				}

				Context context1 = context;
				CustomDialog.Builder builder = new CustomDialog.Builder(context1);
				builder.setTitle(SdkContext.getString("note"));
				builder.setIcon(StringUtil.intValue(alerts.get(2)));
				builder.setMessage(StringUtil.utf8_decode(alerts.get(1)));
				CustomDialog dialog = builder.create();
				int max = 0;
				ObjNative m_cb;
				for (int m = 3; (m < alerts.size()) && max < 3; m += 2, max++) {
					m_cb = (ObjNative) alerts.get(m + 1);
					if (m_cb != null) {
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
								dialog_callbacks.remove((ObjNative) buttonCallback);
							}
						}
					}
				});
				dialog.show();

				break;
			}

			case 216:
				if (params[0] instanceof PWebView) {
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
				if (params[0] instanceof PWebView) {
					((PWebView) params[0]).callJS(StringUtil.utf8_decode(params[1]));
				} else if (params[0] instanceof WebView) {
					((WebView) params[0]).loadUrl("javascript:" + StringUtil.utf8_decode(params[1]));
				}
				return params[0];

			case 220: {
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
				BitmapDrawable bd = new BitmapDrawable((Bitmap) (Bitmap) params[0]);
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
				Orientation o = Orientation.values()[((Integer) params[0]).intValue()];
				int[] colors = new int[count - 1];
				for (int k = 0; k < count - 1; k++) {
					colors[k] = translate_color(params[k + 1]);
				}
				return new GradientDrawable(o, colors);
			}

			case 223: {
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
				if (count > 0 && params[0] instanceof Vector) {
					Vector values = (Vector) params[0];
					float[] matrix = new float[values.size()];
					for (int k = 0; k < values.size(); k++)
						matrix[k] = (float) ((Integer) values.get(k)).intValue() * 0.01F;
					return new ColorMatrixColorFilter(matrix);
				} else if(count >= 20) {
					float[] matrix = new float[20];
					for (int k = 0; k < 20; k++)
						matrix[k] = (float) ((Integer) params[k]).intValue() * 0.01F;
					return new ColorMatrixColorFilter(matrix);
				}
				break;
			}
			case 346: // vibrate
				if (count > 0 && params[0] instanceof Integer) {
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
				res = requestManager.addQuery(
						str, (count > 1) ? (Map) params[1] : null,
						(count > 2) ? (ObjNative) params[2] : null,
						(count > 3) ? params[3] : null);
				break;
			}
			case 362: { // postDashboard
				if (count <= 0)
					break;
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
					if (CanvasActivity.instance.menuvisible) {
						res = new Integer(1);
					} else {
						res = new Integer(0);
					}
				}
				break;
			case 376: { // load sound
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
						sound.resume(((SoundPlayer) params[0]).getPlayID());
					} catch (Exception e){
						LogUtil.w("Failded to resume playid  %d, ex:%s", ((SoundPlayer) params[0]).getPlayID(), e.toString());
					}
				}
				break;
			}

			case 378: { // loadResTable
				boolean preload = count > 1 ? ((Integer) params[1]).intValue() == 1 : false;
				ObjNative callback = count > 2 ? (ObjNative) params[2] : null;
				Object cbParam = count > 3 ? params[3] : null;
				String str = StringUtil.utf8_decode(params[0]);
				loadResTable(str, preload, callback, cbParam);
				break;
			}

			case 379: { // parseXML
				boolean cdata = count > 1 ? ((Integer) params[1]).intValue() == 1 : false;
				String xml = StringUtil.utf8_decode(params[0]);
				return parseXML(xml, cdata);
			}

			case 380: { // show welcome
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
				int version = count > 1 ? ((Integer) params[1]).intValue() : 0;
				return StringUtil.utf8_encode(StringUtil.format("%sa/getavatarhead?uid=%d&v=%d", ServerConfig.serverUrl, uid, version));
			}
			case 430:
				if (params[0] instanceof Integer) {
					int i = (int) (180.0D * Math.atan(((Integer) params[0]).intValue() / 100.0D) / 3.141592653589793D);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.atan(((Double) params[0]).doubleValue()) / 3.141592653589793D;
					res = new Double(d);
				}
				break;

			case 431:
				if (params[0] instanceof Integer) {
					int i = (int) (180.0D * Math.atan2(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue()) / 3.141592653589793D);

					res = new Integer(i);
				} else {
					double x = ((Double) params[0]).doubleValue();
					double y = ((Double) params[1]).doubleValue();
					double d = 180.0D * Math.atan2(x, y) / 3.141592653589793D;
					res = new Double(d);
				}
				break;
			case 432:
				if (params[0] instanceof Integer) {
					int i = (int) (180.0D * Math.asin(((Integer) params[0]).intValue() / 100.0D) / 3.141592653589793D);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.asin(((Double) params[0]).doubleValue()) / 3.141592653589793D;
					res = new Double(d);
				}
				break;
			case 433:
				if (params[0] instanceof Integer) {
					int i = (int) (180.0D * Math.acos(((Integer) params[0])
							.intValue() / 100.0D) / 3.141592653589793D);

					res = new Integer(i);
				} else {
					double d = 180.0D * Math.acos(((Double) params[0]).doubleValue()) / 3.141592653589793D;

					res = new Double(d);
				}
				break;

			case 438: { // listAchievements, @param callback ; userdata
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
				if(count > 0)
					return requestManager.addPost(ServerConfig.serverUrl + "social/json_uploadscreenshot",
						params[0], (count > 1) ? (ObjNative) params[1] : null,
						(count > 2) ? params[2] : null);
				return null;
			case 458: // setvolume
				if(params[0] instanceof MediaPlayer) {
					int left = ((Integer)params[1]).intValue();
					int right = ((Integer)params[2]).intValue();
					((MediaPlayer)params[0]).setVolume(left/100.0f, right/100.0f);
					return params[0];
				}
				return null;
			case 464: { // video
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
				if (count >= 2)
					EventTracker.gameTrackEvent(StringUtil.utf8_decode(params[0]),
							StringUtil.utf8_decode(params[1]),
							count > 2 ? StringUtil.utf8_decode(params[2]) : " ",
							count > 3 ? ((Integer)params[3]).intValue() : 0);
				break;
			case 470: // callobj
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
					ObjJavaCallback callback_obj = new ObjJavaCallback();
					res = callback_obj;
					callback_obj.obj = params[0];
					callback_obj.methodName = StringUtil.utf8_decode(params[1]);
				}
				break;

			case 472: // getclass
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
}
