package javax.microedition.lcdui;

/**
 * Receives the commands of a Displayable.
 */
public interface CommandListener {
	/**
	 * d is the Displayable whose command list held c.
	 */
	public void commandAction(Command c, Displayable d);
}
