package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.ChoiceGroupImpl;
import com.sylelin.dorbezo.impl.ItemData;

import java.util.Vector;

/**
 * A choice inside a Form: a spinner (POPUP), radio buttons (EXCLUSIVE) or check boxes (MULTIPLE).
 */
public class ChoiceGroup extends Item implements Choice {
	private int type;
	private Vector<ItemData> elements;

	public ChoiceGroup(String label, int choiceType, String[] elements, Image[] images) {
		super(label, new ChoiceGroupImpl());
		type = choiceType;
		// Unlike List, no element starts selected.
		this.elements = elements(elements, images);
	}

	/**
	 * The elements of a choice, as ListImpl and ChoiceGroupImpl read them; images may be null.
	 */
	static Vector<ItemData> elements(String[] titles, Image[] images) {
		Vector<ItemData> elements = new Vector<ItemData>();
		// A non-null images needs an entry per title, else this throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			ItemData data = new ItemData();
			data.title = titles[i];
			data.icon = images == null ? null : images[i];
			// The position in the array, by which the views report selections.
			data.index = i;
			elements.addElement(data);
		}
		return elements;
	}

	public int getType() {
		return type;
	}

	public Vector<ItemData> getElements() {
		return elements;
	}

	/**
	 * In a MULTIPLE group sets the element's flag; otherwise selecting an element deselects the
	 * others, and deselecting is ignored, as in MIDP.
	 */
	public void setSelectedIndex(int elementNum, boolean selected) {
		if (type == MULTIPLE) {
			// An elementNum out of range throws ArrayIndexOutOfBoundsException from Vector.
			elements.elementAt(elementNum).isSelect = selected;
		} else if (selected) {
			for (int i = 0; i < elements.size(); i++)
				elements.elementAt(i).isSelect = i == elementNum;
		}
	}
}
