/*
 * Shows a javax.microedition List screen as an Android ListView whose first row is a title header.
 * setScreen stores the List, and showScreen fills a DataAdapter with the List's type and elements
 * and makes this view the activity's content. The adapter builds rows with a checkbox for
 * MULTIPLE, a radio button for EXCLUSIVE, or plain text otherwise. Checking a button, clicking a
 * row or moving the selection writes the index back through setListSelect. On a click, an IMPLICIT
 * list also sends its select command to the command listener.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

public class ListImpl extends ListView implements ScreenImpl, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Registers this view as its own click and selection listener, so row events come to
     * onItemClick and onItemSelected below.
     */
    public ListImpl(Context context) {
        super(context);
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
    }

    private List list;

    @Override
    public void setScreen(Screen screen) {
        this.list = (List) screen;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private NotifyDataChange change;

    /**
     * Posts the adapter refresh to the UI thread so callers on other threads can trigger it; the
     * runnable is created once per list and reused.
     */
    public void notifyDataChange() {
        if (change == null)
            change = new NotifyDataChange();
        Device.getInstance().getActivity().runOnUiThread(change);
    }

    private TextView titleView;
    /**
     * Created on the first showScreen and reused by later ones; NotifyDataChange reads it, so
     * notifyDataChange needs showScreen to have run first.
     */
    DataAdapter listAdapter = null;

    public void showScreen() {
        Activity activity = Device.getInstance().getActivity();
        titleView = new TextView(activity);
        titleView.setTextAppearance(titleView.getContext(), android.R.style.TextAppearance_Large);
        titleView.setBackgroundResource(android.R.drawable.title_bar);
        // The header is added before setAdapter, as older ListView versions require. It shifts row
        // positions by one, which is why the click handlers use the adapter id rather than the
        // position.
        addHeaderView(titleView);
        titleView.setText(list.getTitle());

        if (listAdapter == null)
            listAdapter = new DataAdapter(activity);
        // Each show hands over the current elements again, which renumbers them and builds a new
        // check listener.
        listAdapter.setData(list.getType(), list.getElements());
        setAdapter(listAdapter);

        activity.setContentView(this);
    }

    class NotifyDataChange implements Runnable {

        @Override
        public void run() {
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Turns the List's elements into rows; holders collects the holder of every row it hands out,
     * so the EXCLUSIVE listener can clear the radio buttons it has shown.
     */
    class DataAdapter extends BaseAdapter {
        Vector<ViewHolder> holders;
        Vector<ItemData> datas;
        Context context;
        CompoundButton.OnCheckedChangeListener listener;
        private int type;

        public DataAdapter(Context context) {
            super();
            this.context = context;
            holders = new Vector<ListImpl.DataAdapter.ViewHolder>();
        }

        /**
         * The listener reads type when a button changes, not when the listener is made, so setting
         * type after the data is enough.
         */
        public void setData(int type, Vector<ItemData> datas) {
            setData(datas);
            this.type = type;
        }

        public void setData(Vector<ItemData> datas) {
            this.datas = datas;
            int len = datas.size();
            // Each element learns its position; for example, three elements get indices 0, 1 and
            // 2, which the listener later passes to setListSelect through the button's tag.
            for (int i = 0; i < len; i++)
                datas.elementAt(i).index = i;
            listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ItemData data = (ItemData) buttonView.getTag();
                    list.setListSelect(data.index);
                    // For EXCLUSIVE, every radio button seen so far is cleared, including the one
                    // that fired, which is why the last line sets buttonView back to isChecked.
                    if (type == List.EXCLUSIVE) {
                        int len = holders.size();
                        for (int i = 0; i < len; i++)
                            holders.elementAt(i).radioButton.setChecked(false);
                    }
                    data.isSelect = isChecked;
                    buttonView.setChecked(isChecked);
                }
            };
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are known only by position, and getItemId returns the same value, so the
            // ListView's id for a row equals the element index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
                linearLayout.setLayoutParams(layoutParams);

                ImageView icon = new ImageView(context);

                TextView text = new TextView(context);
                RadioButton radioButton = new RadioButton(context);
                CheckBox checkBox = new CheckBox(context);
                linearLayout.addView(icon);
                // All four widgets are built, but only the one matching type is added, and a
                // recycled row keeps that layout. IMPLICIT rows get a fixed text height of 32
                // pixels.
                if (type == List.MULTIPLE) {
                    linearLayout.addView(checkBox);
                } else if (type == List.EXCLUSIVE) {
                    linearLayout.addView(radioButton);
                } else if (type == List.IMPLICIT) {
                    text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 32));
                }
                linearLayout.addView(text);
                convertView = linearLayout;

                viewHolder = new ViewHolder();
                viewHolder.icon = icon;
                viewHolder.text = text;
                viewHolder.radioButton = radioButton;
                viewHolder.checkBox = checkBox;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            holders.addElement(viewHolder);
            ItemData data = datas.elementAt(position);
            viewHolder.text.setText(data.title);
            // Rows without an icon clear whatever image a recycled view last showed.
            if (data.icon != null) {
                viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Icons are drawn in a 32 by 32 box, scaled to fit.
                viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(32, 32));
                viewHolder.icon.setImageBitmap(data.icon.getImpl().getBitmap());
            } else {
                viewHolder.icon.setImageDrawable(null);
            }
            // A recycled button still has the listener and the tag of its last row, so the
            // listener comes off before the button shows this row's state.
            if (type == List.MULTIPLE) {
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(data.isSelect);
                viewHolder.checkBox.setTag(data);
                viewHolder.checkBox.setOnCheckedChangeListener(listener);
            } else if (type == List.EXCLUSIVE) {
                viewHolder.radioButton.setOnCheckedChangeListener(null);
                viewHolder.radioButton.setChecked(data.isSelect);
                viewHolder.radioButton.setTag(data);
                viewHolder.radioButton.setOnCheckedChangeListener(listener);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView text;
            RadioButton radioButton;
            CheckBox checkBox;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ids below zero, as the header row reports, and ids at or past the list's size are
        // ignored. Otherwise the id is the element index: the first element arrives as position 1
        // with id 0.
        if (id >= 0 && id < list.size()) {
            list.setListSelect((int) id);
            // Only IMPLICIT lists fire the select command on a click; for the other types, a click
            // only records the selection.
            if (list.getType() == List.IMPLICIT) {
                CommandListener cl = list.getCommandListener();
                if (cl != null) {
                    cl.commandAction(list.getSelectCommand(), list);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same range check as onItemClick; moving the selection, for example with keys,
        // records the index without firing any command.
        if (id >= 0 && id < list.size()) {
            list.setListSelect((int) id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
