/*
 * Builds the Android screen for a canvas-based app from layout descriptions kept in the assets.
 * load() reads a configuration that maps "width_height" strings to layout files, picks one from
 * the given name or the device size, and parses it into screen geometry, three bitmaps and a list
 * of keys held in this object's fields. init() must come after load(): it reads those fields to
 * build an AbsoluteLayout with the background image, one ControlButton per positioned key, the
 * scaled and optionally centred canvas, and ad views on top. Views are added in that order, so
 * later ones draw above earlier ones.
 */
package com.sylelin.dorbezo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.ixmedor.a1276688497288.R;
import com.sylelin.dorbezo.impl.CanvasImpl;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class UI {
	private Activity activity;
	/**
	 * Canvas position inside the layout; a value of -1 from the layout file makes init() centre
	 * the canvas on that axis.
	 */
	public int x = 0, y = 0;
	/**
	 * Logical canvas size; the on-screen size is width times scale_x and height times scale_y.
	 */
	public float width = 0, height = 0, scale_x = 1, scale_y = 1;
	public boolean isScale = false;
	public Bitmap logo_Bitmap, def_Bitmap, key_press_Bitmap,
			key_release_Bitmap;

	/**
	 * Keys that get a button, in the order of the position section; filled only by parseUI().
	 */
	public Vector<Key> keys;
	/**
	 * Every key defined in the key section, by id; the position section looks keys up here.
	 */
	private Hashtable<String, Key> key_Hash;
	public CanvasImpl canvasImpl;
	public AbsoluteLayout layout;
	/**
	 * Maps "width_height" strings to layout file names, filled by parseConf().
	 */
	private Hashtable<String, String> conf_Hash;
	public String screen_xml;
	private boolean isLoadFromUI;
	/**
	 * 0 for landscape, 1 for portrait.
	 */
	public int screen_type;
	public String screen;
	View adview;
	/**
	 * Key codes given to the two soft keys by getKeyByName().
	 */
	public int soft_LeftKey = -6, soft_RightKey = -7;

	public UI(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true only when the chosen layout declares a screen attribute starting with the
	 * landscape or portrait prefix; any exception while reading assets returns false.
	 */
	public boolean load(String xml) {
		isScale = false;
		try {
			String c_str = new String(Util.inputStreamToBytes(activity
					.getAssets().open(Const.ui_Path + Const.ui_Conf)));
			Element el = Element.parse(c_str);
			conf_Hash = new Hashtable<String, String>();
			parseConf(el);
			// With no name given, the device size forms the key, e.g. a 480x800 device looks up
			// "480_800".
			if (Util.isNull(xml)) {
				xml = Util.getDeviceWidth(activity) + "_"
						+ Util.getDeviceHeight(activity);
			}
			screen_xml = xml;
			xml = conf_Hash.get("" + xml);
			// A size with no entry in the configuration falls back to ui.xml.
			if (Util.isNull(xml)) {
				xml = "ui.xml";
			}
			boolean isLoad = false;
			if (!Util.isNull(xml)) {
				String s = new String(Util.inputStreamToBytes(activity
						.getAssets().open(Const.ui_Path + xml)));
				el = Element.parse(s);
				// Fresh tables on each load so a second call does not keep keys from an earlier
				// layout.
				key_Hash = new Hashtable<String, Key>();
				keys = new Vector<Key>();
				parseUI(el);
				isLoadFromUI = true;
				// Portrait is the default, but isLoad stays false unless the screen attribute
				// matches a prefix.
				screen_type = 1;
				if (!Util.isNull(screen)) {
					if (screen.startsWith(StringRes.STR_LANDSCAPE)) {
						screen_type = 0;
						isLoad = true;
					} else if (screen.startsWith(StringRes.STR_PORTRAIT)) {
						screen_type = 1;
						isLoad = true;
					}
				}
			} else {
				isLoadFromUI = false;
			}
			return isLoad;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a new layout and canvas on every call; exceptions are printed and leave the layout
	 * partly built.
	 */
	public void init() {
		try {

			layout = new AbsoluteLayout(activity);
			canvasImpl = new CanvasImpl(activity);

			if (isLoadFromUI) {
				if (def_Bitmap != null) {
					ImageView img = new ImageView(activity);
					img.setImageBitmap(def_Bitmap);
					img.setLayoutParams(new AbsoluteLayout.LayoutParams(Util
							.getDeviceWidth(activity), Util
							.getDeviceHeight(activity), 0, 0));
					layout.addView(img);
				}
				int size = keys.size();
				for (int i = 0; i < size; i++) {
					Key key = keys.elementAt(i);
					// Copies each key's sheet rectangle into its c_ fields before the button is
					// made.
					key.c_x = key.x;
					key.c_y = key.y;
					key.c_width = key.width;
					key.c_height = key.height;
					ControlButton btn = new ControlButton(activity);

					// Both images are the same rectangle cut from the release and press sheets, so
					// the two sheets must share one arrangement.
					btn.setRes(getKeyImage(key_release_Bitmap, key),
							getKeyImage(key_press_Bitmap, key));

					btn.setTag(key);
					btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
							key.width, key.height, key.pos_x, key.pos_y));
					layout.addView(btn);
					btn.setListener(canvasImpl);
				}
			} else {
				// With no layout file, the canvas takes the full device size.
				width = Util.getDeviceWidth(activity);
				height = Util.getDeviceHeight(activity);
			}
			// The flag is set only when a factor exceeds 1; a factor below 1 still shrinks sw and
			// sh below.
			if (scale_x > 1 || scale_y > 1) {
				isScale = true;
			}
			canvasImpl.setScale(isScale, scale_x, scale_y, (int) width,
					(int) height);
			// Example: width 240 and scale_x 2 give sw 480; on an 800-pixel-wide device with x -1,
			// x becomes (800 - 480) / 2 = 160.
			int sw = (int) (scale_x * width);
			int sh = (int) (scale_y * height);
			if (x == -1) {
				x = (Util.getDeviceWidth(activity) - sw) / 2;
			}
			if (y == -1) {
				y = (Util.getDeviceHeight(activity) - sh) / 2;
			}
			sw = (int) (scale_x * width);
			sh = (int) (scale_y * height);
			canvasImpl.setLayoutParams(new AbsoluteLayout.LayoutParams(sw, sh,
					x, y));
			layout.addView(canvasImpl);
			try {
				// A 120x45 web view at the top-left corner, reloaded by a timer.
				webview = new WebView(activity);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl("http://www.adserver.example/ad.jsp");
				// reload the ad page every 30 seconds
				TimerHandler th = new TimerHandler(new WebViewReloader(),
						30000);
				th.start();
				webview.setLayoutParams(new AbsoluteLayout.LayoutParams(120,
						45, 0, 0));
				layout.addView(webview);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				LayoutInflater factory = LayoutInflater.from(activity);
				// A second 120x45 ad view directly below the first; any failure is ignored.
				final View ad2View = factory.inflate(R.layout.ad2, null);
				ad2View.setLayoutParams(new AbsoluteLayout.LayoutParams(120, 45, 0,
						45));
				layout.addView(ad2View);
			} catch (Exception ex) {
			}
			try {

				LayoutInflater factory = LayoutInflater.from(activity);
				// The banner hides itself when clicked and shows again when the listener reports a
				// new ad.
				adview = factory.inflate(R.layout.ad, null);
				AdView ad = (AdView) adview.findViewById(R.id.ad);
				ad.setAdListener(new AdViewListener());
				ad.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						adview.setVisibility(View.GONE);
					}
				});

				// The banner spans the full width at its natural height.
				adview
						.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
								AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
				layout.addView(adview);
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Only successful ad loads change visibility; failures leave the banner as it is.
	 */
	class AdViewListener implements AdListener {

		@Override
		public void onFailedToReceiveAd(AdView arg0) {
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView arg0) {
		}

		@Override
		public void onReceiveAd(AdView arg0) {
			adview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceiveRefreshedAd(AdView arg0) {
			adview.setVisibility(View.VISIBLE);
		}

	}

	WebView webview;

	/**
	 * Reloads the same page each time the timer fires.
	 */
	class WebViewReloader implements Runnable {

		@Override
		public void run() {
			webview.loadUrl("http://www.adserver.example/ad.jsp");
		}
	}

	/**
	 * Repeating timer driven by messages with what 0. start() sets isRuning and posts a delayed
	 * message; handleMessage() runs the task and then posts again while isRuning is true. sleep()
	 * removes any pending message first, so at most one is queued. pause() also sets isPause so
	 * that resume() restarts it; stop() does not.
	 */
	class TimerHandler extends Handler {
		private Runnable runnable;
		boolean isPause, isRuning;
		private long delayMillis;

		TimerHandler(Runnable runnable, long delayMillis) {
			this.runnable = runnable;
			this.delayMillis = delayMillis;
		}

		/**
		 * Takes effect from the next scheduled run.
		 */
		public void setDelay(long delayMillis) {
			this.delayMillis = delayMillis;
		}

		@Override
		public void handleMessage(Message msg) {
			runnable.run();
			// Lets the task call stop() to prevent the next run.
			if (isRuning) {
				sleep();
			}
		}

		public void pause() {
			if (!isPause) {
				removeMessages(0);
				isRuning = false;
				isPause = true;
			}
		}

		public void resume() {
			if (isPause) {
				isPause = false;
				start();
			}
		}

		public void stop() {
			removeMessages(0);
			isRuning = false;
		}

		public void sleep() {
			removeMessages(0);
			if (isRuning) {
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}
		}

		public void start() {
			isRuning = true;
			sleep();
		}

	}

	public int getScreenWidth() {
		return (int) width;
	}

	public int getScreenHeight() {
		return (int) height;
	}

	public View getView() {
		return layout;
	}

	/**
	 * Maps a key id from the layout file to a key code; an id with no match gives 0.
	 */
	private int getKeyByName(String key) {
		int keyCode = 0;
		if (key.equals(StringRes.STR_LEFT)) {
			keyCode = CanvasImpl.KEY_LEFT;
		} else if (key.equals(StringRes.STR_RIGHT)) {
			keyCode = CanvasImpl.KEY_RIGHT;
		} else if (key.equals(StringRes.STR_UP)) {
			keyCode = CanvasImpl.KEY_UP;
		} else if (key.equals(StringRes.STR_DOWN)) {
			keyCode = CanvasImpl.KEY_DOWN;
		} else if (key.equals(StringRes.STR_FIRE)) {
			keyCode = CanvasImpl.KEY_FIRE;
		} else if (key.equals(StringRes.STR_KEY_0)) {
			keyCode = Canvas.KEY_NUM0;
		} else if (key.equals(StringRes.STR_KEY_1)) {
			keyCode = Canvas.KEY_NUM1;
		} else if (key.equals(StringRes.STR_KEY_2)) {
			keyCode = Canvas.KEY_NUM2;
		} else if (key.equals(StringRes.STR_KEY_3)) {
			keyCode = Canvas.KEY_NUM3;
		} else if (key.equals(StringRes.STR_KEY_4)) {
			keyCode = Canvas.KEY_NUM4;
		} else if (key.equals(StringRes.STR_KEY_5)) {
			keyCode = Canvas.KEY_NUM5;
		} else if (key.equals(StringRes.STR_KEY_6)) {
			keyCode = Canvas.KEY_NUM6;
		} else if (key.equals(StringRes.STR_KEY_7)) {
			keyCode = Canvas.KEY_NUM7;
		} else if (key.equals(StringRes.STR_KEY_8)) {
			keyCode = Canvas.KEY_NUM8;
		} else if (key.equals(StringRes.STR_KEY_9)) {
			keyCode = Canvas.KEY_NUM9;
		} else if (key.equals(StringRes.STR_KEY_STAR)) {
			keyCode = Canvas.KEY_STAR;
		} else if (key.equals(StringRes.STR_KEY_POUND)) {
			keyCode = Canvas.KEY_POUND;
		} else if (key.equals(StringRes.STR_SOFT_LEFT)) {
			// The soft keys read the fields, so a change made before load() is reflected in the
			// parsed keys.
			keyCode = soft_LeftKey;
		} else if (key.equals(StringRes.STR_SOFT_RIGHT)) {
			keyCode = soft_RightKey;
		}
		return keyCode;
	}

	/**
	 * Returns null when the cut fails, e.g. when the sheet was not loaded or the rectangle lies
	 * outside it.
	 */
	private Bitmap getKeyImage(Bitmap key_Bitmap, Key key) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(key_Bitmap, key.x, key.y, key.width,
					key.height);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Walks the element tree recursively; the root and unknown tags descend into their children,
	 * while the key and position sections return after handling their items.
	 */
	private void parseUI(Element el) {
		String name = el.getTag();
		if (name.equals(StringRes.STR_UI)) {

		} else if (name.equals(StringRes.STR_SCREEN)) {
			x = Util.getInt(el.getAttr(StringRes.STR_X));
			y = Util.getInt(el.getAttr(StringRes.STR_Y));
			width = Util.getFloat(el.getAttr(StringRes.STR_WIDTH));
			height = Util.getFloat(el.getAttr(StringRes.STR_HEIGHT));
			scale_x = Util.getFloat(el.getAttr(StringRes.STR_SCALE_X));
			scale_y = Util.getFloat(el.getAttr(StringRes.STR_SCALE_Y));
			// The screen attribute later decides the orientation in load().
			screen = el.getAttr(StringRes.STR_SCREEN);
		} else if (name.equals(StringRes.STR_IMG)) {
			// Each image loads on its own, so a missing file leaves only that bitmap unchanged.
			try {
				byte[] bg = Util.inputStreamToBytes(activity.getAssets()
						.open(Const.ui_Path + el.getAttr(StringRes.STR_BG)));
				def_Bitmap = BitmapFactory.decodeByteArray(bg, 0, bg.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				byte[] press = Util.inputStreamToBytes(activity
						.getAssets().open(
								Const.ui_Path + el.getAttr(StringRes.STR_KEYPRESS)));
				key_press_Bitmap = BitmapFactory.decodeByteArray(press, 0, press.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				byte[] release = Util.inputStreamToBytes(activity
						.getAssets().open(
								Const.ui_Path + el.getAttr(StringRes.STR_KEYRELEASE)));
				key_release_Bitmap = BitmapFactory.decodeByteArray(release, 0, release.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (name.equals(StringRes.STR_KEY)) {
			// Defines each key's rectangle in the sheets; a repeated id replaces the earlier entry
			// in key_Hash.
			Element[] els = Element.getElements(el.getChildren());
			int size = els.length;
			for (int i = 0; i < size; i++) {
				String tag = els[i].getTag();
				if (tag.equals(StringRes.STR_ITEM)) {
					Key key = new Key();
					key.id = els[i].getAttr(StringRes.STR_ID);
					key.keyCode = getKeyByName(key.id);
					key.x = Util.getInt(els[i].getAttr(StringRes.STR_X));
					key.y = Util.getInt(els[i].getAttr(StringRes.STR_Y));
					key.width = Util.getInt(els[i].getAttr(StringRes.STR_WIDTH));
					key.height = Util.getInt(els[i].getAttr(StringRes.STR_HEIGHT));
					key_Hash.put(key.id, key);
				}
			}
			return;
		} else if (name.equals(StringRes.STR_POSITION)) {
			// Chooses which defined keys appear and where; only keys listed here are added to
			// keys.
			Element[] els = Element.getElements(el.getChildren());
			int size = els.length;
			for (int i = 0; i < size; i++) {
				String tag = els[i].getTag();
				if (tag.equals(StringRes.STR_ITEM)) {
					Key key = key_Hash.get(els[i].getAttr(StringRes.STR_ID));
					key.pos_x = Util.getInt(els[i].getAttr(StringRes.STR_X));
					key.pos_y = Util.getInt(els[i].getAttr(StringRes.STR_Y));
					keys.addElement(key);
				}
			}

			return;
		}
		Element els[] = Element.getElements(el.getChildren());
		if (els != null) {
			int size = els.length;
			for (int i = 0; i < size; i++) {
				parseUI(els[i]);
			}
		}
	}

	/**
	 * Each item element adds "width_height" to layout name; for a repeated size the last item
	 * wins.
	 */
	private void parseConf(Element el) {
		String name = el.getTag();
		if (name.equals(StringRes.STR_CONF)) {

		} else if (name.equals(StringRes.STR_ITEM)) {
			String width = el.getAttr(StringRes.STR_WIDTH);
			String height = el.getAttr(StringRes.STR_HEIGHT);
			String ui = el.getAttr(StringRes.STR_UI);
			conf_Hash.put(width + "_" + height, ui);
		}
		Element els[] = Element.getElements(el.getChildren());
		if (els != null) {
			int size = els.length;
			for (int i = 0; i < size; i++) {
				parseConf(els[i]);
			}
		}
	}

}
