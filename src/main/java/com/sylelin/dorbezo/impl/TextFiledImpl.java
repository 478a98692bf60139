/*
 * Builds the view for a TextField form item: a vertical layout with the label above an EditText
 * that starts with the field's string. The input type follows the field's constraints, and the
 * finished layout is kept in listView2.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class TextFiledImpl implements ItemImpl {
    private TextField textFiled;
    LinearLayout listView2;

    @Override
    public void setItem(Item item) {
        textFiled = (TextField) item;
    }

    @Override
    public View getView() {
        Activity activity = Device.getInstance().getActivity();

        listView2 = new LinearLayout(activity);
        listView2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listView2.setLayoutParams(layoutParams);

        TextView labelView = new TextView(activity);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        labelView.setTextAppearance(labelView.getContext(), android.R.style.TextAppearance_DialogWindowTitle);
        labelView.setText(textFiled.getLabel());
        listView2.addView(labelView);

        // The EditText stays local to getView; each call builds a fresh layout and replaces
        // listView2.
        EditText et = new EditText(activity);
        et.setText(textFiled.getString());
        listView2.addView(et);
        // As in TextBoxImpl, only an exact constraint value matches a case. ANY, or a value
        // carrying modifier flags, leaves the default text input.
        switch (textFiled.getConstraints()) {
            case TextField.NUMERIC:
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TextField.PHONENUMBER:
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TextField.URL:
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case TextField.DECIMAL:
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        return listView2;
    }
}
