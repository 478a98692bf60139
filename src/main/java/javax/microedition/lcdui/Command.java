package javax.microedition.lcdui;

/**
 * A soft command: MidletApp lists the current displayable's commands in the options menu and
 * hands the chosen one to its CommandListener.
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	private String label;
	private int commandType;
	private int priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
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
