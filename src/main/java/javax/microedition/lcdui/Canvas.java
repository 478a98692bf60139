package javax.microedition.lcdui;

import android.os.Looper;

import com.sylelin.dorbezo.impl.CanvasImpl;
import com.sylelin.dorbezo.impl.GraphicsImpl;
import com.sylelin.dorbezo.util.Device;

/**
 * A Displayable the MIDlet paints itself. While it is current, Display binds it to the UI's
 * CanvasImpl, which calls paint_System from onDraw and hands keys and touches to the *_System
 * methods; these call the protected MIDP hooks.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;

	public static final int DOWN = 6;

	public static final int LEFT = 2;

	public static final int RIGHT = 5;

	public static final int FIRE = 8;

	public static final int KEY_NUM0 = 48;

	public static final int KEY_NUM1 = 49;

	public static final int KEY_NUM2 = 50;

	public static final int KEY_NUM3 = 51;

	public static final int KEY_NUM4 = 52;

	public static final int KEY_NUM5 = 53;

	public static final int KEY_NUM6 = 54;

	public static final int KEY_NUM7 = 55;

	public static final int KEY_NUM8 = 56;

	public static final int KEY_NUM9 = 57;

	public static final int KEY_STAR = 42;

	public static final int KEY_POUND = 35;

	/** The UI's CanvasImpl while Display has this canvas bound to it, else null. */
	volatile CanvasImpl impl;

	private final Object paintLock = new Object();

	/**
	 * Guarded by paintLock: set by repaint, cleared by paint_System once a paint has run.
	 */
	private boolean repaintPending;

	/**
	 * The size of the UI's offscreen bitmap, already known when the MIDlet builds its canvas.
	 */
	public int getWidth() {
		return Device.getInstance().getUI().getScreenWidth();
	}

	public int getHeight() {
		return Device.getInstance().getUI().getScreenHeight();
	}

	/**
	 * The canvas always fills the UI's screen area.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Maps CanvasImpl's arrow and fire codes and the keypad 2, 8, 4, 6 and 5; anything else is 0.
	 */
	public int getGameAction(int keyCode) {
		// Example: KEY_NUM2 (50) gives UP (1); KEY_NUM1 gives 0.
		switch (keyCode) {
		case CanvasImpl.KEY_UP:
		case KEY_NUM2:
			return UP;
		case CanvasImpl.KEY_DOWN:
		case KEY_NUM8:
			return DOWN;
		case CanvasImpl.KEY_LEFT:
		case KEY_NUM4:
			return LEFT;
		case CanvasImpl.KEY_RIGHT:
		case KEY_NUM6:
			return RIGHT;
		case CanvasImpl.KEY_FIRE:
		case KEY_NUM5:
			return FIRE;
		}
		return 0;
	}

	/**
	 * May be called from any thread; the paint runs later on the UI thread.
	 */
	public final void repaint() {
		// Read once: Display may clear impl on the UI thread between the test and the post.
		CanvasImpl view = impl;
		if (view != null) {
			synchronized (paintLock) {
				// Set before postInvalidate, so a serviceRepaints that follows sees the paint as
				// pending.
				repaintPending = true;
			}
			// postInvalidate may be called off the UI thread, unlike invalidate.
			view.postInvalidate();
		}
	}

	/**
	 * Waits, at most 100 ms, until the paint asked for by repaint has run. On the UI thread, which
	 * runs that paint, it returns at once.
	 */
	public final void serviceRepaints() {
		// Waiting here would block the thread that runs the paint, so it could only time out.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		// A deadline keeps the total at 100 ms across wakeups for other paints.
		long end = System.currentTimeMillis() + 100;
		synchronized (paintLock) {
			// An unbound canvas gets no paint, so the wait stops at the next wakeup once impl is
			// null.
			while (repaintPending && impl != null) {
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) {
					break;
				}
				try {
					paintLock.wait(wait);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Paints into CanvasImpl's offscreen canvas through a new Graphics (no translation, the whole
	 * canvas as clip, black, the default font), then restores the android canvas, so no clip is
	 * left for the next frame.
	 */
	public void paint_System(android.graphics.Canvas canvas) {
		// Restoring to this count undoes every save GraphicsImpl made, the one in its constructor
		// included.
		int count = canvas.getSaveCount();
		try {
			paint(new GraphicsImpl(canvas));
		} finally {
			canvas.restoreToCount(count);
			// Cleared even when paint throws, so waiters are not held for the full 100 ms.
			synchronized (paintLock) {
				repaintPending = false;
				paintLock.notifyAll();
			}
		}
	}

	public void keyPressed_System(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyReleased_System(int keyCode) {
		keyReleased(keyCode);
	}

	public void keyRepeated_System(int keyCode) {
		keyRepeated(keyCode);
	}

	public void pointerPressed_System(int x, int y) {
		pointerPressed(x, y);
	}

	public void pointerDragged_System(int x, int y) {
		pointerDragged(x, y);
	}

	public void pointerReleased_System(int x, int y) {
		pointerReleased(x, y);
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}
}
