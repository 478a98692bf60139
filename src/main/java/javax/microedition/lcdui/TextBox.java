package javax.microedition.lcdui;

/**
 * A full-screen text editor; TextBoxImpl maps the TextField constraints to an input type.
 */
public class TextBox extends Screen {
	private String text;
	private int constraints;

	/**
	 * maxSize is not kept, and getString returns the text exactly as passed, including null.
	 */
	public TextBox(String title, String text, int maxSize, int constraints) {
		super(title);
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
