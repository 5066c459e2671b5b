/*
 * Runs the whole game from one loop thread. run repaints synchronously through repaintNow, then
 * sleeps. Each paint calls updateScreen, which draws into the back buffer through
 * GameState.graphics and the facade, then copies the buffer to the display. keyPressed stores each
 * key in GameState.pendingKey for the current screen to read on its next frame. It also forwards
 * presses and releases straight to whichever of four scenes is alive. Setting screenState disposes
 * the old screen and builds the new one over several frames. hideNotify pauses the canvas until
 * FIRE or NUM5 is pressed.
 */
package entry;

import app.config.GameSettings;
import app.config.GameState;

import app.game.BattleScreen;
import app.game.EpilogueScreen;
import app.game.GameMenuScreen;
import app.game.GameScene;
import app.game.GameScreen;
import app.game.MenuScreen;
import app.game.PuzzleGame;
import app.game.SplashScreen;
import app.game.TitleScreen;
import app.game.VillageMap;
import app.game.VillageScene;

import app.ui.GameFacade;
import app.ui.MatrixFont;
import app.ui.SoundPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the back buffer, the loop thread and every screen. GameState.screenState selects which
 * screen updateScreen runs.
 */
public class GameCanvas
        extends Canvas
        implements Runnable
{
    public Thread thread = null;
    /**
     * Set in the constructor. The static repaintNow uses it, so repaintNow needs a constructed
     * canvas.
     */
    public static GameCanvas instance;
    /**
     * Static, though the constructor assigns it through this. Each new canvas overwrites it.
     */
    public static FrameMidlet midlet;
    public Image buffer = null;
    public GameFacade facade = null;
    public GameSettings gameData = null;
    private VillageScene villageScene = null;
    private VillageMap villageMap = null;
    private TitleScreen titleScreen = null;
    private SplashScreen splashScreen = null;
    private MenuScreen menuScreen = null;
    private PuzzleGame puzzleGame = null;
    private GameScreen gameScreen = null;
    private GameScene gameScene = null;
    private BattleScreen battleScreen = null;
    private EpilogueScreen epilogueScreen = null;
    private GameMenuScreen gameMenuScreen = null;
    /**
     * Counts loading frames up to 5. Every running screen resets it to 0 on each frame. keyPressed
     * skips direct forwarding while it is nonzero.
     */
    private int waitCount = 0;
    /**
     * Set to 1 by hideNotify and back to 0 by a FIRE or NUM5 press in keyPressed. While it is 1,
     * paint draws a prompt instead of running any screen.
     */
    public int paused = 0;

    /**
     * The steps run in a fixed order. The screen size is recorded before the buffer is sized from
     * it. GameState.graphics then points into that buffer, so every screen draws off-screen.
     * gameData and facade exist before any screen constructor reads them. The thread starts last,
     * so its first paint sees all of these set.
     */
    public GameCanvas(FrameMidlet frame)
    {
        setFullScreenMode(true);
        this.thread = new Thread(this);
        instance = this;
        this.midlet = frame;
        GameState.setScreenSize(getWidth(), getHeight());
        this.buffer = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        GameState.graphics = this.buffer.getGraphics();
        this.gameData = new GameSettings();
        this.facade = new GameFacade();
        MatrixFont.getInstance().load("aaa");
        this.facade.loadSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
        this.facade.releaseSound();
        this.thread.start();
    }

    public void paint(Graphics g)
    {
        // The font is made once, on the first paint, and set on the buffer's Graphics for all
        // later text.
        if (GameState.font == null)
        {
            GameState.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            GameState.graphics.setFont(GameState.font);
        }
        // While paused, updateScreen is not called, so no screen advances and pendingKey is not
        // consumed.
        if (this.paused == 0)
        {
            updateScreen();
        }
        else
        {
            this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.facade.drawText(16777215, "按确认键继续", GameState.halfWidth, GameState.halfHeight -
                    this.facade.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        // Anchor 0 is TOP|LEFT, so the buffer covers the display from the corner.
        g.drawImage(this.buffer, 0, 0, 0);
    }

    /**
     * The loop has no exit. Any Exception thrown by a frame or by sleep is caught, and the next
     * iteration goes on. Example: with speed 4, states 20 to 22 sleep 100 ms and the others 40 ms,
     * on top of the time each frame takes to draw.
     */
    public void run()
    {
        for (;;)
        {
            try
            {
                repaintNow();
                // States 20 to 22 run at a slower frame rate
                if (GameState.screenState == 20)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else if (GameState.screenState == 21)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else if (GameState.screenState == 22)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else
                {
                    Thread.sleep(GameState.speed * 10);
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * serviceRepaints blocks until the pending paint has run. Each loop iteration therefore
     * finishes one whole frame before it sleeps.
     */
    public static void repaintNow()
    {
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * While running, the key is always stored in pendingKey. It is also passed straight to a scene
     * only when no loading count is pending and the state is not 41. That second check keeps a
     * scene left alive under the state 41 menu from reacting. The else-if chain gives the key to
     * at most one of the four scenes. While paused, only FIRE or NUM5 does anything. That key
     * restarts the last music except in state 41, and it is not passed to the screen because
     * pendingKey is cleared.
     */
    public void keyPressed(int keyCode)
    {
        if (this.paused == 0)
        {
            if ((this.waitCount == 0) && (GameState.screenState != 41))
            {
                if (this.villageScene != null)
                {
                    this.villageScene.onKeyPress(keyCode);
                }
                else if (this.villageMap != null)
                {
                    this.villageMap.setMoveDirection(keyCode);
                }
                else if (this.gameScreen != null)
                {
                    this.gameScreen.onKeyPressed(keyCode);
                }
                else if (this.gameScene != null)
                {
                    this.gameScene.onKeyPressed(keyCode);
                }
            }
            GameState.pendingKey = keyCode;
        }
        else if ((keyCode == GameState.KEY_FIRE) || (keyCode == GameState.KEY_NUM5))
        {
            if (GameState.screenState != 41)
            {
                this.facade.playSound(SoundPlayer.currentFile, SoundPlayer.currentType, SoundPlayer.volume, SoundPlayer.loopCount);
            }
            this.paused = 0;
            GameState.pendingKey = 0;
        }
    }

    /**
     * Releases are forwarded whether or not the canvas is paused or in state 41, and the same
     * else-if order picks the scene.
     */
    public void keyReleased(int keyCode)
    {
        if (this.villageScene != null)
        {
            this.villageScene.onKeyRelease(keyCode);
        }
        else if (this.villageMap != null)
        {
            this.villageMap.onKeyRelease(keyCode);
        }
        else if (this.gameScreen != null)
        {
            this.gameScreen.onKeyReleased(keyCode);
        }
        else if (this.gameScene != null)
        {
            this.gameScene.onKeyReleased(keyCode);
        }
    }

    // Loading screens show a message for five frames before the screen is built
    public void updateScreen()
    {
        // Each case either builds its screen or runs one frame of it. A newly built screen first
        // runs on the frame after it is built.
        switch (GameState.screenState)
        {
            // Clears the buffer, disposes every screen and moves to state 10, so the village scene
            // starts loading on the next frame.
            case -100:
                this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);

                disposeScreens();
                GameState.screenState = 10;

                this.waitCount = 0;
                return;
            case 0:
                // Splash and title have no loading frames. They are built on the first frame of
                // their state.
                if (this.splashScreen == null)
                {
                    disposeScreens();
                    this.splashScreen = new SplashScreen(this);
                }
                else
                {
                    this.splashScreen.handleKey();
                    this.splashScreen.renderFrame();
                    this.waitCount = 0;
                }
                return;
            case 1:
                if (this.titleScreen == null)
                {
                    disposeScreens();
                    this.titleScreen = new TitleScreen(this);
                }
                else
                {
                    this.titleScreen.handleInput();
                    this.titleScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 2:
                if (this.menuScreen == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    // Worked trace: waitCount rises 0→1→2→3→4 on the first four frames and reaches
                    // 5 on the fifth, when the screen is built. It first runs on the sixth frame.
                    // disposeScreens runs on every loading frame, but once all fields are null it
                    // does nothing.
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.menuScreen = new MenuScreen(this);
                    }
                }
                else
                {
                    this.menuScreen.handleKey();
                    this.menuScreen.paint();
                    this.waitCount = 0;
                }
                return;
            case 10:
                if (this.villageScene == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.villageScene = new VillageScene(this);
                    }
                    break;
                }
                // Coming back from the state 41 menu, this releases the menu on the first frame
                // back. Cases 11 and 20 to 23 do the same.
                if (this.gameMenuScreen != null)
                {
                    this.gameMenuScreen.release();
                    this.gameMenuScreen = null;
                }
                this.villageScene.update();
                this.villageScene.paint();
                this.waitCount = 0;
                return;
            case 11:
                if (this.villageMap == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.villageMap = new VillageMap(this);
                    }
                }
                else
                {
                    if (this.gameMenuScreen != null)
                    {
                        this.gameMenuScreen.release();
                        this.gameMenuScreen = null;
                    }
                    this.villageMap.update();
                    this.villageMap.render();
                    this.waitCount = 0;
                }
                return;
            case 20:
                if (this.puzzleGame == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.puzzleGame = new PuzzleGame(this);
                    }
                }
                else
                {
                    if (this.gameMenuScreen != null)
                    {
                        this.gameMenuScreen.release();
                        this.gameMenuScreen = null;
                    }
                    // No render call is made here. Any drawing for this state happens inside these
                    // two calls or not at all.
                    this.puzzleGame.handleKeys();
                    this.puzzleGame.update();
                    this.waitCount = 0;
                }
                return;
            case 21:
                if (this.gameScreen == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.gameScreen = new GameScreen(this);
                    }
                }
                else
                {
                    if (this.gameMenuScreen != null)
                    {
                        this.gameMenuScreen.release();
                        this.gameMenuScreen = null;
                    }
                    this.gameScreen.handlePauseKey();
                    this.gameScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 22:
                if (this.gameScene == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.gameScene = new GameScene(this);
                    }
                }
                else
                {
                    if (this.gameMenuScreen != null)
                    {
                        this.gameMenuScreen.release();
                        this.gameMenuScreen = null;
                    }
                    this.gameScene.handlePauseKey();
                    this.gameScene.update();
                    this.waitCount = 0;
                }
                return;
            case 23:
                if (this.battleScreen == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.battleScreen = new BattleScreen(this);
                    }
                }
                else
                {
                    if (this.gameMenuScreen != null)
                    {
                        this.gameMenuScreen.release();
                        this.gameMenuScreen = null;
                    }
                    this.battleScreen.update();
                    this.battleScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 40:
                if (this.epilogueScreen == null)
                {
                    disposeScreens();
                    this.facade.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.facade.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.facade.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.epilogueScreen = new EpilogueScreen(this);
                    }
                }
                else
                {
                    // EpilogueScreen reads pendingKey itself. keyPressed never forwards to it
                    // directly.
                    this.epilogueScreen.handleInput();
                    this.epilogueScreen.render();
                    this.waitCount = 0;
                }
                break;
            case 41:
                // The menu is built on the first frame in state 41 and runs from the next. It
                // skips the five loading frames, so waitCount stays where it was.
                if (this.gameMenuScreen == null)
                {
                    // Built without disposeScreens, so the current screen and its state survive
                    // under it and resume when screenState changes back.
                    this.gameMenuScreen = new GameMenuScreen(this);
                }
                else
                {
                    this.gameMenuScreen.handleInput();
                    this.gameMenuScreen.render();
                    this.waitCount = 0;
                }
                break;
            // Unknown states draw nothing. paint still copies the buffer, so the last frame stays
            // on screen.
            default:
        }
    }

    /**
     * Releases each live screen in a fixed order and nulls its field, so the next updateScreen
     * rebuilds the screen for the current state. A screen's release may clear shared state;
     * EpilogueScreen, for example, clears pendingKey. System.gc only asks for a collection.
     */
    public void disposeScreens()
    {
        if (this.villageScene != null)
        {
            this.villageScene.dispose();
            this.villageScene = null;
        }
        if (this.villageMap != null)
        {
            this.villageMap.dispose();
            this.villageMap = null;
        }
        if (this.titleScreen != null)
        {
            this.titleScreen.release();
            this.titleScreen = null;
        }
        if (this.splashScreen != null)
        {
            this.splashScreen.dispose();
            this.splashScreen = null;
        }
        if (this.menuScreen != null)
        {
            this.menuScreen.release();
            this.menuScreen = null;
        }
        if (this.puzzleGame != null)
        {
            this.puzzleGame.release();
            this.puzzleGame = null;
        }
        if (this.gameScreen != null)
        {
            this.gameScreen.release();
            this.gameScreen = null;
        }
        if (this.gameScene != null)
        {
            this.gameScene.release();
            this.gameScene = null;
        }
        if (this.battleScreen != null)
        {
            this.battleScreen.release();
            this.battleScreen = null;
        }
        if (this.epilogueScreen != null)
        {
            this.epilogueScreen.release();
            this.epilogueScreen = null;
        }
        if (this.gameMenuScreen != null)
        {
            this.gameMenuScreen.release();
            this.gameMenuScreen = null;
        }
        System.gc();
    }

    /**
     * Called by the platform when the canvas is hidden, and by FrameMidlet.pauseApp. The sound is
     * released here. keyPressed replays the last music on resume, except in state 41.
     */
    public void hideNotify()
    {
        this.paused = 1;
        this.facade.releaseSound();
    }
}
