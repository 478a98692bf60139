package javax.microedition.lcdui;

import java.util.Vector;

/**
 * A titled column of items; FormImpl asks each item for its view.
 */
public class Form extends Screen {
	private Vector<Item> items = new Vector<Item>();

	/**
	 * A null array gives an empty form, as in MIDP.
	 */
	public Form(String title, Item[] items) {
		super(title);
		if (items != null) {
			// Copied into the form's own Vector; later changes to the array do not show.
			for (int i = 0; i < items.length; i++)
				this.items.addElement(items[i]);
		}
	}

	public int size() {
		return items.size();
	}

	public Vector<Item> getItems() {
		return items;
	}
}
