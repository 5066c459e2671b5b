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
	/** Job 1: a new game, the opening dialog, then the tour, paged with fire alone. */
	@Test
	public void a_fireAloneTakesANewGameThroughTheTourIntoFreePlay() throws Exception
	{
		toMainMenu(SOFT_RIGHT);
		waitFor("the village after the tour", () -> {
			press(FIRE);
			return GameState.loadedVersion == 10 && !state().vibrate && screen("mapScreen") != null;
		}, 240000);
		shown("村长：本村的渔夫是对双胞胎兄弟，村西的是哥哥。");
		int[] tourEnd = position();
		assertFalse(tourEnd[0] == -180 && tourEnd[1] == -90);
		GameSettings s = state();
		assertEquals(1, s.extra);
		assertArrayEquals(new int[18], s.slots);
		assertEquals(18, ((Vector<?>) field(screen("mapScreen"), "placedItems")).size());
	}

	/**
	 * Job 7: 玫儿 (scene 4) takes items 6, 7, 8 and 10 money and starts whack-a-mole. The way to her:
	 * up past the pillar, then along the walls left, up and left.
	 */
	@Test
	public void b_paying玫儿StartsWhackAMole() throws Exception
	{
		GameSettings s = building(4);
		s.speed = 12;
		continueFrom(1, s);
		walk(UP, () -> GameState.selectedItem <= 152);
		walk(LEFT);
		walk(UP);
		walk(LEFT);
		press(FIRE);
		waitFor("the talk/work menu", () -> (Integer) field(screen("shopScreen"), "stage") == 1);
		press('2', FIRE);
		waitForState(23);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, state().flags);
		assertEquals(2, state().speed);
	}
}
