/*
 * Runs one match-three puzzle scene on a board of 7 columns by 8 rows. The canvas calls update
 * once per frame to draw and advance a state machine, and handleKeys to act on the pending key.
 * board holds tile kinds, with -1 for an empty cell. findMatches sets cells in marks to -1,
 * animateMarks steps them through explosion frames while blanking the cell, and dropTiles shifts
 * tiles toward the stage's gravity side and refills from the opposite edge. Play races a time bar
 * that drains one pixel per wall-clock second; reaching the stage's score wipes the board and
 * slides in a new one, while time-up or clearing stage 6 pays into the shared GameSettings and
 * shows the result. Fields such as frameCounter, fadeTimer, selecting, matchFound and the swap
 * fields carry state between these methods, so the order of calls within a frame matters.
 */
package app.game;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.GameFacade;
import entry.GameCanvas;

public class PuzzleGame {
	/**
	 * Supplies image loading, drawing, clipping, random numbers and sound; every draw, random and
	 * sound call in this class goes through it.
	 */
	private GameFacade facade = null;

	/**
	 * Slot 0 is the board frame whose width and height position everything else on screen, slot 1
	 * the time bar image, slot 2 the result panel.
	 */
	private Image[] backgrounds = null;

	/**
	 * Slots 0 to 3 are the four intro screens shown in turn, slot 4 the time-up screen and slot 5
	 * the stage-clear screen.
	 */
	private Image[] stateTexts = null;

	/**
	 * Digit glyphs indexed by digit value, passed to drawNumber for the score and the result
	 * figures.
	 */
	private Image[] digitImages = null;

	/**
	 * Indexed directly by a board value in drawBoard, so every non-negative cell value must stay
	 * below 11.
	 */
	private Image[] tileImages = null;

	private Image[] effectImages = null;

	/**
	 * Slot 0 is drawn while the cursor moves freely, slot 1 while a tile is selected.
	 */
	private Image[] cursorImages = null;

	/**
	 * Slots 0 to 9 are popup digits for drawNumberLeft, slot 10 the plus sign drawn in front of
	 * each popup value.
	 */
	private Image[] bubbleImages = null;

	/**
	 * Transitions: settleBoard turns -2 into -1, update turns -1 into 0, the intro leads to 1,
	 * play leads to 2 on time-up or 4 on reaching the stage score, 2 leads to 3, 4 leads to 5 or
	 * after stage 6 to 3, and 5 leads through 6 back to 1.
	 */
	private int state = -2; // -2-初始整理 -1-整理完成 0-开场 1-游戏中 2-时间到 3-结果 4-过关 5-清盘 6-新盘面滑入

	private int introStep = 0; // 开场图片索引

	private int score = 0; // 得分

	private GameSettings stats = null; // 游戏积分数据对象

	/**
	 * Indexed board[x][y]. Kind 7 clears a whole line when matched, kinds 8 and 10 score two
	 * points per cell, and kinds 9 and 10 add time.
	 */
	private int[][] board = null; // 现有的棋盘面

	/**
	 * Same shape as board. 0 is idle, findMatches writes -1, animateMarks moves each marked cell
	 * through -2 to -7 one step per call and back to 0, and clearMarks turns -1 straight into an
	 * empty cell.
	 */
	private int[][] marks = null; // 标记棋盘面哪些要消去

	/**
	 * Set by animateMarks whenever it blanks a marked cell; it stops animateMarks from undoing a
	 * swap and makes dropTiles wait for the refill before ending the selection.
	 */
	private boolean matchFound = false; // 是否三连线

	/**
	 * While true, direction keys swap tiles instead of moving the cursor; it stays on until a
	 * failed swap is undone or a successful one's refill finishes.
	 */
	private boolean selecting = false; // 是否选中方块

	/**
	 * Runs 0 to 6 here, 6 being the last. dropTiles refills from the top in stages 0 and 5, the
	 * bottom in 1 and 4, the right in 2 and 6 and the left in 3.
	 */
	private int stage = 0; // 难度级数 0级-上到下 1级-下到上 2级-右到左 3级-左到右

	/**
	 * Set during a settle or slide pass when a cell is empty and reset at the end of the pass, so
	 * each frame tests the board afresh.
	 */
	private boolean needsRefill = false; // 是否需要补充方块

	/**
	 * Each holds the tile value moved by the last swap in its direction and doubles as the
	 * direction flag; tile values are never negative, so -1 means no pending swap that way.
	 */
	private int swapRight = -1, // 方块交换移动临时用的
			swapLeft = -1, swapUp = -1, swapDown = -1;

	/**
	 * Line index advanceStage wipes next; each stage's last wipe sets the starting value the next
	 * stage needs.
	 */
	private int wipeY = 0, // 清盘时当前清除的列
			wipeX = 0; // 行

	/**
	 * Pixel shift applied to tiles in drawBoard during a slide-in; advanceStage sets it to a
	 * multiple of 32 and slideBoard walks it back to 0 in 32-pixel steps.
	 */
	private int offsetX = 0, // 主盘面偏离原位置多少
			offsetY = 0;

	/**
	 * Cell under the cursor, x from 0 to 6 and y from 0 to 7.
	 */
	private int cursorX = 0, // 光标位置
			cursorY = 0;

	/**
	 * Scratch flag for dropTiles, reset each time it is read.
	 */
	private boolean hasGap = false; // 在方块交换移动中是否有空缺

	/**
	 * Each entry is int[]{points, x, y, alpha}; the points reach score only when alpha falls to 0.
	 */
	private Vector scorePopups = new Vector(); // 得分点数气泡

	/**
	 * Same layout as scorePopups, but the value is added to timeOffset when the popup has faded.
	 */
	private Vector bonusPopups = new Vector(); // 奖励点数气泡

	/**
	 * Cleared when a swap is made and set again when animateMarks undoes it or dropTiles ends it,
	 * so one swap is handled at a time.
	 */
	private boolean canMove = true;

	private int swapFrame = 0; // 方块交换动画桢序号

	/**
	 * Second of the minute from Calendar, 0 to 59, compared with the previous frame's value in
	 * updateTimer.
	 */
	private int currentSecond = 0; // 当前秒

	private int lastSecond = 0; // 上次秒

	private int elapsedSeconds = 0; // 过去的秒数

	/**
	 * Never positive: it drops by 1 per second and bonus time adds back but is capped at 0, so the
	 * bar never grows past its image width.
	 */
	private int timeOffset = 0; // 倒计时条偏离起点位置的像素数

	/**
	 * Shared by the intro, popups, stage-clear, time-up and result code; several of them reset it
	 * to 0 when they change state so the next part starts counting from 0.
	 */
	private int frameCounter = 0; // 桢计数器

	/**
	 * Passed as the alpha argument of facade.drawImage; each fade screen starts it at 11.
	 */
	private int fadeTimer = 11; // 渐隐计数（绘制图片的透明度参数）


	/**
	 * Takes the facade and the shared GameSettings from the canvas, sizes every image array to the
	 * number of files loadImages reads, and sets GameState.activeScene to 2 before loading.
	 */
	public PuzzleGame(GameCanvas gameCanvas) {
		facade = gameCanvas.facade;

		stats = gameCanvas.gameData; // 游戏数据对象

		backgrounds = new Image[3]; // 背景图片
		stateTexts = new Image[6]; // 状态提示图片
		digitImages = new Image[10]; // 得分数字小图片
		tileImages = new Image[11]; // 方块图片
		board = new int[7][8]; // 初始化游戏地图
		marks = new int[7][8];
		effectImages = new Image[7]; // 爆炸效果图片
		cursorImages = new Image[2]; // 光标图片
		bubbleImages = new Image[11]; // 长条数值气泡图片

		GameState.activeScene = 2;

		loadImages();
	}

	/**
	 * 加载图片
	 */
	public void loadImages() {
		// 加载背景图片
		for (int i = 0; i < backgrounds.length; i++)
			backgrounds[i] = facade.loadImage("/image/game1/" + i + ".png");

		// 加载状态提示图片
		for (int i = 0; i < stateTexts.length; i++)
			stateTexts[i] = facade.loadImage("/image/ui/" + (i + 2) + ".png");

		// 加载数字小图片
		for (int i = 0; i < digitImages.length; i++)
			digitImages[i] = facade.loadImage("/image/ui/" + (i + 8) + ".png");

		// 加载方块图片
		for (int i = 0; i < tileImages.length; i++)
			tileImages[i] = facade.loadImage("/image/game1/" + (i + 3) + ".png");

		// 初始化主盘面
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				// The dealt board may already hold runs of three; state -2 makes settleBoard clear
				// and refill them before anything is drawn.
				board[i][j] = facade.randomInt(7);
			}
		}

		// 加载爆炸图片
		for (int i = 0; i < effectImages.length; i++)
			effectImages[i] = facade
					.loadImage("/image/game1/" + (i + 14) + ".png");

		// 加载光标即要消去方块上部图片
		for (int i = 0; i < cursorImages.length; i++)
			cursorImages[i] = facade
					.loadImage("/image/game1/" + (i + 21) + ".png");

		// 加载0-9的数字气泡
		for (int i = 0; i < bubbleImages.length - 1; i++)
			bubbleImages[i] = facade
					.loadImage("/image/ui/" + (i + 20) + ".png");

		// 加载气泡加号
		bubbleImages[10] = facade.loadImage("/image/ui/19.png");

		// 第一级清盘从最后一列开始
		wipeY = board[0].length - 1;

		// 播放背景音乐
		facade.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
	}

	/**
	 * Clearing pendingKey afterwards makes a key act in one call only; the next call sees 0 unless
	 * a new key has been stored.
	 */
	public void handleKeys() {
		handleInput();

		// 用户操作完要清除
		GameState.pendingKey = 0;
	}

	/**
	 * 每帧刷新
	 */
	public void update() {
		// Before the intro each frame runs one settle pass without drawing, until settleBoard
		// finds a board with no runs and no gaps.
		if (state == -2) {
			settleBoard();
		} else {
			// Every later state gets the board drawn first, so intros, effects, popups and
			// overlays paint over it.
			drawBoard(); // 绘制盘面

			// The frame that sees -1 also runs the first intro frame through the switch below.
			if (state == -1)
				state = 0;
		}

		switch (state) {
		case 0: // 绘制开场
			drawIntro();
			break;
		case 1: // 绘制游戏
			playStage();
			break;
		case 2: // 绘制时间到
			drawTimeUp();
			break;
		case 3: // 绘制结果页面
			drawResult();
			break;
		case 4: // 绘制过一级
			showStageClear();
			break;
		case 5: // 清盘进入下一级
			advanceStage();
			break;
		case 6: // 新盘面滑入
			slideBoard();
			break;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// After this, update and handleKeys would dereference fields set to null, so the object
		// must not run another frame.
		for (int i = 0; i < backgrounds.length; i++) {
			backgrounds[i] = null;
		}

		backgrounds = null;

		for (int i = 0; i < stateTexts.length; i++) {
			stateTexts[i] = null;
		}

		stateTexts = null;

		for (int i = 0; i < digitImages.length; i++) {
			digitImages[i] = null;
		}

		digitImages = null;

		for (int i = 0; i < tileImages.length; i++) {
			tileImages[i] = null;
		}

		tileImages = null;

		for (int i = 0; i < effectImages.length; i++) {
			effectImages[i] = null;
		}

		effectImages = null;

		for (int i = 0; i < cursorImages.length; i++) {
			cursorImages[i] = null;
		}

		cursorImages = null;

		for (int i = 0; i < board.length; i++) {
			board[i] = null;
		}

		board = null;

		for (int i = 0; i < marks.length; i++) {
			marks[i] = null;
		}

		marks = null;

		for (int i = 0; i < bubbleImages.length; i++) {
			bubbleImages[i] = null;
		}

		bubbleImages = null;

		// 清除点数气泡
		scorePopups.removeAllElements();
		scorePopups = null;

		// 清除奖励点数气泡
		bonusPopups.removeAllElements();
		bonusPopups = null;

		facade = null;
		stats = null;

		// 用户操作完要清除
		GameState.pendingKey = 0;
	}

	/**
	 * Settles the new board with instant clears until it has no runs and no gaps, and only then
	 * moves it 32 pixels per frame toward its place. Example: offsetY 256 in stage 1 needs eight
	 * gap-free frames to reach 0 and a ninth to set state 1.
	 */
	private void slideBoard() {
		findMatches();
		clearMarks();

		// Gaps are counted before dropTiles runs, so any gap this frame holds the slide back even
		// if dropTiles fills it.
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j] == -1)
					needsRefill = true;
			}
		}

		dropTiles();

		if (needsRefill == false) {
			// Positive offsets count down and negative ones count up, each matching the side
			// advanceStage placed the board on.
			switch (stage) {
			case 1:
				if (offsetY > 0)
					offsetY -= 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			case 2:
				if (offsetX > 0)
					offsetX -= 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			case 3:
				if (offsetX < 0)
					offsetX += 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			case 4:
				if (offsetY > 0)
					offsetY -= 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			case 5:
				if (offsetY < 0)
					offsetY += 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			case 6:
				if (offsetX > 0)
					offsetX -= 32;
				else {
					marks = null;
					marks = new int[7][8];

					state = 1;
					needsRefill = false;
				}

				break;
			}
		} else {
			needsRefill = false;
		}
	}

	/**
	 * Wipes the old board one line per frame through animateMarks. After the last line it deals a
	 * board for stage + 1 and starts its slide-in in state 6. Stage 0 wipes rows bottom up
	 * (wipeY 7 to 0), 1 rows top down, 2 columns left to right (wipeX 0 to 6), 3 columns
	 * right to left, 4 rows top down, 5 rows bottom up.
	 */
	private void advanceStage() {
		switch (stage) {
		case 0:
			// Marking the line -1 and calling animateMarks blanks those cells at once and starts
			// their explosion; since state is 5, no points are scored.
			for (int i = 0; i < marks.length; i++)
				marks[i][wipeY] = -1;

			animateMarks();

			wipeY--;

			// The wipe ends when the corner cell of its last line is blank; wiped cells stay blank
			// because dropTiles does not run in this state.
			if (board[board.length - 1][0] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				wipeY = 0;

				stage++;

				timeOffset = 0;

				// The new board starts one board height (8 rows of 32 pixels) below and slides up.
				if (stage == 1)
					offsetY = 256;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						// The bound given to randomInt rises with the stage: 8 for stage 1, then
						// 9, 10, and 11 from stage 4 on.
						board[i][j] = facade.randomInt(8);
					}
				}

				// Replacing marks drops explosion frames still pending on the last wiped lines, so
				// the slide starts from an idle marks grid.
				marks = null;
				marks = new int[7][8];
			}

			break;
		case 1:
			for (int i = 0; i < marks.length; i++)
				marks[i][wipeY] = -1;

			animateMarks();

			wipeY++;

			if (board[board.length - 1][board[0].length - 1] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				wipeY = 0;

				stage++;

				timeOffset = 0;

				if (stage == 2)
					offsetX = 224;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						board[i][j] = facade.randomInt(9);
					}
				}

				marks = null;
				marks = new int[7][8];
			}

			break;
		case 2:
			for (int i = 0; i < marks[0].length; i++) {
				marks[wipeX][i] = -1;
			}

			animateMarks();

			wipeX++;

			if (board[board.length - 1][board[0].length - 1] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				wipeY = 0;

				// Stage 3 wipes columns right to left, so it starts at column 6.
				wipeX = marks.length - 1;

				stage++;

				timeOffset = 0;

				if (stage == 3)
					offsetX = -224;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						board[i][j] = facade.randomInt(10);
					}
				}

				marks = null;
				marks = new int[7][8];
			}

			break;
		case 3:
			for (int i = 0; i < marks[0].length; i++) {
				marks[wipeX][i] = -1;
			}

			animateMarks();

			wipeX--;

			if (board[0][0] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				wipeY = 0;

				wipeX = 0;

				stage++;

				timeOffset = 0;

				if (stage == 4)
					offsetY = 256;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						board[i][j] = facade.randomInt(11);
					}
				}

				marks = null;
				marks = new int[7][8];
			}

			break;
		case 4:
			for (int i = 0; i < marks.length; i++) {
				marks[i][wipeY] = -1;
			}

			animateMarks();

			wipeY++;

			if (board[board.length - 1][board[0].length - 1] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				// Stage 5 wipes rows bottom up, so it starts at row 7.
				wipeY = board[0].length - 1;

				stage++;

				timeOffset = 0;

				if (stage == 5)
					offsetY = -256;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						board[i][j] = facade.randomInt(11);
					}
				}

				marks = null;
				marks = new int[7][8];
			}

			break;
		case 5:
			for (int i = 0; i < marks.length; i++) {
				marks[i][wipeY] = -1;
			}

			animateMarks();

			wipeY--;

			if (board[board.length - 1][0] == -1) {
				needsRefill = false;

				state = 6;

				frameCounter = 0;

				wipeY = 0;

				wipeX = 0;

				stage++;

				timeOffset = 0;

				if (stage == 6)
					offsetX = 224;

				cursorX = 0;
				cursorY = 0;

				for (int i = 0; i < board.length; i++) {
					for (int j = 0; j < board[i].length; j++) {
						board[i][j] = facade.randomInt(11);
					}
				}

				marks = null;
				marks = new int[7][8];
			}

			break;
		}
	}

	/**
	 * fadeTimer counts 11 down to 0, one step per frame after the first, so each fade screen
	 * lasts 12 frames.
	 */
	private void showStageClear() {
		facade.drawImage(stateTexts[5], GameState.halfWidth
				- stateTexts[5].getWidth() / 2, GameState.halfHeight
				- stateTexts[5].getHeight() / 2 - 20, fadeTimer);

		if (frameCounter == 1) {
			fadeTimer--;
			frameCounter = 0;
		}

		frameCounter++;

		if (fadeTimer == 0) {
			fadeTimer = 11;

			if (stage == 6) { // 判断是不是最后一级
				// A full clear pays as time-up does in updateTimer.
				stats.money = stats.money + score / 10;
				stats.feiFeiAffection = stats.feiFeiAffection + score / 100;
				state = 3;
			} else
				// 还不是的话
				state = 5;

			frameCounter = 0;
		}
	}

	/**
	 * Order within a play frame: drain the timer, advance explosions, scan for runs, move tiles,
	 * then draw the cursor and popups and test the stage score.
	 */
	private void playStage() {
		updateTimer(); // 刷新倒计时条
		animateMarks(); // 刷新点数小气泡和消除动画

		// Runs are searched only when no cell is exploding, so a chain waits until the previous
		// clear has shown all seven effect frames.
		if (hasMarkedTiles() == false) {
			drawBoard();
			findMatches();
		}

		// Runs every play frame, but a line only shifts once the marks cell at its refill edge is
		// back to 0.
		dropTiles(); // 补充并移动方块

		drawCursor();

		// 绘制点数气泡
		for (int i = 0; i < scorePopups.size(); i++) {
			// The value is drawn 18 pixels right of the popup's x with the plus sign 5 pixels
			// right of it, both 2 pixels higher, at the popup's alpha.
			facade.drawNumberLeft(bubbleImages, ((int[])scorePopups.elementAt(i))[0], ((int[])scorePopups.elementAt(i))[1] + 13 + 5, ((int[])scorePopups.elementAt(i))[2] - 2, ((int[])scorePopups.elementAt(i))[3]);
			facade.drawImage(bubbleImages[10], ((int[])scorePopups.elementAt(i))[1] + 5, ((int[])scorePopups.elementAt(i))[2] - 2, ((int[])scorePopups.elementAt(i))[3]);

			// 稍微耽搁一会
			if (frameCounter == 1) {
				((int[])scorePopups.elementAt(i))[3]--;
				((int[])scorePopups.elementAt(i))[2]--;
				// The counter is left at 1 after each step, so alpha falls by one and the popup
				// rises one pixel on nearly every frame, about 11 frames from 11 to 0.
				frameCounter = 0;
			}

			frameCounter++;

			// Once faded, the value is banked into score and the entry removed; i steps back so
			// the entry that moved into this index is not skipped.
			if (((int[])scorePopups.elementAt(i))[3] == 0) { // 渐隐完了
				frameCounter = 0; // 将计数器清零
				score += ((int[])scorePopups.elementAt(i))[0];
				scorePopups.removeElementAt(i);
				i--;
			}
		}

		// 绘制奖励点数气泡（特殊方块三连奖励的时间）
		for (int i = 0; i < bonusPopups.size(); i++) {
			facade.drawNumberLeft(bubbleImages, ((int[])bonusPopups.elementAt(i))[0], ((int[])bonusPopups.elementAt(i))[1] + 13 + 5, ((int[])bonusPopups.elementAt(i))[2] - 2, ((int[])bonusPopups.elementAt(i))[3]);
			facade.drawImage(bubbleImages[10], ((int[])bonusPopups.elementAt(i))[1] + 5, ((int[])bonusPopups.elementAt(i))[2] - 2, ((int[])bonusPopups.elementAt(i))[3]);

			// 稍微耽搁
			if (frameCounter == 1) {
				((int[])bonusPopups.elementAt(i))[3]--;
				((int[])bonusPopups.elementAt(i))[2]--;
				frameCounter = 0;
			}

			frameCounter++;

			if (((int[])bonusPopups.elementAt(i))[3] == 0) {
				frameCounter = 0;
				// Bonus seconds refill the bar: a bonus of 10 lifts timeOffset from -30 to -20,
				// and from -4 it is capped at 0.
				timeOffset += ((int[])bonusPopups.elementAt(i))[0];

				if (timeOffset > 0)
					timeOffset = 0;

				bonusPopups.removeElementAt(i);
				i--;
			}
		}

		// Thresholds apply to the running total, which carries across stages, from 90 in stage 0
		// up to 1350 in stage 6. Clearing both lists here means points and time still fading are
		// never added.
		switch (stage) {
		case 0:
			if (score >= 90) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 1:
			if (score >= 210) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 2:
			if (score >= 390) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 3:
			if (score >= 570) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 4:
			if (score >= 810) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 5:
			if (score >= 1050) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		case 6:
			if (score >= 1350) {
				state = 4;

				scorePopups.removeAllElements();
				bonusPopups.removeAllElements();
			}

			break;
		}
	}

	/**
	 * 整理盘面：消除、补充方块，直到没有空缺
	 */
	private void settleBoard() {
		// clearMarks blanks matched cells at once, without the explosion frames or points
		// animateMarks would give.
		findMatches();
		clearMarks();

		// Gaps are counted before dropTiles runs, so a gap filled this pass still calls for
		// another pass.
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j] == -1)
					needsRefill = true;
			}
		}

		dropTiles();

		// Any run found above leaves a gap after clearMarks, so a pass with no gap also means the
		// board has no run of three.
		if (needsRefill == false) {
			needsRefill = false;
			state = -1;
		} else {
			needsRefill = false;
		}
	}

	private void handleInput() {
		// Only play reads keys; in other states a press is dropped when handleKeys clears
		// pendingKey.
		if (state == 1) {
			if (selecting == false) {
				switch (GameState.pendingKey) {
				case GameState.KEY_FIRE: // 确定键或5
				case GameState.KEY_NUM5:
					selecting = true;

					break;
				case GameState.KEY_RIGHT:// 向右
				case GameState.KEY_NUM6:
					// The first board index is x, so left and right move cursorX and up and down
					// move cursorY. Both wrap at the edges.
					if (cursorX < board.length - 1)
						cursorX++;
					else
						cursorX = 0;

					break;
				case GameState.KEY_LEFT:// 向左
				case GameState.KEY_NUM4:
					if (cursorX > 0)
						cursorX--;
					else
						cursorX = board.length - 1;

					break;
				case GameState.KEY_DOWN:// 向下
				case GameState.KEY_NUM8:
					if (cursorY < board[0].length - 1)
						cursorY++;
					else
						cursorY = 0;

					break;
				case GameState.KEY_UP:// 向上
				case GameState.KEY_NUM2:
					if (cursorY > 0)
						cursorY--;
					else
						cursorY = board[0].length - 1;

					break;
				}
			} else {
				switch (GameState.pendingKey) {
				case GameState.KEY_RIGHT:// 向右
				case GameState.KEY_NUM6:
					// canMove blocks a second swap until animateMarks undoes the first or
					// dropTiles ends it.
					if (canMove) {
						// 右方有方块
						if (cursorX + 1 < board.length) {
							canMove = false;

							// The saved tile in swapRight also records a swap to the right for
							// animateMarks. The other three swap fields do the same for their
							// directions.
							swapRight = board[cursorX][cursorY]; // 交换方块
							board[cursorX][cursorY] = board[cursorX + 1][cursorY];
							board[cursorX + 1][cursorY] = swapRight;

							// Runs are marked at once, so the next animateMarks call can tell
							// whether the swap made a run; without one it swaps the tiles back.
							findMatches();
						} else { // 右方没有方块
							// Pressing toward the board edge drops the selection without swapping.
							selecting = false;
							matchFound = false;
						}
					}

					break;
				case GameState.KEY_LEFT:// 向左
				case GameState.KEY_NUM4:
					if (canMove) {
						// 左方有方块
						if (cursorX - 1 >= 0) {
							canMove = false;

							swapLeft = board[cursorX][cursorY]; // 交换方块
							board[cursorX][cursorY] = board[cursorX - 1][cursorY];
							board[cursorX - 1][cursorY] = swapLeft;

							findMatches();
						} else { // 左方没有方块
							selecting = false;
							matchFound = false;
						}
					}

					break;
				case GameState.KEY_DOWN:// 向下
				case GameState.KEY_NUM8:
					if (canMove) {
						// 下方有方块
						if (cursorY + 1 < board[0].length) {
							canMove = false;

							swapDown = board[cursorX][cursorY]; // 交换方块
							board[cursorX][cursorY] = board[cursorX][cursorY + 1];
							board[cursorX][cursorY + 1] = swapDown;

							findMatches();
						} else { // 下方没有方块
							selecting = false;
							matchFound = false;
						}
					}

					break;
				case GameState.KEY_UP:// 向上
				case GameState.KEY_NUM2:
					if (canMove) {
						// 上方有方块
						if (cursorY - 1 >= 0) {
							canMove = false;

							swapUp = board[cursorX][cursorY]; // 交换方块
							board[cursorX][cursorY] = board[cursorX][cursorY - 1];
							board[cursorX][cursorY - 1] = swapUp;

							findMatches();
						} else { // 上方没有方块
							selecting = false;
							matchFound = false;
						}
					}

					break;
				}
			}

			// Checked after both key switches, so the left soft key sets screenState 41 and
			// releases the sound whether or not a tile is selected.
			if (GameState.pendingKey == GameState.KEY_SOFT_LEFT) {
				GameState.screenState = 41;
				facade.releaseSound();
			}
		}
	}

	/**
	 * True while any cell is newly marked or still exploding, that is while any mark is below 0.
	 */
	private boolean hasMarkedTiles() {
		for (int i = 0; i < marks.length; i++) {
			for (int j = 0; j < marks[i].length; j++) {
				if (marks[i][j] < 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The cursor is drawn 2 pixels up and left of the cell's tile position on the same 32-pixel
	 * grid, without the slide offset.
	 */
	private void drawCursor() {
		if (selecting == false) { // 未选中
			facade.drawImageWithBackground(-1, cursorImages[0],
					GameState.halfWidth - backgrounds[0].getWidth()
							/ 2 + 10 - 2 + cursorX * 32,
					GameState.halfHeight - backgrounds[0].getHeight()
							/ 2 + 15 - 2 + cursorY * 32, 0);
		} else
			// 选中
			facade.drawImageWithBackground(-1, cursorImages[1],
					GameState.halfWidth - backgrounds[0].getWidth()
							/ 2 + 10 - 2 + cursorX * 32,
					GameState.halfHeight - backgrounds[0].getHeight()
							/ 2 + 15 - 2 + cursorY * 32, 0);
	}

	/**
	 * 补充并移动方块
	 */
	private void dropTiles() {
		if (stage == 0) { // 向下
			// 上方随机补
			for (int i = 0; i < board.length; i++) {
				// A new tile enters only where the edge cell is empty and no longer exploding.
				if (board[i][0] == -1 && marks[i][0] == 0)
					board[i][0] = facade.randomInt(7);
			}


			// 自动向下移动
			for (int i = 0; i < board.length; i++) {
				// Scanning from the bottom carries a gap all the way up in one call: a gap at row
				// 5 moves rows 0 to 4 down by one and leaves row 0 empty, refilled at the start of
				// the next call.
				for (int j = board[i].length - 1; j >= 0; j--) {
					// The test reads the column's top cell in marks, not the gap's, so a column
					// waits while its refill cell is still exploding.
					if (board[i][j] == -1 && marks[i][0] == 0 && j - 1 >= 0) {
						board[i][j] = board[i][j - 1];
						board[i][j - 1] = -1;
					}
				}
			}
		} else if (stage == 1) { // 向上
			// 下方随机补
			for (int i = 0; i < board.length; i++) {
				if (board[i][board[0].length - 1] == -1
						&& marks[i][board[0].length - 1] == 0)
					board[i][board[0].length - 1] = facade.randomInt(8);
			}

			// 向上移动
			for (int i = 0; i < board.length; i++) {
				// Scanning from the top carries a gap down to row 7 in one call, mirroring stage
				// 0.
				for (int j = 0; j < board[i].length; j++) {
					if (board[i][j] == -1
							&& marks[i][board[i].length - 1] == 0
							&& j + 1 < board[i].length) {
						board[i][j] = board[i][j + 1];
						board[i][j + 1] = -1;
					}
				}
			}
		} else if (stage == 2) { // 向左
			// 右边随机补
			for (int i = 0; i < board[0].length; i++) {
				if (board[board.length - 1][i] == -1
						&& marks[board.length - 1][i] == 0)
					board[board.length - 1][i] = facade.randomInt(9);
			}

			// 向左移动
			for (int i = 0; i < board.length; i++) {
				// Scanning columns left to right carries a gap to column 6 in one call.
				for (int j = 0; j < board[i].length; j++) {
					if (board[i][j] == -1
							&& marks[board.length - 1][j] == 0
							&& i + 1 < board.length) {
						board[i][j] = board[i + 1][j];
						board[i + 1][j] = -1;
					}
				}
			}
		} else if (stage == 3) { // 向右
			// 左边随机补
			for (int i = 0; i < board[0].length; i++) {
				if (board[0][i] == -1 && marks[0][i] == 0)
					board[0][i] = facade.randomInt(10);
			}

			// 向右移动
			for (int i = board.length - 1; i >= 0; i--) {
				// Scanning columns right to left carries a gap to column 0 in one call.
				for (int j = 0; j < board[i].length; j++) {
					if (board[i][j] == -1 && marks[0][j] == 0
							&& i - 1 >= 0) {
						board[i][j] = board[i - 1][j];
						board[i - 1][j] = -1;
					}
				}
			}
		} else if (stage == 4) { // 向上
			// 下方随机补
			for (int i = 0; i < board.length; i++) {
				if (board[i][board[0].length - 1] == -1
						&& marks[i][board[0].length - 1] == 0)
					board[i][board[0].length - 1] = facade.randomInt(8);
			}

			// 向上移动
			for (int i = 0; i < board.length; i++) {
				for (int j = 0; j < board[i].length; j++) {
					if (board[i][j] == -1
							&& marks[i][board[i].length - 1] == 0
							&& j + 1 < board[i].length) {
						board[i][j] = board[i][j + 1];
						board[i][j + 1] = -1;
					}
				}
			}
		} else if (stage == 5) { // 向下
			// 上方随机补
			for (int i = 0; i < board.length; i++) {
				if (board[i][0] == -1 && marks[i][0] == 0)
					board[i][0] = facade.randomInt(7);
			}

			// 向下移动
			for (int i = 0; i < board.length; i++) {
				for (int j = board[i].length - 1; j >= 0; j--) {
					if (board[i][j] == -1 && marks[i][0] == 0 && j - 1 >= 0) {
						board[i][j] = board[i][j - 1];
						board[i][j - 1] = -1;
					}
				}
			}
		} else if (stage == 6) { // 向左
			// 右边随机补
			for (int i = 0; i < board[0].length; i++) {
				if (board[board.length - 1][i] == -1
						&& marks[board.length - 1][i] == 0)
					board[board.length - 1][i] = facade.randomInt(9);
			}

			// 向左移动
			for (int i = 0; i < board.length; i++) {
				for (int j = 0; j < board[i].length; j++) {
					if (board[i][j] == -1
							&& marks[board.length - 1][j] == 0
							&& i + 1 < board.length) {
						board[i][j] = board[i + 1][j];
						board[i + 1][j] = -1;
					}
				}
			}
		}

		// 交换后有消除时，等第一行的空缺补满再结束选中
		if (selecting && matchFound) { // 选中并交换成功
			// Only row 0 is checked, in every stage; while any cell there is empty, canMove stays
			// false and the selection stays on.
			for (int i = 0; i < board.length; i++) {
				if (board[i][0] == -1) {
					hasGap = true;
				}
			}

			if (hasGap) {
				hasGap = false;

				swapLeft = -1; // 清除交换标记
				swapRight = -1;
				swapUp = -1;
				swapDown = -1;
			} else {
				canMove = true;
				selecting = false;
				hasGap = false;
				matchFound = false;

				swapLeft = -1;
				swapRight = -1;
				swapUp = -1;
				swapDown = -1;
			}
		}
	}

	/**
	 * Blanks every -1 cell at once with no explosion frames, no points and no change to
	 * matchFound; settleBoard and slideBoard use it.
	 */
	private void clearMarks() {
		for (int i = 0; i < marks.length; i++) {
			for (int j = 0; j < marks[i].length; j++) {
				if (marks[i][j] == -1) {
					board[i][j] = -1;
					marks[i][j] = 0;
				}
			}
		}
	}

	/**
	 * Each call advances every marked cell by one effect frame, so a cell goes from -1 to 0 over
	 * seven calls, drawing effectImages 0 to 6 in turn centred on the cell.
	 */
	private void animateMarks() {
		int points = 0;

		for (int i = 0; i < marks.length; i++) {
			for (int j = 0; j < marks[i].length; j++) {
				if (marks[i][j] == -1) {
					facade.drawImageWithBackground(-1, effectImages[0], GameState.halfWidth - backgrounds[0].getWidth() / 2 + 10 + i * 32
							+ 16 - effectImages[0].getWidth() / 2, GameState.halfHeight
							- backgrounds[0].getHeight() / 2 + 15 + j * 32
							+ 16 - effectImages[0].getHeight() / 2, 0);

					// The cell is blanked on the first effect frame, so the remaining six frames
					// draw over an empty cell.
					marks[i][j] = -2;

					// Only play scores: a triple of plain tiles gives 3, a triple of kind 8 or 10
					// gives 6, and cells swept by a kind 7 line score by their own kind.
					if (state == 1)
						if (board[i][j] == 8 || board[i][j] == 10)
							points += 2; // 特殊方块加两分
						else
							// 加一分
							points++;

					board[i][j] = -1;

					matchFound = true;
				} else if (marks[i][j] == -2) {
					facade.drawImageWithBackground(-1, effectImages[1],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[1].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[1].getHeight() / 2, 0);

					marks[i][j] = -3;
				} else if (marks[i][j] == -3) {
					facade.drawImageWithBackground(-1, effectImages[2],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[2].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[2].getHeight() / 2, 0);

					marks[i][j] = -4;
				} else if (marks[i][j] == -4) {
					facade.drawImageWithBackground(-1, effectImages[3],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[3].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[3].getHeight() / 2, 0);

					marks[i][j] = -5;
				} else if (marks[i][j] == -5) {
					facade.drawImageWithBackground(-1, effectImages[4],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[4].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[4].getHeight() / 2, 0);

					marks[i][j] = -6;
				} else if (marks[i][j] == -6) {
					facade.drawImageWithBackground(-1, effectImages[5],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[5].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[5].getHeight() / 2, 0);

					marks[i][j] = -7;
				} else if (marks[i][j] == -7) {
					facade.drawImageWithBackground(-1, effectImages[6],
							GameState.halfWidth - backgrounds[0].getWidth()
									/ 2 + 10 + i * 32 + 16
									- effectImages[6].getWidth() / 2,
							GameState.halfHeight - backgrounds[0].getHeight()
									/ 2 + 15 + j * 32 + 16
									- effectImages[6].getHeight() / 2, 0);

					marks[i][j] = 0;
				}
			}
		}

		// One popup per call holds the total of all cells blanked in that call, placed at the
		// score display.
		if (points != 0) {
			scorePopups.addElement(new int[]{points, GameState.halfWidth - backgrounds[0].getWidth() / 2 + 186, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 291 - 14, 11});
		}

		// Any blanked cell, including chain reactions and wipe lines, turns selecting on;
		// dropTiles turns it off again once row 0 has no gaps.
		if (matchFound) {
			selecting = true;
		}

		// Whichever swap field is not -1 tells which direction the last swap went. With no
		// match, swapFrame counts 0 to 5 over five calls; on the sixth call the two tiles are
		// exchanged back and input unlocks.
		if (selecting) { // 有交换动画
			if (matchFound) {
				swapLeft = -1; // 清除交换标记
				swapRight = -1;
				swapUp = -1;
				swapDown = -1;
			} else if (swapRight != -1) { // 向右交换没有消除，换回
				// The cursor cannot move while selecting, so cursorX and cursorY still name the
				// cell the swap started from.
				if (swapFrame == 5) {
					swapRight = board[cursorX][cursorY]; // 交换方块
					board[cursorX][cursorY] = board[cursorX + 1][cursorY];
					board[cursorX + 1][cursorY] = swapRight;
					swapRight = -1;

					selecting = false;
					matchFound = false;

					swapFrame = 0;
					canMove = true;
				} else if (swapFrame <= 5) {
					swapFrame++;
				} else if (swapFrame >= 6)
					swapFrame = 0;
			} else if (swapLeft != -1) { // 向左交换没有消除，换回
				if (swapFrame == 5) {
					// 交换
					swapLeft = board[cursorX][cursorY];
					board[cursorX][cursorY] = board[cursorX - 1][cursorY];
					board[cursorX - 1][cursorY] = swapLeft;
					swapLeft = -1;

					selecting = false;
					matchFound = false;

					swapFrame = 0;
					canMove = true;
				} else if (swapFrame <= 5) {
					swapFrame++;
				} else if (swapFrame >= 6)
					swapFrame = 0;
			} else if (swapUp != -1) { // 向上交换没有消除，换回
				if (swapFrame == 5) {
					// 交换
					swapUp = board[cursorX][cursorY];
					board[cursorX][cursorY] = board[cursorX][cursorY - 1];
					board[cursorX][cursorY - 1] = swapUp;
					swapUp = -1;

					selecting = false;
					matchFound = false;

					swapFrame = 0;
					canMove = true;
				} else if (swapFrame <= 5) {
					swapFrame++;
				} else if (swapFrame >= 6)
					swapFrame = 0;
			} else if (swapDown != -1) { // 向下交换没有消除，换回
				if (swapFrame == 5) {
					// 交换
					swapDown = board[cursorX][cursorY];
					board[cursorX][cursorY] = board[cursorX][cursorY + 1];
					board[cursorX][cursorY + 1] = swapDown;
					swapDown = -1;

					selecting = false;
					matchFound = false;

					swapFrame = 0;
					canMove = true;
				} else if (swapFrame <= 5) {
					swapFrame++;
				} else if (swapFrame >= 6)
					swapFrame = 0;
			}
		}
	}

	/**
	 * Checks each non-empty cell for a run of three in eight directions starting there, so each
	 * triple is found once from each end and longer runs are covered by overlapping triples.
	 */
	private void findMatches() {
		int timeBonus = 0;

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j] < 0) {
					continue;
				}

				// With i as x this is a horizontal run in row j, so kind 7 here marks the whole
				// row.
				if ((i + 2 < board.length) && (board[i][j] == board[i + 1][j]) && (board[i][j] == board[i + 2][j])) {
					marks[i][j] = -1;
					marks[i + 1][j] = -1;
					marks[i + 2][j] = -1;

					if (board[i][j] == 7)
						for (int k = 0; k < marks.length; k++)
							marks[k][j] = -1;

					// Because each triple is found from both ends, a lone triple of kind 9 or 10
					// adds 10 seconds, not 5.
					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				// A vertical run in column i; kind 7 marks the whole column.
				if ((j + 2 < board[0].length) && (board[i][j] == board[i][j + 1]) && (board[i][j] == board[i][j + 2])) {
					marks[i][j] = -1;
					marks[i][j + 1] = -1;
					marks[i][j + 2] = -1;

					if (board[i][j] == 7)
						for (int k = 0; k < marks[0].length; k++)
							marks[i][k] = -1;

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				if ((i - 2 >= 0) && (board[i][j] == board[i - 1][j]) && (board[i][j] == board[i - 2][j])) {
					marks[i][j] = -1;
					marks[i - 1][j] = -1;
					marks[i - 2][j] = -1;

					if (board[i][j] == 7)
						for (int k = 0; k < marks.length; k++)
							marks[k][j] = -1;

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				if ((j - 2 >= 0) && (board[i][j] == board[i][j - 1]) && (board[i][j] == board[i][j - 2])) {
					marks[i][j] = -1;
					marks[i][j - 1] = -1;
					marks[i][j - 2] = -1;

					if (board[i][j] == 7)
						for (int k = 0; k < marks[0].length; k++)
							marks[i][k] = -1;

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				// Diagonal with x and y rising together; kind 7 marks every cell with the same x -
				// y. Example: from (5,3) that is x 2 to 6 with y 0 to 4.
				if ((i - 2 >= 0) && (j - 2 >= 0) && (board[i][j] == board[i - 1][j - 1]) && (board[i][j] == board[i - 2][j - 2])) {
					marks[i][j] = -1;
					marks[i - 1][j - 1] = -1;
					marks[i - 2][j - 2] = -1;

					if (board[i][j] == 7)
						if (i >= j) {
							for (int k = i - j; k < marks.length; k++)
								marks[k][k - (i - j)] = -1;
						} else if (i < j) {
							for (int k = j - i; k < marks[0].length; k++)
								marks[k - (j - i)][k] = -1;
						}

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				if ((i + 2 < board.length) && (j + 2 < board[0].length)
						&& (board[i][j] == board[i + 1][j + 1])
						&& (board[i][j] == board[i + 2][j + 2])) {
					marks[i][j] = -1;
					marks[i + 1][j + 1] = -1;
					marks[i + 2][j + 2] = -1;

					if (board[i][j] == 7)
						if (i >= j) {
							for (int k = i - j; k < marks.length; k++)
								marks[k][k - (i - j)] = -1;
						} else if (i < j) {
							for (int k = j - i; k < marks[0].length; k++)
								marks[k - (j - i)][k] = -1;
						}

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				// Anti-diagonal; kind 7 marks every cell with x + y equal to i + j. Example: a
				// triple from (2,3) gives sum 5 and marks (0,5) through (5,0).
				if ((j + 2 < board[0].length) && (i - 2 >= 0)
						&& (board[i][j] == board[i - 1][j + 1])
						&& (board[i][j] == board[i - 2][j + 2])) {
					marks[i][j] = -1;
					marks[i - 1][j + 1] = -1;
					marks[i - 2][j + 2] = -1;

					if (board[i][j] == 7)
						if (i + j < marks[0].length - 1) { // 在次副对角线左侧
							for (int k = 0; k <= i + j; k++)
								marks[k][i + j - k] = -1;
						} else if (i + j == marks[0].length - 1) { // 在副对角线上
							for (int k = 0; k < i + j; k++)
								marks[k][i + j - k] = -1;
						} else if (i + j > marks[0].length - 1) { // 在次副对角线右侧
							for (int k = i + j - (marks[0].length - 1); k < marks.length; k++)
								marks[k][i + j - k] = -1;
						}

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}

				if ((i + 2 < board.length) && (j - 2 >= 0)
						&& (board[i][j] == board[i + 1][j - 1])
						&& (board[i][j] == board[i + 2][j - 2])) {
					marks[i][j] = -1;
					marks[i + 1][j - 1] = -1;
					marks[i + 2][j - 2] = -1;

					if (board[i][j] == 7)
						if (i + j < marks[0].length - 1) { // 在次副对角线左侧
							for (int k = 0; k <= i + j; k++)
								marks[k][i + j - k] = -1;
						} else if (i + j == marks[0].length - 1) { // 在副对角线上
							for (int k = 0; k < i + j; k++)
								marks[k][i + j - k] = -1;
						} else if (i + j > marks[0].length - 1) { // 在次副对角线右侧
							for (int k = i + j - (marks[0].length - 1); k < marks.length; k++)
								marks[k][i + j - k] = -1;
						}

					if (board[i][j] == 9 || board[i][j] == 10)
						timeBonus += 5;
				}
			}
		}

		// One bonus popup per scan holds the summed seconds, shown at the horizontal centre.
		if (timeBonus != 0) {
			bonusPopups.addElement(new int[]{timeBonus, GameState.halfWidth, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 291 - 14, 11});
		}
	}

	/**
	 * 调整长条
	 */
	private void updateTimer() {
		// The visible bar is its image width plus timeOffset, which is never positive. Time is up
		// once timeOffset reaches minus that width. Rewards are score / 10 to money and score /
		// 100 to feiFeiAffection, so 570 points give 57 and 5, matching the result page texts.
		if (backgrounds[1].getWidth() + timeOffset <= 0) { // 当时间到了时
			stats.money = stats.money + score / 10;
			stats.feiFeiAffection = stats.feiFeiAffection + score / 100;

			state = 2;

			return;
		}

		// Counts changes of the wall-clock second, so the bar drains one pixel per second whatever
		// the frame rate, as long as frames come more than once a second. The first call compares
		// with 0 and may take a pixel at once.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		lastSecond = currentSecond;
		currentSecond = calendar.get(Calendar.SECOND);

		if (currentSecond != lastSecond) {
			elapsedSeconds++;
			timeOffset--; // 长条减去一像素
		}
	}

	private void drawBoard() {
		facade.drawImageWithBackground(0, backgrounds[0], GameState.halfWidth, GameState.halfHeight - backgrounds[0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

		// Clipping to the bar image width plus timeOffset hides its right end: with timeOffset at
		// -30, the last 30 pixels disappear, and at or below minus the width nothing shows.
		facade.setClip(GameState.halfWidth - backgrounds[0].getWidth() / 2 + 34, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 288, backgrounds[1].getWidth() + timeOffset, backgrounds[1].getHeight());
		facade.drawImageWithBackground(-1, backgrounds[1], GameState.halfWidth - backgrounds[0].getWidth() / 2 + 34, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 288, 0);
		facade.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); // 还原裁剪区域

		// 画分数
		facade.drawNumber(digitImages, score, GameState.halfWidth - backgrounds[0].getWidth() / 2 + 186, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 291, Graphics.LEFT | Graphics.TOP);

		// Tiles are clipped to the screen less 6 pixels at the sides, 9 at the top and 46 at the
		// bottom, hiding the part of a sliding board beyond that area.
		facade.setClip(6, 9, GameState.screenWidth - 12, GameState.screenHeight - 46 - 9);

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j] != -1) {
					// Cells sit on a 32-pixel grid starting 10 pixels right of and 15 below the
					// frame's top-left corner, shifted by the slide offset.
					facade.drawImageWithBackground(-1, tileImages[board[i][j]], GameState.halfWidth - backgrounds[0].getWidth() / 2 + 10 + i * 32 + offsetX, GameState.halfHeight - backgrounds[0].getHeight() / 2 + 15 + j * 32 + offsetY, 0);
				}
			}
		}

		facade.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); // 还原裁剪区域
	}

	/**
	 * 绘制结果
	 */
	private void drawResult() {
		facade.drawImageWithBackground(-1, backgrounds[2], GameState.halfWidth - backgrounds[2].getWidth() / 2, GameState.halfHeight - backgrounds[2].getHeight() / 2, 0);

		facade.drawNumber(digitImages, score, GameState.halfWidth - backgrounds[2].getWidth() / 2 + 55, GameState.halfHeight - backgrounds[2].getHeight() / 2 + 45, Graphics.LEFT | Graphics.TOP);

		// money and feiFeiAffection are the running totals in stats, already raised by this game's
		// reward.
		facade.drawNumber(digitImages, stats.money, GameState.halfWidth - backgrounds[2].getWidth() / 2 + 79, GameState.halfHeight - backgrounds[2].getHeight() / 2 + 68, Graphics.LEFT | Graphics.TOP);

		facade.drawNumber(digitImages, stats.feiFeiAffection, GameState.halfWidth - backgrounds[2].getWidth() / 2 + 77, GameState.halfHeight - backgrounds[2].getHeight() / 2 + 94, Graphics.LEFT | Graphics.TOP);

		// The first line's top is set by the font height so its bottom meets the second line's top
		// whatever the font.
		facade.drawText(0xFFFFFF, "10分获1元钱", GameState.halfWidth, GameState.halfHeight - backgrounds[2].getHeight() / 2 + 121 + (18 - facade.getTextHeight()), Graphics.HCENTER | Graphics.TOP);

		facade.drawText(0xFFFFFF, "100分好感+1", GameState.halfWidth, GameState.halfHeight - backgrounds[2].getHeight() / 2 + 121 + 18, Graphics.HCENTER | Graphics.TOP);

		// The counter starts at 0 on entry, so the page shows for 32 frames before screenState is
		// set to 11, and it is set again on every later frame.
		if (frameCounter > 30) {
			GameState.screenState = 11;
		}

		frameCounter++;
	}

	/**
	 * 绘制开场
	 */
	private void drawIntro() {
		// Four screens, stateTexts 0 to 3, each fade over about 12 frames as in showStageClear, so
		// play starts about 48 frames after the intro begins.
		switch (introStep) {
		case 0:
			facade.drawImage(stateTexts[0], GameState.halfWidth - stateTexts[0].getWidth() / 2, GameState.halfHeight - stateTexts[0].getHeight() / 2 - 20, fadeTimer);

			if (frameCounter == 1) { // 降低透明度以形成渐隐之势
				fadeTimer--;
				frameCounter = 0;
			}

			frameCounter++;

			if (fadeTimer == 0) {
				introStep = 1;

				frameCounter = 0;
				fadeTimer = 11; // 将透明度重置
			}

			break;
		case 1:
			facade.drawImage(stateTexts[1], GameState.halfWidth - stateTexts[1].getWidth() / 2, GameState.halfHeight - stateTexts[1].getHeight() / 2 - 20, fadeTimer);

			if (frameCounter == 1) { // 降低透明度以形成渐隐之势
				fadeTimer--;
				frameCounter = 0;
			}

			frameCounter++;

			if (fadeTimer == 0) {
				introStep = 2;

				frameCounter = 0;
				fadeTimer = 11; // 将透明度重置
			}

			break;
		case 2:
			facade.drawImage(stateTexts[2], GameState.halfWidth - stateTexts[2].getWidth() / 2, GameState.halfHeight - stateTexts[2].getHeight() / 2 - 20, fadeTimer);

			if (frameCounter == 1) { // 降低透明度以形成渐隐之势
				fadeTimer--;
				frameCounter = 0;
			}

			frameCounter++;

			if (fadeTimer == 0) {
				introStep = 3;

				frameCounter = 0;
				fadeTimer = 11; // 将透明度重置
			}

			break;
		case 3:
			facade.drawImage(stateTexts[3], GameState.halfWidth - stateTexts[3].getWidth() / 2, GameState.halfHeight - stateTexts[3].getHeight() / 2 - 20, fadeTimer);

			if (frameCounter == 1) { // 降低透明度以形成渐隐之势
				fadeTimer--;
				frameCounter = 0;
			}

			frameCounter++;

			if (fadeTimer == 0) {
				introStep = 0;

				// 开始游戏
				state = 1;

				frameCounter = 0;
				fadeTimer = 11; // 将透明度重置
			}

			break;
		}
	}

	/**
	 * 绘制时间到
	 */
	private void drawTimeUp() {
		// updateTimer has already paid the reward; this screen only fades stateTexts 4 and then
		// moves to the result page.
		facade.drawImage(stateTexts[4], GameState.halfWidth - stateTexts[4].getWidth() / 2, GameState.halfHeight - stateTexts[4].getHeight() / 2 - 20, fadeTimer);

		if (frameCounter == 1) { // 降低透明度以形成渐隐之势
			fadeTimer--;
			frameCounter = 0;
		}

		frameCounter++;

		if (fadeTimer == 0 && state == 2) {
			fadeTimer = 11; // 将透明度重置

			// 结果页面
			state = 3;

			frameCounter = 0;
		}
	}

}
