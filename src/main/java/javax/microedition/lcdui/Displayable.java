package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Something Display can show: a Canvas or a Screen. The commands stay in the order they were
 * added, because MidletApp uses the index as the menu item id.
 */
public abstract class Displayable {
	protected String title;

	private Vector<Command> commands = new Vector<Command>();

	private CommandListener commandListener;

	public String getTitle() {
		return title;
	}

	public Vector<Command> getCommands() {
		return commands;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	/**
	 * Adding a command that is already there does nothing.
	 */
	public void addCommand(Command cmd) {
		// Command keeps equals from Object, so this checks identity: two Commands with the same
		// label both get added.
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		// Later commands shift down, which changes their menu item ids.
		commands.removeElement(cmd);
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}
}
