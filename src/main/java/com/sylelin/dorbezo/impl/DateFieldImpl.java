/*
 * Renders a MIDP DateField as a vertical layout with the field's label, in a dialog-title style,
 * above an Android picker. The input mode chooses the picker: DATE a DatePicker, TIME a
 * TimePicker, and DATE_TIME both side by side in a horizontal row. setItem must run before
 * getView, which builds new widgets on each call.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;

public class DateFieldImpl implements ItemImpl {

	private DateField dateField;

	/************************************* ItemImpl *************************************/
	@Override
	public void setItem(Item item) {
		dateField = (DateField) item;
	}

	@Override
	public View getView() {
		Activity activity = Device.getInstance().getActivity();
		LinearLayout listView = new LinearLayout(activity);
		listView.setOrientation(LinearLayout.VERTICAL);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		TextView label = new TextView(activity);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setTextAppearance(label.getContext(), android.R.style.TextAppearance_DialogWindowTitle);
		
		label.setText(dateField.getLabel());
		listView.addView(label); 
		
		if (dateField.getInputMode() == DateField.DATE) {
			inputView = new DatePicker(activity);
		} else if (dateField.getInputMode() == DateField.TIME) {
			inputView = new TimePicker(activity);
		} else if (dateField.getInputMode() == DateField.DATE_TIME) {
			// DATE_TIME nests both pickers in one horizontal LinearLayout so listView still gets a
			// single input child.
			inputView = new LinearLayout(activity);
			((LinearLayout) inputView).setOrientation(LinearLayout.HORIZONTAL);
			inputView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			((LinearLayout) inputView).addView(new DatePicker(activity)); 
			((LinearLayout) inputView).addView(new TimePicker(activity)); 
		}
		listView.addView(inputView);
		return listView;
	}

	/**
	 * Picker, or row of pickers, from the most recent getView call.
	 */
	View inputView;
}
