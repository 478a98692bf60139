package javax.microedition.lcdui;

/**
 * Receives the default command of a StringItem shown as a link or a button.
 */
public interface ItemCommandListener {
	/**
	 * item is the StringItem clicked, c its command field.
	 */
	public void commandAction(Command c, Item item);
}
