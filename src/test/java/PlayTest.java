import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tank in play, driven with the player's keys: food, coins, the shop's digit keys, the egg
 * pieces that clear the tank, the alien beaten with the arrows, the pause menu and the end of the
 * game when all fish are gone.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest extends GameDriver {

	@Test
	public void foodCoinsAndThreeEggPiecesClearTheTank() throws Exception {
		// firstPlayShown is 0, so the instructions come first and closing them writes 1.
		save(0, 0, 0);
		startToMenu();
		play();
		closeDialog("first-play instructions");
		assertEquals(1, RecordData.readField(1, 0, 0));
		// A tank starts with 200 coins.
		assertEquals(200, GameScreen.coinCount);

		// Food costs 5: 200 - 5 = 195.
		press(FIRE, "food dropped for 5 coins", () -> GameScreen.coinCount == 195);
		assertEquals(1, GameScreen.pickups.size());

		// A coin (worth 15) falling in the cell right of the cursor, collected by moving onto it.
		GameScreen.addEnemy(2 * GameScreen.cellWidth + 4, GameScreen.cellHeight, 0, false, false);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "coin collected", () -> GameScreen.coinCount == 210);

		// The egg button unlocks when a fish grows up; its tutorial dialog comes with it.
		GameScreen.triggerAction(6);
		closeDialog("egg tutorial");
		// Enough for three pieces at 150 each: 1000 - 450 = 550.
		GameScreen.coinCount = 1000;
		press(KeyEvent.KEYCODE_7, "egg piece 1 bought with key 7", () -> GameScreen.coinCount == 850);
		press(KeyEvent.KEYCODE_7, "egg piece 2", () -> GameScreen.coinCount == 700);
		// The third piece clears the tank and saves stage 1 at once.
		press(KeyEvent.KEYCODE_7, "egg piece 3 saves the next tank", () -> RecordData.readField(1, 0, 1) == 1);
		assertEquals(550, GameScreen.coinCount);
		closeDialog("tank cleared");
		// The next tank starts again at 200 coins.
		await("next tank in play", () -> GameCanvas.state == GameState.gameScreen && GameScreen.stage == 1
				&& GameScreen.coinCount == 200);
	}

	@Test
	public void pauseMenuResumesAndQuitsAfterConfirmation() throws Exception {
		save(1, 0, 0);
		startToMenu();
		play();
		press(FIRE, "food dropped", () -> GameScreen.coinCount == 195);

		press(MENU, GameState.pauseMenuState, "left soft key pauses");
		press(FIRE, GameState.gameScreen, "Resume");
		assertEquals("resume keeps the tank", 195, GameScreen.coinCount);

		press(MENU, GameState.pauseMenuState, "paused again");
		// Quit is three entries below Resume. These keys are not awaited; the FIRE below waits for
		// the outcome.
		for (int i = 0; i < 3; i++) {
			host.key(DOWN);
		}
		press(FIRE, GameState.quitConfirmState, "Quit to menu asks first");
		press(FIRE, GameState.pauseMenuState, "No (the default) returns to the pause menu");
		// No returned to the pause menu with the cursor back on Resume, so three DOWNs are needed
		// again.
		for (int i = 0; i < 3; i++) {
			host.key(DOWN);
		}
		press(FIRE, GameState.quitConfirmState, "Quit asks again");
		host.key(UP);
		press(FIRE, GameState.mainMenuState, "Yes quits to the main menu");
	}

	@Test
	public void alienComesWithTheWaveTimerAndArrowHitsBeatIt() throws Exception {
		save(1, 1, 0);
		startToMenu();
		play();
		press(FIRE, "food dropped", () -> GameScreen.coinCount == 195);
		// The warning, then the "Alien!" dialog, each at the end of its segment of the timer.
		GameScreen.waveTimer.position = GameScreen.waveTimer.segmentBoundary - 200;
		await("warning segment passed", () -> GameScreen.waveTimer.segmentIndex == 1);
		GameScreen.waveTimer.position = GameScreen.waveTimer.segmentBoundary - 200;
		awaitDialog(128, "alien dialog");
		closeDialog("alien dialog");
		await("alien in the tank", () -> GameScreen.cannons.size() == 1
				&& GameScreen.selectedCannon == 0);

		Cannon alien = (Cannon) GameScreen.cannons.elementAt(0);
		// Arrows are pressed only once the alien is out of its hole.
		await("alien out of its hole", () -> alien.windupAnim == null);
		int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};
		// Runs until the alien leaves cannons, however many hits its health takes.
		for (int i = 0; GameScreen.cannons.contains(alien); i++) {
			int health = alien.health;
			// Each press waits for the cooldown to end, so no press lands during it.
			await("ready for hit " + (i + 1), () -> alien.fireCooldown <= 0);
			press(keys[i % 2], "arrow hit " + (i + 1), () -> alien.health < health);
		}
		assertEquals("back to the cursor", -1, GameScreen.selectedCannon);
		assertEquals("wave timer started again", 0, GameScreen.waveTimer.segmentIndex);
	}

	@Test
	public void allFishGoneEndsTheGame() throws Exception {
		save(1, 1, 0);
		startToMenu();
		play();
		// Unfed, the fish starve within about 20 s.
		awaitDialog(117, "game-over dialog");
		assertEquals("no fish left", 0, GameScreen.activeActors.size());
		closeDialog("game over");
		await("back in the main menu", () -> GameCanvas.state == GameState.mainMenuState);
		// Game over keeps the saved stage.
		assertEquals("progress kept", 1, RecordData.readField(1, 0, 1));
	}
}
