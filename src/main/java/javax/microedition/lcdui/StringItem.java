package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.StringItemImpl;

/**
 * A text inside a Form, shown plain, as a link or as a button. A click on a link or button
 * passes command to itemCommandListener when both are set.
 */
public class StringItem extends Item {
	/**
	 * Not set by the constructor; while either is null, a link or button click does nothing.
	 */
	public ItemCommandListener itemCommandListener;
	public Command command;

	private String text;
	private int appearanceMode;

	public StringItem(String label, String text, int appearanceMode) {
		super(label, new StringItemImpl());
		this.text = text;
		this.appearanceMode = appearanceMode;
	}

	/**
	 * The appearance mode: PLAIN, HYPERLINK or BUTTON.
	 */
	public int getAppearanceMode() {
		return appearanceMode;
	}

	public String getText() {
		return text;
	}
}
