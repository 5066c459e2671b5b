/*
 * Runs two tests in name order on one MIDlet. The first starts a new game and keeps pressing fire
 * through the opening dialog and the chief's tour into free play. It then checks the tour's last
 * line, that the hero left that spot and the state of the placed items. The second returns to the
 * main menu and checks that a new game without a save takes GameSettings defaults and runs the
 * tour again.
 */
package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChiefTourTest extends VillageHarness
{
	/** A new game, the opening dialog, then the tour, paged with fire alone. */
	@Test
	public void a_fireAloneTakesANewGameThroughTheTourIntoFreePlay() throws Exception
	{
		toMainMenu(SOFT_RIGHT);
		// Fire is pressed on every poll, so each dialog page advances until the village runs with
		// the tour over.
		waitFor("the village after the tour", () -> {
			press(FIRE);
			return GameState.screenState == 10 && !state().tourRunning && screen("villageScene") != null;
		}, 240000);
		shown("村长：本村的渔夫是对双胞胎兄弟，村西的是哥哥。");
		int[] tourEnd = position();
		assertFalse(tourEnd[0] == -180 && tourEnd[1] == -90);
		GameSettings s = state();
		assertEquals(1, s.itemsPlaced);
		// Every one of the 18 spot states is 0 while all 18 items are placed in the scene.
		assertArrayEquals(new int[18], s.spotStates);
		assertEquals(18, ((Vector<?>) field(screen("villageScene"), "placedItems")).size());
	}

	/** After "return to main menu" with no save, a new game starts from the defaults again. */
	@Test
	public void b_aNewGameWithNoSaveStartsFromTheDefaults() throws Exception
	{
		backToMainMenu();
		running("menuScreen");
		press(FIRE);
		assertEquals("the intro", 100, (int) field(screen("menuScreen"), "state"));
		GameSettings s = state(), fresh = new GameSettings();
		assertTrue("the tour runs again", s.tourRunning);
		assertEquals(fresh.itemsPlaced, s.itemsPlaced);
		assertArrayEquals(fresh.spotStates, s.spotStates);
		// The six fields are compared as one array, so a failure shows them all together.
		assertArrayEquals(new int[] { s.mapX, s.mapY, s.heroX, s.heroY, s.money, s.daysLeft },
				new int[] { fresh.mapX, fresh.mapY, fresh.heroX, fresh.heroY, fresh.money, fresh.daysLeft });
	}
}
