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
 * Owns the back buffer, the loop thread and every screen. GameState.loadedVersion selects which
 * screen updateScreen runs.
 */
public class GameCanvas
        extends Canvas
        implements Runnable
{
    public Thread thread = null;
    /**
     * Set in the constructor. repaintNow goes through it, so it must be assigned before the thread
     * starts.
     */
    public static GameCanvas instance;
    public static FrameMidlet midlet;
    public Image buffer = null;
    public GameFacade player = null;
    public GameSettings state = null;
    private VillageScene mapScreen = null;
    private VillageMap shopScreen = null;
    private TitleScreen chapterScreen = null;
    private SplashScreen mainMenu = null;
    private MenuScreen loadScreen = null;
    private PuzzleGame saveScreen = null;
    private GameScreen inventoryScreen = null;
    private GameScene dialogScreen = null;
    private BattleScreen battleScreen = null;
    private EpilogueScreen epilogueScreen = null;
    private GameMenuScreen creditsScreen = null;
    /**
     * Zero only while a screen is running. keyPressed forwards keys to screens only when it is
     * zero, so presses during loading frames are not forwarded.
     */
    private int waitCount = 0;
    /**
     * Nonzero while paused. paint then shows the resume prompt instead of updating any screen.
     */
    public int paused = 0;

    public GameCanvas(FrameMidlet frame)
    {
        setFullScreenMode(true);
        this.thread = new Thread(this);
        instance = this;
        this.midlet = frame;
        // Must precede the buffer, which is sized from these values.
        GameState.setScreenSize(getWidth(), getHeight());
        this.buffer = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        GameState.graphics = this.buffer.getGraphics();
        this.state = new GameSettings();
        this.player = new GameFacade();
        MatrixFont.getInstance().load("aaa");
        this.player.loadSound("/audio/0.mid", "audio/midi", GameState.menuY, -1);
        this.player.releaseSound();
        // Started last, once buffer, state and player exist, because the first loop pass paints
        // through them.
        this.thread.start();
    }

    public void paint(Graphics g)
    {
        if (GameState.font == null)
        {
            GameState.font = Font.getFont(0, 1, 8);
            GameState.graphics.setFont(GameState.font);
        }
        if (this.paused == 0)
        {
            updateScreen();
        }
        else
        {
            // No screen is updated while paused, so game state stays frozen until a resume key.
            this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
            this.player.drawText(16777215, "按确认键继续", GameState.halfWidth, GameState.halfHeight -
                    this.player.getTextHeight() / 2, 17);
        }
        // Anchor 0 is treated as TOP|LEFT, so the buffer lands at the screen origin.
        g.drawImage(this.buffer, 0, 0, 0);
    }

    public void run()
    {
        for (;;)
        {
            // Any Exception is swallowed, so the loop keeps running and has no exit.
            try
            {
                // serviceRepaints blocks until paint returns, so each pass draws exactly one frame
                // and then sleeps.
                repaintNow();
                // States 20 to 22 run at a slower frame rate
                if (GameState.loadedVersion == 20)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else if (GameState.loadedVersion == 21)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else if (GameState.loadedVersion == 22)
                {
                    Thread.sleep(GameState.speed * 25);
                }
                else
                {
                    // With speed 4 this waits 40 ms, against 100 ms in states 20 to 22, plus the
                    // time paint takes.
                    Thread.sleep(GameState.speed * 10);
                }
            }
            catch (Exception e) {}
        }
    }

    public static void repaintNow()
    {
        instance.repaint();
        instance.serviceRepaints();
    }

    public void keyPressed(int keyCode)
    {
        if (this.paused == 0)
        {
            // State 41 is excluded because screens built earlier stay alive under it and must not
            // get its keys.
            if ((this.waitCount == 0) && (GameState.loadedVersion != 41))
            {
                // Only the first non-null of these four screens receives the key.
                if (this.mapScreen != null)
                {
                    this.mapScreen.onKeyPress(keyCode);
                }
                else if (this.shopScreen != null)
                {
                    this.shopScreen.setMoveDirection(keyCode);
                }
                else if (this.inventoryScreen != null)
                {
                    this.inventoryScreen.onKeyPressed(keyCode);
                }
                else if (this.dialogScreen != null)
                {
                    this.dialogScreen.onKeyPressed(keyCode);
                }
            }
            // Set for every key, even while loading. A screen polling it sees only the latest
            // press, since later presses overwrite it.
            GameState.pendingAction = keyCode;
        }
        else if ((keyCode == -5) || (keyCode == 53))
        {
            if (GameState.loadedVersion != 41)
            {
                // hideNotify released the sound, so the last one is restarted with its saved
                // settings. This is skipped in state 41.
                this.player.playSound(SoundPlayer.currentFile, SoundPlayer.currentType, SoundPlayer.loopCount, SoundPlayer.volume);
            }
            this.paused = 0;
            // Cleared so the resume key is not also handled by the screen.
            GameState.pendingAction = 0;
        }
    }

    public void keyReleased(int keyCode)
    {
        // Releases are forwarded even while paused or loading, with no waitCount check.
        if (this.mapScreen != null)
        {
            this.mapScreen.onKeyRelease(keyCode);
        }
        else if (this.shopScreen != null)
        {
            this.shopScreen.onKeyRelease(keyCode);
        }
        else if (this.inventoryScreen != null)
        {
            this.inventoryScreen.onKeyReleased(keyCode);
        }
        else if (this.dialogScreen != null)
        {
            this.dialogScreen.onKeyReleased(keyCode);
        }
    }

    // Loading screens show a message for five frames before the screen is built
    public void updateScreen()
    {
        // Each case builds its screen on first entry and afterwards runs input and drawing once
        // per frame. States 0, 1 and 41 build at once, with no loading text.
        switch (GameState.loadedVersion)
        {
            case -100:
                this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);

                disposeScreens();
                // waitCount is zeroed so the map gets the full five loading frames.
                GameState.loadedVersion = 10;

                this.waitCount = 0;
                return;
            case 0:
                if (this.mainMenu == null)
                {
                    disposeScreens();
                    this.mainMenu = new SplashScreen(this);
                }
                else
                {
                    this.mainMenu.handleKey();
                    this.mainMenu.renderFrame();
                    this.waitCount = 0;
                }
                return;
            case 1:
                if (this.chapterScreen == null)
                {
                    disposeScreens();
                    this.chapterScreen = new TitleScreen(this);
                }
                else
                {
                    this.chapterScreen.handleInput();
                    this.chapterScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 2:
                if (this.loadScreen == null)
                {
                    // Runs on every loading frame. After the first one it finds nothing left to
                    // free.
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    // The screen is built after the loading text is drawn, so the text stays
                    // visible while the constructor runs. No update runs that frame, and waitCount
                    // stays 5 until the next frame resets it.
                    if (this.waitCount >= 5)
                    {
                        this.loadScreen = new MenuScreen(this);
                    }
                }
                else
                {
                    this.loadScreen.handleKey();
                    this.loadScreen.paint();
                    this.waitCount = 0;
                }
                return;
            case 10:
                if (this.mapScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.mapScreen = new VillageScene(this);
                    }
                    break;
                }
                // State 41 builds its screen without disposing others. On return, the surviving
                // screen frees it here on its first running frame. Only states 10, 11 and 20 to 23
                // do this.
                if (this.creditsScreen != null)
                {
                    this.creditsScreen.release();
                    this.creditsScreen = null;
                }
                this.mapScreen.update();
                this.mapScreen.paint();
                this.waitCount = 0;
                return;
            case 11:
                if (this.shopScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.shopScreen = new VillageMap(this);
                    }
                }
                else
                {
                    if (this.creditsScreen != null)
                    {
                        this.creditsScreen.release();
                        this.creditsScreen = null;
                    }
                    this.shopScreen.update();
                    this.shopScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 20:
                if (this.saveScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.saveScreen = new PuzzleGame(this);
                    }
                }
                else
                {
                    if (this.creditsScreen != null)
                    {
                        this.creditsScreen.release();
                        this.creditsScreen = null;
                    }
                    this.saveScreen.onEnter();
                    this.saveScreen.update();
                    this.waitCount = 0;
                }
                return;
            case 21:
                if (this.inventoryScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.inventoryScreen = new GameScreen(this);
                    }
                }
                else
                {
                    if (this.creditsScreen != null)
                    {
                        this.creditsScreen.release();
                        this.creditsScreen = null;
                    }
                    this.inventoryScreen.resetInput();
                    this.inventoryScreen.render();
                    this.waitCount = 0;
                }
                return;
            case 22:
                if (this.dialogScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
                    if (this.waitCount < 5)
                    {
                        this.waitCount += 1;
                    }
                    if (this.waitCount >= 5)
                    {
                        this.dialogScreen = new GameScene(this);
                    }
                }
                else
                {
                    if (this.creditsScreen != null)
                    {
                        this.creditsScreen.release();
                        this.creditsScreen = null;
                    }
                    this.dialogScreen.onExit();
                    this.dialogScreen.update();
                    this.waitCount = 0;
                }
                return;
            case 23:
                if (this.battleScreen == null)
                {
                    disposeScreens();
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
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
                    if (this.creditsScreen != null)
                    {
                        this.creditsScreen.release();
                        this.creditsScreen = null;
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
                    this.player.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    this.player.drawText(16777215, "加载中", GameState.halfWidth,
                                         GameState.halfHeight - this.player.getTextHeight(), 17);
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
                    this.epilogueScreen.handleInput();
                    this.epilogueScreen.render();
                    this.waitCount = 0;
                }
                break;
            case 41:
                if (this.creditsScreen == null)
                {
                    // Built without disposeScreens, so the current screen and its state survive
                    // under it and resume when loadedVersion changes back.
                    this.creditsScreen = new GameMenuScreen(this);
                }
                else
                {
                    this.creditsScreen.handleInput();
                    this.creditsScreen.render();
                    this.waitCount = 0;
                }
                break;
            // Any other value leaves the buffer untouched, so the last frame is shown again.
            default:
        }
    }

    /**
     * Frees every screen regardless of state, then requests garbage collection. With all fields
     * null it only runs System.gc.
     */
    public void disposeScreens()
    {
        if (this.mapScreen != null)
        {
            this.mapScreen.dispose();
            this.mapScreen = null;
        }
        if (this.shopScreen != null)
        {
            this.shopScreen.dispose();
            this.shopScreen = null;
        }
        if (this.chapterScreen != null)
        {
            this.chapterScreen.release();
            this.chapterScreen = null;
        }
        if (this.mainMenu != null)
        {
            this.mainMenu.dispose();
            this.mainMenu = null;
        }
        if (this.loadScreen != null)
        {
            this.loadScreen.release();
            this.loadScreen = null;
        }
        if (this.saveScreen != null)
        {
            this.saveScreen.release();
            this.saveScreen = null;
        }
        if (this.inventoryScreen != null)
        {
            this.inventoryScreen.release();
            this.inventoryScreen = null;
        }
        if (this.dialogScreen != null)
        {
            this.dialogScreen.release();
            this.dialogScreen = null;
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
        if (this.creditsScreen != null)
        {
            this.creditsScreen.release();
            this.creditsScreen = null;
        }
        System.gc();
    }

    public void hideNotify()
    {
        // keyPressed restarts the sound when a resume key ends the pause.
        this.paused = 1;
        this.player.releaseSound();
    }
}
