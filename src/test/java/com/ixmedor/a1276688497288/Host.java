package com.ixmedor.a1276688497288;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.sylelin.dorbezo.util.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part for the app under Robolectric: starts Main, lets real time pass for the game
 * thread while the main looper runs, delivers keys and touches as a device does, and draws the
 * window.
 */
public class Host {

	public ActivityController<Main> controller;

	/**
	 * Builds Main with the manifest's orientation already requested, as a device does, the
	 * device's media service answering every data source, and a device's screen-off timeout in
	 * the system settings unless a test has set one.
	 */
	public Main start() throws Exception {
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		// A test may set its own timeout before start; it is overwritten only when absent.
		if (Settings.System.getString(settings, Settings.System.SCREEN_OFF_TIMEOUT) == null) {
			Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		}
		// Every media source reports a 500 ms duration and no preparation delay, so sounds end
		// quickly.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(Main.class);
		Main main = controller.get();
		// Requested before create, so the activity is built in the manifest's orientation from the
		// start.
		main.setRequestedOrientation(main.getPackageManager().getActivityInfo(
				new ComponentName(main.getPackageName(), Main.class.getName()), 0).screenOrientation);
		// Resumed and made visible, so views get laid out and focus and input reach them.
		controller.create().start().resume().visible();
		return main;
	}

	/** Finishes the activity as the user leaving it does, so the exit path runs. */
	public void finish() {
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	public void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// A pause between down and up lets the game thread see the key held.
		idle(50);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(50);
		// The same down time marks the up as part of the same gesture, 50 ms later.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** The on-screen key whose id in ui.xml is given. */
	public View button(String id) {
		AbsoluteLayout layout = controller.get().ui.layout;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v.getTag() instanceof Key && id.equals(((Key) v.getTag()).id)) {
				return v;
			}
		}
		throw new IllegalArgumentException("no on-screen key " + id);
	}

	public void tap(String id) {
		View button = button(id);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Location is in window coordinates, and the touch goes to the key's centre.
		tap(at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
	}

	/** Real time passes for the game thread while the main looper runs for the same time. */
	public void idle(long ms) {
		// 20 ms steps, rounded up: idle(50) runs 3 steps, 60 ms in all.
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, without an error.
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Idles until the condition holds or the time is up; returns whether it holds. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(50);
		}
		// Checked once more, so a condition met on the last step counts.
		return condition.getAsBoolean();
	}

	public Bitmap draw() {
		View root = controller.get().getWindow().getDecorView();
		// The decor view must already be laid out; a zero size makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	public void save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
