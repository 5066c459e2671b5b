/*
 * Starting with the left soft key reaches the main menu at volume 90, then waits until its music
 * plays.
 */
package entry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.config.GameState;

public class StartTest extends GameHarness
{
	@Test
	public void soundOnReachesTheMainMenuWithItsMusic() throws Exception
	{
		toMainMenu(SOFT_LEFT);
		assertEquals(90, GameState.soundVolume);
		waitFor("the menu music plays", GameHarness::musicPlaying);
	}
}
