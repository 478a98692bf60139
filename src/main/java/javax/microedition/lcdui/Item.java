package javax.microedition.lcdui;

import android.view.View;

import com.sylelin.dorbezo.impl.ItemImpl;

/**
 * An element of a Form. Each subclass hands its ItemImpl to this constructor; getView binds the
 * item to it and returns the view it builds.
 */
public abstract class Item {
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;

	private String label;
	private ItemImpl impl;

	/**
	 * Package-private, so only lcdui classes can make items.
	 */
	Item(String label, ItemImpl impl) {
		this.label = label;
		this.impl = impl;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Builds a new view on each call (FormImpl calls it twice per item). Call on the UI thread.
	 */
	public View getView() {
		// Bound before each build, so one ItemImpl serves the item however often getView is
		// called.
		impl.setItem(this);
		return impl.getView();
	}
}
