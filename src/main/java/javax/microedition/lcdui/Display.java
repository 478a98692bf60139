package javax.microedition.lcdui;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.dorbezo.dorbezo.DorbeZo;
import com.sylelin.dorbezo.impl.AlertImpl;
import com.sylelin.dorbezo.impl.CanvasImpl;
import com.sylelin.dorbezo.impl.FormImpl;
import com.sylelin.dorbezo.impl.ListImpl;
import com.sylelin.dorbezo.impl.ScreenImpl;
import com.sylelin.dorbezo.impl.TextBoxImpl;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.UI;

import javax.microedition.midlet.MIDlet;

/**
 * The one display. setCurrent changes the current Displayable at once and switches the views on
 * the UI thread: a Canvas is drawn by the UI's CanvasImpl, a Screen by its ScreenImpl.
 */
public class Display {
	private static Display instance;

	private Displayable current;

	/** The Canvas bound to the UI's CanvasImpl, or null. */
	private Canvas bound;

	private Display() {
	}

	/**
	 * The MIDlet is ignored; one Display exists until free.
	 */
	public static Display getDisplay(MIDlet m) {
		if (instance == null) {
			instance = new Display();
		}
		return instance;
	}

	/**
	 * Null before the first getDisplay and after free.
	 */
	public static Display getInstance() {
		return instance;
	}

	public static void free() {
		instance = null;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Setting the current Displayable again notifies nothing but shows it again (MidletApp.start
	 * does so after startApp).
	 */
	public void setCurrent(final Displayable next) {
		// null leaves the current Displayable and the views as they are.
		if (next == null) {
			return;
		}
		Displayable old = current;
		current = next;
		// Only a real change notifies, and only a Canvas has the hooks.
		if (old != next) {
			if (old instanceof Canvas) {
				((Canvas) old).hideNotify();
			}
			if (next instanceof Canvas) {
				((Canvas) next).showNotify();
			}
		}
		// The notifies have already run on the caller's thread; only the view switch waits for the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				show(next);
			}
		});
	}

	private void show(Displayable next) {
		DorbeZo activity = Device.getInstance().getActivity();
		if (next instanceof Canvas) {
			UI ui = Device.getInstance().getUI();
			// Bound before invalidate, so the next onDraw paints this canvas.
			bind((Canvas) next);
			// A Screen's view has replaced the UI's layout as the content view.
			if (ui.layout.getParent() == null) {
				activity.setView(ui.getView());
			}
			// CanvasImpl gets the keys only while it has the focus.
			ui.canvasImpl.requestFocus();
			ui.canvasImpl.invalidate();
		} else {
			// Unbinding turns repaint on the old canvas into a no-op and ends its serviceRepaints
			// waits.
			bind(null);
			ScreenImpl impl;
			if (next instanceof Form) {
				// A new ScreenImpl on every show, so a Screen shown again gets fresh views.
				impl = new FormImpl();
			} else if (next instanceof List) {
				impl = new ListImpl(activity);
			} else if (next instanceof Alert) {
				impl = new AlertImpl();
			} else {
				// Any other Screen is taken as a TextBox.
				impl = new TextBoxImpl();
			}
			impl.setScreen((Screen) next);
			impl.showScreen();
		}
	}

	/**
	 * Binds the canvas (or nothing, for null) to the UI's CanvasImpl; runs on the UI thread.
	 */
	private void bind(Canvas canvas) {
		CanvasImpl view = Device.getInstance().getUI().canvasImpl;
		// The old canvas loses impl first, so at most one Canvas points at the view.
		if (bound != null) {
			bound.impl = null;
		}
		bound = canvas;
		if (canvas != null) {
			canvas.impl = view;
		}
		view.setCanvas(canvas);
	}

	/**
	 * Runs r at once on the UI thread, else posts it there.
	 */
	private static void runOnUiThread(Runnable r) {
		Device.getInstance().getActivity().runOnUiThread(r);
	}

	/**
	 * The current Canvas is told it is hidden.
	 */
	public void hide() {
		if (current instanceof Canvas) {
			((Canvas) current).hideNotify();
		}
	}

	/**
	 * Unbinds the CanvasImpl; the current Displayable stays, so setCurrent(getCurrent()) shows it
	 * again.
	 */
	public void clear() {
		runOnUiThread(new Runnable() {
			public void run() {
				bind(null);
			}
		});
	}

	/**
	 * BACK, which DorbeZo hands here: a Canvas gets the right soft key pressed and released, as
	 * CanvasImpl does for BACK; a Screen's listener gets its BACK command, if it has one.
	 */
	public void onKeyBack(int keyCode, KeyEvent event) {
		Displayable d = current;
		if (d instanceof Canvas) {
			// Pressed and released at once, so the canvas sees a whole click.
			int key = Device.getInstance().getUI().soft_RightKey;
			((Canvas) d).keyPressed_System(key);
			((Canvas) d).keyReleased_System(key);
		} else if (d != null && d.getCommandListener() != null) {
			for (Command c : d.getCommands()) {
				// Only the first BACK command is sent; with no listener or no BACK command the key
				// does nothing.
				if (c.getCommandType() == Command.BACK) {
					d.getCommandListener().commandAction(c, d);
					return;
				}
			}
		}
	}

	public boolean vibrate(int duration) {
		Vibrator vibrator = (Vibrator) Device.getInstance().getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		// duration is in milliseconds for both MIDP and Vibrator.
		vibrator.vibrate(duration);
		return true;
	}
}
