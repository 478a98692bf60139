/*
 * Holds a Form's date and/or time entry: the constructor hands a new DateFieldImpl to Item for the
 * view and keeps the mode for getInputMode.
 */
package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.DateFieldImpl;

/**
 * A date and/or time entry inside a Form.
 */
public class DateField extends Item {
	/**
	 * DATE_TIME equals DATE | TIME (1 | 2 = 3).
	 */
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;

	private int mode;

	public DateField(String label, int mode) {
		super(label, new DateFieldImpl());
		this.mode = mode;
	}

	public int getInputMode() {
		return mode;
	}
}
