/*
 * Holds a labelled text entry: the constructor passes the label and a new TextFiledImpl to Item,
 * stores the text and constraint value, and the two getters return them unchanged.
 */
package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.TextFiledImpl;

/**
 * A text entry inside a Form. The constraint constants also serve TextBox.
 */
public class TextField extends Item {
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;

	private String text;
	private int constraints;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label, new TextFiledImpl());
		this.text = text;
		this.constraints = constraints;
	}

	public String getString() {
		return text;
	}

	public int getConstraints() {
		return constraints;
	}
}
