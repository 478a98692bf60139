/*
 * Hosts one MIDlet inside an Android app. The lifecycle methods drive its system hooks together
 * with the Display and the Device singleton. The menu methods turn the current Displayable's
 * commands into options items and route a chosen item back to its CommandListener.
 */
package com.sylelin.dorbezo.util;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MidletApp {
	private MIDlet midlet;
	private Vector<String> names = new Vector<String>();
	private Vector<String> classes = new Vector<String>();

	/**
	 * The class needs a public no-argument constructor. On any failure the exception is printed
	 * and midlet keeps its previous value, so while it is null the other methods do nothing.
	 */
	public void init(String midlet_Class) {
		try {
			Util.debug("midlet_Class:" + midlet_Class);
			midlet = (MIDlet) Class.forName(midlet_Class).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (midlet != null) {
			try {
				Display.getDisplay(midlet).hide();
				midlet.pauseApp_System();
				Device.getInstance().pause();
				Display.getDisplay(midlet).clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		if (midlet != null) {
			try {
				midlet.startApp_System();
				// Re-applies the current Displayable so that it is shown again after start.
				Display.getDisplay(midlet).setCurrent(Display.getDisplay(midlet).getCurrent());
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			// Runs even when startApp_System throws MIDletStateChangeException.
			Device.getInstance().start();
		}
	}

	public void exit() {
		if (midlet != null) {
			try {
				midlet.destroyApp_System(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Device.getInstance() != null) {
				Device.getInstance().destroy();
			}
		}
		// Cleared even if destroying failed, so later lifecycle calls do nothing.
		midlet = null;
	}

	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (midlet != null) {
			Displayable dis = Display.getDisplay(midlet).getCurrent();
			if (dis != null) {
				Vector<Command> cs = dis.getCommands();
				if (cs != null) {
					int size = cs.size();
					for (int i = 0; i < size; i++) {
						Command command = cs.elementAt(i);
						// The item id is the command's index in getCommands, and
						// onOptionsItemSelected maps it back. For example, commands [Back, OK]
						// give ids 0 and 1, so the command list must not change in between.
						MenuItem item = menu.add(0, i, 0, command.getLabel());
						if (command.getImage() != null) {
							item.setIcon(new BitmapDrawable(command.getImage().getImpl().getBitmap()));
						}
					}
				}
			}
		}
	}

	public void onOptionsItemSelected(MenuItem item) {
		if (midlet != null) {
			Displayable dis = Display.getDisplay(midlet).getCurrent();
			if (dis != null) {
				CommandListener cl = dis.getCommandListener();
				if (cl != null) {
					int which = item.getItemId();
					Vector<Command> cs = dis.getCommands();
					cl.commandAction(cs.elementAt(which), dis);
				}
			}
		}
	}

	public void free() {
		Display.free();
		exit();
	}

	/**
	 * Names and classes are parallel lists, so entry i of one pairs with entry i of the other.
	 * Duplicate keys are kept.
	 */
	public void addMidlet(String key, String value) {
		names.addElement(key);
		classes.addElement(value);
	}

	public String[] getMidletNames() {
		String[] ss = new String[names.size()];
		names.copyInto(ss);
		return ss;
	}

	public String[] getMidletClasses() {
		String[] ss = new String[classes.size()];
		classes.copyInto(ss);
		return ss;
	}
}
