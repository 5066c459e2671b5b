package entry;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.MatrixFont;

/**
 * Helpers for the village and building tests: starting from a save through Continue, walking
 * until a wall (or a condition) stops the hero, counting frames, and the text the game draws.
 */
public abstract class VillageHarness extends GameHarness
{
	private static final StringBuffer drawn = new StringBuffer();

	/** The font the game draws all its text with, recording what it draws. */
	static class TextSpy extends MatrixFont
	{
		public void drawString(Graphics g, String s, int x, int y, int anchor)
		{
			synchronized (drawn)
			{
				drawn.append(s);
				if (drawn.length() > 20000)
				{
					drawn.delete(0, 10000);
				}
			}
			super.drawString(g, s, x, y, anchor);
		}
	}

	@BeforeClass
	public static void spyOnText()
	{
		MatrixFont spy = new TextSpy();
		spy.load("aaa");
		MatrixFont.instance = spy;
	}

	protected static GameSettings state()
	{
		return canvas.gameData;
	}

	/** A save of free play (the tour done) with no items on the map. */
	protected static GameSettings save(int mapX, int mapY, int heroX, int heroY)
	{
		GameSettings s = new GameSettings();
		s.mapX = mapX;
		s.mapY = mapY;
		s.heroX = heroX;
		s.heroY = heroY;
		s.itemsPlaced = 1;
		s.tourRunning = false;
		return s;
	}

	protected static GameSettings building(int scene)
	{
		GameSettings s = save(-180, -90, 90, 50);
		s.building = scene;
		return s;
	}

	/** Through the in-game menu's "return to main menu" (a mini-game opens it only in play). */
	protected static void backToMainMenu() throws Exception
	{
		waitFor("the in-game menu opens", () -> {
			press(SOFT_LEFT);
			return GameState.screenState == 41;
		});
		waitFor("the in-game menu runs", () -> screen("gameMenuScreen") != null);
		press(UP, FIRE, FIRE);
		waitForState(2);
	}

	/** Writes the save with activeScene 0 (village) or 1 (building) and continues it from the main menu. */
	protected static GameSettings continueFrom(int mode, GameSettings s) throws Exception
	{
		if (GameState.screenState < 2)
		{
			toMainMenu(SOFT_RIGHT);
		}
		else if (GameState.screenState != 2)
		{
			backToMainMenu();
		}
		waitFor("the main menu runs", () -> screen("menuScreen") != null);
		GameState.activeScene = mode;
		assertTrue(canvas.facade.saveSettings(s));
		canvas.facade.random.setSeed(5);
		if ((Integer) field(screen("menuScreen"), "selectedIndex") == 0)
		{
			press(DOWN);
		}
		press(FIRE);
		waitForState(mode == 0 ? 10 : 11);
		running(mode == 0 ? "villageScene" : "villageMap");
		return state();
	}

	/** Lets at least n frames pass ('0' does nothing in these screens but is taken each frame). */
	protected static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			press('0');
		}
	}

	/** The hero's x on the village map: his screen x less the map's offset. */
	protected static int heroX()
	{
		return state().heroX - state().mapX;
	}

	/** The hero's place: village origin and screen position, or the building's statics. */
	protected static int[] position()
	{
		if (GameState.screenState == 10)
		{
			GameSettings s = state();
			return new int[] { s.mapX, s.mapY, s.heroX, s.heroY };
		}
		return new int[] { GameState.buildingMapX, GameState.buildingMapY, GameState.buildingHeroX, GameState.buildingHeroY };
	}

	/** Holds a direction until the hero stops moving (or, if given, until is true), then lets go. */
	protected static void walk(int key, Callable<Boolean> until) throws Exception
	{
		holdUntil(key, "the hero stops", until != null ? until : () -> {
			int[] before = position();
			frames(2);
			return Arrays.equals(before, position());
		});
		waitFor("the hero stands", () -> GameState.screenState == 10 ? state().heroPose % 2 == 0
				: GameState.screenState != 11 || GameState.buildingHeroPose % 2 == 0);
	}

	protected static void walk(int key) throws Exception
	{
		walk(key, null);
	}

	protected static void clearText()
	{
		synchronized (drawn)
		{
			drawn.setLength(0);
		}
	}

	/** Waits until the game has drawn this text (in one piece, as a line or a fully shown page). */
	protected static void shown(String text) throws Exception
	{
		waitFor("the screen shows " + text, () -> {
			synchronized (drawn)
			{
				return drawn.indexOf(text) >= 0;
			}
		});
	}
}
