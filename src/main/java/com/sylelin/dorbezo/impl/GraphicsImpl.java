package com.sylelin.dorbezo.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LCDUI Graphics over an android Canvas: CanvasImpl's offscreen canvas or one on a mutable image.
 * The translation is kept here and added to each coordinate; the canvas state is saved at
 * construction, so setClip can go back to it and replace the clip.
 */
public class GraphicsImpl extends Graphics {
	private static final Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	private Canvas canvas;

	private int saveCount;

	private int tx, ty;

	private int color;

	private Font font;

	private Paint paint = new Paint();

	/** A copy of the font's Paint in the current colour. */
	private Paint textPaint;

	public GraphicsImpl(Canvas canvas) {
		this.canvas = canvas;
		// setClip unwinds to this level, which drops every later save and the clip it held.
		saveCount = canvas.save();
		paint.setStrokeWidth(1);
		// Must precede setColor: setColor also colours textPaint, which is null until setFont
		// creates it.
		setFont(DEFAULT_FONT);
		setColor(0);
	}

	public void setColor(int RGB) {
		// MIDP colours carry no alpha; without 0xFF here 0x00FF00 would draw fully transparent,
		// with it it becomes 0xFF00FF00.
		color = 0xFF000000 | RGB;
		paint.setColor(color);
		textPaint.setColor(color);
	}

	public void setFont(Font font) {
		if (font != this.font) {
			this.font = font;
			// A copy, so colouring it leaves the Font's shared paint alone.
			textPaint = new Paint(font.getPaint());
			textPaint.setColor(color);
		}
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	/**
	 * A negative width or height gives an empty clip.
	 */
	public void setClip(int x, int y, int width, int height) {
		// clipRect can only shrink a clip, so replacing it means unwinding to the construction
		// level first.
		canvas.restoreToCount(saveCount);
		// Saved again so the next setClip has a level to unwind.
		canvas.save();
		x += tx;
		y += ty;
		// Example: after translate(10, 5), setClip(0, 0, 20, -3) clips to 10,5 .. 30,5, an empty
		// area.
		canvas.clipRect(x, y, x + Math.max(width, 0), y + Math.max(height, 0));
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(tx + x, ty + y, tx + x + width, ty + y + height, paint);
		}
	}

	public void drawRect(int x, int y, int width, int height) {
		// Unlike fillRect, a size of 0 still draws, since the outline is width + 1 pixels.
		if (width >= 0 && height >= 0) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(outline(x, y, width, height), paint);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width > 0 && height > 0) {
			paint.setStyle(Paint.Style.FILL);
			// MIDP arcs are diameters and android takes radii, hence the halving.
			canvas.drawRoundRect(new RectF(tx + x, ty + y, tx + x + width, ty + y + height),
					arcWidth / 2f, arcHeight / 2f, paint);
		}
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width >= 0 && height >= 0) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(outline(x, y, width, height), arcWidth / 2f, arcHeight / 2f,
					paint);
		}
	}

	/**
	 * A 1-pixel stroke along the pixel centres covers width + 1 by height + 1 pixels, as MIDP
	 * outlines do.
	 */
	private RectF outline(int x, int y, int width, int height) {
		// Example: x = 2, width = 3 strokes from 2.5 to 5.5, covering pixels 2 to 5, four pixels.
		float left = tx + x + 0.5f;
		float top = ty + y + 0.5f;
		return new RectF(left, top, left + width, top + height);
	}

	/**
	 * An image whose data did not decode has no bitmap and draws nothing.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap bitmap = img.getImpl().getBitmap();
		if (bitmap == null) {
			return;
		}
		// HCENTER is tested before RIGHT; example: width 31 centred on x = 100 starts at 85.
		if ((anchor & HCENTER) != 0) {
			x -= bitmap.getWidth() / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= bitmap.getWidth();
		}
		if ((anchor & VCENTER) != 0) {
			y -= bitmap.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= bitmap.getHeight();
		}
		canvas.drawBitmap(bitmap, tx + x, ty + y, null);
	}

	/**
	 * y is the top of the text unless the anchor says BOTTOM or BASELINE.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) {
			x -= font.stringWidth(str) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= font.stringWidth(str);
		}
		// ascent is negative, measured from the baseline android draws at; example: TOP with
		// ascent -13 puts the baseline at y + 13.
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		if ((anchor & BOTTOM) != 0) {
			y -= fm.descent;
		} else if ((anchor & BASELINE) == 0) {
			y -= fm.ascent;
		}
		canvas.drawText(str, tx + x, ty + y, textPaint);
	}
}
