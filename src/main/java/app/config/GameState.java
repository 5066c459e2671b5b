/*
 * Holds the game's shared static state: the Graphics and screen size that drawing code reads, the
 * key and state codes, the screen codes stored in the settings record, and a saved in-building
 * camera and hero position. setScreenSize must run before anything sizes itself from these values.
 * GameFacade, for one, reads screenWidth only once, when it is constructed, to size its scroll-out
 * strips.
 */
package app.config;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameState
{

	public static int speed = 3;
	public static int soundVolume = 90;

	public static Graphics graphics;
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	/**
	 * The screen that GameCanvas runs. loadSettings sets it from the first int of the settings
	 * record, SCREEN_VILLAGE or SCREEN_BUILDING as written by saveSettings.
	 */
	public static int screenState = 0;// RMS

	public static final int STATE_INIT = 0;
	public static final int STATE_MENU = 1;
	public static final int STATE_PLAY = 2;

	public static final int ACTION_LEFT = 20;
	public static final int ACTION_RIGHT = 21;
	public static final int ACTION_UP = 22;
	public static final int ACTION_DOWN = 23;

	public static final int STATE_PAUSE = 40;
	public static final int STATE_OVER = 41;

	public static int pendingKey = 0;

	// key
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;

	// asc
	public static final int KEY_NUM0 = '0';
	public static final int KEY_NUM1 = '1';
	public static final int KEY_NUM2 = '2';
	public static final int KEY_NUM3 = '3';
	public static final int KEY_NUM4 = '4';
	public static final int KEY_NUM5 = '5';
	public static final int KEY_NUM6 = '6';
	public static final int KEY_NUM7 = '7';
	public static final int KEY_NUM8 = '8';
	public static final int KEY_NUM9 = '9';
	public static final int KEY_STAR = '*';
	public static final int KEY_POUND = '#';

	public static final int SCREEN_VILLAGE = 10;
	public static final int SCREEN_BUILDING = 11;
	public static Font font;
	// main variable
	public static boolean keepBuildingPosition = false;
	public static int buildingMapX = 0;
	public static int buildingMapY = 0;
	public static int buildingHeroX = 0;
	public static int buildingHeroY = 0;

	public static int buildingHeroPose = 0;

	/**
	 * RecordStorage.saveSettings turns this into the leading screen code of the settings record: 0
	 * writes SCREEN_VILLAGE and 1 writes SCREEN_BUILDING.
	 */
	public static int activeScene=0;
	
	/**
	 * The halves use integer division, so a 240 by 320 screen gives 120 and 160, and an odd width
	 * of 175 gives 87.
	 */
	public static void setScreenSize(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
	}
}
