package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.ItemData;

import java.util.Vector;

/**
 * A full-screen choice list; ListImpl draws its elements and reports selections and clicks by
 * index.
 */
public class List extends Screen implements Choice {
	public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

	private int type;
	private Vector<ItemData> elements = new Vector<ItemData>();

	/**
	 * imageElements may be null; otherwise it runs parallel to stringElements.
	 */
	public List(String title, int listType, String[] stringElements, Image[] imageElements) {
		super(title);
		type = listType;
		for (int i = 0; i < stringElements.length; i++) {
			ItemData data = new ItemData();
			data.title = stringElements[i];
			data.icon = imageElements == null ? null : imageElements[i];
			data.index = i;
			elements.addElement(data);
		}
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
