/*
 * Renders a MIDP Gauge as a label over a SeekBar and keeps that bar for later updates. setItem
 * stores the gauge, and getView builds the widgets from its label, range, value and interactivity.
 * setValue moves the bar built by the last getView call.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public class GaugeImpl implements ItemImpl {

	private Gauge gauge;
	/**
	 * Set by getView; it is null until then, which setValue checks.
	 */
	private ProgressBar progressBar;

	/************************************* ItemImpl *************************************/
	@Override
	public void setItem(Item item) {
		gauge = (Gauge) item;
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
		
		label.setText(gauge.getLabel());
		listView.addView(label); 
		
		if (gauge != null) {
			progressBar = new SeekBar(activity);
			// A non-interactive gauge gets a disabled bar so the user cannot drag it.
			if (!gauge.isInteractive()) {
				progressBar.setEnabled(false);
			}
			// The maximum is set before the progress because setProgress clamps to the current
			// maximum: a value of 150 with a maximum of 200 would be cut to the default 100 if
			// progress came first.
			progressBar.setMax(gauge.getMaxValue());
			progressBar.setProgress(gauge.getValue());
			System.out.println("gauge.getValue():" + gauge.getValue());
			// Running or indefinite gauges show an indeterminate animation, and the bar is enabled
			// even when the gauge is not interactive.
			if (gauge.getValue() == Gauge.CONTINUOUS_RUNNING || gauge.getMaxValue() == Gauge.INDEFINITE) {
				progressBar.setEnabled(true);
				progressBar.setIndeterminate(true);
			}
		}
		listView.addView(progressBar);
		return listView;
	}
	
	/************************************* GaugeImpl *************************************/
	public void setValue(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
		}
	} 

}
