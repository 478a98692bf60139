/*
 * Holds one choice element: its title, icon, index and selection flag.
 */
package com.sylelin.dorbezo.impl;

import javax.microedition.lcdui.Image;

public class ItemData {
	public String title;
	public Image icon;
	public int index;
	public boolean isSelect;
}
