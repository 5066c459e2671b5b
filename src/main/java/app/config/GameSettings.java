package app.config;

/**
 * RecordStorage saves and loads these fields in declaration order; itemCounts must stay 12 ints
 * and spotStates 18.
 */
public class GameSettings
{
	public int mapX = -180;
	public int mapY = -90;
	public int heroX = 90;
	public int heroY = 50;
	public int building = 0;
	public int[] itemCounts =
	{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, };
	public int heroPose = 0;
	public int money = 10;
	public int feiFeiAffection = 0;
	public int aiLiAffection = 0;
	public int timer = 0;
	public int meiErAffection = 0;
	public int daysLeft = 30;
	public int[] spotStates =
	{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public int itemsPlaced = 0;
	public boolean introDialog = false;
	public boolean tourRunning = true;
}
