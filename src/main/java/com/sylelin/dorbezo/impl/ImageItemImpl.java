/*
 * Renders a MIDP ImageItem as an Android view chosen by its appearance mode, showing the bitmap
 * held by the item's image implementation when an image is set. PLAIN gives a plain ImageView,
 * HYPERLINK an ImageView that takes clicks and focus, and BUTTON an ImageButton. setItem must run
 * before getView, which builds a new view on each call.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public class ImageItemImpl implements ItemImpl {

	private ImageItem imageItem;

	/************************************* ItemImpl *************************************/
	@Override
	public void setItem(Item item) {
		imageItem = (ImageItem) item;
	}

	@Override
	public View getView() {
		Activity activity = Device.getInstance().getActivity();
		if (imageItem.getAppearanceMode() == Item.PLAIN) {
			imgView = new ImageView(activity);
			if (imageItem.getImage() != null) {
				((ImageView) imgView).setImageBitmap(imageItem.getImage().getImpl().getBitmap());
			}
			
		} else if (imageItem.getAppearanceMode() == Item.HYPERLINK) {
			imgView = new ImageView(activity);
			if (imageItem.getImage() != null) {
				((ImageView) imgView).setImageBitmap(imageItem.getImage().getImpl().getBitmap());
			}
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("link-----");
				}
			};
			imgView.setOnClickListener(listener);
			// setOnClickListener already makes the view clickable; setFocusable also lets the link
			// take key focus.
			imgView.setClickable(true);
			imgView.setFocusable(true);
		} else if (imageItem.getAppearanceMode() == Item.BUTTON) {
			imgView = new ImageButton(activity);
			if (imageItem.getImage() != null) {
				((ImageButton) imgView).setImageBitmap(imageItem.getImage().getImpl().getBitmap());
			}
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			};
			imgView.setOnClickListener(listener);
		}
		return imgView;
	}

	/**
	 * View from the most recent getView call.
	 */
	View imgView;
}
