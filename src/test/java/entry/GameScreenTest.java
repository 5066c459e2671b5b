package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import app.config.GameSettings;
import app.config.GameState;
import app.game.GameScreen;

public class GameScreenTest extends MiniGameHarness
{
	/** What a caught item of each kind does to the score; 0 for the kinds that change time or state. */
	private static final int[] SCORE = { 10, 20, 40, 50, 100, 200, 500, 0, 0, 100, 0, 0, -10, -20, -40 };

	@Test(timeout = 180000)
	public void basketCatchesAsTheKindSaysAndTimeUpPaysAiLi() throws Exception
	{
		GameSettings st = continueFrom(1, building(3));
		payInBuilding(21);
		Object game = running("gameScreen");
		waitFor("the countdown ends", () -> num(game, "phase") == 1);
		int[] p = field(game, "player");
		int x = p[0];
		holdUntil(RIGHT, "the basket moves right", () -> p[0] >= x + 16);
		waitFor("the basket stops", () -> !(Boolean) field(game, "movingRight"));
		holdUntil(LEFT, "the basket moves left", () -> p[0] <= x);

		int money = st.money, stage = st.aiLiAffection;
		Vector<?> texts = field(game, "floatingTexts");
		List<int[]> seen = new ArrayList<>(), applied = new ArrayList<>();
		int held = 0, paid = -1;
		while (GameState.screenState == 21 && (num(game, "phase") != 3 || !texts.isEmpty() || !((Vector<?>) field(game, "hits")).isEmpty()))
		{
			for (Object o : texts.toArray())
			{
				int[] t = (int[]) o;
				if (t[3] != 1 && t[3] != 2 && !seen.contains(t))
				{
					seen.add(t);
					assertEquals(SCORE[t[2]], t[3] == 0 ? t[4] : -t[4]);
				}
			}
			for (int[] t : seen)
			{
				// Gone from the list while the game still runs: the game has applied it. (A text
				// still floating when the result page ends is never applied.)
				if (!applied.contains(t) && !texts.contains(t) && GameState.screenState == 21)
				{
					applied.add(t);
				}
			}
			if (paid < 0 && num(game, "phase") >= 2)
			{
				paid = num(game, "score");
			}
			int dir = paid < 0 && (p[3] == 0 || p[3] == 1) ? steer(game, p) : 0;
			boolean moving = (Boolean) field(game, "movingLeft") || (Boolean) field(game, "movingRight");
			if (held != 0 && (dir != held || !moving))
			{
				display().keyReleased(held);
				held = 0;
			}
			if (dir != 0 && held == 0)
			{
				display().keyPressed(dir);
				held = dir;
			}
			Thread.sleep(10);
		}
		int score = 0;
		for (int[] t : applied)
		{
			score = Math.max(0, score + (t[3] == 0 ? t[4] : -t[4]));
		}
		assertEquals(score, num(game, "score"));
		assertTrue("items were caught", seen.size() > 0);
		waitForState(11);
		assertEquals(money + paid / 100, st.money);
		assertEquals(stage + paid / 1000, st.aiLiAffection);
	}

	/**
	 * Three texts run out together: the first takes effect, the shared tick then holds the second
	 * for a frame and the third takes effect, each read once (none read twice, none skipped).
	 */
	@Test(timeout = 120000)
	public void floatingTextsAfterOneThatTakesEffectAreReadOnce() throws Exception
	{
		continueFrom(1, building(3));
		payInBuilding(21);
		GameScreen game = (GameScreen) running("gameScreen");
		int[] first = { 0, 100, 0, 0, 10, 1 }, second = { 0, 100, 1, 0, 20, 1 }, third = { 0, 100, 2, 0, 40, 1 };
		int[] score = new int[2];
		Vector<Object> left = new Vector<>();
		between(() -> {
			Vector<Object> texts = field(game, "floatingTexts");
			texts.removeAllElements();
			texts.addElement(first);
			texts.addElement(second);
			texts.addElement(third);
			setField(game, "frameTick", 1);
			score[0] = num(game, "score");
			game.render();
			score[1] = num(game, "score");
			left.addAll(texts);
			return null;
		});
		assertEquals(score[0] + 50, score[1]);
		assertEquals(1, left.size());
		assertSame(second, left.get(0));
	}

	/** The arrow that brings the basket under the nearest scoring item it can reach, or 0. */
	private static int steer(Object game, int[] p) throws Exception
	{
		double best = Double.MAX_VALUE;
		int target = p[0];
		for (Object o : ((Vector<?>) field(game, "obstacles")).toArray())
		{
			int[] item = (int[]) o;
			double frames = (208 - item[1]) / (double) item[3];
			if (SCORE[item[2]] > 0 && frames >= 0 && Math.abs(item[0] - 4 - p[0]) / 8.0 <= frames + 1 && frames < best)
			{
				best = frames;
				target = item[0] - 4;
			}
		}
		return target > p[0] + 4 ? RIGHT : target < p[0] - 4 ? LEFT : 0;
	}
}
