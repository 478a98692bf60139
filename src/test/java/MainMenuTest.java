/*
 * Each test writes a saved game with GameDriver.save, starts to the main menu, drives it with key
 * presses and checks the game state and the stored fields after each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu's entries, walked with the keys a player uses: each opens its screen, BACK returns,
 * Reset and Exit act only after their confirmation, and the sound setting is saved.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest extends GameDriver {

	@Test
	public void entriesOpenTheirScreensAndResetAndExitAskFirst() throws Exception {
		// Store 1: first play already shown, tank 3, not completed.
		save(1, 3, 0);
		startToMenu();
		assertEquals("saved tank read at start", 3, GameScreen.stage);

		choose(1, GameState.timeTrialLockedState, "Time trial shows the locked text before tank 4");
		press(BACK, GameState.mainMenuState, "back to the menu");

		choose(4, GameState.helpState, "Help lists its pages");
		press(FIRE, GameState.helpTopicOneState, "first help page");
		press(BACK, GameState.helpState, "back to the help list");
		press(BACK, GameState.mainMenuState, "back to the menu");
		choose(5, GameState.aboutState, "About");
		press(BACK, GameState.mainMenuState, "back to the menu");

		choose(2, GameState.resetConfirmState, "Reset asks first");
		press(FIRE, GameState.mainMenuState, "No (the default) returns");
		// Field 1 of store 1 still holds the saved tank.
		assertEquals("No keeps the progress", 3, RecordData.readField(1, 0, 1));
		choose(2, GameState.resetConfirmState, "Reset asks again");
		// UP moves the confirmation from No to Yes before FIRE.
		host.key(UP);
		press(FIRE, "Yes resets the progress", () -> RecordData.readField(1, 0, 1) == 0);
		await("back to the menu after the reset", () -> GameCanvas.state == GameState.mainMenuState);
		// The reset also clears the stage held in memory, not only the store.
		assertEquals(0, GameScreen.stage);

		choose(6, GameState.exitState, "Exit asks first");
		press(FIRE, GameState.mainMenuState, "No (the default) returns");
		// After No, the activity must not be finishing.
		assertFalse(host.controller.get().isFinishing());
		choose(6, GameState.exitState, "Exit asks again");
		host.key(UP);
		press(FIRE, "Yes ends the app", () -> host.controller.get().isFinishing());
	}

	@Test
	public void soundToggleIsSavedAndReadAtStart() throws Exception {
		save(1, 0, 0);
		// Field 0 of store 0 holds the sound flag; 0 saves sound off.
		RecordData.writeField(0, 0, 0, 0);
		startToMenu();
		assertFalse("sound off as saved", MusicPlayer.soundOn);

		choose(3, GameState.soundState, "Sound");
		assertEquals("the toggle offers to turn sound on", 38, ((int[]) GameState.soundToggle.itemData)[0]);
		// Each FIRE flips the flag and writes it back, so two presses return to the saved 0.
		press(FIRE, "sound on saved", () -> RecordData.readField(0, 0, 0) == 1);
		assertTrue(MusicPlayer.soundOn);
		press(FIRE, "sound off saved", () -> RecordData.readField(0, 0, 0) == 0);
		assertFalse(MusicPlayer.soundOn);
		press(BACK, GameState.mainMenuState, "back to the menu");
	}
}
