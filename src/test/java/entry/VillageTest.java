package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

/**
 * The village from saves. Map places (x, y) are the hero's: x = heroX - mapX, y = heroY -
 * mapY; his feet (x+4..x+18, y+26..y+40) meet VillageScene's collision boxes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VillageTest extends VillageHarness
{
	private static int sceneStage() throws Exception
	{
		return field(screen("villageScene"), "sceneStage");
	}

	/** At (10, 200), below the houses, the way right is free up to the fence at x 242. */
	@Test
	public void a_holdingRightWalksThenScrollsEightAFrameAndLettingGoStops() throws Exception
	{
		continueFrom(0, save(0, -100, 10, 100));
		List<Integer> seen = new ArrayList<>();
		display().keyPressed(RIGHT);
		long end = System.currentTimeMillis() + 20000;
		while (heroX() < 150 && System.currentTimeMillis() < end)
		{
			int x = heroX();
			if (seen.isEmpty() || seen.get(seen.size() - 1) != x)
			{
				seen.add(x);
			}
			Thread.sleep(1);
		}
		display().keyReleased(RIGHT);
		waitFor("he stands", () -> state().heroPose == 0);
		int least = Integer.MAX_VALUE;
		for (int i = 1; i < seen.size(); i++)
		{
			int step = seen.get(i) - seen.get(i - 1);
			assertTrue("steps " + seen, step > 0 && step % 8 == 0);
			least = Math.min(least, step);
		}
		assertEquals("steps " + seen, 8, least);
		assertEquals(114, state().heroX);
		assertTrue(state().mapX < 0);
		int[] stopped = position();
		frames(3);
		assertArrayEquals(stopped, position());
	}

	@Test
	public void b_aWallStopsHimWhileTheKeyIsHeld() throws Exception
	{
		continueFrom(0, save(-60, -100, 110, 100));
		display().keyPressed(RIGHT);
		flush();
		waitFor("he stops at the fence", () -> {
			int[] before = position();
			frames(2);
			return Arrays.equals(before, position()) && state().heroPose == 1;
		});
		display().keyReleased(RIGHT);
		assertEquals(218, heroX());
	}

	/** One item in spot 1 (x 60..160, y 217..219), on his way right. */
	@Test
	public void c_fireWhileTouchingAnItemPicksItUp() throws Exception
	{
		GameSettings s = save(0, -100, 10, 100);
		s.spotStates[1] = 0;
		continueFrom(0, s);
		Vector<?> items = field(screen("villageScene"), "placedItems");
		int image = ((int[]) items.elementAt(0))[2];
		walk(RIGHT);
		press(FIRE);
		waitFor("the item is taken", () -> state().spotStates[1] == -1);
		assertEquals(2, state().itemCounts[image]);
		assertEquals(0, items.size());
	}

	/** The bed is three steps left of (270, 140), where the game starts. */
	@Test
	public void d_restingAtTheBedTakesADayAndRefillsTheMap() throws Exception
	{
		GameSettings s = save(-180, -90, 90, 50);
		s.daysLeft = 5;
		continueFrom(0, s);
		clearText();
		walk(LEFT, () -> sceneStage() == 100);
		shown("需要休息吗？");
		press(FIRE);
		assertEquals(101, sceneStage());
		assertEquals(5, state().daysLeft);
		waitFor("the rest ends", () -> sceneStage() == 0);
		assertEquals(4, state().daysLeft);
		assertArrayEquals(new int[18], state().spotStates);
		assertEquals(18, ((Vector<?>) field(screen("villageScene"), "placedItems")).size());
	}

	@Test
	public void e_softRightAtTheBedCancels() throws Exception
	{
		GameSettings s = save(-180, -90, 90, 50);
		s.daysLeft = 5;
		continueFrom(0, s);
		walk(LEFT, () -> sceneStage() == 100);
		press(SOFT_RIGHT);
		assertEquals(0, sceneStage());
		frames(25);
		assertEquals(5, state().daysLeft);
		assertEquals(-1, state().spotStates[0]);
	}

	/** No days left; 菲菲 (feiFeiAffection) is liked most and the debt of 3000 is met. */
	@Test
	public void f_theBedWithNoDaysLeftEndsTheGame() throws Exception
	{
		GameSettings s = save(-180, -90, 90, 50);
		s.daysLeft = 0;
		s.feiFeiAffection = 50;
		s.aiLiAffection = 40;
		s.meiErAffection = 45;
		s.money = 3000;
		continueFrom(0, s);
		walk(LEFT, () -> GameState.screenState == 40);
		running("epilogueScreen");
		clearText();
		press(FIRE);
		shown("而菲菲也接受了我的爱。我们在全村人的祝福下，举办了婚礼");
		press(FIRE);
		waitForState(2);
	}

	/**
	 * The fisherman's box (653, 789) is reached from outside door 3: down to the rocks,
	 * then right.
	 */
	@Test
	public void g_theFishermanTakesTheFeeOnlyWhenAllIsThere() throws Exception
	{
		GameSettings s = save(-492, -510, 114, 138);
		s.money = 9;
		continueFrom(0, s);
		walk(DOWN);
		walk(RIGHT);
		assertEquals(1, sceneStage());
		clearText();
		press('2', FIRE);
		assertEquals(4, sceneStage());
		shown("金钱不足");
		assertArrayEquals(new boolean[] { false, false, false, true }, (boolean[]) field(screen("villageScene"), "shortageFlags"));
		assertEquals(9, state().money);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, state().itemCounts);

		s.money = 10;
		continueFrom(0, s);
		walk(DOWN);
		walk(RIGHT);
		// The left soft key confirms like fire: it starts the game, not the in-game menu.
		press('2', SOFT_LEFT);
		assertEquals(22, GameState.screenState);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0 }, state().itemCounts);
		assertEquals(0, state().money);
	}
}
