/*
 * Shows a TextBox as the activity's whole content: a scroll view holding a vertical layout with a
 * large title bar above an EditText filled from the box's string. The input type follows the box's
 * constraints. getText and setText work on the EditText that showScreen made, so showScreen must
 * run before either of them.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextBoxImpl implements ScreenImpl {
    private TextBox textBox;
    private EditText editView;

    @Override
    public void setScreen(Screen screen) {
        textBox = (TextBox) screen;
    }

    @Override
    public void showScreen() {

        Activity activity = Device.getInstance().getActivity();
        ScrollView scrollView = new ScrollView(activity);

        LinearLayout listView = new LinearLayout(activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(layoutParams);

        TextView titleView = new TextView(activity);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        titleView.setTextAppearance(titleView.getContext(), android.R.style.TextAppearance_Large);
        titleView.setBackgroundResource(android.R.drawable.title_bar);
        titleView.setText(textBox.getTitle());
        listView.addView(titleView);
        scrollView.addView(listView);

        // The EditText is built from the application context, while the other views use the
        // activity.
        editView = new EditText(activity.getApplication());
        if (textBox.getString() != null) {
            editView.setText(textBox.getString());
        }
        // The switch matches the whole constraints value. ANY, or any value with modifier flags
        // set, such as NUMERIC combined with PASSWORD, matches no case and keeps the default input
        // type.
        switch (textBox.getConstraints()) {
            case TextField.NUMERIC:
                editView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TextField.PHONENUMBER:
                editView.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TextField.URL:
                editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case TextField.DECIMAL:
                editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        listView.addView(editView);
        activity.setContentView(scrollView);
    }

    public String getText() {
        return editView.getText().toString();
    }

    public void setText(String text) {
        editView.setText(text);
    }
}
