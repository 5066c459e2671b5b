package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

/** The buildings (VillageMap) from saves; each scene starts the hero at its own spot. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingTest extends VillageHarness
{
	private static int stage() throws Exception
	{
		return field(screen("villageMap"), "stage");
	}

	/**
	 * Two steps below the chief's door (box 594,336 48x63, type 5) in, then out through the
	 * building's exit (box 167,297, two steps down).
	 */
	@Test
	public void a_aDoorOpensItsBuildingAndItsExitLeadsBackOutsideIt() throws Exception
	{
		continueFrom(0, save(-492, -254, 114, 138));
		walk(UP, () -> GameState.screenState == 11);
		running("villageMap");
		assertEquals(5, state().building);
		walk(DOWN, () -> GameState.screenState == 10);
		waitFor("the village runs", () -> screen("villageScene") != null);
		int x = heroX(), y = state().heroY - state().mapY;
		assertTrue(x + 4 >= 594 && x + 18 <= 594 + 48);
		assertTrue(y + 26 >= 336 + 63 && y + 26 < 336 + 63 + 8);
	}

	/** Scene 3 starts the hero next to 艾丽, whose affection is GameSettings.aiLiAffection. */
	@Test
	public void b_艾丽OffersTalkOrWorkAndSaysHerLineForHerAffection() throws Exception
	{
		GameSettings s = building(3);
		s.aiLiAffection = 150;
		continueFrom(1, s);
		clearText();
		press(FIRE);
		shown("1.对话");
		shown("2.打工");
		press('1');
		shown("艾丽:有时间陪我去采水果吧，最喜欢清晨的果园了。");
	}

	@Test
	public void c_大卫SaysHisLine() throws Exception
	{
		continueFrom(1, building(2));
		walk(UP);
		clearText();
		press(FIRE);
		shown("大卫：你好像是为村子里女孩打工的外来人口。");
	}

	/** Scene 5: right, up and left along the walls to the chief, then '2' opens the sell grid. */
	private static void toTheSellGrid(GameSettings s) throws Exception
	{
		continueFrom(1, s);
		walk(RIGHT);
		walk(UP);
		walk(LEFT);
		press(FIRE, '2');
		assertEquals(3, stage());
	}

	@Test
	public void d_sellingItemFiveGivesSixMoneyForOne() throws Exception
	{
		GameSettings s = building(5);
		s.itemCounts[5] = 3;
		toTheSellGrid(s);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals(3, stage());
		assertEquals(16, state().money);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
	}

	@Test
	public void e_anItemWithNoStockSellsNothing() throws Exception
	{
		GameSettings s = building(5);
		s.itemCounts[6] = 0;
		toTheSellGrid(s);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals(3, stage());
		assertEquals(10, state().money);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1 }, state().itemCounts);
	}

	/** 菲菲 (scene 1) is left along the wall, then up. */
	@Test
	public void f_paying菲菲StartsMatchThree() throws Exception
	{
		continueFrom(1, building(1));
		walk(LEFT);
		walk(UP);
		press(FIRE, '2', FIRE);
		waitForState(20);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
		assertEquals(0, state().money);
	}

	/** Scene 0 has no one in it, and the hero walks there all the same. */
	@Test
	public void g_theHeroWalksInSceneZero() throws Exception
	{
		continueFrom(1, building(0));
		int[] start = position();
		walk(LEFT);
		assertFalse(Arrays.equals(start, position()));
	}
}
