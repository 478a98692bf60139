/*
 * Each drawing test makes a mutable Image, draws into it with Graphics and measures the result
 * with painted, which bounds every pixel that is not opaque black. A new Image starts black, so
 * the box is what was drawn. The text checks allow ranges of up to half the font height because
 * glyph ink does not fill the font box. Only the asset test calls Device.init, since createImage
 * from a path needs the device set up from an activity.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.Device;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The LCDUI rules the game's drawing rests on: the anchors of drawImage and drawString, setClip
 * replacing the clip (after translate), drawRect's w + 1 by h + 1 outline, and Image.createImage
 * of an asset.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcduiRulesTest {

	static final int RED = 0xFFFF0000;

	@Test
	public void drawImageAndDrawStringFollowTheAnchor() {
		// setColor takes 0xRRGGBB without alpha; the source is a 4 by 2 red block.
		Image red = Image.createImage(4, 2);
		Graphics rg = red.getGraphics();
		rg.setColor(0xFF0000);
		rg.fillRect(0, 0, 4, 2);
		// HCENTER|VCENTER at 10,10 puts the left at 10 - 4/2 = 8 and the top at 10 - 2/2 = 9,
		// giving 8,9 to 12,11 with exclusive ends; RIGHT|BOTTOM gives 10 - 4 = 6 and 10 - 2 = 8;
		// anchor 0 acts as TOP|LEFT at 10,10.
		assertEquals(new Rect(8, 9, 12, 11), image(red, Graphics.HCENTER | Graphics.VCENTER));
		assertEquals(new Rect(6, 8, 10, 10), image(red, Graphics.RIGHT | Graphics.BOTTOM));
		assertEquals(new Rect(10, 10, 14, 12), image(red, 0));

		int height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		Rect centred = text(Graphics.HCENTER | Graphics.TOP);
		// The ink of "WW" centred on x 50 may sit up to 2 px off, and its top falls below y 20 by
		// less than half the font height.
		assertTrue(centred.toString(), Math.abs(centred.centerX() - 50) <= 2);
		assertTrue(centred.toString(), centred.top >= 20 && centred.top < 20 + height / 2);
		Rect rightBottom = text(Graphics.RIGHT | Graphics.BOTTOM);
		// With a RIGHT anchor the ink ends at x 50, give or take the glyph's side bearing, so its
		// exclusive right lies between 47 and 51.
		assertTrue(rightBottom.toString(), rightBottom.right <= 51 && rightBottom.right > 46);
		assertTrue(rightBottom.toString(), rightBottom.bottom <= 20 && rightBottom.bottom > 20 - height / 2);
		Rect topLeft = text(0);
		assertTrue(topLeft.toString(), topLeft.left >= 50 && topLeft.left < 54);
		assertTrue(topLeft.toString(), topLeft.top >= 20 && topLeft.top < 20 + height / 2);
	}

	@Test
	public void setClipReplacesTheClipAfterTranslateAndDrawRectCoversOneMore() {
		Image image = Image.createImage(20, 20);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, 5, 5);
		// The second clip replaces the first; had it intersected, the two disjoint rectangles
		// would leave nothing painted.
		g.setClip(10, 10, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertEquals(new Rect(10, 10, 15, 15), painted(image));

		image = Image.createImage(20, 20);
		g = image.getGraphics();
		g.setColor(0xFFFFFF);
		// After translate(3, 4) the clip is given in translated coordinates, so 0,0,5,5 lands at
		// 3,4 to 8,9 on the image, and the fill, which reaches far past it, is cut to that box.
		g.translate(3, 4);
		g.setClip(0, 0, 5, 5);
		g.fillRect(-10, -10, 40, 40);
		assertEquals(new Rect(3, 4, 8, 9), painted(image));

		image = Image.createImage(20, 20);
		g = image.getGraphics();
		g.setColor(0xFFFFFF);
		// drawRect(2, 3, 4, 5) outlines x 2 to 6 and y 3 to 8, one pixel more than w and h, so the
		// exclusive bounds are 2,3 to 7,9.
		g.drawRect(2, 3, 4, 5);
		assertEquals(new Rect(2, 3, 7, 9), painted(image));
		// 6,8 is the outline's bottom-right corner and is white; 4,5 lies inside and stays black,
		// so only the outline was drawn.
		assertEquals(0xFFFFFFFF, image.getImpl().getBitmap().getPixel(6, 8));
		assertEquals(0xFF000000, image.getImpl().getBitmap().getPixel(4, 5));
	}

	@Test
	public void createImageReadsAnAssetAndThrowsForAMissingOne() throws Exception {
		Device.init(Robolectric.buildActivity(Main.class).get());
		Image splash = Image.createImage("/2.png");
		// 176 by 208 is the size of the bundled 2.png; the leading slash names it from the root of
		// the assets.
		assertEquals(176, splash.getWidth());
		assertEquals(208, splash.getHeight());
		try {
			// A missing asset must throw IOException rather than return null or an empty image.
			Image.createImage("/no-such.png");
			fail("missing asset gave an image");
		} catch (IOException expected) {
		}
	}

	/** Where an image drawn at 10,10 with the anchor lands on a black 20 by 20 image. */
	static Rect image(Image src, int anchor) {
		Image image = Image.createImage(20, 20);
		image.getGraphics().drawImage(src, 10, 10, anchor);
		return painted(image);
	}

	/** Where the ink of "WW" drawn at 50,20 with the anchor lands. */
	static Rect text(int anchor) {
		Image image = Image.createImage(100, 40);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.drawString("WW", 50, 20, anchor);
		return painted(image);
	}

	/** The bounds of the pixels that are not black. */
	static Rect painted(Image image) {
		Bitmap b = image.getImpl().getBitmap();
		Rect r = new Rect();
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Rect.union on an empty Rect takes the first pixel's box, so when nothing is
				// drawn the result stays the empty Rect 0,0,0,0.
				if (b.getPixel(x, y) != 0xFF000000) {
					r.union(x, y, x + 1, y + 1);
				}
			}
		}
		return r;
	}
}
