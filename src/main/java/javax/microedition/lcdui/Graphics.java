package javax.microedition.lcdui;

/**
 * The drawing calls the MIDlet makes; GraphicsImpl draws them on an android Canvas. An anchor of
 * 0 means TOP | LEFT.
 */
public abstract class Graphics {
	/**
	 * Anchor bits combine; GraphicsImpl tests HCENTER before RIGHT and VCENTER before BOTTOM, so
	 * LEFT and TOP need no test.
	 */
	public static final int HCENTER = 1;

	public static final int VCENTER = 2;

	public static final int LEFT = 4;

	public static final int RIGHT = 8;

	public static final int TOP = 16;

	public static final int BOTTOM = 32;

	public static final int BASELINE = 64;

	public abstract void setColor(int RGB);

	public abstract void setFont(Font font);

	/**
	 * Adds to the current translation: two translate(5, 0) calls give getTranslateX 10.
	 */
	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	/**
	 * Replaces the clip; the rectangle is in translated coordinates.
	 */
	public abstract void setClip(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height);

	/**
	 * The outline covers width + 1 by height + 1 pixels.
	 */
	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawString(String str, int x, int y, int anchor);
}
