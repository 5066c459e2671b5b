/*
 * Runs in name order because b_ starts from the main menu that a_ returns to. a_ checks that
 * Continue with no save shows menu state 2 and goes back. b_ seeds a save, continues, walks, and
 * saves through the in-game menu, which leaves one 178-byte record. It returns to the main menu,
 * zeroes fields, continues again, and checks that the place, money and items come back.
 */
package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameState;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest extends KeyHarness
{
	@Test
	public void a_continueWithNoSaveSaysSoAndGoesBack() throws Exception
	{
		toMainMenu(SOFT_LEFT);
		press(DOWN, FIRE);
		assertEquals("没有存档", 2, menuState());
		press(SOFT_RIGHT);
		assertEquals(0, menuState());
		assertEquals(2, GameState.screenState);
	}

	@Test
	public void b_aSaveFromTheVillageMenuIsWhatContinueLoads() throws Exception
	{
		state().money = 23;
		state().itemCounts[4] = 3;
		seedSave(0, 0);
		press(DOWN, FIRE);
		waitForState(10);
		running("villageScene");
		int x = heroX();
		down(RIGHT);
		waitFor("the hero walks", () -> heroX() != x);
		up(RIGHT);
		// An even pose means he stands, so the place read next is where he stopped.
		waitFor("the hero stops", () -> state().heroPose % 2 == 0);
		int[] place = { state().mapX, state().mapY, state().heroX, state().heroY };

		press(SOFT_LEFT);
		waitForState(41);
		running("gameMenuScreen");
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals("保存成功", 3, (int) field(screen("gameMenuScreen"), "state"));
		RecordStore rs = RecordStore.openRecordStore("sjm", false);
		try
		{
			assertEquals(1, rs.getNumRecords());
			assertEquals(178, rs.getRecordSize(1));
		} finally
		{
			rs.closeRecordStore();
		}

		press(SOFT_RIGHT, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
		assertEquals("the main menu", 2, GameState.screenState);
		running("menuScreen");
		// These are zeroed so that only the load can bring back the saved values.
		state().mapX = state().mapY = state().heroX = state().heroY = state().money = 0;
		state().itemCounts[4] = 0;
		press(FIRE);
		waitForState(10);
		assertArrayEquals("the map position", place, new int[] { state().mapX, state().mapY, state().heroX, state().heroY });
		assertEquals("money", 23, state().money);
		assertArrayEquals("items", new int[] { 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1 }, state().itemCounts);
	}
}
