/*
 * Android View that hosts a MIDP Canvas. The Canvas paints into an offscreen bitmap that setScale
 * creates, and onDraw copies that bitmap to the screen, stretched by scaleX and scaleY when
 * isScale is set. Hardware keys are translated by getDeviceCode, control buttons arrive through
 * onClick with a Key tag, and touches are divided back into Canvas coordinates. All of these go to
 * the Canvas _System methods. setScale must run before the first onDraw, since the bitmap does not
 * exist until then.
 */
package com.sylelin.dorbezo.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sylelin.dorbezo.util.ControlButtonListener;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.Key;

import javax.microedition.lcdui.Canvas;

public final class CanvasImpl extends View implements ControlButtonListener {

	public CanvasImpl(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private Bitmap bitmap;

	private Paint paint = new Paint();

	private Matrix matrix = new Matrix();

	private boolean isScale;

	private float scaleX;

	private float scaleY;

	/**
	 * MIDP codes this view sends for the directional keys and fire.
	 */
	public static final int KEY_UP = -1; // 上功能键

	public static final int KEY_DOWN = -2; // 下功能键

	public static final int KEY_LEFT = -3; // 左功能键

	public static final int KEY_RIGHT = -4; // 右功能键

	public static final int KEY_FIRE = -5; // 中间键

	/**
	 * Android KeyEvent key codes, for example 7 for digit 0 and 19 for D-pad up.
	 */
	public static final int DEVICE_KEY_NUM0 = 7;

	public static final int DEVICE_KEY_NUM1 = 8;

	public static final int DEVICE_KEY_NUM2 = 9;

	public static final int DEVICE_KEY_NUM3 = 10;

	public static final int DEVICE_KEY_NUM4 = 11;

	public static final int DEVICE_KEY_NUM5 = 12;

	public static final int DEVICE_KEY_NUM6 = 13;

	public static final int DEVICE_KEY_NUM7 = 14;

	public static final int DEVICE_KEY_NUM8 = 15;

	public static final int DEVICE_KEY_NUM9 = 16;

	public static final int DEVICE_KEY_STAR = 17; // '*'键

	public static final int DEVICE_KEY_POUND = 18; // '#'键

	public static final int DEVICE_KEY_MENU = 82; // 菜单键

	public static final int DEVICE_KEY_CAMERA = 27; // 照像键

	public static final int DEVICE_KEY_CANCEL = 4; // 取消键

	public static final int DEVICE_KEY_SCROLL_UP = 24;

	public static final int DEVICE_KEY_SCROLL_DOWN = 25;

	public static final int DEVICE_UP = 19; // 上

	public static final int DEVICE_LEFT = 21; // 左

	public static final int DEVICE_RIGHT = 22; // 右

	public static final int DEVICE_DOWN = 20; // 下

	public static final int DEVICE_FIRE = 23; // 中间键

	private Canvas canvas;

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * 获取设备键
	 */
	private static int getDeviceCode(int code) {
		// Maps an Android key code to the code sent to the Canvas, so 19 (DEVICE_UP) gives KEY_UP,
		// which is -1. Menu and Back map to the soft key codes in Device's uiconfig. Unlisted
		// keys, such as volume or camera, return 0, which callers treat as unmapped.
		int midpCode = 0;
		switch (code) {
		case DEVICE_KEY_NUM0:
			midpCode = Canvas.KEY_NUM0;
			break;
		case DEVICE_KEY_NUM1:
			midpCode = Canvas.KEY_NUM1;
			break;
		case DEVICE_KEY_NUM2:
			midpCode = Canvas.KEY_NUM2;
			break;
		case DEVICE_KEY_NUM3:
			midpCode = Canvas.KEY_NUM3;
			break;
		case DEVICE_KEY_NUM4:
			midpCode = Canvas.KEY_NUM4;
			break;
		case DEVICE_KEY_NUM5:
			midpCode = Canvas.KEY_NUM5;
			break;
		case DEVICE_KEY_NUM6:
			midpCode = Canvas.KEY_NUM6;
			break;
		case DEVICE_KEY_NUM7:
			midpCode = Canvas.KEY_NUM7;
			break;
		case DEVICE_KEY_NUM8:
			midpCode = Canvas.KEY_NUM8;
			break;
		case DEVICE_KEY_NUM9:
			midpCode = Canvas.KEY_NUM9;
			break;
		case DEVICE_KEY_POUND:
			midpCode = Canvas.KEY_POUND;
			break;
		case DEVICE_KEY_STAR:
			midpCode = Canvas.KEY_STAR;
			break;
		case DEVICE_KEY_MENU:
			midpCode = Device.getInstance().uiconfig.soft_LeftKey;
			break;
		case DEVICE_KEY_CANCEL:
			midpCode = Device.getInstance().uiconfig.soft_RightKey;
			break;
		case DEVICE_UP:
			midpCode = KEY_UP;
			break;
		case DEVICE_DOWN:
			midpCode = KEY_DOWN;
			break;
		case DEVICE_LEFT:
			midpCode = KEY_LEFT;
			break;
		case DEVICE_RIGHT:
			midpCode = KEY_RIGHT;
			break;
		case DEVICE_FIRE:
			midpCode = KEY_FIRE;
			break;
		}
		return midpCode;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isover = false;
		if (canvas == null) {
			isover = super.onKeyDown(keyCode, event);
		} else {
			try {
				int code = getDeviceCode(keyCode);
				// A result of 0, or an exception, hands the key to View's default handling. A
				// mapped key is reported as consumed.
				if (code == 0) {
					isover = super.onKeyDown(keyCode, event);
				} else {
					canvas.keyPressed_System(code);
					isover = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				isover = super.onKeyDown(keyCode, event);
			}
		}
		return isover;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isover = false;
		if (canvas == null) {
			isover = super.onKeyUp(keyCode, event);
		} else {
			try {
				int code = getDeviceCode(keyCode);
				if (code == 0) {
					isover = super.onKeyUp(keyCode, event);
				} else {
					// Releases use the same mapping, so a press and its release reach the Canvas
					// with the same code.
					canvas.keyReleased_System(code);
					isover = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				isover = super.onKeyUp(keyCode, event);
			}
		}
		return isover;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		if (Device.getInstance() == null) {
			// 如果没有初始化
			return super.onTouchEvent(event);
		}
		try {
			float x = event.getX();
			float y = event.getY();
			// Touch coordinates arrive in view pixels and dividing by the scale gives Canvas
			// pixels, so x 480 with scaleX 2.0 becomes 240.
			x /= scaleX;
			y /= scaleY;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (canvas != null) {
					canvas.pointerPressed_System((int) x, (int) y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (canvas != null) {
					canvas.pointerDragged_System((int) x, (int) y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (canvas != null) {
					canvas.pointerReleased_System((int) x, (int) y);
				}

				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returning true for every event, ACTION_DOWN included, makes Android deliver the
		// following MOVE and UP events to this view.
		return true;

    }

	private android.graphics.Canvas offscreen;

	public void onDraw(android.graphics.Canvas screen) {
		if (Device.getInstance() == null) {
			return;
		}
		if (canvas != null) {
			try {
				// The MIDP Canvas draws into offscreen, which writes into bitmap, and only then is
				// the bitmap copied to the screen.
				canvas.paint_System(offscreen);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (isScale) {

			matrix.reset();
			// The matrix stretches the Canvas-sized bitmap to the view. Without isScale it is
			// drawn 1:1 at the top-left.
			matrix.setScale(scaleX, scaleY);
			matrix.postTranslate(0, 0);
			screen.drawBitmap(bitmap, matrix, paint);
		} else
			screen.drawBitmap(bitmap, 0, 0, paint);

	}

	public void onClick(View view, int state) {
		if (view == null)
			return;
		// Control buttons carry their MIDP key code in a Key tag, and views without one are
		// ignored.
		Key key = (Key) view.getTag();
		if (key == null)
			return;
		int midpCode = key.keyCode;
		if (canvas != null) {
			// 0: 按下, 1: 重复, 2: 释放
			switch (state) {
			case STATES_PRESS:
				canvas.keyPressed_System(midpCode);
				break;
			case STATES_REPEATED:
				canvas.keyRepeated_System(midpCode);
				break;
			case STATES_RELEASE:
				canvas.keyReleased_System(midpCode);
				break;
			}
		}
	}

	//屏幕大小改变了
	public void setScale(boolean isScale, float scaleX, float scaleY, int width,
			int height) {
		// Each call makes a new RGB_565 bitmap of the given size and a new offscreen canvas on it.
		// Earlier drawing is dropped, and a canvas obtained before from getCanvas no longer
		// reaches the screen.
		this.isScale = isScale;
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		paint = new Paint();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		offscreen = new android.graphics.Canvas(bitmap);

	}

	public android.graphics.Canvas getCanvas() {
		return offscreen;
	}
}
