package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * A font over an android Paint, which GraphicsImpl draws text with. Sizes are in MIDlet pixels,
 * since CanvasImpl scales the offscreen bitmap afterwards. Face and style are not used: the
 * MIDlet asks only for the plain system font.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;

	public static final int STYLE_PLAIN = 0;

	public static final int SIZE_SMALL = 8;

	public static final int SIZE_MEDIUM = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int size) {
		// Any size other than SIZE_SMALL gets 14 pixels.
		paint.setTextSize(size == SIZE_SMALL ? 12 : 14);
	}

	public static Font getFont(int face, int style, int size) {
		// A new Font per call, so GraphicsImpl.setFont sees a new font and copies its paint again.
		return new Font(size);
	}

	/**
	 * From the top of the highest glyph to the bottom of the lowest, which is where a TOP and a
	 * BOTTOM anchor put the text.
	 */
	public int getHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	public int stringWidth(String str) {
		// Rounded up so the width never falls short of the drawn text.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public Paint getPaint() {
		return paint;
	}
}
