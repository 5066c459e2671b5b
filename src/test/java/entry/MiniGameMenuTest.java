/*
 * Checks that, during the match-three game, the in-game menu's save entry leaves the stored record
 * unchanged and puts the menu in state 6. Two right soft presses then return the menu to state 0
 * and close it. The same game object resumes in state 1 with its score kept. save() reads record 1
 * of the "sjm" store.
 */
package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MiniGameMenuTest extends MiniGameHarness
{
	@Test(timeout = 180000)
	public void menuRefusesToSaveAndResumesTheGameWithItsScore() throws Exception
	{
		enterMatch3();
		Object game = screen("puzzleGame");
		swap(game, findSwap(board(game), true));
		waitFor("the line scores", () -> settled(game) && num(game, "score") > 0);
		int score = num(game, "score");
		// Record 1 is copied before the menu opens, so the later compare shows that the save entry
		// wrote nothing.
		byte[] saved = save();

		press(SOFT_LEFT);
		waitForState(41);
		Object menu = running("gameMenuScreen");
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(6, num(menu, "state"));
		assertArrayEquals(saved, save());

		press(SOFT_RIGHT);
		assertEquals(0, num(menu, "state"));
		press(SOFT_RIGHT);
		waitForState(20);
		waitFor("the menu is gone", () -> screen("gameMenuScreen") == null);
		assertSame(game, screen("puzzleGame"));
		assertEquals(1, num(game, "state"));
		assertEquals(score, num(game, "score"));
	}

	/**
	 * Opens with create set to false, so it throws if no save exists; the finally closes the store
	 * even when getRecord fails.
	 */
	private static byte[] save() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("sjm", false);
		try
		{
			return store.getRecord(1);
		} finally
		{
			store.closeRecordStore();
		}
	}
}
