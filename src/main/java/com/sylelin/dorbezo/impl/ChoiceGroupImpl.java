/*
 * Renders a MIDP ChoiceGroup as Android widgets. setItem stores the group, and getView, which
 * needs setItem first, builds a fresh layout on each call from the group's type. POPUP becomes a
 * titled vertical layout holding a Spinner whose selection is written back to the group. EXCLUSIVE
 * and MULTIPLE become a RadioGroup with the label on top, followed by one RadioButton or CheckBox
 * per element from createView. setTitleView adds that label to whatever layout the field listView
 * holds at that moment.
 */
package com.sylelin.dorbezo.impl;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylelin.dorbezo.util.Device;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ChoiceGroupImpl implements ItemImpl {

	private ChoiceGroup choiceGroup;
	/**
	 * Layout built by the latest getView call; setTitleView appends to it, so it must be assigned
	 * before that call.
	 */
	private LinearLayout listView;

	/************************************* ItemImpl *************************************/
	@Override
	public void setItem(Item item) {
		choiceGroup = (ChoiceGroup) item;
	}

	@Override
	public View getView() {
		Activity activity = Device.getInstance().getActivity();
		if (choiceGroup.getType() == Choice.POPUP) {
			listView = new LinearLayout(activity);
			listView.setOrientation(LinearLayout.VERTICAL);
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			setTitleView(activity);
			
			Spinner spinner = new Spinner(activity);  
			// Copies each element's title into the adapter array and picks the initial selection.
			// Later matches overwrite earlier ones, so the last element with isSelect set wins:
			// flags false, true, true give index 2, and none set gives 0.
			String[] items = new String[choiceGroup.getElements().size()];
			int selected = 0;
			for (int i = 0; i < items.length; i++) {
				items[i] = choiceGroup.getElements().elementAt(i).title;
				if (choiceGroup.getElements().elementAt(i).isSelect) {
					selected = i;
				}
			}
			
			ArrayAdapter<String> adapter= new ArrayAdapter<String>(activity, 
			        android.R.layout.simple_spinner_item, items);     
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);  
			// Applied after setAdapter so the index refers to the loaded items.
			spinner.setSelection(selected);
			OnItemSelectedListener listener = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Every spinner selection, including the first one the Spinner reports after
					// setAdapter, which is the group's own selection, is written back to the
					// ChoiceGroup as selected.
					choiceGroup.setSelectedIndex(position, true);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}		
			};
			spinner.setOnItemSelectedListener(listener);

			listView.addView(spinner);

		} else {
			if (choiceGroup.getType() == Choice.EXCLUSIVE) {
				// RadioGroup is a vertical LinearLayout, so setTitleView can put the label above
				// the buttons, and it keeps its RadioButton children mutually exclusive.
				listView = new RadioGroup(activity);
				setTitleView(activity);
				int size = choiceGroup.getElements().size();
				for (int i = 0; i < size; i++) {
					View view = createView(activity,choiceGroup.getElements().elementAt(i).title, null);
					listView.addView(view); 
				}
			} else if (choiceGroup.getType() == Choice.MULTIPLE) {
				// A RadioGroup holds the CheckBoxes too; its single-check handling applies to
				// RadioButton children, so the boxes stay independently checkable.
				listView = new RadioGroup(activity);
				setTitleView(activity);
				int size = choiceGroup.getElements().size();
				for (int i = 0; i < size; i++) {
					View view = createView(activity, choiceGroup.getElements().elementAt(i).title, null);
					listView.addView(view); 
				}
			}
		}
		return listView;
	}

	/**
	 * Builds one row widget for an element title, chosen by the group's type: a RadioButton for
	 * EXCLUSIVE, a CheckBox for MULTIPLE, a plain TextView for IMPLICIT, and null for any other
	 * type. Each row wraps its content.
	 */
	private View createView(Activity activity, String stringPart, Image imagePart) {
		View view = null;
		if (choiceGroup.getType() == Choice.EXCLUSIVE) {
			RadioButton radioButton = new RadioButton(activity);
			radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			OnCheckedChangeListener listener = new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				}
			};
			radioButton.setOnCheckedChangeListener(listener);
			radioButton.setText(stringPart);
			view = radioButton;
		} else if (choiceGroup.getType() == Choice.MULTIPLE) {
			CheckBox checkBox = new CheckBox(activity);
			checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			OnCheckedChangeListener listener = new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				}
			};
			checkBox.setOnCheckedChangeListener(listener);
			checkBox.setText(stringPart);
			view = checkBox;
		} else if (choiceGroup.getType() == Choice.IMPLICIT) {
			TextView textView = new TextView(activity);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setText(stringPart);
			view = textView;
		}
		return view;
	}

	/**
	 * Adds the group's label to listView as a full-width, title-styled TextView; it is called
	 * right after the layout is created so the label becomes its first child.
	 */
	private void setTitleView(Activity activity) {
		TextView label = new TextView(activity);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setTextAppearance(label.getContext(), android.R.style.TextAppearance_DialogWindowTitle);
		
		label.setText(choiceGroup.getLabel());
		listView.addView(label); 
	}

}
