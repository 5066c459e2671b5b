package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import app.config.GameSettings;
import app.config.GameState;

/** Entering the mini-games the way a player does: from a save in front of the person, paying with fire. */
public abstract class MiniGameHarness extends VillageHarness
{
	/** Changes the running game on the event thread, between two of its frames. */
	protected static void between(Callable<?> change) throws Exception
	{
		Exception[] failed = { null };
		display().getDisplay().callSerially(() -> {
			try
			{
				change.call();
			} catch (Exception e)
			{
				failed[0] = e;
			}
		});
		flush();
		if (failed[0] != null)
		{
			throw failed[0];
		}
	}

	protected static int num(Object owner, String name) throws Exception
	{
		return (Integer) field(owner, name);
	}

	/** Fire in front of the person, the work entry, fire on the cost panel and fire to pay. */
	protected static void payInBuilding(int game) throws Exception
	{
		press(FIRE);
		assertEquals(1, num(screen("villageMap"), "stage"));
		press(RIGHT, FIRE, FIRE);
		waitForState(game);
	}

	/** Match-3 (20): FeiFei in scene 1, reached along the wall to her left. */
	protected static GameSettings enterMatch3() throws Exception
	{
		GameSettings st = continueFrom(1, building(1));
		walk(LEFT, () -> GameState.buildingHeroX - GameState.buildingMapX <= 175);
		walk(UP, () -> GameState.buildingHeroY <= 88);
		payInBuilding(20);
		Object game = running("puzzleGame");
		waitFor("the countdown ends", () -> num(game, "state") == 1);
		return st;
	}

	/** Whack-a-mole (23): Mei'er in scene 4 stands left of a gap between two walls. */
	protected static GameSettings enterWhackAMole() throws Exception
	{
		GameSettings st = continueFrom(1, building(4));
		walk(UP, () -> GameState.buildingHeroY <= 136);
		while (GameState.buildingHeroY < 124 || GameState.buildingHeroY > 136)
		{
			int y = GameState.buildingHeroY;
			walk(y < 124 ? DOWN : UP, () -> GameState.buildingHeroY != y);
		}
		walk(LEFT, () -> GameState.buildingHeroX - GameState.buildingMapX <= 112);
		payInBuilding(23);
		Object game = running("battleScreen");
		waitFor("the countdown ends", () -> num(game, "stage") == 1);
		return st;
	}

	protected static int[][] board(Object game) throws Exception
	{
		int[][] live = field(game, "board");
		int[][] b = new int[live.length][];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = live[i].clone();
		}
		return b;
	}

	/** Cells in runs of three equal tiles, across, down or diagonal. */
	protected static int lineCells(int[][] b)
	{
		boolean[][] m = new boolean[7][8];
		int[][] dirs = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
		int n = 0;
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				for (int[] d : dirs)
				{
					int i2 = i + 2 * d[0], j2 = j + 2 * d[1];
					if (b[i][j] >= 0 && i2 < 7 && j2 >= 0 && j2 < 8 && b[i + d[0]][j + d[1]] == b[i][j] && b[i2][j2] == b[i][j])
						for (int k = 0; k < 3; k++)
						{
							n += m[i + k * d[0]][j + k * d[1]] ? 0 : 1;
							m[i + k * d[0]][j + k * d[1]] = true;
						}
				}
		return n;
	}

	/** {column, row, arrow, cells} of a swap to the right or down that makes lines (or none). */
	protected static int[] findSwap(int[][] b, boolean line)
	{
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				for (int down = 0; down < 2; down++)
				{
					int i2 = i + 1 - down, j2 = j + down;
					if (i2 > 6 || j2 > 7)
						continue;
					int t = b[i][j];
					b[i][j] = b[i2][j2];
					b[i2][j2] = t;
					int cells = lineCells(b);
					b[i2][j2] = b[i][j];
					b[i][j] = t;
					if ((cells > 0) == line)
						return new int[] { i, j, down == 0 ? RIGHT : DOWN, cells };
				}
		throw new AssertionError("no such swap on the board");
	}

	/** Moves the cursor to the swap's tile, selects it with fire and swaps with the arrow. */
	protected static void swap(Object game, int[] s) throws Exception
	{
		while (num(game, "cursorX") != s[0])
			press(num(game, "cursorX") < s[0] ? RIGHT : LEFT);
		while (num(game, "cursorY") != s[1])
			press(num(game, "cursorY") < s[1] ? DOWN : UP);
		press(FIRE);
		assertTrue((Boolean) field(game, "selecting"));
		press(s[2]);
	}

	/** Play is still and every point has reached the score. */
	protected static boolean settled(Object game) throws Exception
	{
		int[][] marks = field(game, "marks"), b = board(game);
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				if (marks[i][j] != 0 || b[i][j] < 0)
					return false;
		return (Boolean) field(game, "canMove") && !(Boolean) field(game, "selecting")
				&& ((Vector<?>) field(game, "scorePopups")).isEmpty() && lineCells(b) == 0;
	}
}
