package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

/** Job 7 at 艾丽's (scene 3, where the hero starts next to her): items 3, 4, 5 and 10 money. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkFeeTest extends VillageHarness
{
	@Test
	public void a_theNoticeNamesTheFirstShortfallAndNothingIsTaken() throws Exception
	{
		GameSettings s = building(3);
		s.flags[4] = 0;
		s.speed = 5;
		continueFrom(1, s);
		clearText();
		press(FIRE, '2', FIRE);
		Object shop = screen("shopScreen");
		assertEquals(4, (int) field(shop, "stage"));
		shown("不足");
		assertArrayEquals(new boolean[] { false, true, false, false }, (boolean[]) field(shop, "dialogFlags"));
		assertEquals(5, state().speed);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, state().flags);
		assertEquals(11, GameState.loadedVersion);
	}

	@Test
	public void b_payingTakesTheFeeAndStartsTheCatchingGame() throws Exception
	{
		GameSettings s = building(3);
		s.speed = 25;
		continueFrom(1, s);
		press(FIRE, '2', FIRE);
		waitForState(21);
		assertArrayEquals(new int[] { 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1 }, state().flags);
		assertEquals(15, state().speed);
	}
}
