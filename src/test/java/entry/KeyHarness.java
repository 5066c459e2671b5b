package entry;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.MatrixFont;

/**
 * Keys one at a time. The emulator queues a key and returns at once, so GameHarness.press can
 * return before the key reached the game, and a second key sent at once can then overwrite the first
 * in GameState.pendingAction. key() waits until the event thread has delivered each key and the
 * screen has taken it before the next one goes.
 */
public abstract class KeyHarness extends GameHarness
{
	/** Waits until the event thread has handled every event queued so far. */
	protected static void drain() throws Exception
	{
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(midlet).callSerially(() -> done.set(true));
		waitFor("the event thread took the queued events", done::get);
	}

	protected static void down(int k) throws Exception
	{
		display().keyPressed(k);
		drain();
	}

	protected static void up(int k) throws Exception
	{
		display().keyReleased(k);
		drain();
	}

	/** Presses and releases each key, once the screen has taken the one before. */
	protected static void key(int... keys) throws Exception
	{
		for (int k : keys)
		{
			down(k);
			for (long end = System.currentTimeMillis() + 5000; GameState.pendingAction == k && System.currentTimeMillis() < end;)
			{
				Thread.sleep(5);
			}
			up(k);
		}
	}

	/** Waits until the named screen is built and past its loading frames, so it gets keys. */
	protected static void waitRunning(String name) throws Exception
	{
		waitFor(name + " runs", () -> screen(name) != null && (Integer) field(canvas, "waitCount") == 0);
	}

	protected static int menuState() throws Exception
	{
		return field(screen("loadScreen"), "state");
	}

	protected static GameSettings data()
	{
		return canvas.state;
	}

	/** The hero's x on the village map: his screen x less the map's offset. */
	protected static int heroX()
	{
		return data().width - data().originY;
	}

	/** Writes a save through the game's own code, for Continue to load. */
	protected static void seedSave(int mode, int scene)
	{
		GameState.gameMode = mode;
		data().score = scene;
		data().vibrate = false;
		data().soundOn = false;
		if (!canvas.player.saveSettings(data()))
		{
			throw new AssertionError("the seed save failed");
		}
	}

	protected static int[] pixels(Image img)
	{
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return px;
	}

	/** The screen paint draws while paused, drawn here with a font of the test's own. */
	protected static int[] pausePrompt()
	{
		MatrixFont font = new MatrixFont();
		font.load("aaa");
		Image img = Image.createImage(GameState.screenWidth, GameState.screenHeight);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0xFFFFFF);
		font.drawString(g, "按确认键继续", GameState.halfWidth, GameState.halfHeight - font.getHeight() / 2, 17);
		return pixels(img);
	}

	protected static boolean shows(int[] screen)
	{
		return Arrays.equals(screen, pixels(canvas.buffer));
	}
}
