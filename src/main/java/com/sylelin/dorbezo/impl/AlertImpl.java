/*
 * Shows a MIDP Alert as an Android screen. showScreen builds a scrolling vertical layout of title,
 * optional image, optional text and one dismiss button, then makes it the activity's content. The
 * button forwards Alert.DISMISS_COMMAND to the alert's command listener, if one is set. setImage
 * and setString update the views that showScreen created, so showScreen must run first.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;

public class AlertImpl implements ScreenImpl {

	private Alert alert;
	private TextView titleView;
	private ImageView imgView;
	private TextView contentView;
	private Button button;

	/**
	 * Any Screen other than an Alert fails the cast with ClassCastException.
	 */
	public void setScreen(Screen alert) {
		this.alert = (Alert) alert;
	}

	public void showScreen() {
		Activity activity = Device.getInstance().getActivity();

		ScrollView scrollView = new ScrollView(activity);

		LinearLayout listView = new LinearLayout(activity);
		listView.setOrientation(LinearLayout.VERTICAL);

		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// 标题
		titleView = new TextView(activity);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Large text on the system title-bar background makes the first row read as a heading.
		titleView.setTextAppearance(titleView.getContext(),
				android.R.style.TextAppearance_Large);
		titleView.setBackgroundResource(android.R.drawable.title_bar);
		// A null title, icon or content leaves that view empty but still added, so the layout
		// always has the same four children.
		if (alert.getTitle() != null) {
        
            titleView.setText(alert.getTitle());
        }
		listView.addView(titleView);
		
		imgView = new ImageView(activity);
		imgView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		if (alert.icon != null) {
            imgView.setImageDrawable(new BitmapDrawable(alert.icon.getImpl().getBitmap()));
        }
		listView.addView(imgView);
		
		
		// 内容体
		contentView = new TextView(activity);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		if (alert.content != null) {
			contentView.setText(alert.content);
        }
		listView.addView(contentView);
		
		button = new Button(activity);
		if (button != null) {
			button.setText(Alert.DISMISS_COMMAND.getLabel());
            // The command listener is read at click time, so one set after showScreen is still
            // used. With none set, the click does nothing.
            View.OnClickListener listener = new View.OnClickListener(){
                public void onClick(View view) {
                    CommandListener cl = alert.getCommandListener();
                    if (cl != null) {
                        cl.commandAction(Alert.DISMISS_COMMAND, alert);
                    }
                }
            };
            button.setOnClickListener(listener);
        }
		listView.addView(button);

		scrollView.addView(listView);
		
		activity.setContentView(scrollView);
		
	}

	public void setIndicator(Gauge indicator) {
	}

	public void setImage(Image img) {
		imgView.setImageDrawable(new BitmapDrawable(img.getImpl().getBitmap()));
	}

	public void setString(String text) {
		contentView.setText(text);
	}

}
