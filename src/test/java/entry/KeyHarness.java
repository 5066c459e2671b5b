package entry;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameState;
import app.ui.MatrixFont;

/**
 * Helpers for the menu tests: the main menu's state, seeding a save from the game data, and the
 * pause prompt as the screen shows it.
 */
public abstract class KeyHarness extends VillageHarness
{
	protected static int menuState() throws Exception
	{
		return field(screen("menuScreen"), "state");
	}

	/** Writes a save through the game's own code, for Continue to load. */
	protected static void seedSave(int mode, int scene)
	{
		GameState.activeScene = mode;
		state().building = scene;
		state().tourRunning = false;
		state().introDialog = false;
		if (!canvas.facade.saveSettings(state()))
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
