/*
 * Starts a new game from the main menu and passes the intro (menu state 100) into scene 5's
 * opening dialog. It presses fire until screen state 11 ends, then checks the starting money,
 * twelve item counts and thirty days.
 */
package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.config.GameState;

public class NewGameTest extends KeyHarness
{
	@Test
	public void newGameGoesThroughTheIntroAndTheChiefToTheVillage() throws Exception
	{
		toMainMenu(SOFT_LEFT);
		press(FIRE);
		assertEquals("the intro", 100, menuState());
		// The first fire shows the whole text, the second starts the game.
		press(FIRE, FIRE);
		assertEquals(11, GameState.screenState);
		assertEquals("the chief's opening dialog", 5, state().building);
		running("villageMap");
		// The cap of 40 presses means a dialog that never ends fails in waitForState instead of
		// looping forever.
		for (int lines = 0; lines < 40 && GameState.screenState == 11; lines++)
		{
			press(FIRE);
		}
		waitForState(10);
		assertEquals("money", 10, state().money);
		assertArrayEquals("items", new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
		assertEquals("days", 30, state().daysLeft);
	}
}
