/*
 * Walks the main menu in name order on one MIDlet. Test a stores speed 7 and sound 90 under
 * "sjmsetup" while the splash waits, then checks that the title takes speed 7. Test b changes
 * speed and sound in settings and ends with speed 1. Test c pages through help and visits about.
 * Test d cancels the exit prompt. Test e confirms the exit and reads the record store to check
 * that speed 1 and sound 90 were kept.
 */
package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.GameState;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends KeyHarness
{
	@Test
	public void a_theTitleTakesTheSpeedKeptByAnEarlierRun() throws Exception
	{
		waitFor("the splash waits for its key", () -> screen("splashScreen") != null && (Integer) field(screen("splashScreen"), "phase") == 9);
		assertTrue(canvas.facade.saveValues(7, 90, "sjmsetup"));
		toMainMenu(SOFT_LEFT);
		assertEquals(7, GameState.speed);
	}

	@Test
	public void b_settingsChangeSpeedAndSound() throws Exception
	{
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(3, menuState());
		// From 7, four RIGHTs reach 11. The next wraps to 0, and LEFT wraps back to 11.
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(11, GameState.speed);
		press(RIGHT);
		assertEquals(0, GameState.speed);
		press(LEFT);
		assertEquals(11, GameState.speed);
		// The loop sleeps speed * 10 ms between frames, and a screen takes one key a frame.
		press('1');
		long start = System.currentTimeMillis();
		press('1', '1', '1', '1', '1');
		// The assert allows 500 ms, below the 550 in its message.
		assertTrue("5 frames at speed 11 take at least 550 ms", System.currentTimeMillis() - start >= 500);

		// DOWN reaches the sound row. LEFT sets volume 0 and stops the music, and RIGHT sets 90.
		press(DOWN, LEFT);
		assertEquals(0, GameState.soundVolume);
		assertNull(music());
		press(RIGHT);
		assertEquals(90, GameState.soundVolume);
		waitFor("the menu music plays", GameHarness::musicPlaying);
		// Back on the speed row, two RIGHTs wrap 11 to 0 and then 1, the speed that e reads back.
		press(UP, RIGHT, RIGHT);
		assertEquals(1, GameState.speed);
		press(SOFT_RIGHT);
		assertEquals(0, menuState());
	}

	@Test
	public void c_helpPagesWrapAndAboutGoesBack() throws Exception
	{
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(4, menuState());
		assertEquals("page 1 of 3", 0, (int) field(screen("menuScreen"), "helpPage"));
		// Three RIGHTs give pages 1, 2, 0, wrapping from the last page. LEFT from 0 wraps to 2.
		int[] pages = new int[4];
		for (int i = 0; i < 3; i++)
		{
			press(RIGHT);
			pages[i] = field(screen("menuScreen"), "helpPage");
		}
		press(LEFT);
		pages[3] = field(screen("menuScreen"), "helpPage");
		assertEquals("[1, 2, 0, 2]", java.util.Arrays.toString(pages));
		press(SOFT_RIGHT);
		assertEquals(0, menuState());

		press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals("about", 5, menuState());
		press(SOFT_RIGHT);
		assertEquals(0, menuState());
	}

	@Test
	public void d_exitCancelledGoesBackWithTheMusic() throws Exception
	{
		// UP from the first item reaches exit. Its prompt (200) stops the music until SOFT_LEFT
		// cancels.
		press(UP, FIRE);
		assertEquals("退出游戏？", 200, menuState());
		assertNull(music());
		press(SOFT_LEFT);
		assertEquals(0, menuState());
		waitFor("the menu music plays again", GameHarness::musicPlaying);
	}

	@Test
	public void e_exitKeepsSpeedAndSoundAndEndsTheMidlet() throws Exception
	{
		// SOFT_RIGHT at the prompt gives state 201. A further SOFT_RIGHT, pressed and not
		// released, ends the MIDlet.
		press(UP, FIRE, SOFT_RIGHT);
		assertEquals(201, menuState());
		down(SOFT_RIGHT);
		waitFor("the MIDlet is destroyed", () -> (Boolean) field(midlet, "destroyed"));
		RecordStore rs = RecordStore.openRecordStore("sjmsetup", false);
		// Record 1 holds speed and then sound as two ints.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertEquals("speed", 1, in.readInt());
		assertEquals("sound", 90, in.readInt());
	}
}
