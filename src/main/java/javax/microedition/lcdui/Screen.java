package javax.microedition.lcdui;

/**
 * A Displayable shown through an Android view (ScreenImpl) instead of the canvas.
 */
public abstract class Screen extends Displayable {
	/**
	 * Package-private, so only classes in this package can extend Screen.
	 */
	Screen(String title) {
		this.title = title;
	}
}
