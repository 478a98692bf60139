/*
 * Backs MIDP images with an Android Bitmap. The constructors decode bytes, a named resource or a
 * stream, build from ARGB ints, copy another image, or cut and transform a region; the static
 * createImage and createRGBImage methods forward to them. Only the width-and-height constructor
 * marks an image mutable, and getGraphics refuses any other image, returning a GraphicsImpl over a
 * Canvas that draws into this bitmap. getRGB copies pixels out after MIDP-style argument checks.
 */
package com.sylelin.dorbezo.impl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorbezo.dorbezo.DorbeZo;
import com.sylelin.dorbezo.util.Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

public class ImageImpl {
	
	private Bitmap bitmap;
	/**
	 * True only for blank images made from a width and height; every other constructor leaves it
	 * false.
	 */
	private boolean ismutable;
	
	public ImageImpl(int width, int height) {
		if(width > 0 && height > 0) {
			// Blank mutable images use RGB_565, so they have no alpha channel.
			bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
			ismutable = true;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public ImageImpl(byte[] imageData, int imageOffset, int imageLength) {
		// An offset or length outside the array throws ArrayIndexOutOfBoundsException, and data
		// that does not decode IllegalArgumentException, as in MIDP.
		bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bitmap == null) {
			throw new IllegalArgumentException("Image data cannot be decoded");
		}
	}
	
	public ImageImpl(String name) throws IOException {
		// The resource is read fully into memory before decoding; inputStreamToBytes closes the
		// stream, also when reading fails.
		InputStream in = DorbeZo.getResourceAsStream(null, name);
		byte[] buf = Util.inputStreamToBytes(in);
		bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		in.close();
	}
	
	public ImageImpl(InputStream in) throws IOException {
		byte[] buf = Util.inputStreamToBytes(in);
		bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);

	}
	
	public ImageImpl(int[]rgb, int width, int height, boolean processAlpha) {
		if(rgb == null) {
			throw new NullPointerException();
		}
		
		if(width > 0 && height > 0) {
			int[] newrgb = rgb;
			// Without alpha processing, each pixel's top byte is forced to opaque, so 0x80123456
			// becomes 0xFF123456; with alpha processing, the caller's array is used as given.
			if(!processAlpha) {
				newrgb = new int[rgb.length];
				for(int i = 0; i < rgb.length; i++) {
					newrgb[i] = (0x00FFFFFF & rgb[i]) | 0xFF000000;
				}
			}
			bitmap = Bitmap.createBitmap(newrgb, width, height, Config.ARGB_8888);
			System.gc();
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * 
	 * @param src 被复制的图片
	 */
	public ImageImpl(ImageImpl src) {
		// The new image is never mutable here, since ismutable keeps its default of false.
		bitmap = Bitmap.createBitmap(src.getBitmap());
	}
	
	public ImageImpl(ImageImpl src, int x, int y, int width, int height, int transform) {
		// Width and height may be zero. A region that reaches past the source edge is rejected: x
		// 10 with width 95 on a 100-wide source fails.
		if((x + width > src.getWidth()) || (y + height > src.getHeight()) || (width < 0) ||
				(height < 0) || (x < 0) || (y < 0)) {//越界
			throw new IllegalArgumentException("Area out of Image");
		}
		Bitmap img = src.getBitmap();
		
		Matrix matrix = new Matrix();
		// Every transform except TRANS_NONE cuts the region out through the Matrix form of
		// createBitmap; the mirror cases scale x by -1 and then rotate by a negative angle.
		switch(transform) {
		case Sprite.TRANS_NONE:
			break;
		case Sprite.TRANS_ROT90: {
			matrix.preRotate(90);
			// The rotated copy already holds only the region, at width x height swapped for 90 and
			// 270 degrees, so the draw below takes all of it.
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_ROT180: {
			matrix.preRotate(180);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_ROT270: {
			matrix.preRotate(270);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_MIRROR: {
			matrix.preScale(-1, 1);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_MIRROR_ROT90: {
			matrix.preScale(-1, 1);
			matrix.preRotate(-90);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_MIRROR_ROT180: {
			matrix.preScale(-1, 1);
			matrix.preRotate(-180);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		case Sprite.TRANS_MIRROR_ROT270: {
			matrix.preScale(-1, 1);
			matrix.preRotate(-270);
			img = Bitmap.createBitmap(img, x, y, width, height, matrix, true);
			break;
		}
		default:
			throw new IllegalArgumentException("Bad transform");
		}
		
		// The result is always drawn at the origin of the new bitmap. A transformed copy holds
		// only the region already, at its final size, so all of it is drawn.
		int x_dst = 0, y_dst = 0;
		// With TRANS_NONE, a 30x40 region at (10,20) of a 100x80 source copies the source rect
		// (10,20)-(40,60) into a 30x40 bitmap; with TRANS_ROT90, the rotated copy is 40x30 and is
		// drawn whole.
		if (transform != Sprite.TRANS_NONE) {
			x = 0;
			y = 0;
			width = img.getWidth();
			height = img.getHeight();
		}
		// The result uses ARGB_4444, which keeps alpha at four bits per channel, and it is not
		// mutable.
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
		Rect srcRect = new Rect(x, y, x + width, y + height);
		Rect dstRect = new Rect(x_dst, y_dst, x_dst + width, y_dst + height);
		
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(img, srcRect, dstRect, new Paint());
	}
	
	
	
	public int getWidth() {
		// A null bitmap, as left when stream data does not decode, reports a size of 0.
		return bitmap == null ? 0 : bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}
	
	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		// A zero or negative width or height copies nothing and skips every later check, even the
		// null-array check.
		if(width <= 0||height <= 0) {
			return;
		}
		if(x < 0 || y < 0 || x + width > getWidth() || y + height > getHeight()) {
			throw new IllegalArgumentException("Specified area exceeds bounds of image");
		}
		// Rows may run backwards, but the absolute scanlength must still cover the width: width 10
		// needs a scanlength magnitude of at least 10.
		if((scanlength < 0 ? -scanlength : scanlength) < width) {
			throw new IllegalArgumentException("abs value of scanlength is less than width");
		} 
		if(argb == null) {
			throw new NullPointerException("null rgbData");
		}
		if(offset < 0 || (offset + width > argb.length)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Checks the span of the last row. Offset 20, scanlength -10 and height 3 put row 2 at
		// 20-20=0, which passes; offset 0, scanlength 10, width 10 and height 3 need 30 ints.
		if(scanlength < 0) {
			if((offset + (height - 1) * scanlength) < 0) {
				throw new ArrayIndexOutOfBoundsException();
			}
		} else if((offset + (height - 1) * scanlength + width) > argb.length){
			throw new ArrayIndexOutOfBoundsException();
		}
		bitmap.getPixels(argb, offset, scanlength, x, y, width, height);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public static ImageImpl createImage(int width, int height) {
		return new ImageImpl(width, height);
	} 
	
	public static ImageImpl createImage(String name) throws IOException {
		return new ImageImpl(name);
	}
	
	public static ImageImpl createImage(ImageImpl src) {
		return new ImageImpl(src);
	}
	
	public static ImageImpl createImage(byte[] imageData, int imageOffset, int imageLength) {
		return new ImageImpl(imageData, imageOffset, imageLength); 
	}
	
	public boolean isMutable() {
		return ismutable;
	}

	public static ImageImpl createImage(InputStream stream) throws java.io.IOException { 
		return new ImageImpl(stream);
	}

	public static ImageImpl createImage(ImageImpl image, int x, int y, int width, int height, int transform) {
		return new ImageImpl(image, x, y, width, height, transform);
	}

	public static ImageImpl createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new ImageImpl(rgb, width, height, processAlpha);
	}
	
	public GraphicsImpl getGraphics() {
		// Only images built from a width and height can be drawn on.
		if(!isMutable()) {
			throw new IllegalStateException("Image is immutable");
		}
		// Each call wraps a new Canvas around the same bitmap, so drawing through it changes this
		// image.
		return new GraphicsImpl(new Canvas(getBitmap()));
	}
	
}
