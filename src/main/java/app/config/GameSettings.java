package app.config;

/**
 * RecordStorage saves and loads these fields in declaration order; flags must stay 12 ints and
 * slots 18.
 */
public class GameSettings
{
	public int originY = -180;
	public int originX = -90;
	public int width = 90;
	public int height = 50;
	public int score = 0;
	public int[] flags =
	{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, };
	public int lives = 0;
	public int speed = 10;
	public int level = 0;
	public int stage = 0;
	public int timer = 0;
	public int count = 0;
	public int maxSpeed = 30;
	public int[] slots =
	{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public int extra = 0;
	public boolean soundOn = false;
	public boolean vibrate = true;
}
