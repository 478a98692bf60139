package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.ImageItemImpl;

/**
 * An image inside a Form, shown plain, as a link or as a button by its appearance mode.
 */
public class ImageItem extends Item {
	private Image img;
	private int appearanceMode;

	/**
	 * layout and altText are not stored; only the image and appearance mode are kept.
	 */
	public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
		super(label, new ImageItemImpl());
		this.img = img;
		this.appearanceMode = appearanceMode;
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public Image getImage() {
		return img;
	}
}
