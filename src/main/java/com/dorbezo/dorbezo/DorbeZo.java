/*
 * Android activity that hosts a MIDP application. It loads the screen configuration through UI,
 * and may first switch orientation and let the activity be created again. It then sets up Device
 * and starts the chosen MIDlet through MidletApp. A pending orientation change is carried to the
 * next instance in SharedPreferences as a flag plus the screen XML. isChangeScreen keeps the
 * instance that asked for the change from initialising, routing keys, touching system settings or
 * freeing shared state. Later lifecycle and menu callbacks forward to midletApp.
 */
package com.dorbezo.dorbezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sylelin.dorbezo.util.Const;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.MidletApp;
import com.sylelin.dorbezo.util.StringRes;
import com.sylelin.dorbezo.util.UI;
import com.sylelin.dorbezo.util.Util;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

public class DorbeZo extends Activity {

	/**
	 * Opens an asset through the activity held by Device, ignoring clazz. A leading slash is
	 * stripped because asset paths are relative, so "/img/a.png" opens "img/a.png". Any failure is
	 * printed and null is returned, so callers must check for null.
	 */
	public static InputStream getResourceAsStream(Class<?> clazz,
			String resName) {

		InputStream is = null;

		if (resName.startsWith("/")) {
			try {
				is = Device.getInstance().getActivity().getAssets()
						.open(resName.substring(1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				is = Device.getInstance().getActivity().getAssets().open(resName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return is;
	}

	public InputStream getResourceAsStream(String resName) {
		InputStream is = null;
		if (resName.startsWith("/")) {
			try {
				is = getAssets().open(resName.substring(1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				is = getAssets().open(resName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return is;
	}

	public void setView(View view) {
		setContentView(view);
	}

	private static final int MIDLET_SELECT = 0;

	private int which_Midlet;

	public UI ui;
	/**
	 * Set only by init() after Device.init succeeds, so the later callbacks must check it for
	 * null.
	 */
	private MidletApp midletApp;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature have to be applied before setContentView,
		// which runs later in this method.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		// Record stores live in the package's data directory, sound temp files in its sound/ folder.
		Const.rms_Tmp_Path = "/data/data/" + getPackageName() + "/";
		Const.sound_Tmp_Path = Const.rms_Tmp_Path + "sound/";
		// 加载应用配置文件
		String xml = null;
		boolean ischange = false;

		SharedPreferences sharedata = getSharedPreferences(
				StringRes.SCREEN_CONF, MODE_PRIVATE);

		if (sharedata != null) {
			// A true flag means an earlier instance requested a new orientation. Its saved XML is
			// taken and the flag is cleared, so only this one restart uses it.
			ischange = sharedata.getBoolean(StringRes.SCREEN_CHANGE, false);
			if (ischange) {
				xml = sharedata.getString(StringRes.SCREEN_XML, "");
				SharedPreferences setting = getSharedPreferences(
						StringRes.SCREEN_CONF, Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = setting.edit();
				edit.putBoolean(StringRes.SCREEN_CHANGE, false);
				edit.putString(StringRes.SCREEN_XML, "");
				edit.commit();
			}
		}

		ui = new UI(this);

		boolean loaded = ui.load(xml);

		// If the configured orientation differs, this instance only saves the XML and flag and
		// sets isChangeScreen, skipping view and MIDlet setup; the instance created for the new
		// orientation does that work. On that restart ischange is true, so this branch cannot
		// repeat.
		if (loaded && !ischange) {
			if (this.getRequestedOrientation() != ui.screen_type) {
				this.setRequestedOrientation(ui.screen_type);

				SharedPreferences setting = getSharedPreferences(
						StringRes.SCREEN_CONF, Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = setting.edit();
				edit.putBoolean(StringRes.SCREEN_CHANGE, true);
				edit.putString(StringRes.SCREEN_XML, ui.screen_xml);
				edit.commit();
				isChangeScreen = true;
			}
		}

		if (!isChangeScreen) {
			ui.init();
			setView(ui.getView());
		}

		if (!isChangeScreen) {
			init();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the MIDP Display and is reported as consumed, so default back handling does
		// not finish the activity.
		boolean isover = false;
		if (!isChangeScreen) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& Display.getInstance() != null) {
				Display.getInstance().onKeyBack(keyCode, event);
				isover = true;
			} else {
				isover = super.onKeyDown(keyCode, event);
			}

		} else {
			isover = super.onKeyDown(keyCode, event);
		}

		return isover;

	}

	private void init() {
		// With exactly one MIDlet name, index 0 starts directly. Any other count, including zero,
		// opens the selection dialog. A null name list starts nothing.
		if (Device.init(this)) {
			midletApp = Device.getInstance().getMidletApp();
			String[] MidletName = midletApp.getMidletNames();
			if (MidletName != null) {
				if (MidletName.length == 1) {
					this.which_Midlet = 0;
					midletApp.init(midletApp.getMidletClasses()[which_Midlet]);
					midletApp.start();
				} else {
					showDialog(MIDLET_SELECT);
				}
			}
		} else if (midletApp != null) {
			// Reached when Device.init returns false; only a MIDlet already set up starts again.
			midletApp.start();
		}

	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MIDLET_SELECT:
			// Item i of the names selects class i of getMidletClasses(), so the two arrays must
			// line up. Ids other than MIDLET_SELECT return null.
			String[] MidletName = midletApp.getMidletNames();
			AlertDialog midlet_Dlg = new AlertDialog.Builder(this).setItems(
					MidletName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i) {
							DorbeZo.this.which_Midlet = i;
							midletApp.init(midletApp.getMidletClasses()[which_Midlet]);
							midletApp.start();
						}
					}).create();

			midlet_Dlg.setTitle(StringRes.MIDLET_SELECT);
			dialog = midlet_Dlg;
			break;
		}

		return dialog;
	}

	protected void onStart() {
		super.onStart();
		Util.debug("onStart");
	}

	/**
	 * True only in the instance that requested an orientation change.
	 */
	private boolean isChangeScreen;

	private int screenOffTimeout;

	protected void onPause() {
		super.onPause();
		// 恢复系统的屏幕超时设置
		if (!isChangeScreen) {
			try {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		Util.debug("onResume");
		if (!isChangeScreen) {
			try {
				// Saves the current screen-off timeout before writing -1 over it. onPause writes
				// the saved value back, so the change lasts only while the activity is in the
				// foreground.
				screenOffTimeout = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT);
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, -1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void onRestart() {
		super.onRestart();
		Util.debug("onRestart");
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The MIDlet is paused, then freed. Device is released and the process is killed, so
		// static state does not carry into the next launch. The orientation-change instance skips
		// all of this, which leaves the shared state for its successor.
		if (!isChangeScreen) {
			if (midletApp != null) {
				midletApp.pause();
			}
		}
		if (!isChangeScreen) {
			if (midletApp != null) {
				midletApp.free();
			}
			Device.free();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// 准备菜单
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!isChangeScreen && midletApp != null) {
			midletApp.onPrepareOptionsMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// 菜单选中事件
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isChangeScreen && midletApp != null) {
			midletApp.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
}
