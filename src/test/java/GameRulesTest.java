/*
 * Each test sets the game's static fields by hand, then calls one piece of game code and checks
 * its result. canvas() builds a Main activity without starting it, gives it a UI, initialises
 * Device and constructs a GameCanvas, which the key and palette tests need. drawnFrame and pixels
 * read colours back from the Android bitmaps to tell which frame an actor drew.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.UI;
import com.sylelin.dorbezo.util.Util;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's own rules beneath its screens: Strings' %U formatting, ResourceManager's palette
 * patch of a raw-bytes sheet, GameCanvas's mapKey and key queue, the frames that the alien and
 * the coins cycle through, and Timeline's stepping and looping. The canvas is built on a Device
 * over an activity that is not started, so no game thread takes keys from the queue.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {

	/**
	 * Kept so a test can open the activity's assets after canvas() has built it.
	 */
	Main main;

	GameCanvas canvas() {
		main = Robolectric.buildActivity(Main.class).get();
		main.ui = new UI(main);
		// Device.init reports failure with false; the canvas is built only after it succeeds.
		assertTrue(Device.init(main));
		return new GameCanvas();
	}

	@Test
	public void stringsFillPlaceholdersInOrder() {
		// The static table is replaced, so the results do not depend on the game's text: index 0
		// has two %U slots and index 1 has none.
		Strings.strings = new String[] {"a %U b %U.", "no placeholder"};
		assertEquals("a x b y.", Strings.formatString(0, new String[] {"x", "y"}));
		// formatWith fills only the first %U and leaves the second as written.
		assertEquals("a x b %U.", Strings.formatWith(0, "x"));
		// A surplus argument is ignored.
		assertEquals("a x b y.", Strings.formatString(0, new String[] {"x", "y", "z"}));
		assertEquals("no placeholder", Strings.formatWith(1, "x"));
		// An index past the two-entry table gives "!" plus the index rather than an exception.
		assertEquals("!5", Strings.formatWith(5, "x"));
	}

	@Test
	public void paletteVariantRecoloursAndLeavesCachedBytesOriginal() throws Exception {
		ResourceManager.init(canvas());
		byte[] file = Util.inputStreamToBytes(main.getAssets().open("57.png"));
		byte[] plt = Util.inputStreamToBytes(main.getAssets().open("1.plt"));
		Set<Integer> variantColours = new HashSet<>();
		// Reads RGB triples from the palette and leaves out its last four bytes; each triple
		// becomes an opaque ARGB colour, so bytes 12 34 56 give 0xFF123456.
		for (int i = 0; i + 2 < plt.length - 4; i += 3) {
			variantColours.add(0xFF000000 | (plt[i] & 0xFF) << 16 | (plt[i + 1] & 0xFF) << 8 | (plt[i + 2] & 0xFF));
		}

		int[] original = pixels(ResourceManager.getImage(57));
		// 0x10000 | 57 asks for image 57 recoloured with the palette.
		int[] tinted = pixels(ResourceManager.getImage(0x10000 | 57));
		// The cached bytes must still equal the file, so the recolouring worked on a copy.
		assertArrayEquals(file, ResourceManager.getBytes(1, 57));
		int opaque = 0;
		for (int p : tinted) {
			// Only pixels with nonzero alpha are checked against the palette.
			if (p >>> 24 != 0) {
				opaque++;
				assertTrue(Integer.toHexString(p), variantColours.contains(p));
			}
		}
		// At least one opaque pixel, so the loop did check something.
		assertTrue(opaque > 0);
		assertFalse(java.util.Arrays.equals(original, tinted));
		// Fetched again, the plain image must be unchanged by the variant.
		assertArrayEquals(original, pixels(ResourceManager.getImage(57)));
	}

	@Test
	public void mapKeyTakesDigitsBeforeGameActionsAndSoftKeysFromTheState() {
		GameCanvas canvas = canvas();
		// Codes -6 and 6 take the state's 7, while -7 gives 0 where the state holds -1.
		GameCanvas.state = new GameState(null, 7, -1);
		assertEquals(7, canvas.mapKey(-6));
		assertEquals(7, canvas.mapKey(6));
		assertEquals(0, canvas.mapKey(-7));
		// Digit n maps to 4194304 (1 << 22) shifted left by n, so 2 gives 1 << 24 and 8 gives 1 <<
		// 30.
		assertEquals(4194304, canvas.mapKey(Canvas.KEY_NUM0));
		assertEquals(4194304 << 2, canvas.mapKey(Canvas.KEY_NUM2));
		assertEquals(4194304 << 8, canvas.mapKey(Canvas.KEY_NUM8));
		assertEquals(0x100000, canvas.mapKey(Canvas.KEY_STAR));
		assertEquals(0x200000, canvas.mapKey(Canvas.KEY_POUND));
		// Codes -1 to -4 each set two bits and -5 sets one; a code that maps to nothing, such as
		// 1, gives 0.
		assertEquals(0x10800, canvas.mapKey(-1));
		assertEquals(0x21000, canvas.mapKey(-2));
		assertEquals(0x42000, canvas.mapKey(-3));
		assertEquals(0x84000, canvas.mapKey(-4));
		assertEquals(0x8000, canvas.mapKey(-5));
		assertEquals(0, canvas.mapKey(1));
	}

	@Test
	public void keyQueueKeepsSevenKeysWrapsAndIgnoresKeysWhilePaused() {
		GameCanvas canvas = canvas();
		GameCanvas.state = new GameState(null, 7, -1);
		// While paused, -5 is not queued; STAR sets running again but is not queued either.
		GameCanvas.running = false;
		canvas.keyPressed(-5);
		assertEquals(GameCanvas.queueHead, GameCanvas.queueTail);
		canvas.keyPressed(Canvas.KEY_STAR);
		assertTrue(GameCanvas.running);
		assertEquals(GameCanvas.queueHead, GameCanvas.queueTail);

		// From slot 6 seven keys fill slots 6, 7, 0 .. 4; the eighth finds the queue full and is dropped.
		GameCanvas.queueHead = GameCanvas.queueTail = 6;
		int[] codes = {-1, -2, -3, -4, -5, Canvas.KEY_NUM1, Canvas.KEY_POUND, -6};
		for (int code : codes) {
			canvas.keyPressed(code);
		}
		// The tail stops one slot short of the head, which keeps a full queue apart from an empty
		// one, where head equals tail.
		assertEquals(6, GameCanvas.queueHead);
		assertEquals(5, GameCanvas.queueTail);
		for (int i = 0; i < 7; i++) {
			// Each slot holds the mapped value, not the raw key code.
			assertEquals("key " + i, canvas.mapKey(codes[i]), GameCanvas.keyQueue[(6 + i) % 8]);
		}
	}

	@Test
	public void alienWalksThroughSixFramesAndCoinsCountBackDownThroughThree() {
		Image[] frames = new Image[6];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Image.createImage(1, 1);
			Graphics g = frames[i].getGraphics();
			// Colours 0x200000 * (i + 1) differ only in red, giving six distinct solid frames.
			g.setColor(0x200000 * (i + 1));
			g.fillRect(0, 0, 1, 1);
		}
		// No tank is loaded in this test, so the board size, flags and cannon list are set by
		// hand.
		GameScreen.boardWidth = 100;
		GameScreen.boardHeight = 100;
		GameScreen.flags = new boolean[3];
		GameScreen.cannons = new java.util.Vector();
		GameScreen.cannons.addElement(new Object());
		Cannon alien = new Cannon(0, false);
		alien.windupAnim = null;
		alien.posX = alien.posY = 0;
		// Every index of the five-level array leads to the same six frames.
		Cannon.cannonFrames = new Image[][][][][] {{{{frames, frames}}}};
		// Near the end of its walk cycle (10240) the alien shows its last frame.
		alien.animPhase = 9000;
		// 9000 lies past 8533, five sixths of 10240, which is where the sixth frame begins.
		assertEquals(frames[5], drawnFrame(alien, frames));

		// A coin's three frames go 0, 1, 2, 1: the last quarter of its cycle shows frame 1.
		Enemy.frames = new Image[][] {{frames[0], frames[1], frames[2]}};
		Enemy coin = new Enemy(0, 0, 0, false);
		coin.animPhase = 10000;
		assertEquals(frames[1], drawnFrame(coin, frames));
	}

	@Test
	public void timelineStepsPastItsFirstBoundaryAndLoopsWhenAsked() {
		// Two segments of 100 at speed 1: advancing 150 passes the boundary at 100, leaving
		// segment 1 with offset 50.
		Timeline timeline = new Timeline(new UiElement(1, 1), new int[] {100, 100}, false);
		timeline.start(1);
		timeline.advance(150);
		assertEquals(1, timeline.segmentIndex);
		assertEquals(50, timeline.offset);

		// One segment of 100, looping: advancing 150 runs past its end, and the timeline restarts
		// at position 0 instead of carrying 50 over.
		Timeline looping = new Timeline(null, null, true);
		looping.setSegments(new int[] {100});
		looping.start(1);
		looping.advance(150);
		assertEquals("restarted, not stopped", 1, looping.playbackSpeed);
		assertEquals(0, looping.position);
	}

	/** The frame whose colour the actor leaves at 0,0 when drawn. */
	static Image drawnFrame(Actor actor, Image[] frames) {
		// A fresh 1x1 image; only its pixel at 0,0 is compared, which works because each frame is
		// one solid colour.
		Image screen = Image.createImage(1, 1);
		actor.draw(screen.getGraphics());
		for (Image frame : frames) {
			if (pixels(frame)[0] == pixels(screen)[0]) {
				return frame;
			}
		}
		// Null when the drawn colour matches no frame, which fails the caller's assertEquals.
		return null;
	}

	static int[] pixels(Image image) {
		// Reads the Android bitmap behind the Image as ARGB ints in row order.
		Bitmap b = image.getImpl().getBitmap();
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}
}
