import static org.junit.Assert.assertEquals;

import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The time trial: its clock counts down from 5:00, its end shows the coins and the best, the best
 * is saved for the world only when beaten, and the menu comes back with the saved tank.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeTrialTest extends GameDriver {

	/**
	 * The saved game sits on tank 4, so the menu's return can be told apart from the trial's tank
	 * 3.
	 */
	@Test
	public void trialEndShowsTheCoinsAndKeepsTheBestUnlessBeaten() throws Exception {
		save(1, 4, 0);
		startToMenu();
		startTrial();
		// The trial plays its own tank and starts at 200 coins, whatever the save holds.
		assertEquals("the trial plays the first world's last tank", 3, GameScreen.stage);
		assertEquals(200, GameScreen.coinCount);
		await("the clock counts down", () -> "4:59".equals(GameScreen.statusText));
		endTrial();
		// The best is written when the dialog shows, before it is closed.
		assertEquals("a first trial's coins are the best", 200, RecordData.readField(2, 0, 0));
		closeDialog("time's up");
		await("back in the main menu", () -> GameCanvas.state == GameState.mainMenuState);
		assertEquals("the saved tank is back", 4, GameScreen.stage);
		assertEquals(4, RecordData.readField(1, 0, 1));

		startTrial();
		// Food costs 5 coins, so this trial ends at 195, below the best of 200.
		press(FIRE, "food dropped for 5 coins", () -> GameScreen.coinCount == 195);
		endTrial();
		// 195 does not beat 200, so the stored best stays as it was.
		assertEquals("fewer coins keep the best", 200, RecordData.readField(2, 0, 0));
		closeDialog("time's up again");
		await("back in the main menu again", () -> GameCanvas.state == GameState.mainMenuState);
	}

	/** From the main menu: Time trial, Tank 1, then Start in pet select and Yes to its question. */
	void startTrial() {
		choose(1, GameState.slotState, "Time trial");
		press(FIRE, GameState.petSelectState, "Tank 1 leads to pet select");
		press(MENU, GameState.confirmState, "Start with fewer than three pets asks first");
		// UP moves the question's focus to Yes before FIRE picks it.
		host.key(UP);
		press(FIRE, GameState.gameScreen, "Yes starts the trial");
		await("tank loaded", () -> GameScreen.loaded && GameScreen.stageTimer != null);
	}

	/** Moves the trial's clock to just before its end and waits for the dialog. */
	void endTrial() {
		// Half a second before the boundary, so the dialog comes without a five-minute wait.
		GameScreen.stageTimer.position = GameScreen.stageTimer.segmentBoundary - 500;
		awaitDialog(123, "time's up dialog");
	}
}
