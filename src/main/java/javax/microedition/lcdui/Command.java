package javax.microedition.lcdui;

/**
 * A soft command: MidletApp lists the current displayable's commands in the options menu and
 * hands the chosen one to its CommandListener.
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int OK = 4;

	private String label;
	private int commandType;

	/**
	 * priority is not stored, so the menu follows the order of addCommand, not priority.
	 */
	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Display.onKeyBack looks for the BACK command of the current Screen.
	 */
	public int getCommandType() {
		return commandType;
	}

	/**
	 * MIDP commands carry no image, so the menu item gets no icon.
	 */
	public Image getImage() {
		return null;
	}
}
