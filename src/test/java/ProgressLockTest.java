import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pet select and the time trial open from tank 4 on (below it, see MainMenuTest), and each
 * time-trial tank only once its world is reached or the game is completed.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressLockTest extends GameDriver {

	@Test
	public void petSelectAndTimeTrialOpenFromTankFourAndWhenCompleted() throws Exception {
		// Stage 4 with the completed flag 0: pet select and the time trial open, but the second
		// time-trial tank does not.
		save(1, 4, 0);
		startToMenu();
		choose(0, GameState.petSelectState, "Play opens pet select from tank 4");
		press(BACK, GameState.mainMenuState, "back to the menu");

		choose(1, GameState.slotState, "Time trial opens its tanks from tank 4");
		assertArrayEquals("second tank locked", new int[] {48, 52}, GameState.slotChoices);
		host.key(DOWN);
		// FIRE on the locked tank is not awaited. It changes no state, so only the BACK below
		// shows that it opened nothing.
		host.key(FIRE);
		press(BACK, GameState.mainMenuState, "the locked tank opened nothing, so back leaves");
		choose(1, GameState.slotState, "Time trial again");
		press(FIRE, GameState.petSelectState, "the open tank leads to pet select");
		// The first tank is slot 0.
		assertEquals(0, GameScreen.savedSlot);
		press(BACK, GameState.slotState, "back to the tanks");
		press(BACK, GameState.mainMenuState, "back to the menu");

		// Clearing the last tank wraps to tank 1 and marks the game completed.
		GameScreen.setStage(8, true);
		assertEquals(1, RecordData.readField(1, 0, 2));
		choose(1, GameState.slotState, "Time trial when completed");
		assertArrayEquals("both tanks open", new int[] {48, 49}, GameState.slotChoices);
		press(BACK, GameState.mainMenuState, "back to the menu");
		// With the completed flag set, Play opens pet select even though the stage has wrapped to
		// tank 1.
		choose(0, GameState.petSelectState, "Play opens pet select when completed");
	}
}
