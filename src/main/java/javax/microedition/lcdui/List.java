package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.ItemData;

import java.util.Vector;

/**
 * A full-screen choice list; ListImpl draws its elements and reports selections and clicks by
 * index.
 */
public class List extends Screen implements Choice {
	/**
	 * Shared and with an empty label; a listener tells a select click by comparing with it.
	 */
	public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

	private int type;
	private Vector<ItemData> elements;

	public List(String title, int listType, String[] stringElements, Image[] imageElements) {
		super(title);
		type = listType;
		elements = ChoiceGroup.elements(stringElements, imageElements);
		// The first element starts selected except in a MULTIPLE list; an empty list selects
		// nothing.
		setListSelect(0);
	}

	public int getType() {
		return type;
	}

	public Vector<ItemData> getElements() {
		return elements;
	}

	public int size() {
		return elements.size();
	}

	public Command getSelectCommand() {
		return SELECT_COMMAND;
	}

	/**
	 * Makes index the only selected element. In a MULTIPLE list ListImpl sets each element's
	 * flag from its check box, so nothing changes here.
	 */
	public void setListSelect(int index) {
		if (type != MULTIPLE) {
			for (int i = 0; i < elements.size(); i++)
				elements.elementAt(i).isSelect = i == index;
		}
	}
}
