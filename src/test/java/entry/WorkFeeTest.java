package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

/** At 艾丽's (scene 3, where the hero starts next to her) and at 玫儿's (scene 4). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkFeeTest extends VillageHarness
{
	@Test
	public void a_theNoticeNamesTheFirstShortfallAndNothingIsTaken() throws Exception
	{
		GameSettings s = building(3);
		s.itemCounts[4] = 0;
		s.money = 5;
		continueFrom(1, s);
		clearText();
		press(FIRE, '2', FIRE);
		Object shop = screen("villageMap");
		assertEquals(4, (int) field(shop, "stage"));
		shown("不足");
		assertArrayEquals(new boolean[] { false, true, false, false }, (boolean[]) field(shop, "shortageFlags"));
		assertEquals(5, state().money);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
		assertEquals(11, GameState.screenState);
	}

	@Test
	public void b_payingTakesTheFeeAndStartsTheCatchingGame() throws Exception
	{
		GameSettings s = building(3);
		s.money = 25;
		continueFrom(1, s);
		// The left soft key confirms like fire: it starts the game, not the in-game menu.
		press(FIRE, '2', SOFT_LEFT);
		assertEquals(21, GameState.screenState);
		assertArrayEquals(new int[] { 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
		assertEquals(15, state().money);
	}

	/**
	 * 玫儿 (scene 4) takes items 6, 7, 8 and 10 money and starts whack-a-mole. The way to her:
	 * up past the pillar, then along the walls left, up and left. It comes after b_, whose game was
	 * left through the main menu, so it also shows that the building opens at its own start.
	 */
	@Test
	public void c_paying玫儿StartsWhackAMole() throws Exception
	{
		GameSettings s = building(4);
		s.money = 12;
		continueFrom(1, s);
		walk(UP, () -> GameState.buildingHeroY <= 152);
		walk(LEFT);
		walk(UP);
		walk(LEFT);
		press(FIRE);
		waitFor("the talk/work menu", () -> (Integer) field(screen("villageMap"), "stage") == 1);
		press('2', FIRE);
		waitForState(23);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, state().itemCounts);
		assertEquals(2, state().money);
	}
}
