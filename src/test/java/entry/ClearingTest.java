/*
 * Checks that the match-3 line-clear tile (7) clears its whole anti-diagonal. It also checks the
 * pay-out when the last stage of match-3 or whack-a-mole is cleared. Tests run in name order, and
 * b keeps playing the puzzle game that a opened. cleared swaps in a board between frames, then
 * gathers every cell marked until the marks empty again.
 */
package entry;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;

/** The line-clear tile of match-3, and the pay-out when the last stage of a game is cleared. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClearingTest extends MiniGameHarness
{
	/**
	 * Lays a board with no run but three line-clear tiles (7) on the anti-diagonal i + j = sum,
	 * and returns the cells that the run then clears.
	 */
	private static String cleared(Object game, int sum) throws Exception
	{
		waitFor("the board settles", () -> settled(game));
		int[][] board = new int[7][8];
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				board[i][j] = i < 3 && i + j == sum ? 7 : (i + 3 * j) % 6;
		between(() -> {
			setField(game, "board", board);
			return null;
		});
		// A set collects each cell that is marked at any poll, because marks can appear and go
		// over several frames.
		TreeSet<String> cells = new TreeSet<>();
		waitFor("the run is cleared", () -> {
			int[][] marks = field(game, "marks");
			int marked = 0;
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 8; j++)
					if (marks[i][j] != 0)
					{
						cells.add(i + "," + j);
						marked++;
					}
			// Needing some cells stops the wait from ending before the clear has begun.
			return marked == 0 && !cells.isEmpty();
		});
		return cells.toString();
	}

	@Test(timeout = 120000)
	public void a_theLineClearTileClearsItsWholeAntiDiagonal() throws Exception
	{
		enterMatch3();
		Object game = screen("puzzleGame");
		assertEquals("[0,3, 1,2, 2,1, 3,0]", cleared(game, 3));
		// Sum 3 gives the 4 cells from (0,3) to (3,0), and sum 7 gives the 7 cells from (0,7) to
		// (6,1).
		assertEquals("[0,7, 1,6, 2,5, 3,4, 4,3, 5,2, 6,1]", cleared(game, 7));
	}

	@Test(timeout = 120000)
	public void b_clearingTheLastMatch3StagePaysAsTimeUpDoes() throws Exception
	{
		Object game = screen("puzzleGame");
		GameSettings st = state();
		int money = st.money, level = st.feiFeiAffection;
		waitFor("the board settles", () -> settled(game));
		between(() -> {
			// Score 1350 on the last stage pays 135 money and 13 feiFeiAffection, a tenth and a
			// hundredth of the score.
			setField(game, "stage", 6);
			setField(game, "score", 1350);
			return null;
		});
		waitForState(11);
		assertEquals(money + 135, st.money);
		assertEquals(level + 13, st.feiFeiAffection);
	}

	@Test(timeout = 180000)
	public void c_clearingTheLastWhackAMoleLevelPaysAsTimeUpDoes() throws Exception
	{
		GameSettings st = enterWhackAMole();
		Object game = screen("battleScreen");
		int money = st.money, count = st.meiErAffection;
		between(() -> {
			// Score 3000 with all three gauges at 0 pays 20 money and 2 meiErAffection, the same
			// score / 150 and score / 1500 as at time up.
			setField(game, "levelIndex", 4);
			setField(game, "score", 3000);
			for (String gauge : new String[] { "remainingA", "remainingB", "remainingC" })
				setField(game, gauge, 0);
			return null;
		});
		waitForState(11);
		assertEquals(money + 20, st.money);
		assertEquals(count + 2, st.meiErAffection);
	}
}
