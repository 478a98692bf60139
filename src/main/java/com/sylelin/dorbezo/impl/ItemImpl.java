/*
 * Item renderers: setItem binds the item, then getView builds its widget.
 */
package com.sylelin.dorbezo.impl;

import android.view.View;

import javax.microedition.lcdui.Item;

public interface ItemImpl {
	public void setItem(Item item);
	public View getView();

}
