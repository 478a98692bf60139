/*
 * A view that draws one of two bitmaps, depending on whether it is being touched, and passes each
 * touch phase to a listener as a state code. Down and move events set the pressed flag, and up or
 * cancel clears it. The view is redrawn only when that flag actually flips. The listener is
 * notified before the flag changes.
 */
package com.sylelin.dorbezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ControlButton extends View {

	/**
	 * onDraw uses both bitmaps without a null check, so set them before the view is first drawn.
	 */
	public void setRes(Bitmap background,Bitmap press){
		mButtonBackgroundPressed = press;
		mButtonBackground = background;
	}
	
	Paint paint = new Paint();

	Bitmap mButtonBackground;
	Bitmap mButtonBackgroundPressed;
	/**
	 * Selects the bitmap in onDraw; it is true from a down or move event until an up or cancel
	 * event.
	 */
	private boolean isPress;
	ControlButtonListener listener;
 
	ControlButton(Context context) {
		super(context);
	}

	void setListener(ControlButtonListener l) {
		listener = l;
	}

	public void onDraw(android.graphics.Canvas canvas) {
		if (isPress) {
			canvas.drawBitmap(mButtonBackgroundPressed, 0, 0, paint);
		} else {
			canvas.drawBitmap(mButtonBackground, 0, 0, paint);
		}
	};

	/**
	 * Returning true for every event keeps the move and up events of the gesture coming to this
	 * view.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			buttonStates(ControlButtonListener.STATES_PRESS);
			// Redrawing only on a change stops each move sample from triggering a repaint.
			if (!isPress) {
				isPress = true;
				invalidate();
			}
			isPress = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// This is sent on every move sample, so the listener gets REPEATED as often as the
			// finger moves, not on a timer.
			buttonStates(ControlButtonListener.STATES_REPEATED);
			if (!isPress) {
				isPress = true;
				invalidate();
			}
			isPress = true;
			break;
		// A cancelled gesture releases the button as lifting the finger does.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			buttonStates(ControlButtonListener.STATES_RELEASE);
			if (isPress) {
				isPress = false;
				invalidate();
			}
			isPress = false;
			break;
		}
		return true;
	}

	void buttonStates(int states) {
		// With no listener set, touch states are dropped but the bitmap still switches.
		if (listener != null) {
			listener.onClick(this, states);
		}
	}

}
