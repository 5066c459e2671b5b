/*
 * Plays match-three: it moves the cursor, makes a swap that forms no line and checks the board
 * reverts with score 0, then makes scoring swaps and checks each popup's points. After time runs
 * out, it checks that money rises by score / 10 and FeiFei's affection by score / 100.
 */
package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.config.GameSettings;

public class PuzzleGameTest extends MiniGameHarness
{
	@Test(timeout = 180000)
	public void swapsScoreTheirLinesAndTimeUpPaysFeiFei() throws Exception
	{
		GameSettings st = enterMatch3();
		Object game = screen("puzzleGame");
		press(RIGHT);
		press(DOWN);
		assertEquals(1, num(game, "cursorX"));
		assertEquals(1, num(game, "cursorY"));

		int[][] before = board(game);
		int[] s = findSwap(before, false);
		swap(game, s);
		// (i2, j2) is the cell swapped with (s[0], s[1]): one column right for RIGHT, one row down
		// otherwise; for example s = {2, 3, RIGHT} gives (3, 3).
		int i2 = s[2] == RIGHT ? s[0] + 1 : s[0], j2 = s[2] == RIGHT ? s[1] : s[1] + 1;
		assertEquals(before[i2][j2], board(game)[s[0]][s[1]]);
		waitFor("the tiles swap back", () -> settled(game));
		assertArrayEquals(before, board(game));
		assertEquals(0, num(game, "score"));

		// Scores until it has 10 points or the time bar (background 1's width plus timeOffset)
		// falls to 8 or less.
		while (num(game, "score") < 10 && ((javax.microedition.lcdui.Image[]) field(game, "backgrounds"))[1].getWidth() + num(game, "timeOffset") > 8)
		{
			int score = num(game, "score");
			s = findSwap(board(game), true);
			swap(game, s);
			Vector<?> popups = field(game, "scorePopups");
			waitFor("the line scores", () -> !popups.isEmpty());
			assertEquals(s[3], ((int[]) popups.elementAt(0))[0]);
			waitFor("the board settles", () -> settled(game));
			// The check uses >= because the board can score more while it settles than the swap's
			// own line.
			assertTrue(num(game, "score") >= score + s[3]);
		}

		int money = st.money, level = st.feiFeiAffection;
		waitFor("time is up", () -> num(game, "state") == 2, 60000);
		int score = num(game, "score");
		waitForState(11);
		// Both use integer division; a score of 250 adds 25 money and 2 affection.
		assertEquals(money + score / 10, st.money);
		assertEquals(level + score / 100, st.feiFeiAffection);
	}
}
