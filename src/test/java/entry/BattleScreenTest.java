/*
 * Drives the whack-a-mole screen by keypad. It first checks that key '#' cycles one grid cell and
 * that each of the twelve keys moves the cursor to its cell. It then plays, hitting only risen
 * animals that score, until the time bar is nearly gone or the score reaches 1500. After time is
 * up it checks the pay-out to money and meiErAffection. Every key goes through hit, which waits
 * for the picking flag to clear, so no key arrives during a pick.
 */
package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.config.GameSettings;

public class BattleScreenTest extends MiniGameHarness
{
	/** The keys of cells 0 to 11: '1' to '9', '*', '0', '#'. */
	private static final int[] KEYS = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };
	/** Points for hitting a risen animal of each kind; 0 where a hit gives nothing. */
	private static final int[] POINTS = { 100, 100, 100, 200, 500, 0, 0, 100, 100, 600, 500, 200 };

	@Test(timeout = 180000)
	public void keypadHitsCellsAndTimeUpPaysMeier() throws Exception
	{
		GameSettings st = enterWhackAMole();
		Object game = screen("battleScreen");

		int[][] grid = field(game, "grid");
		for (int n = 1; n <= 3; n++)
		{
			// Key 35 is '#'. Three presses step grid[3][2] to 2, then 3, then back to 0.
			hit(game, 35);
			assertEquals(n < 3 ? n + 1 : 0, grid[3][2]);
		}
		for (int cell = 0; cell < 12; cell++)
		{
			hit(game, KEYS[cell]);
			assertEquals(cell, num(game, "cursorCell"));
		}

		int money = st.money, count = st.meiErAffection, bar = ((Image[]) field(game, "mainImages"))[1].getWidth(), hits = 0;
		Vector<?> items = field(game, "items"), effects = field(game, "effects");
		// Play stops once the bar width plus timerOffset drops to 5 or less, or the score reaches
		// 1500.
		while (bar + num(game, "timerOffset") > 5 && num(game, "score") < 1500)
		{
			int[] up = null;
			// Keeps the last item that is risen (state 2), worth points and shown while no effect
			// runs.
			for (Object o : items.toArray())
				up = ((int[]) o)[3] == 2 && POINTS[((int[]) o)[2]] > 0 && effects.isEmpty() ? (int[]) o : up;
			// Kinds 9 and up are left alone while remainingA is below 2.
			if (up == null || up[2] >= 9 && num(game, "remainingA") < 2)
			{
				Thread.sleep(5);
				continue;
			}
			int points = POINTS[up[2]], before = num(game, "score");
			// Cells count across in rows of three: column 2, row 1 gives cell 5, key '6'.
			hit(game, KEYS[up[1] * 3 + up[0]]);
			// Only an item that went to state 4 was hit; otherwise the score must not be awaited.
			if (up[3] == 4)
			{
				waitFor("the hit scores", () -> num(game, "score") != before);
				assertEquals(before + points, num(game, "score"));
				hits++;
			}
		}
		assertTrue("animals were hit", hits > 0);
		waitFor("time is up", () -> num(game, "stage") == 2, 60000);
		int points = num(game, "score");
		waitForState(11);
		// A score of 1650, for example, adds 11 money and 1 to meiErAffection.
		assertEquals(money + points / 150, st.money);
		assertEquals(count + points / 1500, st.meiErAffection);
	}

	/** Presses a cell's key and waits until its pick is over. */
	private static void hit(Object game, int k) throws Exception
	{
		press(k);
		waitFor("the pick ends", () -> !(Boolean) field(game, "picking"));
	}
}
