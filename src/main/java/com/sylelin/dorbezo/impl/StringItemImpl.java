/*
 * Renders a StringItem as an Android view chosen by its appearance mode: a plain TextView for
 * PLAIN, a blue clickable TextView for HYPERLINK, or a Button for BUTTON. A click on the latter
 * two fires the item's command through its item command listener. getView keeps the view it builds
 * in textView so that setText can later change the shown text.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class StringItemImpl implements ItemImpl {
    private StringItem stringItem;
    /**
     * Holds the view from the latest getView call, since each call builds a new one. If the
     * appearance mode matches none of the three branches, getView returns this field unchanged,
     * which is null if no view was built yet.
     */
    View textView;

    @Override
    public void setItem(Item item) {
        stringItem = (StringItem) item;
    }

    @Override
    public View getView() {
        final Activity activity = Device.getInstance().getActivity();
        if (stringItem.getAppearanceMode() == Item.PLAIN) {
            textView = new TextView(activity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            ((TextView) textView).setText(stringItem.getText());
        } else if (stringItem.getAppearanceMode() == Item.HYPERLINK) {
            textView = new TextView(activity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            ((TextView) textView).setText(stringItem.getText());
            ((TextView) textView).setTextColor(0xff0000ff);
            textView.setClickable(true);
            textView.setFocusable(true);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The command fires only when both the item command listener and the command
                    // are set; otherwise the click does nothing.
                    if (stringItem.itemCommandListener != null && stringItem.command != null) {
                        stringItem.itemCommandListener.commandAction(stringItem.command, stringItem);
                    }
                }
            };
            textView.setOnClickListener(listener);
        } else if (stringItem.getAppearanceMode() == Item.BUTTON) {
            textView = new Button(activity);
            ((Button) textView).setText(stringItem.getText());
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (stringItem.itemCommandListener != null && stringItem.command != null) {
                        stringItem.itemCommandListener.commandAction(stringItem.command, stringItem);
                    }
                }
            };
            textView.setOnClickListener(listener);
        }
        return textView;
    }

    public void setText(String text) {
        // Calls made before setItem or getView are ignored.
        if (textView == null || stringItem == null)
            return;
        if (stringItem.getAppearanceMode() == Item.PLAIN || stringItem.getAppearanceMode() == Item.HYPERLINK) {
            ((TextView) textView).setText(text);
        } else if (stringItem.getAppearanceMode() == Item.BUTTON) {
            ((Button) textView).setText(text);
        }
    }

}
