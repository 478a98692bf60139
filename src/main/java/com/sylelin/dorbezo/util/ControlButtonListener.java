/*
 * The button receives onClick for each down, move, up or cancel event, with one of these three
 * codes.
 */
package com.sylelin.dorbezo.util;

import android.view.View;

public interface ControlButtonListener {

	public  static final int STATES_PRESS      = 0;
	public  static final int STATES_REPEATED   = 1;
	public  static final int STATES_RELEASE    = 2;
	
	public void onClick(View button, int state);

}
