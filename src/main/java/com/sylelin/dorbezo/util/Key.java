package com.sylelin.dorbezo.util;

/**
 * One on-screen key of the ui file: x, y, width, height cut its images from the key sheets,
 * pos_x, pos_y place its button, keyCode is the key code it sends. UI copies the cut rectangle to
 * c_x, c_y, c_width, c_height.
 */
public class Key {
	public String id;
	public int keyCode;
	public int x, y, width, height;
	public int pos_x, pos_y;
	/**
	 * Zero until UI copies the cut rectangle in.
	 */
	public int c_x, c_y, c_width, c_height;
}
