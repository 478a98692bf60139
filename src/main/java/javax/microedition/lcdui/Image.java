package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.ImageImpl;

import java.io.IOException;

/**
 * An image over an ImageImpl, which holds the bitmap. Only createImage(int, int) makes a mutable
 * image, which getGraphics can draw on.
 */
public class Image {
	private ImageImpl impl;

	/**
	 * Private, so every Image comes from a createImage and holds an impl.
	 */
	private Image(ImageImpl impl) {
		this.impl = impl;
	}

	/**
	 * Reads the named asset; a missing one throws IOException.
	 */
	public static Image createImage(String name) throws IOException {
		return new Image(ImageImpl.createImage(name));
	}

	public static Image createImage(int width, int height) {
		return new Image(ImageImpl.createImage(width, height));
	}

	/**
	 * Data that does not decode throws IllegalArgumentException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		// imageOffset and imageLength pick the bytes to decode within imageData.
		return new Image(ImageImpl.createImage(imageData, imageOffset, imageLength));
	}

	public Graphics getGraphics() {
		return impl.getGraphics();
	}

	public int getWidth() {
		return impl.getWidth();
	}

	public int getHeight() {
		return impl.getHeight();
	}

	public ImageImpl getImpl() {
		return impl;
	}
}
