/*
 * Runs a timed mini-game in which number keys pick cells on a 3-column by 4-row board, to clear
 * blocks and to hit items that rise out of open holes. The canvas calls update() to turn the
 * pending key into a pick and calls render() once per frame. render() redraws the board through
 * drawBoard(), which during play spawns, moves, hits and removes items, and then draws the phase
 * chosen by stage. These steps share the board state: grid holds each cell's blocking level by
 * [row][col], occupancy holds each cell's item state by [col][row], and items, effects,
 * penaltyMarkers and placedMarks are Vectors of int arrays edited in place. A round ends when the
 * time bar runs out, or when the fifth level's targets are met; either way score is converted into
 * gameData's money and meiErAffection before the result panel is shown.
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

/**
 * One mini-game screen driven frame by frame through render(). The field stage picks the phase: 0
 * countdown, 1 play, 2 time-up banner, 3 result panel, 4 level-cleared banner, 5 load the next
 * level. drawBoard() runs in every phase, so the board stays visible behind each banner.
 */
public class BattleScreen {
    /**
     * Image loading, drawing, clipping, sound and random numbers all go through this facade.
     * release() sets it to null, so no other method may run after release().
     */
    private GameFacade renderer = null;
    /**
     * Receives the payout. money and meiErAffection grow from score either at time-up in tickClock
     * or after the last level's clear banner.
     */
    private GameSettings gameData = null;
    /**
     * update() acts on cell keys and on the soft key only while this is 1, so keys pressed during
     * any banner are dropped.
     */
    private int stage = 0;
    /**
     * introStep chooses which of the four countdown banners runCountdown shows. animTimer counts
     * from 11 down to 0 for each banner and is passed as drawImage's last argument. frameTick is a
     * single counter shared by the banners, the floating effects and drawResult. Each of them
     * expects it to start at 0, which is why every phase change resets it.
     */
    private int introStep = 0, frameTick = 0, animTimer = 11;
    /**
     * score only grows when a score effect finishes its float, not at the moment of the hit.
     * currentSecond and previousSecond are wall-clock seconds and are used only to detect that a
     * second has changed.
     */
    private int score = 0, currentSecond = 0, previousSecond = 0, elapsedSeconds = 0;
    /**
     * Current level, 0 to 4. It decides how many gauges render() shows and which targets must
     * reach 0. advanceLevel() raises it one step at a time, and level 4 is the last.
     */
    private int levelIndex = 0;
    /**
     * Hits still required. remainingA falls when a hit item of kind 9, 10 or 11 finishes its
     * animation, remainingB for kind 8 and remainingC for kind 7, and each is floored at 0. Level
     * 0 needs only A, level 1 needs A and B, level 2 needs A and C, and levels 3 and 4 need all
     * three.
     */
    private int remainingA = HeiKuangTime, remainingB = 0, remainingC = 0;
    /**
     * Required remainingA for every level. advanceLevel() restores remainingA to this value at
     * each level change.
     */
    private static final int HeiKuangTime = 12;

    /**
     * mainImages slots by use: 0 is the board frame, whose size fixes the board origin; 1 the time
     * bar; 2 the result panel; 3 a hole; 5 a hole overlay; 6 to 17 one picture per cell; 18 to 20
     * the three drawn blocking levels; 21 a gauge backing; 22 the penalty marker. bannerImages 0
     * to 3 are the countdown, 4 the time-up banner and 5 the clear banner.
     */
    private Image[] mainImages = null, bannerImages = null, digitImages = null;
    /**
     * pieceImages holds the cursor's three pick poses, indexed by pickStep. markImages holds the
     * two frames of a pick mark. In spriteImages each item kind reads its own base index plus its
     * sprite frame item[4].
     */
    private Image[] pieceImages = null, markImages = null, spriteImages = null;
    /**
     * gaugeImages are the icons drawn beside the counts of targets A, B and C.
     */
    private Image[] gaugeImages = null, uiImages = null;
    // item entries: {col, row, kind, state, frame, stateTimer, unused, yOffset, tick}
    private Vector placedMarks = null, items = null, penaltyMarkers = null, effects = null;
    /**
     * grid is indexed [row][col]: 0 is open, 1 to 3 are blocking levels drawn with mainImages 18
     * to 20, and 4 is a cleared block that shakePickedCell turns into 0 on the next frame.
     * occupancy is indexed the other way, [col][row]: 0 free, 1 taken but not hittable (new,
     * rising or sinking item), 2 hittable, 4 being hit. Swapping the indices of either array reads
     * the wrong cell, or throws for row 3, because occupancy has only three columns of four.
     */
    private int[][] grid = null, occupancy = null;

    /**
     * Added to the time bar's width when the bar is clipped. It starts at 0, falls by 1 for each
     * wall-clock second in tickClock and by each penalty effect's amount. Play ends once the bar's
     * width plus this value is 0 or less.
     */
    private int timerOffset = 0;
    /**
     * pickShakeStep and spawnShakeStep each run from 0 to 3 through four 2-pixel offsets: left,
     * up, right, down. pickShakeActive is set on a pick's hit frame and cleared after the fourth
     * shake frame.
     */
    private int pickShakeStep = 0;
    private boolean pickShakeActive = false;
    private int spawnShakeStep = 0;
    /**
     * Set only by update. While it is true, further keys are ignored until the pick animation
     * completes and clears it.
     */
    private boolean picking = false;

    /**
     * Cursor pose while picking: 0 at rest, 1 on the first frame of a pick, 2 on the hit frame.
     * drawBoard draws pose pickStep, then advances it, and wraps it to 0 after 2.
     */
    private int pickStep = 0;
    /**
     * Cell under the cursor, 0 to 11 in reading order: the row is cursorCell / 3 and the column is
     * cursorCell % 3. Keys 1 to 9 give cells 0 to 8, and star, 0 and pound give 9, 10 and 11. For
     * example, cell 7 is row 2, column 1.
     */
    private int cursorCell = 0;

    /**
     * Takes the facade and settings from the canvas, sizes the image arrays, sets up level 0's
     * board, places one starting item and then loads all assets and music. The arrays must be
     * sized before loadImages() fills them, which is why that call comes last.
     */
    public BattleScreen(GameCanvas canvas) {
        this.renderer = canvas.facade;
        this.gameData = canvas.gameData;

        placedMarks = new Vector();
        items = new Vector();
        penaltyMarkers = new Vector();
        effects = new Vector();

        mainImages = new Image[23];
        bannerImages = new Image[6];
        digitImages = new Image[10];
        pieceImages = new Image[3];
        markImages = new Image[2];
        spriteImages = new Image[40];
        gaugeImages = new Image[3];
        uiImages = new Image[12];

        // Level 0 blocks the whole bottom row and the right cell of row 2, leaving eight open
        // cells.
        grid = new int[][]{
                {0, 0, 0},
                {0, 0, 0},
                {0, 0, 1},
                {1, 1, 1}
        };
        occupancy = new int[][]{
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}
        };

        // Keeps drawing random cells until one is open, so play starts with exactly one item. That
        // item stays in state 0 and is not drawn until stage 1, because drawBoard skips items
        // during the countdown. The loop ends only because level 0's grid has open cells.
        while (items.size() == 0) {
            int row = renderer.randomInt(4);
            int col = renderer.randomInt(3);
            if (grid[row][col] == 0) {
                items.addElement(new int[]{col, row, renderer.randomInt(6), 0, 0, 0, 0, 0, 0});
                // occupancy takes the same cell as [col][row], the reverse of grid's [row][col].
                occupancy[col][row] = 1;
            }
        }

        GameState.activeScene = 5;
        loadImages();
    }

    /**
     * Loads every image by path into the arrays sized in the constructor, then starts this
     * screen's music.
     */
    public void loadImages() {
        mainImages[0] = renderer.loadImage("/image/game4/0.png");
        mainImages[1] = renderer.loadImage("/image/game1/1.png");
        mainImages[2] = renderer.loadImage("/image/game1/2.png");
        // Fills slots 3 to 22 with files 1 to 20 of the same folder, so slot i holds file i - 2.
        // The next two lines then load slots 21 and 22 from two other files.
        for (int i = 3; i < mainImages.length; i++) {
            mainImages[i] = renderer.loadImage("/image/game4/" + (i - 2) + ".png");
        }
        mainImages[21] = renderer.loadImage("/image/game4/24.png");
        mainImages[22] = renderer.loadImage("/image/game4/68.png");

        // Banners come from files 2 to 7 and digits from files 8 to 17, so digitImages[i] is file
        // i + 8.
        for (int i = 0; i < bannerImages.length; i++) {
            bannerImages[i] = renderer.loadImage("/image/ui/" + (i + 2) + ".png");
        }
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = renderer.loadImage("/image/ui/" + (i + 8) + ".png");
        }
        for (int i = 0; i < pieceImages.length; i++) {
            pieceImages[i] = renderer.loadImage("/image/game4/" + (19 + i) + ".png");
        }
        for (int i = 0; i < markImages.length; i++) {
            markImages[i] = renderer.loadImage("/image/game4/" + (22 + i) + ".png");
        }
        // spriteImages takes files 28 to 67 and gaugeImages files 25 to 27. These are the sets
        // indexed by item kind and by target.
        for (int i = 0; i < spriteImages.length; i++) {
            spriteImages[i] = renderer.loadImage("/image/game4/" + (28 + i) + ".png");
        }
        for (int i = 0; i < gaugeImages.length; i++) {
            gaugeImages[i] = renderer.loadImage("/image/game4/" + (25 + i) + ".png");
        }
        // The first ten entries are passed as the digit set to drawNumberLeft for effect amounts.
        // Entries 10 and 11 are the icons for time and score effects, so they sit past the digits.
        for (int i = 0; i < uiImages.length - 2; i++) {
            uiImages[i] = renderer.loadImage("/image/ui/" + (i + 20) + ".png");
        }
        uiImages[10] = renderer.loadImage("/image/ui/18.png");
        uiImages[11] = renderer.loadImage("/image/ui/19.png");

        // Within this class, only the soft key in update() calls releaseSound(); release() leaves
        // the sound alone.
        renderer.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
    }

    /**
     * Turns the single pending key into a cursor move and, when allowed, a pick; drawBoard carries
     * the pick out over the following frames. Cell keys are acted on only while stage is 1 and no
     * pick is running. pendingKey is cleared at the end of every call, so a press is used at most
     * once and is dropped if it arrives during a banner or a running pick.
     */
    public void update() {
        // A pick starts only when the target cell is still blocked (grid not 0) or holds a
        // hittable item (occupancy 2). Otherwise the key only moves the cursor. For example,
        // pressing 5 over an open, empty cell sets cursorCell to 4 with no animation, mark or
        // shake.
        if (stage == 1 && !picking) {
            switch (GameState.pendingKey) {
                // The twelve cases map the keypad layout onto the board, with star, 0 and pound as
                // the bottom row. Each case checks grid[row][col] and occupancy[col][row] for the
                // same cell before setting cursorCell.
                case GameState.KEY_POUND:
                    if (grid[3][2] != 0 || occupancy[2][3] == 2) {
                        picking = true;
                    }
                    cursorCell = 11;
                    break;
                case GameState.KEY_STAR:
                    if (grid[3][0] != 0 || occupancy[0][3] == 2) {
                        picking = true;
                    }
                    cursorCell = 9;
                    break;
                case GameState.KEY_NUM0:
                    if (grid[3][1] != 0 || occupancy[1][3] == 2) {
                        picking = true;
                    }
                    cursorCell = 10;
                    break;
                case GameState.KEY_NUM1:
                    if (grid[0][0] != 0 || occupancy[0][0] == 2) {
                        picking = true;
                    }
                    cursorCell = 0;
                    break;
                case GameState.KEY_NUM2:
                    if (grid[0][1] != 0 || occupancy[1][0] == 2) {
                        picking = true;
                    }
                    cursorCell = 1;
                    break;
                case GameState.KEY_NUM3:
                    if (grid[0][2] != 0 || occupancy[2][0] == 2) {
                        picking = true;
                    }
                    cursorCell = 2;
                    break;
                case GameState.KEY_NUM4:
                    if (grid[1][0] != 0 || occupancy[0][1] == 2) {
                        picking = true;
                    }
                    cursorCell = 3;
                    break;
                case GameState.KEY_NUM5:
                    if (grid[1][1] != 0 || occupancy[1][1] == 2) {
                        picking = true;
                    }
                    cursorCell = 4;
                    break;
                case GameState.KEY_NUM6:
                    if (grid[1][2] != 0 || occupancy[2][1] == 2) {
                        picking = true;
                    }
                    cursorCell = 5;
                    break;
                case GameState.KEY_NUM7:
                    if (grid[2][0] != 0 || occupancy[0][2] == 2) {
                        picking = true;
                    }
                    cursorCell = 6;
                    break;
                case GameState.KEY_NUM8:
                    if (grid[2][1] != 0 || occupancy[1][2] == 2) {
                        picking = true;
                    }
                    cursorCell = 7;
                    break;
                case GameState.KEY_NUM9:
                    if (grid[2][2] != 0 || occupancy[2][2] == 2) {
                        picking = true;
                    }
                    cursorCell = 8;
                    break;
            }
        }

        // This key ends the screen during play: it sets screenState to 41 and stops
        // the sound.
        if (stage == 1 && GameState.pendingKey == GameState.KEY_SOFT_LEFT) {
            GameState.screenState = 41;
            renderer.releaseSound();
        }

        // Cleared even when the key was ignored, so a press made during a banner or a running pick
        // is not kept for later.
        GameState.pendingKey = 0;
    }

    /**
     * Draws one frame: the board first, then the current phase on top. The handlers only set
     * stage, so a phase change shows from the next call. In play this also advances the clock,
     * draws the target gauges for the level and checks the clear condition after drawBoard has
     * applied this frame's hits.
     */
    public void render() {
        drawBoard();
        switch (stage) {
            case 0:
                // During the countdown drawBoard skips its play section, so items, markers and the
                // clock stay frozen until stage 1.
                runCountdown();
                break;
            case 1:
                // tickClock may set stage 2 and return, but the rest of this case still runs in
                // the same frame.
                tickClock();
                // Each level shows one gauge backing per target it uses, each one mainImages[21]
                // wide with a 2 px gap. Gauge k's backing starts at board x + 2 + k * (width + 2).
                // Its icon sits 2 px right of and 2 px below the backing, and its count starts 2
                // px after the icon and 5 px below the backing's top.
                switch (levelIndex) {
                    case 0:
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, gaugeImages[0],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                        renderer.drawNumber(digitImages, remainingA,
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4 + gaugeImages[0].getWidth() + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                        // Level 0 clears on remainingA alone. remainingB and remainingC are 0 from
                        // the start, and hits on kinds 7 and 8 cannot take them below 0.
                        if (remainingA <= 0) {
                            stage = 4;
                        }
                        break;
                    case 1:
                    case 2:
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 2 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, gaugeImages[0],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                        renderer.drawNumber(digitImages, remainingA,
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4 + gaugeImages[0].getWidth() + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                        // Levels 1 and 2 share the first two backings but track a different second
                        // target: level 1 tracks B and level 2 tracks C. In level 1 remainingC is
                        // still 0, so kind 7 hits leave it there; advanceLevel sets it to 3 for
                        // level 2.
                        if (levelIndex == 1) {
                            renderer.drawImageWithBackground(-1, gaugeImages[1],
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                            renderer.drawNumber(digitImages, remainingB,
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6 + gaugeImages[1].getWidth() + 2,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                            if (remainingA <= 0 && remainingB <= 0) {
                                stage = 4;
                            }
                        } else if (levelIndex == 2) {
                            renderer.drawImageWithBackground(-1, gaugeImages[2],
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                            renderer.drawNumber(digitImages, remainingC,
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6 + gaugeImages[2].getWidth() + 2,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                            if (remainingA <= 0 && remainingC <= 0) {
                                stage = 4;
                            }
                        }
                        break;
                    // Levels 3 and 4 show all three targets and clear only when A, B and C are all
                    // 0.
                    case 3:
                    case 4:
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 2 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, mainImages[21],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2 * mainImages[21].getWidth() + 4 + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 285 - mainImages[21].getHeight(), 0);
                        renderer.drawImageWithBackground(-1, gaugeImages[0],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                        renderer.drawNumber(digitImages, remainingA,
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 4 + gaugeImages[0].getWidth() + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                        renderer.drawImageWithBackground(-1, gaugeImages[1],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                        renderer.drawNumber(digitImages, remainingB,
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + mainImages[21].getWidth() + 6 + gaugeImages[1].getWidth() + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                        renderer.drawImageWithBackground(-1, gaugeImages[2],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2 * mainImages[21].getWidth() + 8,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 287 - mainImages[21].getHeight(), 0);
                        renderer.drawNumber(digitImages, remainingC,
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 2 * mainImages[21].getWidth() + 8 + gaugeImages[2].getWidth() + 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 290 - mainImages[21].getHeight(), Graphics.LEFT | Graphics.TOP);
                        if (remainingA <= 0 && remainingC <= 0 && remainingB <= 0) {
                            stage = 4;
                        }
                        break;
                }

                // Floating score and penalty labels. Type 0 is score and type 1 is a time penalty;
                // amount is the number drawn, and life is passed as drawImage's last argument.
                for (int i = 0; i < effects.size(); i++) {
                    // Effects are drawn and aged only here, in stage 1. During banners they pause,
                    // and across levels the list carries on, so any amount still floating when a
                    // level clears is credited only once play resumes.
                    int[] effect = (int[]) effects.elementAt(i);
                    if (effect[2] == 0) {
                        renderer.drawImage(uiImages[11], effect[0] + 5, effect[1] - 2, effect[4]);
                    } else if (effect[2] == 1) {
                        renderer.drawImage(uiImages[10], effect[0] + 5, effect[1] - 2, effect[4]);
                    }
                    renderer.drawNumberLeft(uiImages, effect[3], effect[0] + 13 + 5, effect[1] - 2, effect[4]);
                    // frameTick is shared by every effect in this loop as well as by the banners.
                    // Once it has reached 1, each check resets it to 0 and the following increment
                    // sets it back to 1, so each effect loses one life and rises 1 px per frame.
                    // An effect added while frameTick is 0 lasts 12 frames; one added while it is
                    // 1 lasts 11.
                    if (frameTick == 1) {
                        effect[4]--;
                        effect[1]--;
                        frameTick = 0;
                    }
                    frameTick++;
                    // An effect changes the game only when its life reaches 0: score grows by its
                    // amount, or timerOffset shrinks by it and so shortens the time bar. For
                    // example, a penalty effect of amount 2 removes 2 px, which equals two seconds
                    // of the clock.
                    if (effect[4] == 0) {
                        frameTick = 0;
                        switch (effect[2]) {
                            case 0:
                                score += effect[3];
                                break;
                            case 1:
                                timerOffset -= effect[3];
                                break;
                        }
                        // Removing shifts later elements down, so i steps back to visit the one
                        // that moved into slot i.
                        effects.removeElementAt(i);
                        i--;
                    }
                }
                break;
            case 2:
                runEndBanner();
                break;
            case 3:
                drawResult();
                break;
            case 4:
                runClearBanner();
                break;
            case 5:
                advanceLevel();
                break;
        }
    }

    /**
     * Drops the references this screen holds and empties its Vectors. Every other method uses
     * these fields, so this must be the last call on the instance. It also leaves pendingKey at 0.
     */
    public void release() {
        renderer = null;
        gameData = null;

        for (int i = 3; i < mainImages.length; i++) mainImages[i] = null;
        mainImages = null;
        for (int i = 0; i < bannerImages.length; i++) bannerImages[i] = null;
        bannerImages = null;
        for (int i = 0; i < digitImages.length; i++) digitImages[i] = null;
        digitImages = null;
        for (int i = 0; i < pieceImages.length; i++) pieceImages[i] = null;
        pieceImages = null;
        for (int i = 0; i < grid.length; i++) grid[i] = null;
        grid = null;
        for (int i = 0; i < occupancy.length; i++) occupancy[i] = null;
        occupancy = null;
        for (int i = 0; i < markImages.length; i++) markImages[i] = null;
        markImages = null;
        for (int i = 0; i < spriteImages.length; i++) spriteImages[i] = null;
        spriteImages = null;
        for (int i = 0; i < gaugeImages.length; i++) gaugeImages[i] = null;
        gaugeImages = null;
        for (int i = 0; i < uiImages.length; i++) uiImages[i] = null;
        uiImages = null;
        placedMarks.removeAllElements();
        placedMarks = null;
        items.removeAllElements();
        items = null;
        penaltyMarkers.removeAllElements();
        penaltyMarkers = null;
        effects.removeAllElements();
        effects = null;
        GameState.pendingKey = 0;
    }

    /**
     * Sets up the next level after the clear banner. It restarts the countdown (introStep is
     * already 0), the clock offset and the required hits, and clears all items. score, effects and
     * penaltyMarkers carry over.
     */
    private void advanceLevel() {
        // Each case raises levelIndex by one and sets the new targets: B = 3 for level 1, C = 3
        // for level 2, B and C = 3 for level 3, and B and C = 6 for level 4. The new grids block
        // more cells, and from level 3 on only the top row and the left cell of row 1 are open.
        // levelIndex 4 has no case, because runClearBanner goes to the result panel instead of
        // stage 5 there.
        switch (levelIndex) {
            case 0:
                levelIndex = 1;
                remainingA = HeiKuangTime;
                remainingB = 3;
                elapsedSeconds = 0;
                timerOffset = 0;
                stage = 0;
                grid = new int[][]{
                        {0, 0, 0},
                        {0, 0, 0},
                        {0, 1, 1},
                        {1, 1, 1}
                };
                // A fresh occupancy matches the emptied items list, so no cell keeps a taken or
                // hittable state from the last level. Blocks cleared by picks in the last level
                // come back with the new grid.
                occupancy = new int[][]{
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0}
                };
                items.removeAllElements();
                break;
            case 1:
                levelIndex = 2;
                remainingA = HeiKuangTime;
                remainingC = 3;
                elapsedSeconds = 0;
                timerOffset = 0;
                stage = 0;
                grid = new int[][]{
                        {0, 0, 0},
                        {0, 0, 0},
                        {1, 1, 1},
                        {1, 1, 1}
                };
                occupancy = new int[][]{
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0}
                };
                items.removeAllElements();
                break;
            case 2:
                levelIndex = 3;
                remainingA = HeiKuangTime;
                remainingB = 3;
                remainingC = 3;
                elapsedSeconds = 0;
                timerOffset = 0;
                stage = 0;
                grid = new int[][]{
                        {0, 0, 0},
                        {0, 1, 1},
                        {1, 1, 1},
                        {1, 1, 1}
                };
                occupancy = new int[][]{
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0}
                };
                items.removeAllElements();
                break;
            case 3:
                levelIndex = 4;
                remainingA = HeiKuangTime;
                remainingB = 6;
                remainingC = 6;
                elapsedSeconds = 0;
                timerOffset = 0;
                stage = 0;
                grid = new int[][]{
                        {0, 0, 0},
                        {0, 1, 1},
                        {1, 1, 1},
                        {1, 1, 1}
                };
                occupancy = new int[][]{
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0}
                };
                items.removeAllElements();
                break;
        }
    }

    /**
     * Shows the level-cleared banner while animTimer counts from 11 to 0, one step per frame once
     * frameTick has reached 1. It then resets animTimer and frameTick for the next phase. When
     * levelIndex is 4 it pays out and goes to the result panel, where tickClock no longer runs, so
     * the payout happens once. On other levels it goes to stage 5, where advanceLevel sets up the
     * next level on the next frame.
     */
    private void runClearBanner() {
        renderer.drawImage(bannerImages[5], GameState.halfWidth - bannerImages[5].getWidth() / 2,
                GameState.halfHeight - bannerImages[5].getHeight() / 2 - 20, animTimer);
        if (frameTick == 1) {
            animTimer--;
            frameTick = 0;
        }
        frameTick++;
        if (animTimer == 0) {
            animTimer = 11;
            if (levelIndex == 4) {
                // A full clear pays as time-up does in tickClock.
                gameData.money += score / 150;
                gameData.meiErAffection += score / 1500;
                stage = 3;
            } else {
                stage = 5;
            }
            frameTick = 0;
        }
    }

    /**
     * Draws the board in layers from back to front: frame, holes, hole overlays, the picked cell's
     * shaking hole, per-cell pictures and block overlays; then, in play, items and penalty
     * markers; then the cursor, the time bar, the score and the pick marks. It also advances a
     * running pick by one pose per frame whatever the stage, so a pick started just before a phase
     * change still completes.
     */
    private void drawBoard() {
        // Every position below is relative to the board origin, which is the screen centre minus
        // half of mainImages[0]'s size. Cell (col, row) has its hole at origin + (37 + 65 * col,
        // 38 + 65 * row); for example, col 2, row 3 is at origin + (167, 233).
        renderer.drawImageWithBackground(0, mainImages[0],
                GameState.halfWidth - mainImages[0].getWidth() / 2,
                GameState.halfHeight - mainImages[0].getHeight() / 2, 0);

        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 4; row++) {
                renderer.drawImageWithBackground(-1, mainImages[3],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + col * 65,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + row * 65, 0);
            }
        }
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 4; row++) {
                renderer.drawImageWithBackground(-1, mainImages[5],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 46 + col * 65,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 55 + row * 65, 0);
            }
        }
        shakePickedCell();
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                // row + col + 2 * row + 6 equals 3 * row + col + 6, so the twelve cells take slots
                // 6 to 17 in reading order; cell row 1, col 2 uses slot 11.
                renderer.drawImageWithBackground(-1, mainImages[row + col + 2 * row + 6],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 46 + col * 65,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 55 + row * 65, 0);
            }
        }
        // Only blocking levels 1 to 3 have an overlay. Level 4 is set after this loop and cleared
        // by shakePickedCell before this loop on the next frame, so it is never drawn.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                if (grid[row][col] == 1) {
                    renderer.drawImageWithBackground(-1, mainImages[18],
                            GameState.halfWidth - mainImages[0].getWidth() / 2 + 38 + col * 65,
                            GameState.halfHeight - mainImages[0].getHeight() / 2 + 25 + row * 65, 0);
                } else if (grid[row][col] == 2) {
                    renderer.drawImageWithBackground(-1, mainImages[19],
                            GameState.halfWidth - mainImages[0].getWidth() / 2 + 38 + col * 65,
                            GameState.halfHeight - mainImages[0].getHeight() / 2 + 25 + row * 65, 0);
                } else if (grid[row][col] == 3) {
                    renderer.drawImageWithBackground(-1, mainImages[20],
                            GameState.halfWidth - mainImages[0].getWidth() / 2 + 38 + col * 65,
                            GameState.halfHeight - mainImages[0].getHeight() / 2 + 25 + row * 65, 0);
                }
            }
        }

        // Order matters: spawn, then move the up items, then flash new items, then apply a hit,
        // then animate hit items. applyHit sees pickStep 2 from the previous frame's pick, so
        // an item hit lands one frame after the cell mark appears.
        if (stage == 1) {
            spawnItems();
            updateItems();
            shakeNewItems();
            applyHit();
            animateHitItems();

            // Each penalty marker is drawn for two frames, centred on its cell 15 px above the
            // hole. On its second frame it is removed and becomes a penalty effect of amount 2 and
            // life 11, starting at board origin + (64, 284); when that effect's life ends, the
            // time bar loses 2 px.
            for (int i = 0; i < penaltyMarkers.size(); i++) {
                int[] marker = (int[]) penaltyMarkers.elementAt(i);
                renderer.drawImageWithBackground(-1, mainImages[22],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + marker[0] * 65 + mainImages[3].getWidth() / 2 - mainImages[22].getWidth() / 2,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + marker[1] * 65 - 15, 0);
                if (marker[2] == 0) {
                    marker[2]++;
                } else {
                    penaltyMarkers.removeElementAt(i);
                    i--;
                    effects.addElement(new int[]{
                            GameState.halfWidth - mainImages[0].getWidth() / 2 + 64,
                            GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                            1, 2, 11
                    });
                }
            }
        }

        // The cursor sits 30 px above its cell and moves left as the pick advances: x offset 32 at
        // rest, 17 on the first pick frame and 7 on the hit frame. pickStep chooses both the pose
        // and the offset, so pieceImages needs all three entries.
        int offsetX = 32;
        int offsetY = -30;
        switch (pickStep) {
            case 1:
                offsetX = 17;
                break;
            case 2:
                offsetX = 7;
        }

        // The twelve cases place the cursor with the same layout as the holes, 65 * (cursorCell %
        // 3) across and 65 * (cursorCell / 3) down; for example, cell 10 is 65 across and 195
        // down. A value outside 0 to 11 draws no cursor.
        switch (cursorCell) {
            case 0:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 0 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 0 + offsetY, 0);
                break;
            case 1:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 65 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 0 + offsetY, 0);
                break;
            case 2:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 130 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 0 + offsetY, 0);
                break;
            case 3:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 0 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 65 + offsetY, 0);
                break;
            case 4:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 65 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 65 + offsetY, 0);
                break;
            case 5:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 130 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 65 + offsetY, 0);
                break;
            case 6:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 0 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 130 + offsetY, 0);
                break;
            case 7:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 65 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 130 + offsetY, 0);
                break;
            case 8:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 130 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 130 + offsetY, 0);
                break;
            case 9:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 0 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 195 + offsetY, 0);
                break;
            case 10:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 65 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 195 + offsetY, 0);
                break;
            case 11:
                renderer.drawImageWithBackground(-1, pieceImages[pickStep],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + 130 + offsetX,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + 195 + offsetY, 0);
                break;
        }

        // A pick lasts three frames after update() starts it. The first frame draws pose 0 and
        // moves pickStep to 1. The second draws pose 1 and reaches 2, the hit frame below. The
        // third draws pose 2 after applyHit has landed the hit, and ends the pick.
        if (picking) {
            pickStep++;
            // On the hit frame a mark is left, the cell shake starts, and a blocked cell loses
            // one level.
            if (pickStep == 2) {
                pickShakeActive = true;
                // The mark uses the same cell layout as the holes and sits 7 px right of and 21 px
                // above the hole's top-left corner.
                placedMarks.addElement(new int[]{
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + cursorCell % 3 * 65 + 7,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + cursorCell / 3 * 65 - 30 + 9,
                        0
                });
                // A blocked cell steps 1 to 2 to 3 to 4, and shakePickedCell turns 4 into 0 on
                // the next frame. Clearing a cell that started at 1 therefore takes three picks,
                // after which items can spawn there. Open cells (0) are left unchanged.
                if (grid[cursorCell / 3][cursorCell % 3] == 1) {
                    grid[cursorCell / 3][cursorCell % 3] = 2;
                } else if (grid[cursorCell / 3][cursorCell % 3] == 2) {
                    grid[cursorCell / 3][cursorCell % 3] = 3;
                } else if (grid[cursorCell / 3][cursorCell % 3] == 3) {
                    grid[cursorCell / 3][cursorCell % 3] = 4;
                }
            }
            if (pickStep > 2) {
                pickStep = 0;
                picking = false;
            }
        }

        // The clip keeps only the left width + timerOffset pixels of the bar, so the bar shrinks
        // from the right; for a bar 120 px wide and timerOffset -30, 90 px show. The clip goes
        // back to the full screen before anything else is drawn; otherwise the score and marks
        // would be cut to the bar's box.
        renderer.setClip(GameState.halfWidth - mainImages[0].getWidth() / 2 + 29,
                GameState.halfHeight - mainImages[0].getHeight() / 2 + 300,
                mainImages[1].getWidth() + timerOffset, mainImages[1].getHeight());
        renderer.drawImageWithBackground(-1, mainImages[1],
                GameState.halfWidth - mainImages[0].getWidth() / 2 + 29,
                GameState.halfHeight - mainImages[0].getHeight() / 2 + 300, 0);
        renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Shows score as credited so far. Amounts still floating in effects are added only when
        // their life ends.
        renderer.drawNumber(digitImages, score,
                GameState.halfWidth - mainImages[0].getWidth() / 2 + 181,
                GameState.halfHeight - mainImages[0].getHeight() / 2 + 302, Graphics.LEFT | Graphics.TOP);

        drawMarks();
    }

    /**
     * Plays the hit animation of items in state 4 and decides what each hit yields. item[8] counts
     * frames up from the 0 set by applyHit and is not wrapped here. Kinds 0 to 4 finish at tick 10
     * and become another kind that is hittable at once, with a score effect. Kinds 5 and 6 vanish
     * at tick 8 with no reward. Kinds 7 to 11 vanish at tick 8, lower a target and add a score
     * effect.
     */
    private void animateHitItems() {
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (item[3] == 4) {
                // Clips to a 45 by 35 window starting 5 px left of and 27 px above the hole, so
                // only the part of the sprite above hole top + 8 shows.
                renderer.setClip(GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 - 5,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 - 27, 45, 35);

                // Kind 0 comes back as kind 11 at yOffset -5 in state 2, hittable again at once,
                // and credits 100 through a score effect. Hitting that kind 11 later lowers
                // remainingA and credits 200 more.
                switch (item[2]) {
                    case 0:
                        renderer.drawImageWithBackground(-1, spriteImages[2 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[2 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 10) {
                            item[4] = 1;
                        } else if (item[8] >= 10) {
                            item[2] = 11;
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                            item[4] = 0;
                            item[5] = 0;
                            item[6] = 0;
                            item[7] = -5;
                            item[8] = 0;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 100, 11
                            });
                        }
                        break;
                    case 1:
                        renderer.drawImageWithBackground(-1, spriteImages[6 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[6 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 10) {
                            item[4] = 1;
                        } else if (item[8] >= 10) {
                            // Kinds 1 and 2 each credit 100; kind 1 becomes kind randomInt(1) + 10
                            // and kind 2 becomes kind randomInt(1) + 9.
                            item[2] = renderer.randomInt(1) + 10;
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                            item[4] = 0;
                            item[5] = 0;
                            item[6] = 0;
                            item[7] = -5;
                            item[8] = 0;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 100, 11
                            });
                        }
                        break;
                    case 2:
                        renderer.drawImageWithBackground(-1, spriteImages[10 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[10 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 10) {
                            item[4] = 1;
                        } else if (item[8] >= 10) {
                            item[2] = renderer.randomInt(1) + 9;
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                            item[4] = 0;
                            item[5] = 0;
                            item[6] = 0;
                            item[7] = -5;
                            item[8] = 0;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 100, 11
                            });
                        }
                        break;
                    case 3:
                        renderer.drawImageWithBackground(-1, spriteImages[14 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[14 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 10) {
                            item[4] = 1;
                        } else if (item[8] >= 10) {
                            // Kind 3 always becomes kind 8, which lowers remainingB when it is
                            // hit. It comes back at yOffset -15, higher than the -5 used for kinds
                            // 0 to 2, and credits 200.
                            item[2] = 8;
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                            item[4] = 0;
                            item[5] = 0;
                            item[6] = 0;
                            item[7] = -15;
                            item[8] = 0;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 200, 11
                            });
                        }
                        break;
                    case 4:
                        renderer.drawImageWithBackground(-1, spriteImages[18 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[18 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 10) {
                            item[4] = 1;
                        } else if (item[8] >= 10) {
                            // Kind 4 gives the largest first reward, 500, and becomes kind
                            // randomInt(1) + 7 at yOffset -15.
                            item[2] = renderer.randomInt(1) + 7;
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                            item[4] = 0;
                            item[5] = 0;
                            item[6] = 0;
                            item[7] = -15;
                            item[8] = 0;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 500, 11
                            });
                        }
                        break;
                    case 5:
                        renderer.drawImageWithBackground(-1, spriteImages[22 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[22 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        // Kind 5 shows frame 1 only for ticks 5 to 7 and is removed at tick 8,
                        // freeing its cell with no effect.
                        if (item[8] >= 5 && item[8] < 8) {
                            item[4] = 1;
                        } else if (item[8] >= 8) {
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 6:
                        renderer.drawImageWithBackground(-1, spriteImages[25 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[25 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        // The condition holds exactly when item[8] is 8 or more. Hitting kind 6
                        // removes it with no reward and so avoids the penalty marker it would
                        // otherwise add in updateItems.
                        if ((item[8] < 5 || item[8] >= 8) && item[8] >= 8) {
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 7:
                        // Kind 7 is drawn 10 px up for ticks 0 to 4 and 15 px up with frame 1 for
                        // ticks 5 to 7. It then lowers remainingC and credits 100.
                        if (item[8] < 5) {
                            item[7] = -10;
                        }
                        renderer.drawImageWithBackground(-1, spriteImages[30 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[30 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[8] >= 5 && item[8] < 8) {
                            item[4] = 1;
                            item[7] = -15;
                        } else if (item[8] >= 8) {
                            remainingC--;
                            if (remainingC < 0) {
                                remainingC = 0;
                            }
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 100, 11
                            });
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 8:
                        // Kinds 8 to 11 show only sprite frame 0 at yOffset -5 and end at tick 8.
                        // Kind 8 lowers remainingB for 100 points, and kinds 9, 10 and 11 lower
                        // remainingA for 600, 500 and 200.
                        item[7] = -5;
                        renderer.drawImageWithBackground(-1, spriteImages[33 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[33 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if ((item[8] < 5 || item[8] >= 8) && item[8] >= 8) {
                            remainingB--;
                            if (remainingB < 0) {
                                remainingB = 0;
                            }
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 100, 11
                            });
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 9:
                        item[7] = -5;
                        renderer.drawImageWithBackground(-1, spriteImages[35 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[35 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if ((item[8] < 5 || item[8] >= 8) && item[8] >= 8) {
                            remainingA--;
                            if (remainingA < 0) {
                                remainingA = 0;
                            }
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 600, 11
                            });
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 10:
                        item[7] = -5;
                        renderer.drawImageWithBackground(-1, spriteImages[37 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[37 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if ((item[8] < 5 || item[8] >= 8) && item[8] >= 8) {
                            remainingA--;
                            if (remainingA < 0) {
                                remainingA = 0;
                            }
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 500, 11
                            });
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 11:
                        item[7] = -5;
                        renderer.drawImageWithBackground(-1, spriteImages[39 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[39 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if ((item[8] < 5 || item[8] >= 8) && item[8] >= 8) {
                            remainingA--;
                            if (remainingA < 0) {
                                remainingA = 0;
                            }
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                            effects.addElement(new int[]{
                                    GameState.halfWidth - mainImages[0].getWidth() / 2 + 182,
                                    GameState.halfHeight - mainImages[0].getHeight() / 2 + 298 - 14,
                                    0, 200, 11
                            });
                        }
                        break;
                }
                // For an item just turned back into state 2 this makes its tick 1, not 0, when
                // updateItems takes over.
                item[8]++;
                // Restores the full-screen clip after each item, so later drawing is not confined
                // to this cell's window.
                renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            }
        }
    }

    /**
     * Lands a pick on the item in the cursor cell during the hit frame. Only an item in state 2
     * qualifies, so an item that is new, rising, sinking or already being hit ignores the pick. If
     * the item's up time ended between the key press and this frame, the pick still plays but
     * misses. The hit item's counters restart, it is placed 15 px up, and state 4 hands it to
     * animateHitItems.
     */
    private void applyHit() {
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (item[3] == 2 && picking && pickStep == 2 && item[0] == cursorCell % 3 && item[1] == cursorCell / 3) {
                item[3] = 4;
                // Occupancy 4 is neither free nor hittable, so the cell can neither spawn an item
                // nor start another pick until animateHitItems sets it to 2 or 0.
                occupancy[item[0]][item[1]] = 4;
                item[4] = 0;
                item[5] = 0;
                item[6] = 0;
                item[7] = -15;
                item[8] = 0;
            }
        }
    }

    /**
     * Gives each open, free cell its own chance on every play frame. When randomInt(150) returns
     * 1, a new item of kind randomInt(6) appears there in state 0. Blocked cells and cells that
     * already hold an item do not spawn.
     */
    private void spawnItems() {
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 4; row++) {
                if (grid[row][col] == 0 && occupancy[col][row] == 0 && renderer.randomInt(150) == 1) {
                    int[] item = new int[]{col, row, renderer.randomInt(6), 0, 0, 0, 0, 0, 0};
                    // Marked taken at once, so the cell cannot spawn twice, and the item cannot be
                    // picked until it is fully up and reaches state 2.
                    occupancy[col][row] = 1;
                    items.addElement(item);
                }
            }
        }
    }

    /**
     * Moves and draws every item in states 1 to 3. State 1 rises 5 px per frame from 0 to -15 and
     * then becomes state 2, which is hittable. State 2 counts item[5] to 20 frames (15 for kinds 3
     * and 4) and then becomes state 3 with occupancy 1. State 3 sinks 5 px per frame, and the item
     * is removed once yOffset passes 0. For example, a kind 0 item rises for 3 frames, reaches
     * state 2 on the 4th, stays up for 20 frames and is removed 4 frames after its up time ends.
     */
    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (item[3] == 1 || item[3] == 2 || item[3] == 3) {
                // Clips to a 45 by 35 window starting 27 px above the hole, whose bottom is 8 px
                // below the hole's top. A sprite drawn at yOffset -15 shows 23 px of its height
                // and one at 0 only 8 px, so rising and sinking look like the item coming out of
                // the hole.
                renderer.setClip(GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 - 5,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 - 27, 45, 35);

                switch (item[2]) {
                    case 0:
                        renderer.drawImageWithBackground(-1, spriteImages[0 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[0 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        // item[8] cycles 0, 1, 2 each frame, so these kinds swap sprite frames 0
                        // and 1 every third frame.
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            // item[5] counts frames spent up. The equality fires once, because the
                            // item leaves state 2 on that same frame.
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                // Freeing the cell lets spawnItems use it again from the next
                                // frame, since spawnItems has already run this frame.
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 1:
                        renderer.drawImageWithBackground(-1, spriteImages[4 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[4 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 2:
                        renderer.drawImageWithBackground(-1, spriteImages[8 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[8 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 3:
                        renderer.drawImageWithBackground(-1, spriteImages[12 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[12 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            // Kinds 3 and 4 stay up for 15 frames instead of 20.
                            if (item[5] == 15) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 4:
                        renderer.drawImageWithBackground(-1, spriteImages[16 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[16 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 15) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        // Kind 4 does not sink. When its up time ends it turns at once into kind
                        // 6, hittable again at -15 with fresh counters, so a missed kind 4 becomes
                        // a penalty item.
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[2] = 6;
                                item[3] = 2;
                                occupancy[item[0]][item[1]] = 2;
                                item[4] = 0;
                                item[5] = 0;
                                item[6] = 0;
                                item[7] = -15;
                                item[8] = 0;
                            } else if (item[7] > 0) {
                            }
                        }
                        break;
                    case 5:
                        renderer.drawImageWithBackground(-1, spriteImages[20 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[20 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[7] > -15 && item[3] == 1) {
                            item[7] -= 5;
                        } else if (item[7] <= -15 && item[3] == 1) {
                            item[3] = 2;
                            occupancy[item[0]][item[1]] = 2;
                        }
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                // Kind 5 likewise skips sinking and turns into kind randomInt(3) +
                                // 6, which starts a new up period.
                                item[2] = renderer.randomInt(3) + 6;
                                item[3] = 2;
                                occupancy[item[0]][item[1]] = 2;
                                item[4] = 0;
                                item[5] = 0;
                                item[6] = 0;
                                item[7] = -15;
                                item[8] = 0;
                            } else if (item[7] > 0) {
                            }
                        }
                        break;
                    case 6:
                        renderer.drawImageWithBackground(-1, spriteImages[24 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[24 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        // Kind 6 switches to frame 2 at tick 2 and back to frame 0 at tick 0, so
                        // it alternates between spriteImages 24 and 26.
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = 2;
                        } else if (item[8] == 0) {
                            item[4] = 0;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        // When kind 6's up time ends it is removed at once and leaves a penalty
                        // marker at its cell, which drawBoard turns into a 2 px cut of the time
                        // bar.
                        if (item[3] == 3 && item[7] <= 0) {
                            penaltyMarkers.addElement(new int[]{item[0], item[1], 0});
                            occupancy[item[0]][item[1]] = 0;
                            items.removeElementAt(i);
                            i--;
                        }
                        break;
                    case 7:
                        // Kinds 7 to 11 have no rising branch, because the conversions that
                        // produce them set state 2 directly. Kinds 8 to 11 also keep sprite frame
                        // 0 throughout.
                        renderer.drawImageWithBackground(-1, spriteImages[28 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[28 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[4] != 2 && item[8] == 2) {
                            item[4] = (item[4] + 1) % 2;
                        }
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 8:
                        renderer.drawImageWithBackground(-1, spriteImages[32 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[32 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 9:
                        renderer.drawImageWithBackground(-1, spriteImages[34 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[34 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 10:
                        renderer.drawImageWithBackground(-1, spriteImages[36 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[36 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    case 11:
                        renderer.drawImageWithBackground(-1, spriteImages[38 + item[4]],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + mainImages[3].getWidth() / 2 - spriteImages[38 + item[4]].getWidth() / 2,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + item[7], 0);
                        if (item[3] == 2) {
                            item[5]++;
                            if (item[5] == 20) {
                                item[3] = 3;
                                occupancy[item[0]][item[1]] = 1;
                            }
                        }
                        if (item[3] == 3) {
                            if (item[7] <= 0) {
                                item[7] += 5;
                            } else if (item[7] > 0) {
                                occupancy[item[0]][item[1]] = 0;
                                items.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                }
                renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                // The tick wraps at 3 here. animateHitItems uses the same field without wrapping,
                // and applyHit resets it to 0 at the hand-over.
                item[8] = (item[8] + 1) % 3;
            }
        }
    }

    /**
     * Each mark shows markImages[0] for one frame and markImages[1] for the next, and is removed
     * on the third.
     */
    private void drawMarks() {
        for (int i = 0; i < placedMarks.size(); i++) {
            int[] mark = (int[]) placedMarks.elementAt(i);
            if (mark[2] != 2) {
                renderer.drawImageWithBackground(-1, markImages[mark[2]], mark[0], mark[1], 0);
                if (mark[2] == 0) {
                    mark[2] = 1;
                } else if (mark[2] == 1) {
                    mark[2] = 2;
                }
            } else {
                placedMarks.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Shows a new item (state 0) by shaking its hole frame 2 px left, up, right, then down over
     * four frames, then starts it rising. spawnShakeStep is one counter shared by all items in
     * state 0.
     */
    private void shakeNewItems() {
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (item[3] == 0) {
                int dx = 0, dy = 0;
                switch (spawnShakeStep) {
                    case 0:
                        dx = -2;
                        dy = 0;
                        break;
                    case 1:
                        dx = 0;
                        dy = -2;
                        break;
                    case 2:
                        dy = 0;
                        dx = 2;
                        break;
                    case 3:
                        dx = 0;
                        dy = 2;
                        break;
                }
                renderer.drawImageWithBackground(-1, mainImages[3],
                        GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + item[0] * 65 + dx,
                        GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + item[1] * 65 + dy, 0);
                // The counter is shared, so two items that are new in the same frame split the
                // four steps. The first is drawn at step 0 and the second at step 1, and only the
                // item that pushes the counter past 3 moves on to rising. A lone new item takes
                // four frames; in that two-item case the second rises after two frames and the
                // first after six.
                spawnShakeStep++;
                if (spawnShakeStep > 3) {
                    spawnShakeStep = 0;
                    item[3] = 1;
                }
            }
        }
    }

    /**
     * Runs the four-frame shake started on a pick's hit frame, redrawing the cursor cell's hole
     * shifted 2 px left, up, right and down in turn, but only while that cell is blocked. For an
     * open cell the counter still runs with nothing drawn. It also completes a block's removal: a
     * cell left at level 4 by the last pick becomes open here, before the overlays are drawn.
     */
    private void shakePickedCell() {
        if (pickShakeActive) {
            int dx = 0, dy = 0;
            switch (pickShakeStep) {
                case 0:
                    dx = -2;
                    dy = 0;
                    break;
                case 1:
                    dx = 0;
                    dy = -2;
                    break;
                case 2:
                    dy = 0;
                    dx = 2;
                    break;
                case 3:
                    dx = 0;
                    dy = 2;
                    break;
            }
            // The double loop draws only the one cell that matches cursorCell.
            for (int col = 0; col < 3; col++) {
                for (int row = 0; row < 4; row++) {
                    if (grid[cursorCell / 3][cursorCell % 3] != 0 &&
                            cursorCell / 3 == row && cursorCell % 3 == col) {
                        renderer.drawImageWithBackground(-1, mainImages[3],
                                GameState.halfWidth - mainImages[0].getWidth() / 2 + 37 + col * 65 + dx,
                                GameState.halfHeight - mainImages[0].getHeight() / 2 + 38 + row * 65 + dy, 0);
                    }
                }
            }
            pickShakeStep++;
            if (pickShakeStep > 3) {
                pickShakeStep = 0;
                pickShakeActive = false;
            }
            // On the first shake frame picking is still true, so update() cannot have moved the
            // cursor and this clears the cell that was picked.
            if (grid[cursorCell / 3][cursorCell % 3] == 4) {
                grid[cursorCell / 3][cursorCell % 3] = 0;
            }
        }
    }

    /**
     * Advances the play clock from the wall clock rather than from the frame count. It checks the
     * bar first, so a finished round pays out without taking another second. When the current
     * second differs from the one read on the last call, it counts one second and takes 1 px off
     * the time bar. Slow frames lose time: readings of 41 and then 43 count as only one second. It
     * runs only in stage 1, so banners use no time.
     */
    private void tickClock() {
        if (mainImages[1].getWidth() + timerOffset <= 0) {
            // Converts score at timeout: score/150 is added to money and score/1500 to
            // meiErAffection. For example, score 3200 adds 21 and 2. Effects still floating are not
            // included.
            gameData.money += score / 150;
            gameData.meiErAffection += score / 1500;
            stage = 2;
            return;
        }
        // Only the SECOND field, 0 to 59, is compared, so any change, including 59 to 0, counts as
        // one second.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        previousSecond = currentSecond;
        currentSecond = cal.get(Calendar.SECOND);
        if (currentSecond != previousSecond) {
            elapsedSeconds++;
            timerOffset--;
        }
    }

    /**
     * Shows countdown banners 0 to 3 in turn, each for 12 frames. frameTick starts at 0, so the
     * first frame only brings it to 1, and each of the next 11 lowers animTimer by one from 11 to
     * 0. After banner 3 it starts play, 48 frames after entry.
     */
    private void runCountdown() {
        switch (introStep) {
            case 0:
                renderer.drawImage(bannerImages[0], GameState.halfWidth - bannerImages[0].getWidth() / 2,
                        GameState.halfHeight - bannerImages[0].getHeight() / 2 - 20, animTimer);
                if (frameTick == 1) {
                    animTimer--;
                    frameTick = 0;
                }
                frameTick++;
                if (animTimer == 0) {
                    introStep = 1;
                    frameTick = 0;
                    animTimer = 11;
                }
                break;
            case 1:
                renderer.drawImage(bannerImages[1], GameState.halfWidth - bannerImages[1].getWidth() / 2,
                        GameState.halfHeight - bannerImages[1].getHeight() / 2 - 20, animTimer);
                if (frameTick == 1) {
                    animTimer--;
                    frameTick = 0;
                }
                frameTick++;
                if (animTimer == 0) {
                    introStep = 2;
                    frameTick = 0;
                    animTimer = 11;
                }
                break;
            case 2:
                renderer.drawImage(bannerImages[2], GameState.halfWidth - bannerImages[2].getWidth() / 2,
                        GameState.halfHeight - bannerImages[2].getHeight() / 2 - 20, animTimer);
                if (frameTick == 1) {
                    animTimer--;
                    frameTick = 0;
                }
                frameTick++;
                if (animTimer == 0) {
                    introStep = 3;
                    frameTick = 0;
                    animTimer = 11;
                }
                break;
            case 3:
                renderer.drawImage(bannerImages[3], GameState.halfWidth - bannerImages[3].getWidth() / 2,
                        GameState.halfHeight - bannerImages[3].getHeight() / 2 - 20, animTimer);
                if (frameTick == 1) {
                    animTimer--;
                    frameTick = 0;
                }
                frameTick++;
                if (animTimer == 0) {
                    introStep = 0;
                    stage = 1;
                    frameTick = 0;
                    animTimer = 11;
                }
                break;
        }
    }

    /**
     * Shows the time-up banner for the same 11-step count and then moves to the result panel,
     * resetting animTimer and frameTick so drawResult starts counting from 0. drawBoard's play
     * section does not run in this phase, so no items move and no cell keys are taken.
     */
    private void runEndBanner() {
        renderer.drawImage(bannerImages[4], GameState.halfWidth - bannerImages[4].getWidth() / 2,
                GameState.halfHeight - bannerImages[4].getHeight() / 2 - 20, animTimer);
        if (frameTick == 1) {
            animTimer--;
            frameTick = 0;
        }
        frameTick++;
        if (animTimer == 0 && stage == 2) {
            animTimer = 11;
            stage = 3;
            frameTick = 0;
        }
    }

    /**
     * Shows score, money and meiErAffection, which tickClock or the last level's banner has already
     * updated. After about 31 frames it sets screenState to 11. frameTick is 0 on
     * entry because both banners reset it.
     */
    private void drawResult() {
        renderer.drawImageWithBackground(-1, mainImages[2],
                GameState.halfWidth - mainImages[2].getWidth() / 2,
                GameState.halfHeight - mainImages[2].getHeight() / 2, 0);
        renderer.drawNumber(digitImages, score,
                GameState.halfWidth - mainImages[2].getWidth() / 2 + 55,
                GameState.halfHeight - mainImages[2].getHeight() / 2 + 45, Graphics.LEFT | Graphics.TOP);
        // money and meiErAffection are drawn as totals, not just this round's gain.
        renderer.drawNumber(digitImages, gameData.money,
                GameState.halfWidth - mainImages[2].getWidth() / 2 + 79,
                GameState.halfHeight - mainImages[2].getHeight() / 2 + 68, Graphics.LEFT | Graphics.TOP);
        renderer.drawNumber(digitImages, gameData.meiErAffection,
                GameState.halfWidth - mainImages[2].getWidth() / 2 + 77,
                GameState.halfHeight - mainImages[2].getHeight() / 2 + 94, Graphics.LEFT | Graphics.TOP);
        // Two fixed text lines are centred under the panel. The first is shifted by the text
        // height so its bottom lands 139 px below the panel top, and the second starts at that
        // same row.
        renderer.drawText(16777215, "150分获1元钱", GameState.halfWidth,
                GameState.halfHeight - mainImages[2].getHeight() / 2 + 121 + (18 - renderer.getTextHeight()), Graphics.HCENTER | Graphics.TOP);
        renderer.drawText(16777215, "1500分好感+1", GameState.halfWidth,
                GameState.halfHeight - mainImages[2].getHeight() / 2 + 121 + 18, Graphics.HCENTER | Graphics.TOP);
        // Checked before the increment, so screenState is set on the 32nd frame and again on every
        // later frame this method runs.
        if (frameTick > 30) {
            GameState.screenState = 11;
        }
        frameTick++;
    }
}
