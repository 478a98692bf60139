package javax.microedition.lcdui;

/**
 * A message with an optional image; AlertImpl shows it with a button for DISMISS_COMMAND.
 */
public class Alert extends Screen {
	/**
	 * One shared instance, so a listener can recognise it by identity.
	 */
	public static final Command DISMISS_COMMAND = new Command("Done", Command.OK, 0);

	public Image icon;
	public String content;

	public Alert(String title) {
		this(title, null, null);
	}

	public Alert(String title, String alertText, Image alertImage) {
		super(title);
		content = alertText;
		icon = alertImage;
	}
}
