/*
 * Shows a MIDP Form as the activity's whole content. setScreen stores the form. showScreen then
 * builds a ScrollView around one vertical LinearLayout, puts a title bar with the form title
 * first, appends the view of each form item in order, and finally calls setContentView, replacing
 * whatever the activity showed.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;

public class FormImpl implements ScreenImpl {
	
	private Form form;
	private LinearLayout listView;

	/************************************* ScreenImpl *************************************/
	@Override
	public void setScreen(Screen screen) {
		form = (Form) screen;
	}

	@Override
	public void showScreen() {
		Activity activity = Device.getInstance().getActivity();

		
		ScrollView scrollView = new ScrollView(activity);
		listView = new LinearLayout(activity);
		listView.setOrientation(LinearLayout.VERTICAL);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		TextView title = new TextView(activity);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		title.setTextAppearance(title.getContext(), android.R.style.TextAppearance_Large);
		title.setBackgroundResource(android.R.drawable.title_bar);
		
		title.setText(form.getTitle());
		listView.addView(title); 
		
		// A ScrollView holds a single child, so all rows go into listView, which scrolls as one.
		scrollView.addView(listView);
		int size = form.size();
		for (int i = 0; i < size; i++) {
			Item item = form.getItems().elementAt(i);
			System.out.println(item);
			View view = item.getView();
			// Items whose getView returns null take no row.
			if (view != null) {
				listView.addView(item.getView()); 
			}
		}
		activity.setContentView(scrollView);
	}
}
