package entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameSettings;
import app.config.GameState;

/** The left soft key confirms the fee like fire: it pays and starts the mini-game, not the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoftKeyPaymentTest extends VillageHarness
{
	@Test
	public void a_inABuilding() throws Exception
	{
		GameSettings s = building(3);
		s.speed = 25;
		continueFrom(1, s);
		press(FIRE, '2', SOFT_LEFT);
		assertEquals(21, GameState.loadedVersion);
		assertArrayEquals(new int[] { 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1 }, state().flags);
		assertEquals(15, state().speed);
		waitFor("the catching game runs", () -> screen("inventoryScreen") != null);
	}

	@Test
	public void b_atTheFisherman() throws Exception
	{
		GameSettings s = save(-492, -510, 114, 138);
		s.speed = 10;
		continueFrom(0, s);
		walk(DOWN);
		walk(RIGHT);
		press('2', SOFT_LEFT);
		assertEquals(22, GameState.loadedVersion);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0 }, state().flags);
		assertEquals(0, state().speed);
		waitFor("the claw game runs", () -> screen("dialogScreen") != null);
	}
}
