import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's host: starts Main as a device would, replays the steps of the system property
 * "steps" (wait:MS, key:NAME, tap:ID, tap:X,Y) and writes each screen to target/screens/NN.png.
 * With no steps it waits for the game's main menu, saves that screen and checks it was drawn.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	ActivityController<Main> controller;
	int shot;

	@Test
	public void startsAndReplaysSteps() throws Exception {
		start();
		String steps = System.getProperty("steps", "");
		if (steps.isEmpty()) {
			waitFor(() -> GameCanvas.state == GameState.mainMenuState, 60000);
			Bitmap screen = save("main-menu");
			int canvas = screen.getPixel(Device.getInstance().getUI().x + 20,
					Device.getInstance().getUI().y + 20);
			assertTrue("canvas drawn", canvas != 0 && canvas != 0xff000000);
		} else {
			for (String step : steps.split(",(?=[a-z]+:)")) {
				run(step.trim());
				save(step.trim());
			}
		}
		finish();
	}

	/**
	 * Builds Main with the manifest's orientation already requested, as a device does, and the
	 * device's media service answering every data source.
	 */
	void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(Main.class);
		Main main = controller.get();
		main.setRequestedOrientation(main.getPackageManager().getActivityInfo(
				new ComponentName(main.getPackageName(), Main.class.getName()), 0).screenOrientation);
		controller.create().start().resume().visible();
	}

	void finish() {
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	void run(String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("wait:")) {
			idle(Long.parseLong(arg));
		} else if (step.startsWith("key:")) {
			key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
		} else if (step.startsWith("tap:") && arg.contains(",")) {
			String[] xy = arg.split(",");
			tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (step.startsWith("tap:")) {
			View button = button(arg);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			tap(at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(50);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(50);
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	View button(String id) {
		for (View v : controller.get().getWindow().getDecorView().getTouchables()) {
			if (v.getTag() instanceof Key && id.equals(((Key) v.getTag()).id)) {
				return v;
			}
		}
		throw new IllegalArgumentException("no on-screen key " + id);
	}

	/** Real time passes for the game thread while the main looper runs for the same time. */
	void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	void waitFor(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(100);
		}
		idle(300);
	}

	Bitmap save(String step) throws Exception {
		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d.png", shot++));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("step " + step + " -> " + file);
		return bitmap;
	}
}
