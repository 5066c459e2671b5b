/*
 * Tests the in-game menu and the pause prompt, in name order on one MIDlet. Test a loads a village
 * save and checks that the menu freezes the village and closes back onto the same screen. Test b
 * pauses that village through the MIDlet and checks that only fire resumes it. Test c leaves for
 * the main menu, loads a building save, resumes it, then backs out of the return prompt. Test d
 * works in the menu that c left open. openMenu and waitResumed frame each opening and closing,
 * checking state 41, the music and the menu's release.
 */
package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.config.GameState;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest extends KeyHarness
{
	private static int menuItem() throws Exception
	{
		// The menu's selected item is its state field.
		return field(screen("gameMenuScreen"), "state");
	}

	private static void openMenu() throws Exception
	{
		press(SOFT_LEFT);
		assertEquals(41, GameState.screenState);
		running("gameMenuScreen");
		assertNull("the music stops under the menu", music());
	}

	/** The screen under the menu frees it on its first frame back, dropping any key sent before. */
	private static void waitResumed() throws Exception
	{
		waitFor("the screen under the menu runs again", () -> screen("gameMenuScreen") == null);
	}

	@Test
	public void a_villageMenuFreezesTheVillageAndMinus7ResumesIt() throws Exception
	{
		toMainMenu(SOFT_LEFT);
		// Writes a village save (mode 0, scene 0). DOWN and FIRE then load it into state 10.
		seedSave(0, 0);
		press(DOWN, FIRE);
		waitForState(10);
		running("villageScene");
		Object village = screen("villageScene");
		int x = heroX();
		// Right stays held through the menu, to show that the held key does not move the hero
		// under it.
		down(RIGHT);
		waitFor("the hero walks", () -> heroX() != x);
		openMenu();
		int frozen = heroX();
		// The right key is still held, but the menu takes these two frames' keys and the village
		// is not updated.
		press('1', '1');
		assertEquals(frozen, heroX());
		up(RIGHT);
		press(SOFT_RIGHT);
		assertEquals(10, GameState.screenState);
		// Closing the menu keeps the same village object rather than building a new one.
		assertSame(village, screen("villageScene"));
		waitResumed();
		waitFor("the village music plays", GameHarness::musicPlaying);
	}

	@Test
	public void b_pauseShowsThePromptAndFreezesUntilFire() throws Exception
	{
		int[] prompt = pausePrompt();
		int x = heroX();
		down(RIGHT);
		waitFor("the hero walks", () -> heroX() != x);
		// Calls pauseApp directly, as the platform would.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		waitFor("the prompt shows", () -> shows(prompt));
		int frozen = heroX();
		assertNull(music());
		// These keys leave the game paused. Only fire clears paused.
		press(SOFT_RIGHT, SOFT_LEFT, '1');
		// Blanks the back buffer, so the prompt coming back shows a paused frame ran.
		canvas.buffer.getGraphics().fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		waitFor("the prompt shows again", () -> shows(prompt));
		assertEquals(1, canvas.paused);
		assertEquals(frozen, heroX());
		press(FIRE);
		assertEquals(0, canvas.paused);
		waitFor("the village music plays again", GameHarness::musicPlaying);
		up(RIGHT);
	}

	@Test
	public void c_buildingMenuItem0ResumesAndItem4ThenMinus7StaysInTheMenu() throws Exception
	{
		openMenu();
		// Item 4, then fire on its prompt, leads to the main menu.
		press(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
		running("menuScreen");
		// Writes a building save (mode 1, scene 1) for fire to load into state 11.
		seedSave(1, 1);
		press(FIRE);
		waitForState(11);
		running("villageMap");
		Object building = screen("villageMap");
		openMenu();
		// Fire on item 0 resumes the building.
		press(FIRE);
		assertEquals(11, GameState.screenState);
		assertSame(building, screen("villageMap"));
		waitResumed();
		waitFor("the building music plays", GameHarness::musicPlaying);

		openMenu();
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		// SOFT_RIGHT at the return prompt goes back to item 0 and keeps the menu open.
		assertEquals("返回主菜单？", 5, menuItem());
		press(SOFT_RIGHT);
		assertEquals(0, menuItem());
		assertEquals(41, GameState.screenState);
	}

	@Test
	public void d_inGameSettingsChangeSpeedAndSound() throws Exception
	{
		// Starts from the building menu that c left open on item 0.
		press(DOWN, FIRE);
		assertEquals(1, menuItem());
		// Speed runs from 0 to 11 and wraps: LEFT at 0 gives 11, and RIGHT at 11 gives 0.
		press(LEFT, LEFT, LEFT);
		assertEquals(0, GameState.speed);
		press(LEFT);
		assertEquals(11, GameState.speed);
		press(RIGHT);
		assertEquals(0, GameState.speed);
		press(DOWN, LEFT);
		assertEquals(0, GameState.soundVolume);
		press(SOFT_RIGHT);
		assertEquals(0, menuItem());
		// The first SOFT_RIGHT leaves settings and the second closes the menu. With volume 0 no
		// music starts.
		press(SOFT_RIGHT);
		assertEquals(11, GameState.screenState);
		assertNull("no music with the sound off", music());
	}
}
