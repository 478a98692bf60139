import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ixmedor.a1276688497288.Host;
import com.sylelin.dorbezo.util.Const;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;

/**
 * The player's side of the game tests: a saved game set up before the start, the start to the
 * main menu, and keys pressed one at a time, each followed by a bounded wait for what it does.
 */
abstract class GameDriver {

	/**
	 * The app's private data folder. Stores written here are the ones the started game reads.
	 */
	static final String DATA = "/data/data/com.ixmedor.a1276688497288/";
	/**
	 * The bound for every wait, in milliseconds.
	 */
	static final int WAIT = 60000;
	static final int UP = KeyEvent.KEYCODE_DPAD_UP;
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	static final int BACK = KeyEvent.KEYCODE_BACK;
	static final int MENU = KeyEvent.KEYCODE_MENU;

	final Host host = new Host();

	/**
	 * Deletes the saved game and creates the stores as a first start does, with store "1" holding
	 * the given first-play flag, stage and completed flag.
	 */
	static void save(int firstPlayShown, int stage, int completed) {
		// Only .rms files are deleted; other files in the folder stay.
		File[] files = new File(DATA).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".rms")) {
				files[i].delete();
			}
		}
		// Set before initStores, so the stores are created where RecordStore looks for them.
		Const.rms_Tmp_Path = DATA;
		assertTrue("stores created", RecordData.initStores());
		RecordData.writeField(1, 0, 0, firstPlayShown);
		RecordData.writeField(1, 0, 1, stage);
		RecordData.writeField(1, 0, 2, completed);
	}

	/** Leaves the app as the user does, so the game thread pauses before the next test. */
	@After
	public void leave() {
		if (host.controller != null) {
			host.finish();
		}
	}

	void startToMenu() throws Exception {
		host.start();
		await("main menu", () -> GameCanvas.state == GameState.mainMenuState);
	}

	void await(String what, BooleanSupplier condition) {
		assertTrue(what, host.waitFor(condition, WAIT));
	}

	void press(int keyCode, String what, BooleanSupplier until) {
		host.key(keyCode);
		await(what, until);
	}

	/** Presses the key and waits until the game shows that state. */
	void press(int keyCode, GameState state, String what) {
		press(keyCode, what, () -> GameCanvas.state == state);
	}

	/** Moves the main menu's cursor to the entry (0 Play ... 6 Exit) and selects it. */
	void choose(int entry, GameState state, String what) {
		// Moves one entry per press and waits for each step. From 1 to 4 that is three DOWNs,
		// waiting for 2, then 3, then 4.
		while (GameState.selectedIndex != entry) {
			int next = GameState.selectedIndex + (GameState.selectedIndex < entry ? 1 : -1);
			// next is declared inside the loop so the lambda captures an effectively final value.
			press(next > GameState.selectedIndex ? DOWN : UP,
					"menu entry " + next, () -> GameState.selectedIndex == next);
		}
		press(FIRE, state, what);
	}

	/** With the main menu on Play, selects it and waits until the tank is loaded. */
	void play() {
		press(FIRE, GameState.gameScreen, "Play opens the tank");
		await("tank loaded", () -> GameScreen.loaded && GameScreen.buttonData != null);
	}

	/** Waits until the dialog whose title is that string id is over the tank. */
	void awaitDialog(int title, String what) {
		await(what, () -> GameState.gameScreen.overlay != null && GameScreen.dialogPanel != null
				&& GameScreen.dialogPanel.imageRef == title);
	}

	/** Closes the dialog over the tank with FIRE once its footer blinks. */
	void closeDialog(String what) {
		// The wait treats segmentIndex leaving 0 on the body's scroller as the footer blinking.
		await(what + " shown", () -> GameState.gameScreen.overlay != null
				&& GameScreen.dialogBody.scroller.segmentIndex != 0);
		press(FIRE, what + " closed", () -> GameState.gameScreen.overlay == null);
	}
}
