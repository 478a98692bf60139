package com.sylelin.dorbezo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixmedor.a1276688497288.Host;
import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.UI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Input reaching the MIDlet: device keys, the on-screen keys of ui.xml and touches on the canvas
 * arrive at the current Canvas as MIDP key and pointer events; BACK goes to Display.onKeyBack
 * when the focused view does not take it.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasInputTest {

	/** A Canvas that writes down every key and pointer event it gets. */
	static class Recorder extends Canvas {
		/**
		 * StringBuffer, since events may arrive from another thread than the one reading.
		 */
		final StringBuffer log = new StringBuffer();

		protected void paint(Graphics g) {
		}

		protected void keyPressed(int k) {
			log.append(" p" + k);
		}

		protected void keyRepeated(int k) {
			log.append(" r" + k);
		}

		protected void keyReleased(int k) {
			log.append(" u" + k);
		}

		protected void pointerPressed(int x, int y) {
			log.append(" down" + x + "," + y);
		}

		protected void pointerDragged(int x, int y) {
			log.append(" drag" + x + "," + y);
		}

		protected void pointerReleased(int x, int y) {
			log.append(" up" + x + "," + y);
		}
	}

	Host host = new Host();
	Main main;
	Recorder canvas = new Recorder();

	void startWithRecorder() throws Exception {
		main = host.start();
		Display.getInstance().setCurrent(canvas);
		host.idle(100);
	}

	/** A touch on the window at x, y. */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		host.idle(50);
	}

	/** A touch 5 px into the on-screen key of ui.xml with that id. */
	void touchKey(String id, int action) {
		int[] at = new int[2];
		host.button(id).getLocationInWindow(at);
		// 5 px in from the corner lands inside the key, not on its edge.
		touch(action, at[0] + 5, at[1] + 5);
	}

	@Test
	public void deviceKeysReachTheCanvasAsMidpCodes() throws Exception {
		startWithRecorder();
		// Each row pairs an Android key code with the MIDP code the canvas should get: game keys
		// are negative, soft keys -6 and -7, star and pound their ASCII codes.
		int[][] keys = { { KeyEvent.KEYCODE_DPAD_UP, -1 }, { KeyEvent.KEYCODE_DPAD_DOWN, -2 },
				{ KeyEvent.KEYCODE_DPAD_LEFT, -3 }, { KeyEvent.KEYCODE_DPAD_RIGHT, -4 },
				{ KeyEvent.KEYCODE_DPAD_CENTER, -5 }, { KeyEvent.KEYCODE_STAR, 42 },
				{ KeyEvent.KEYCODE_POUND, 35 }, { KeyEvent.KEYCODE_MENU, -6 },
				{ KeyEvent.KEYCODE_BACK, -7 } };
		StringBuilder expected = new StringBuilder();
		for (int digit = 0; digit <= 9; digit++) {
			host.key(KeyEvent.KEYCODE_0 + digit);
			// Digits arrive as their ASCII codes, 48 to 57 for 0 to 9.
			expected.append(" p" + (48 + digit) + " u" + (48 + digit));
		}
		for (int[] key : keys) {
			host.key(key[0]);
			expected.append(" p" + key[1] + " u" + key[1]);
		}
		assertEquals(expected.toString(), canvas.log.toString());
		// BACK on the canvas is its right soft key, not the end of the app.
		assertFalse(main.isFinishing());
		host.finish();
	}

	@Test
	public void onScreenKeysAndTouchesReachTheCanvas() throws Exception {
		startWithRecorder();
		touchKey("key_star", MotionEvent.ACTION_DOWN);
		// A move while the key is held comes as a key repeat.
		touchKey("key_star", MotionEvent.ACTION_MOVE);
		touchKey("key_star", MotionEvent.ACTION_UP);
		assertEquals(" p42 r42 u42", canvas.log.toString());

		// Each key of ui.xml sends its own code.
		String[] ids = { "soft_left", "up", "soft_right", "left", "fire", "right", "down", "key_0",
				"key_5", "key_9", "key_pound" };
		// Paired by index with ids: each id sends the code at the same position.
		int[] codes = { -6, -1, -7, -3, -5, -4, -2, 48, 53, 57, 35 };
		StringBuilder expected = new StringBuilder();
		// Cleared so only this loop's events are compared.
		canvas.log.setLength(0);
		for (int i = 0; i < ids.length; i++) {
			touchKey(ids[i], MotionEvent.ACTION_DOWN);
			touchKey(ids[i], MotionEvent.ACTION_UP);
			expected.append(" p" + codes[i] + " u" + codes[i]);
		}
		assertEquals(expected.toString(), canvas.log.toString());

		// The canvas sits at ui.xml's x, y, scaled by 1.5: a touch 150, 90 px into it is the
		// MIDlet's 100, 60.
		UI ui = main.ui;
		// The canvas view's size is the MIDlet size times the scale, truncated.
		assertEquals((int) (ui.width * ui.scale_x), ui.canvasImpl.getWidth());
		assertEquals((int) (ui.height * ui.scale_y), ui.canvasImpl.getHeight());
		canvas.log.setLength(0);
		// 150 / 1.5 = 100 and 90 / 1.5 = 60.
		touch(MotionEvent.ACTION_DOWN, ui.x + 150, ui.y + 90);
		touch(MotionEvent.ACTION_MOVE, ui.x + 153, ui.y + 93);
		// 153 / 1.5 = 102 and 93 / 1.5 = 62; up reports where the last move was.
		touch(MotionEvent.ACTION_UP, ui.x + 153, ui.y + 93);
		assertEquals(" down100,60 drag102,62 up102,62", canvas.log.toString());
		host.finish();
	}

	@Test
	public void backGoesToDisplayOnKeyBack() throws Exception {
		startWithRecorder();
		// BACK that the focused view leaves to the activity goes through DorbeZo to Display: a
		// Canvas gets it as its right soft key.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(" p-7 u-7", canvas.log.toString());

		// A Screen's listener gets its BACK command; without one BACK does nothing.
		StringBuffer got = new StringBuffer();
		Command ok = new Command("OK", Command.OK, 1);
		Command back = new Command("Back", Command.BACK, 1);
		Form form = new Form("Form", null);
		form.addCommand(ok);
		// The second part appends "true" only when the listener gets this form as the displayable.
		form.setCommandListener((c, d) -> got.append(c.getLabel() + (d == form)));
		Display.getInstance().setCurrent(form);
		host.idle(100);
		host.key(KeyEvent.KEYCODE_BACK);
		// The form has only OK, so BACK reaches no listener.
		assertEquals("", got.toString());
		form.addCommand(back);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Backtrue", got.toString());
		assertFalse(main.isFinishing());
		host.finish();
	}
}
