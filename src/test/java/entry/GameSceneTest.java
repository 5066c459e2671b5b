/*
 * Enters the claw game from a village save beside the fisherman, by opening his menu and paying.
 * It checks that held arrows move the carriage. It drops the claw only when willCatch predicts a
 * hit, and checks each catch's value against the score. Once time is up and the village runs
 * again, it checks that money grew by score / 100. willCatch uses in to test each frame's overlap
 * along the claw's path.
 */
package entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.config.GameSettings;

public class GameSceneTest extends MiniGameHarness
{
	@Test(timeout = 180000)
	public void clawCatchScoresAtTheTopAndTimeUpPaysTheFisherman() throws Exception
	{
		// Standing in the village just right of the fisherman's box (map x 50..80, y 696..729).
		GameSettings st = continueFrom(0, save(0, -500, 80, 176));
		press(LEFT);
		waitFor("the fisherman's menu opens", () -> num(screen("villageScene"), "sceneStage") == 1);
		press(RIGHT, FIRE, FIRE);
		waitForState(22);
		Object game = running("gameScene");
		waitFor("the countdown ends", () -> num(game, "state") == 1);
		int[] pos = field(game, "playerPos");
		int x = pos[0];
		// Holds left until the carriage has moved 12, then right until it is back at its start or
		// past it.
		holdUntil(LEFT, "the carriage moves left", () -> pos[0] <= x - 12);
		holdUntil(RIGHT, "the carriage moves right", () -> pos[0] >= x);

		int money = st.money, bar = ((Image[]) field(game, "sprites"))[1].getWidth(), catches = 0;
		Vector<?> obstacles = field(game, "obstacles");
		// Plays while half of the bar plus timeBarOffset is above 6, and until there is a catch
		// and the score reaches 100.
		while ((bar + num(game, "timeBarOffset")) / 2 > 6 && (catches == 0 || num(game, "score") < 100))
		{
			if (!willCatch(obstacles, pos[0] + 17))
			{
				Thread.sleep(5);
				continue;
			}
			press(FIRE);
			// Right after fire, the claw is dropping (state 1) or already has depth.
			assertTrue(pos[2] == 1 || num(game, "clawDepth") > 0);
			waitFor("the claw catches or comes back", () -> pos[2] == 3 || pos[2] == 0);
			if (pos[2] == 3)
			{
				int[] caught = null;
				for (Object o : obstacles.toArray())
					caught = ((int[]) o)[4] == 1 ? (int[]) o : caught;
				// The value drops 10 for each unit of caught[3], rounded down to even. For
				// example, 5 gives 220 - 40 = 180.
				int value = 220 - (caught[3] - caught[3] % 2) * 10, score = num(game, "score");
				waitFor("the claw is up", () -> pos[2] == 0);
				waitFor("the catch scores", () -> num(game, "score") != score);
				assertEquals(score + value, num(game, "score"));
				catches++;
			}
		}
		assertTrue("something was caught", catches > 0);
		waitFor("time is up", () -> num(game, "state") == 2, 60000);
		int score = num(game, "score");
		waitForState(10);
		// A score of 450, for example, adds 4 money.
		assertEquals(money + score / 100, st.money);
	}

	/**
	 * Whether a claw dropped now (or a frame later) meets an object: the claw tip goes down 16 a
	 * frame from y 57, the object box is narrowed by 5 on each side and moves left by its speed.
	 */
	private static boolean willCatch(Vector<?> obstacles, int tip)
	{
		for (Object o : obstacles.toArray())
		{
			int[] ob = (int[]) o;
			boolean now = false, later = false;
			// Frame k's claw spans y 57+16k to 73+16k. Frames that miss the object's rows ob[1] to
			// ob[1]+24 are skipped.
			for (int k = 0; k < 16; k++)
			{
				if (57 + 16 * k > ob[1] + 24 || 57 + 16 * k + 16 < ob[1])
					continue;
				now |= in(ob[0] - k * ob[2], tip);
				// later shifts the object one more frame, so a drop sent a frame late still hits.
				later |= in(ob[0] - (k + 1) * ob[2], tip);
			}
			// Only objects not yet caught (ob[4] == 0) count.
			if (ob[4] == 0 && now && later)
				return true;
		}
		return false;
	}

	private static boolean in(int obX, int tip)
	{
		// The claw spans tip to tip+16, and the object's narrowed box spans obX+5 to obX+25.
		return tip <= obX + 25 && tip + 16 >= obX + 5;
	}
}
