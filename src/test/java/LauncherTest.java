import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ixmedor.a1276688497288.Host;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.UI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's launcher: starts Main as a device would, replays the steps of the system property
 * "steps" (wait:MS, key:NAME, tap:ID, tap:X,Y) and writes each screen to target/screens/NN.png.
 * With no steps it waits for the game's main menu, saves that screen and checks it was drawn.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	Host host = new Host();
	int shot;

	@Test
	public void startsAndReplaysSteps() throws Exception {
		UI ui = host.start().ui;
		// With no property, steps is empty and the main-menu check runs instead.
		String steps = System.getProperty("steps", "");
		if (steps.isEmpty()) {
			assertTrue(host.waitFor(() -> GameCanvas.state == GameState.mainMenuState, 60000));
			host.idle(300);
			Bitmap screen = save("main-menu");
			// The canvas shows the menu's blue, at the place and scale that ui.xml gives.
			int pixel = screen.getPixel(ui.x + 5, ui.y + 5);
			// Blue must be above 0x40 and above red. 0x2050A0 passes; 0x808080 fails because blue
			// 0x80 is not above red 0x80.
			assertTrue("menu drawn in the canvas", (pixel & 0xff) > 0x40 && (pixel & 0xff) > ((pixel >> 16) & 0xff));
		} else {
			// Splits only at commas that start a new step, so "wait:500,tap:10,20,key:BACK" gives
			// three steps.
			for (String step : steps.split(",(?=[a-z]+:)")) {
				run(step.trim());
				save(step.trim());
			}
		}
		host.finish();
	}

	void run(String step) {
		// Takes everything after the first colon; a step with no colon yields the whole step.
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("wait:")) {
			host.idle(Long.parseLong(arg));
		} else if (step.startsWith("key:")) {
			// The name gets the KEYCODE_ prefix: key:BACK gives KEYCODE_BACK.
			host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
		} else if (step.startsWith("tap:") && arg.contains(",")) {
			String[] xy = arg.split(",");
			host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (step.startsWith("tap:")) {
			host.tap(arg);
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	Bitmap save(String step) throws Exception {
		Bitmap bitmap = host.draw();
		// Two-digit numbers in step order: the third shot is 02.png.
		File file = new File("target/screens", String.format("%02d.png", shot++));
		host.save(bitmap, file);
		System.out.println("step " + step + " -> " + file);
		return bitmap;
	}
}
