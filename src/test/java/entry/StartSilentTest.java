/*
 * Starting with the right soft key reaches the main menu with sound volume 0 and no music player.
 */
package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.config.GameState;

public class StartSilentTest extends GameHarness
{
	@Test
	public void soundOffReachesTheMainMenuWithNoPlayer() throws Exception
	{
		toMainMenu(SOFT_RIGHT);
		assertEquals(0, GameState.soundVolume);
		assertNull(music());
	}
}
