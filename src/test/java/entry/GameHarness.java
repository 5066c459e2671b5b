package entry;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.config.GameState;

/**
 * Runs entry.FrameMidlet in MicroEmulator without a window, inside the test's JVM (GameState is
 * static, so one MIDlet a JVM: Surefire forks a JVM for each test class). Keys go in the way the
 * phone sends them, and every check waits for its condition with a timeout.
 */
public abstract class GameHarness
{
	public static final int UP = GameState.KEY_UP, DOWN = GameState.KEY_DOWN, LEFT = GameState.KEY_LEFT,
			RIGHT = GameState.KEY_RIGHT, FIRE = GameState.KEY_FIRE, SOFT_LEFT = GameState.KEY_SOFT_LEFT,
			SOFT_RIGHT = GameState.KEY_SOFT_RIGHT;

	protected static FrameMidlet midlet;
	protected static GameCanvas canvas;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", "memory",
				"entry.FrameMidlet" });
		waitFor("the MIDlet runs", () -> GameCanvas.instance != null && GameCanvas.midlet != null);
		canvas = GameCanvas.instance;
		midlet = GameCanvas.midlet;
	}

	protected static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the emulator's event thread has handled every key sent so far. */
	protected static void flush() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	protected static void down(int key) throws Exception
	{
		display().keyPressed(key);
		flush();
	}

	protected static void up(int key) throws Exception
	{
		display().keyReleased(key);
		flush();
	}

	/** Presses and releases each key, waiting until a frame has taken it before the next one. */
	protected static void press(int... keys) throws Exception
	{
		for (int key : keys)
		{
			down(key);
			waitFor("key " + key + " is taken", () -> GameState.pendingKey != key);
			up(key);
		}
	}

	/** Holds a key down until the condition holds. */
	protected static void holdUntil(int key, String what, Callable<Boolean> until) throws Exception
	{
		down(key);
		try
		{
			waitFor(what, until, 30000);
		} finally
		{
			up(key);
		}
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		waitFor(what, condition, 20000);
	}

	protected static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				if (Boolean.TRUE.equals(condition.call()))
				{
					return;
				}
			} catch (NullPointerException e)
			{
				// a screen that is being built or released
			}
			Thread.sleep(10);
		}
		fail("timed out waiting until " + what);
	}

	protected static void waitForState(int screenState) throws Exception
	{
		waitFor("screenState is " + screenState, () -> GameState.screenState == screenState);
	}

	/** The player the game plays its music through, or null. */
	protected static Player music()
	{
		return canvas.facade.sound.player;
	}

	protected static boolean musicPlaying()
	{
		Player p = music();
		return p != null && p.getState() == Player.STARTED;
	}

	/** Reads a field of the running game's objects, private ones included. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected static void setField(Object owner, String name, Object value) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** The screen the canvas holds in the named field (villageScene, villageMap, menuScreen ...). */
	protected static <T> T screen(String name) throws Exception
	{
		return field(canvas, name);
	}

	/** Waits until the named screen is built and past its loading frames, so it gets keys. */
	protected static Object running(String name) throws Exception
	{
		waitFor(name + " runs", () -> screen(name) != null && (Integer) field(canvas, "waitCount") == 0);
		return screen(name);
	}

	/** From the splash's sound prompt (-6 sound on, -7 off) through the title to the main menu. */
	protected static void toMainMenu(int soundKey) throws Exception
	{
		waitFor("the splash waits for its key", () -> screen("splashScreen") != null && (Integer) field(screen("splashScreen"), "phase") == 9);
		press(soundKey);
		waitForState(1);
		waitFor("the title runs", () -> screen("titleScreen") != null);
		press(FIRE);
		waitForState(2);
		waitFor("the main menu runs", () -> screen("menuScreen") != null);
	}
}
