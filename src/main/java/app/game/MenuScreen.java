/*
 * Runs the game's front-end menus as a key-driven state machine whose current screen is held in
 * state. paint draws the shared two-panel frame and then the view for that state. handleKey passes
 * GameState.pendingKey to the handler for that state and then clears it. States 0 to 5 are the
 * main menu, the save-overwrite prompt, the empty-save notice, setup, help and about; 100 is the
 * intro text, and 200 and 201 are the exit screens. Whether a save exists is checked through
 * renderer.hasRecords("sjm"), both for the menu's default selection and for what new game and
 * continue do.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.config.GameSettings;
import app.config.GameState;
import app.ui.GameFacade;
import app.ui.TextPager;
import entry.GameCanvas;

/**
 * A key-driven screen state machine. paint draws the current state, and handleKey consumes
 * GameState.pendingKey.
 */
public class MenuScreen {
    /**
     * Fixed at true here. It sets the menu length (7 or 6 entries), the icon file numbers in
     * loadImages, the mapping from selectedIndex to states in handleMainMenuInput, and the
     * vertical offset in paintMainMenu.
     */
    private boolean hasPortalEntry = true;
    /**
     * The canvas's facade, through which every image load, draw call, sound call and record-store
     * check in this class goes.
     */
    private GameFacade renderer = null;
    /**
     * Two frame layers that drawFrame paints under every state; the size of panelImages[1] also
     * anchors the help text and the button positions.
     */
    private Image[] panelImages = null;
    /**
     * Normal menu entry images indexed by selectedIndex; its length is the wrap bound for the up
     * and down keys.
     */
    private Image[] menuIcons = null;
    /**
     * Drawn in place of menuIcons[i] for the selected entry, so it must have the same length as
     * menuIcons.
     */
    private Image[] menuIconsHighlight = null;
    /**
     * Index 0 is drawn at the bottom-left inside the panel and index 1 at the bottom-right, or at
     * a fixed corner on the about screen.
     */
    private Image[] buttonImages = null;
    /**
     * Seven images: 0, 1, 3 and 4 are the row strips, 2 is one speed step, and 5 and 6 are the two
     * sound-value images.
     */
    private Image[] setupImages = null;
    /**
     * Values in use are 0 to 5, 100, 200 and 201; with any other value paint draws only the frame
     * and handleKey only clears the key.
     */
    private int state = 0;
    /**
     * Stays in 0 to menuIcons.length - 1 by wrapping, and is reset to 1 when a save exists, else
     * 0, each time a screen returns to state 0.
     */
    private int selectedIndex = 0;
    /**
     * Setup row focus: 0 is speed, 1 is the soundVolume toggle.
     */
    private int setupRow = 0;
    /**
     * Stored from the constructor argument; in the shown code it is read only there, and release
     * sets it to null.
     */
    private GameCanvas canvas = null;
    /**
     * Used only in state 100; loadImages creates a new one each time it runs.
     */
    private TextPager textPanel = null;
    /**
     * The canvas's shared settings object; the new-game path writes its start values here and
     * continue loads the save into it.
     */
    private GameSettings gameData = null;
    /**
     * Images for the exit screens: 1 and 2 sit in the bottom corners in state 200, while 0 is
     * centred and 3 and 4 sit in the corners in state 201.
     */
    private Image[] decorImages = new Image[5];
    /**
     * Frame count for the post-intro delay; only paint in state 100 reads or changes it.
     */
    private int waitCounter = 0;
    /**
     * Replaced each intro frame by the array drawPage returns; index 1 is handed back to drawPage,
     * and the first confirm press in state 100 clears it.
     */
    private boolean[] pagerFlags = {true, true};
    /**
     * Help page shown, kept in 0 to 2 by updateHelp.
     */
    private int helpPage = 0;

    /**
     * Takes renderer and gameData from the canvas, so canvas.facade and canvas.gameData must
     * already be set. loadImages runs last, which also starts the menu music.
     */
    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.renderer = canvas.facade;
        this.gameData = canvas.gameData;
        this.panelImages = new Image[2];
        this.buttonImages = new Image[2];
        this.setupImages = new Image[7];
        // With the portal entry the menu has a seventh entry at index 2. Arrays must be sized
        // before loadImages fills them.
        if (this.hasPortalEntry) {
            this.menuIcons = new Image[7];
            this.menuIconsHighlight = new Image[7];
        } else {
            this.menuIcons = new Image[6];
            this.menuIconsHighlight = new Image[6];
        }
        this.loadImages();
    }

    /**
     * Loads every image from resource paths built from a number, picks the starting menu entry,
     * makes a new TextPager and starts the menu tune.
     */
    public void loadImages() {
        for (int i = 0; i < this.panelImages.length; ++i) {
            // Panel layers come from 0.png and 1.png in /image/menu/.
            this.panelImages[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(i).append(".png").toString());
        }
        int i;
        if (this.hasPortalEntry) {
            for (i = 0; i < this.menuIcons.length; ++i) {
                // Normal icons take files 2 to 8 and highlights take 9 to 15, so entry i = 3 loads
                // 5.png and 12.png.
                this.menuIcons[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(2 + i).append(".png").toString());
                this.menuIconsHighlight[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(9 + i).append(".png").toString());
            }
        } else {
            // without the portal entry the menu skips the third entry's images
            for (i = 0; i < this.menuIcons.length; ++i) {
                // Entries from index 2 on shift up one file, so i = 2 loads 5.png and 12.png, and
                // files 4.png and 11.png are never loaded.
                if (i >= 2) {
                    this.menuIcons[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(2 + i + 1).append(".png").toString());
                    this.menuIconsHighlight[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(9 + i + 1).append(".png").toString());
                } else {
                    this.menuIcons[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(2 + i).append(".png").toString());
                    this.menuIconsHighlight[i] = this.renderer.loadImage(new StringBuffer("/image/menu/").append(9 + i).append(".png").toString());
                }
            }
        }
        // Button images come from /image/ui/0.png and 1.png.
        for (i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = this.renderer.loadImage(new StringBuffer("/image/ui/").append(i).append(".png").toString());
        }
        for (i = 0; i < this.setupImages.length; ++i) {
            this.setupImages[i] = this.renderer.loadImage(new StringBuffer("/image/menu/setup/").append(i).append(".png").toString());
        }
        // Index 0 takes 16.png while indices 1 to 4 take 12.png to 15.png, so array order does not
        // follow file order.
        this.decorImages[0] = this.renderer.loadImage("/image/g/16.png");
        this.decorImages[1] = this.renderer.loadImage("/image/g/12.png");
        this.decorImages[2] = this.renderer.loadImage("/image/g/13.png");
        this.decorImages[3] = this.renderer.loadImage("/image/g/14.png");
        this.decorImages[4] = this.renderer.loadImage("/image/g/15.png");
        // Preselects continue (index 1) when the "sjm" store has records, else new game (index 0);
        // the same test runs whenever a sub-screen returns to state 0.
        if (this.renderer.hasRecords("sjm")) {
            this.selectedIndex = 1;
        } else {
            this.selectedIndex = 0;
        }
        this.textPanel = new TextPager();
        // soundVolume is passed as the third argument. Setup changes it between 0 and 90 and
        // replays the music.
        this.renderer.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
    }

    /**
     * The sub-handlers read pendingKey but do not clear it, so the single reset at the end makes
     * each key act once; keys a state does not handle are dropped.
     */
    public void handleKey() {
        switch (this.state) {
            case 0: {
                this.handleMainMenuInput();
                break;
            }
            case 1: {
                this.handleNewGameInput();
                break;
            }
            case 2: {
                this.updateEmptyArchive();
                break;
            }
            case 3: {
                this.handleSetupInput();
                break;
            }
            case 4: {
                this.updateHelp();
                break;
            }
            case 5: {
                this.handleBackKey();
                break;
            }
            // intro story
            case 100: {
                // Key 53 or its paired code -5 takes two presses here. The first press only clears
                // pagerFlags[1], which drawPage receives on the next frame and which starts the
                // delay counter in paint. The second press does the hand-off at once.
                switch (GameState.pendingKey) {
                    case GameState.KEY_FIRE:
                    case GameState.KEY_NUM5: {
                        if (this.pagerFlags[1]) {
                            this.pagerFlags[1] = false;
                            break;
                        }
                        // Hands off to the game: screenState 11 with building 5 and introDialog
                        // true, the same values paint sets after the delay.
                        this.gameData.introDialog = true;
                        GameState.screenState = 11;
                        this.gameData.building = 5;
                        GameState.pendingKey = 0;
                        break;
                    }
                    // The pound key skips the rest of the intro whatever pagerFlags holds, then
                    // falls into default, which only breaks.
                    case GameState.KEY_POUND: {
                        this.gameData.introDialog = true;
                        GameState.screenState = 11;
                        this.gameData.building = 5;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // exit confirmation
            case 200: {
                // The right soft key goes on to the exit screen 201; the left soft key cancels
                // back to the main menu.
                switch (GameState.pendingKey) {
                    case GameState.KEY_SOFT_RIGHT: {
                        this.state = 201;
                        break;
                    }
                    case GameState.KEY_SOFT_LEFT: {
                        if (this.renderer.hasRecords("sjm")) {
                            this.selectedIndex = 1;
                        } else {
                            this.selectedIndex = 0;
                        }
                        // Restarts the menu tune, which handleMainMenuInput released on entering
                        // state 200.
                        this.renderer.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
                        this.state = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // exit screen offering the portal link
            case 201: {
                // Both soft keys quit; the left one also asks the platform to open the portal
                // link.
                switch (GameState.pendingKey) {
                    case GameState.KEY_SOFT_RIGHT: {
                        GameCanvas.midlet.exitApp();
                        break;
                    }
                    case GameState.KEY_SOFT_LEFT: {
                        try {
                            // exitApp runs before platformRequest; an exception from either call
                            // ends the case, and without one the case falls into default, which
                            // does nothing.
                            GameCanvas.midlet.exitApp();
                            GameCanvas.midlet.platformRequest("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
                        }
                        catch (Exception e) {
                            break;
                        }
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        GameState.pendingKey = 0;
    }

    /**
     * drawFrame runs first, so every state is drawn over the panels, and states 100, 200 and 201
     * then fill the whole screen over them.
     */
    public void paint() {
        this.drawFrame();
        switch (this.state) {
            case 0: {
                this.paintMainMenu();
                break;
            }
            case 1: {
                this.paintDeleteArchive();
                break;
            }
            case 2: {
                this.paintEmptyArchive();
                break;
            }
            case 3: {
                this.paintSetup();
                break;
            }
            case 4: {
                this.paintHelp();
                break;
            }
            case 5: {
                this.paintAbout();
                break;
            }
            case 100: {
                this.renderer.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                // drawPage returns a new two-flag array that replaces pagerFlags. Its second flag
                // goes back in on the next frame and also gates the delay below.
                this.pagerFlags = this.textPanel.drawPage(this.pagerFlags[1], 16777215, "\u6211\u53eb\u5c71\u59c6\uff0c\u5728\u4e00\u4e2a\u6708\u9ed1\u98ce\u9ad8\u7684\u591c\u91cc\uff0c\u8fdc\u79bb\u57ce\u5e02\u9a74\u884c\u6e21\u5047\uff0c\u8ffd\u5bfb\u81ea\u7136\u751f\u6d3b\u7684\u6211\uff0c\u5728\u91ce\u5916\u767b\u5c71\u5bbf\u8425\u65f6\uff0c\u9047\u5230\u4e86\u5c71\u4f53\u6ed1\u5761...\u5f53\u6211\u4ece\u660f\u8ff7\u4e2d\u9192\u6765\u65f6\uff0c\u8ff7\u79bb\u7684\u773c\u4e2d\uff0c\u53ea\u6709\u4e2a\u6a21\u7cca\u7684\u7f8e\u4e3d\u8eab\u5f71\uff0c\u4ee5\u53ca\u4e00\u53cc\u6e29\u6696\u7684\u624b\uff0c\u522b\u95ee\u6211\u4e3a\u4ec0\u4e48\u4f1a\u77e5\u9053\u8fd9\u4e9b\uff0c\u56e0\u4e3a\u6211\u5df2\u534e\u4e3d\u7684\u53c8\u4e00\u6b21\u660f\u4e86\u8fc7\u53bb\u3002\u7136\u540e\u5728\u4e00\u4e2a\u6e05\u6668\uff0c\u6211\u53c8\u4e00\u6b21\u9192\u6765\u65f6...", 10, 20, 220, 300, 0);
                // The skip hint is right-aligned 5 px in from the right and bottom edges, its x
                // taken from its own textWidth.
                this.renderer.drawText(-1, "#\uff1a\u8df3\u8fc7", GameState.screenWidth - this.renderer.textWidth("#\uff1a\u8df3\u8fc7") - 5, GameState.screenHeight - this.renderer.getTextHeight() - 5, 0);
                // once the text has finished, start the game after a short delay
                if (!this.pagerFlags[1]) {
                    // waitCounter counts paint calls, not time. After 50 frames with pagerFlags[1]
                    // false, the hand-off values are set. The counter is never reset, so the
                    // assignments repeat on every later paint while state stays 100.
                    if (this.waitCounter >= 50) {
                        this.gameData.introDialog = true;
                        GameState.screenState = 11;
                        this.gameData.building = 5;
                        GameState.pendingKey = 0;
                    }
                    // The increment comes after the test, so counts 0 to 49 fail and the hand-off
                    // first happens on the 51st frame with the flag false.
                    ++this.waitCounter;
                }
                break;
            }
            case 200: {
                this.renderer.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                // The prompt is centred horizontally, and its top sits textHeight + 2 above the
                // centre line, so the text ends just above mid-screen.
                this.renderer.drawText(16777215, "\u9000\u51fa\u6e38\u620f\uff1f", GameState.halfWidth, GameState.halfHeight - this.renderer.getTextHeight() - 2, Graphics.HCENTER | Graphics.TOP);
                // decorImages[1] goes in the bottom-left corner and decorImages[2] in the
                // bottom-right, each placed by subtracting its own size from the screen size.
                this.renderer.drawImageWithBackground(-1, this.decorImages[1], 0, GameState.screenHeight - this.decorImages[1].getHeight(), 0);
                this.renderer.drawImageWithBackground(-1, this.decorImages[2], GameState.screenWidth - this.decorImages[2].getWidth(), GameState.screenHeight - this.decorImages[2].getHeight(), 0);
                break;
            }
            case 201: {
                this.renderer.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
                // decorImages[0] is centred both ways: its top is half its height above
                // halfHeight.
                this.renderer.drawImageWithBackground(-1, this.decorImages[0], GameState.halfWidth, GameState.halfHeight - this.decorImages[0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                this.renderer.drawImageWithBackground(-1, this.decorImages[4], 0, GameState.screenHeight - this.decorImages[4].getHeight(), 0);
                this.renderer.drawImageWithBackground(-1, this.decorImages[3], GameState.screenWidth - this.decorImages[3].getWidth(), GameState.screenHeight - this.decorImages[3].getHeight(), 0);
                break;
            }
        }
    }

    /**
     * Nulls every reference, including renderer and pagerFlags. Calling paint or handleKey after
     * this throws.
     */
    public void release() {
        // Each array is emptied before it is dropped. pendingKey is cleared last so that a key
        // left over is not read by whatever runs next.
        for (int i = 0; i < this.panelImages.length; ++i) {
            this.panelImages[i] = null;
        }
        this.panelImages = null;
        for (int i = 0; i < this.menuIcons.length; ++i) {
            this.menuIcons[i] = null;
            this.menuIconsHighlight[i] = null;
        }
        this.menuIcons = null;
        this.menuIconsHighlight = null;
        for (int i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = null;
        }
        this.buttonImages = null;
        for (int i = 0; i < this.setupImages.length; ++i) {
            this.setupImages[i] = null;
        }
        this.setupImages = null;
        for (int i = 0; i < this.decorImages.length; ++i) {
            this.decorImages[i] = null;
        }
        this.decorImages = null;
        this.renderer = null;
        this.gameData = null;
        this.canvas = null;
        this.textPanel = null;
        this.pagerFlags = null;
        GameState.pendingKey = 0;
    }

    /**
     * Runs at the start of every paint, so this panel pair lies under all the menu states.
     */
    private void drawFrame() {
        // Both panels are centred on screen. With HCENTER | TOP, y = halfHeight - height / 2. A
        // 200 px panel with halfHeight 160 has its top at 60.
        this.renderer.drawImageWithBackground(0, this.panelImages[0], GameState.halfWidth, GameState.halfHeight - this.panelImages[0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.panelImages[1], GameState.halfWidth, GameState.halfHeight - this.panelImages[1].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Handles the about screen (state 5): only the right soft key leaves, returning to the main
     * menu with the default selection worked out again.
     */
    private void handleBackKey() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT: {
                this.state = 0;
                if (this.renderer.hasRecords("sjm")) {
                    this.selectedIndex = 1;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
        }
    }

    /**
     * Covers the whole screen, then draws seven text rows from y = 50, each textHeight + 5 below
     * the last; with a text height of 12 the rows start at 50, 67, 84 and so on.
     */
    private void paintAbout() {
        this.renderer.fillRect(16777215, 0, 0, GameState.screenWidth, GameState.screenHeight);
        this.renderer.drawText(0, "\u53d1\u884c\uff1a\u793a\u4f8b\u53d1\u884c\u5546", 0, 50, 0);
        this.renderer.drawText(0, "\u90ae\u7bb1\uff1acontact@publisher.example", 0, 50 + (this.renderer.getTextHeight() + 5), 0);
        this.renderer.drawText(0, "\u7535\u8bdd\uff1a4000000000", 0, 50 + 2 * (this.renderer.getTextHeight() + 5), 0);
        this.renderer.drawText(0, "\u7f51\u5740\uff1awww.publisher.example", 0, 50 + 3 * (this.renderer.getTextHeight() + 5), 0);
        this.renderer.drawText(0, "\u5f00\u53d1\uff1a\u793a\u4f8b\u5f00\u53d1\u5546", 0, 50 + 4 * (this.renderer.getTextHeight() + 5), 0);
        this.renderer.drawText(0, "\u7f51\u5740\uff1ahttp://wap.developer.example", 0, 50 + 5 * (this.renderer.getTextHeight() + 5), 0);
        this.renderer.drawText(0, "\u90ae\u7bb1\uff1asupport@developer.example", 0, 50 + 6 * (this.renderer.getTextHeight() + 5), 0);
        // The back button sits 27 px in from the right edge and 13 px up from the bottom of the
        // screen, not inside the panel.
        this.renderer.drawImageWithBackground(-1, this.buttonImages[1], GameState.screenWidth - 27, GameState.screenHeight - 13, 0);
    }

    /**
     * Handles state 4: the right soft key returns to the menu, and left or right turn the page
     * with wraparound; from page 2, right gives (2 + 1) % 3 = 0.
     */
    private void updateHelp() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT: {
                this.state = 0;
                if (this.renderer.hasRecords("sjm")) {
                    this.selectedIndex = 1;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
            case GameState.KEY_RIGHT: 
            case GameState.KEY_NUM6: {
                this.helpPage = (this.helpPage + 1) % 3;
                break;
            }
            case GameState.KEY_LEFT: 
            case GameState.KEY_NUM4: {
                // Wraps by hand, because in Java -1 % 3 is -1, so a modulo on a decrement would
                // not give 2.
                if (this.helpPage == 0) {
                    this.helpPage = 2;
                    break;
                }
                --this.helpPage;
                break;
            }
        }
    }

    /**
     * The title sits 14 px below the top of panelImages[1], and each page's lines follow one text
     * line under it.
     */
    private void paintHelp() {
        this.renderer.drawText(0, "\u5e2e\u52a9", GameState.halfWidth, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + 14, Graphics.HCENTER | Graphics.TOP);
        String[] helpLines;
        switch (this.helpPage) {
            case 0: {
                helpLines = new String[]{"\u65b9\u5411\u952e\uff1a", "\u63a7\u5236\u4eba\u7269\u56db\u65b9\u5411\u79fb\u52a8", "\u786e\u8ba4\u952e\uff1a", "\u8d2d\u4e70\u3001\u51fa\u552e\u3001\u62fe\u53d6", "", "\u6253\u5730\u9f20\uff1a", "1~9\u3001*\u3001#\u30010\uff1a", "\u51fb\u6253\u76f8\u5bf9\u4f4d\u7f6e\u5730", "\u6d1e\u4e2d\u51fa\u73b0\u7684\u5404\u79cd", "\u52a8\u7269\u53ca\u9053\u5177\u3002"};
                for (int i = 0; i < helpLines.length; ++i) {
                    // Row i's top is the panel top + 14 + textHeight * (i + 1), at x = halfWidth -
                    // 60; with halfHeight 160, a 200 px panel and a text height of 14, the title
                    // sits at 74 and rows 0 and 1 at 88 and 102.
                    this.renderer.drawText(0, helpLines[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + 14 + this.renderer.getTextHeight() + i * this.renderer.getTextHeight(), 0);
                }
                break;
            }
            case 1: {
                // This page has eleven lines, against ten on page 0 and five on page 2; the rows
                // below are laid out the same way.
                helpLines = new String[]{"\u9493\u9c7c\uff1a", "\u5de6\u3001\u53f3\u65b9\u5411\u952e\uff1a", "\u63a7\u5236\u8239\u53ea\u5de6\u53f3\u79fb\u52a8", "\u786e\u8ba4\u952e\uff1a", "\u5411\u4e0b\u6295\u4e0b\u9c7c\u53c9", "", "\u63a5\u679c\u5b50\uff1a", "\u5de6\u3001\u53f3\u65b9\u5411\u952e\uff1a", "\u63a7\u5236\u4eba\u7269\u5de6\u53f3\u79fb\u52a8", "\u63a5\u53d6\u6c34\u679c\u5e76\u8eb2\u907f\u9ad8", "\u7a7a\u5815\u7269", ""};
                for (int i = 0; i < helpLines.length; ++i) {
                    this.renderer.drawText(0, helpLines[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + 14 + this.renderer.getTextHeight() + i * this.renderer.getTextHeight(), 0);
                }
                break;
            }
            case 2: {
                helpLines = new String[]{"\u8fde\u8fde\u770b\uff1a", "\u56db\u4e2a\u65b9\u5411\u952e\uff1a", "\u56db\u4e2a\u65b9\u5411\u79fb\u52a8\u5149\u6807", "\u786e\u8ba4\u952e\uff1a", "\u9009\u4e2d\u8981\u79fb\u52a8\u7684\u6c34\u679c"};
                for (int i = 0; i < helpLines.length; ++i) {
                    this.renderer.drawText(0, helpLines[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + 14 + this.renderer.getTextHeight() + i * this.renderer.getTextHeight(), 0);
                }
                break;
            }
        }
        // The indicator reads "<- n/3 ->" with n = helpPage + 1, centred by subtracting half its
        // width, with its top 15 px plus one text line above the panel's bottom edge.
        this.renderer.drawText(0, new StringBuffer("<- ").append(this.helpPage + 1).append("/3 ->").toString(), GameState.halfWidth - this.renderer.textWidth(new StringBuffer("<- ").append(this.helpPage + 1).append("/3 ->").toString()) / 2, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - 15 - this.renderer.getTextHeight(), 0);
        // The back button is right-aligned 13 px inside the panel's right edge and 15 px above its
        // bottom edge.
        this.renderer.drawImageWithBackground(-1, this.buttonImages[1], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + this.panelImages[1].getWidth() - this.buttonImages[1].getWidth() - 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
    }

    /**
     * Handles state 3: row 0 steps GameState.speed within 0 to 11 with wraparound, and row 1 flips
     * soundVolume; the right soft key returns to the menu.
     */
    private void handleSetupInput() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT: {
                this.state = 0;
                if (this.renderer.hasRecords("sjm")) {
                    this.selectedIndex = 1;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
            case GameState.KEY_LEFT: 
            case GameState.KEY_NUM4: {
                // Left from speed 0 wraps to 11, and right from 11 wraps to 0.
                if (this.setupRow == 0) {
                    if (GameState.speed == 0) {
                        GameState.speed = 11;
                        break;
                    }
                    --GameState.speed;
                    break;
                } else {
                    // Left and right both toggle soundVolume between 0 and 90. The music restarts
                    // so the new value applies at once.
                    if (GameState.soundVolume == 0) {
                        GameState.soundVolume = 90;
                    } else {
                        GameState.soundVolume = 0;
                    }
                    this.renderer.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
                    break;
                }
            }
            // With only two rows, up and down both just switch setupRow.
            case GameState.KEY_UP: 
            case GameState.KEY_NUM2: 
            case GameState.KEY_DOWN: 
            case GameState.KEY_NUM8: {
                if (this.setupRow == 0) {
                    this.setupRow = 1;
                    break;
                }
                this.setupRow = 0;
                break;
            }
            case GameState.KEY_RIGHT: 
            case GameState.KEY_NUM6: {
                if (this.setupRow == 0) {
                    if (GameState.speed == 11) {
                        GameState.speed = 0;
                        break;
                    }
                    ++GameState.speed;
                    break;
                } else {
                    if (GameState.soundVolume == 0) {
                        GameState.soundVolume = 90;
                    } else {
                        GameState.soundVolume = 0;
                    }
                    this.renderer.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
                    break;
                }
            }
        }
    }

    /**
     * The four row strips are drawn at halfHeight - 52, - 26, + 13 and + 39, centred horizontally.
     */
    private void paintSetup() {
        this.renderer.drawImageWithBackground(-1, this.setupImages[0], GameState.halfWidth, GameState.halfHeight - 52, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.setupImages[1], GameState.halfWidth, GameState.halfHeight - 26, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.setupImages[3], GameState.halfWidth, GameState.halfHeight + 13, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.setupImages[4], GameState.halfWidth, GameState.halfHeight + 39, Graphics.HCENTER | Graphics.TOP);
        if (this.setupRow == 0) {
            // Draws one step image per speed unit, 7 px apart and starting 21 px in from row 1's
            // left edge. Speed 0 draws none and speed 11 draws eleven, the last centred 91 px in.
            // It appears only while row 0 has focus.
            for (int i = 0; i < GameState.speed; ++i) {
                this.renderer.drawImageWithBackground(-1, this.setupImages[2], GameState.halfWidth - this.setupImages[1].getWidth() / 2 + 21 + i * 7, GameState.halfHeight - 26 + 3, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (this.setupRow == 1) {
            // Only the focused row shows its value. soundVolume 0 selects setupImages[6] at offset
            // 68; otherwise setupImages[5] is drawn at the row's left edge.
            if (GameState.soundVolume == 0) {
                this.renderer.drawImageWithBackground(-1, this.setupImages[6], GameState.halfWidth - this.setupImages[4].getWidth() / 2 + 68, GameState.halfHeight + 39, Graphics.LEFT | Graphics.TOP);
            } else {
                this.renderer.drawImageWithBackground(-1, this.setupImages[5], GameState.halfWidth - this.setupImages[4].getWidth() / 2, GameState.halfHeight + 39, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The back button uses the same panel-relative bottom-right placement as the help screen.
        this.renderer.drawImageWithBackground(-1, this.buttonImages[1], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + this.panelImages[1].getWidth() - this.buttonImages[1].getWidth() - 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
    }

    /**
     * Handles state 2, the notice shown when continue is picked with no save; only the right soft
     * key leaves it.
     */
    private void updateEmptyArchive() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT: {
                this.state = 0;
                if (this.renderer.hasRecords("sjm")) {
                    this.selectedIndex = 1;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
        }
    }

    /**
     * The message is centred both ways, its top half a text line above halfHeight.
     */
    private void paintEmptyArchive() {
        this.renderer.drawText(0, "\u6ca1\u6709\u5b58\u6863", GameState.halfWidth, GameState.halfHeight - this.renderer.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.buttonImages[1], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + this.panelImages[1].getWidth() - this.buttonImages[1].getWidth() - 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
    }

    /**
     * Handles the overwrite prompt (state 1); handleMainMenuInput also calls it directly for new
     * game when no save exists. The right soft key cancels, and any confirm key starts a new game.
     */
    private void handleNewGameInput() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT: {
                this.state = 0;
                if (this.renderer.hasRecords("sjm")) {
                    this.selectedIndex = 1;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
            case GameState.KEY_SOFT_LEFT:
            case GameState.KEY_FIRE: 
            case GameState.KEY_NUM5: {
                // discard the old save and reset the game data for a new game
                this.renderer.deleteRecords("sjm");
                this.state = 100;
                // Map offset and hero position are set to fixed start values.
                this.gameData.mapX = -180;
                this.gameData.mapY = -90;
                this.gameData.heroX = 90;
                this.gameData.heroY = 50;
                this.gameData.building = 0;
                this.gameData.itemCounts = null;
                // Twelve item counts, each starting at 1.
                this.gameData.itemCounts = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                this.gameData.heroPose = 0;
                // The new game starts with 10 money, every affection value at 0 and 30 days left.
                this.gameData.money = 10;
                this.gameData.feiFeiAffection = 0;
                this.gameData.aiLiAffection = 0;
                this.gameData.timer = 0;
                this.gameData.meiErAffection = 0;
                this.gameData.daysLeft = 30;
                this.gameData.spotStates = null;
                // Eighteen spot states, each starting at -1.
                this.gameData.spotStates = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                this.gameData.itemsPlaced = 0;
                // introDialog starts false and is set true only when the intro hands off.
                this.gameData.introDialog = false;
                // tourRunning is set true for the new game.
                this.gameData.tourRunning = true;
                break;
            }
        }
    }

    /**
     * The prompt is centred, with button 0 at the panel's bottom-left and button 1 at its
     * bottom-right, matching the confirm and cancel soft keys in handleNewGameInput.
     */
    private void paintDeleteArchive() {
        this.renderer.drawText(0, "\u5220\u9664\u5b58\u6863\uff1f", GameState.halfWidth, GameState.halfHeight - this.renderer.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        this.renderer.drawImageWithBackground(-1, this.buttonImages[0], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
        this.renderer.drawImageWithBackground(-1, this.buttonImages[1], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + this.panelImages[1].getWidth() - this.buttonImages[1].getWidth() - 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
    }

    /**
     * Handles state 0: confirm keys act on selectedIndex, and up or down move it with wraparound
     * over menuIcons.length entries.
     */
    private void handleMainMenuInput() {
        switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_LEFT:
            case GameState.KEY_FIRE: 
            case GameState.KEY_NUM5: {
                // With the portal entry: 0 is new game (overwrite prompt if a save exists, else
                // the intro), 1 continues, 2 is the portal exit, 3 to 5 are setup, help and about,
                // and 6 is exit confirmation.
                if (this.hasPortalEntry) {
                    switch (this.selectedIndex) {
                        case 0: {
                            if (this.renderer.hasRecords("sjm")) {
                                this.state = 1;
                                break;
                            }
                            // The key in hand is a confirm key, so handleNewGameInput resets the
                            // game data and opens the intro, as it does when a save exists.
                            this.handleNewGameInput();
                            break;
                        }
                        case 1: {
                            if (this.renderer.hasRecords("sjm")) {
                                // Loads the save into gameData; state stays 0 here, and nothing
                                // else changes in the shown code.
                                this.renderer.loadSettings(this.gameData);
                                break;
                            }
                            // With no save, continue opens the empty-save notice.
                            this.state = 2;
                            break;
                        }
                        case 2: {
                            try {
                                GameCanvas.midlet.exitApp();
                                // The same exit-then-open-link sequence as the left soft key on
                                // the exit screen 201.
                                GameCanvas.midlet.platformRequest("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
                                break;
                            }
                            catch (Exception e) {
                                break;
                            }
                        }
                        case 3: {
                            this.state = 3;
                            break;
                        }
                        case 4: {
                            this.state = 4;
                            break;
                        }
                        case 5: {
                            this.state = 5;
                            break;
                        }
                        case 6: {
                            this.state = 200;
                            // Sound is released on entering the exit confirmation; cancelling from
                            // state 200 restarts it.
                            this.renderer.releaseSound();
                            break;
                        }
                    }
                    break;
                }
                // Without the portal entry, indices 2 to 4 map to states 3 to 5 and index 5 exits
                // at once.
                switch (this.selectedIndex) {
                    case 0: {
                        if (this.renderer.hasRecords("sjm")) {
                            this.state = 1;
                            break;
                        }
                        this.handleNewGameInput();
                        break;
                    }
                    case 1: {
                        if (this.renderer.hasRecords("sjm")) {
                            this.renderer.loadSettings(this.gameData);
                            break;
                        }
                        this.state = 2;
                        break;
                    }
                    case 2: {
                        this.state = 3;
                        break;
                    }
                    case 3: {
                        this.state = 4;
                        break;
                    }
                    case 4: {
                        this.state = 5;
                        break;
                    }
                    case 5: {
                        // In this layout the last entry quits at once, without the confirmation
                        // screens.
                        GameCanvas.midlet.exitApp();
                        break;
                    }
                }
                break;
            }
            case GameState.KEY_UP: 
            case GameState.KEY_NUM2: {
                // With seven entries, up from 0 goes to 6 and down from 6 goes back to 0.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    break;
                }
                this.selectedIndex = this.menuIcons.length - 1;
                break;
            }
            case GameState.KEY_DOWN: 
            case GameState.KEY_NUM8: {
                if (this.selectedIndex < this.menuIcons.length - 1) {
                    ++this.selectedIndex;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
        }
    }

    /**
     * Every entry is spaced by the same pitch, menuIcons[0] height + 2, and only the selected
     * entry uses its highlight image.
     */
    private void paintMainMenu() {
        if (this.hasPortalEntry) {
            for (int i = 0; i < this.menuIcons.length; ++i) {
                if (i == this.selectedIndex) {
                    // The top of entry 0 is halfHeight - pitch / 2 - 3 * pitch, so entry 3 lands
                    // at the centre: with 18 px icons the pitch is 20, entry 0 starts at
                    // halfHeight - 70 and entry 3 spans halfHeight - 10 to + 8.
                    this.renderer.drawImageWithBackground(-1, this.menuIconsHighlight[i], GameState.halfWidth, GameState.halfHeight - (this.menuIcons[0].getHeight() + 2) / 2 - 3 * (this.menuIcons[0].getHeight() + 2) + i * (this.menuIcons[0].getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                this.renderer.drawImageWithBackground(-1, this.menuIcons[i], GameState.halfWidth, GameState.halfHeight - (this.menuIcons[0].getHeight() + 2) / 2 - 3 * (this.menuIcons[0].getHeight() + 2) + i * (this.menuIcons[0].getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            for (int i = 0; i < this.menuIcons.length; ++i) {
                if (i == this.selectedIndex) {
                    // With six entries the top of entry 0 is halfHeight + 1 - 3 * pitch, so
                    // entries 0 to 2 sit above the centre and entry 3 starts at halfHeight + 1.
                    this.renderer.drawImageWithBackground(-1, this.menuIconsHighlight[i], GameState.halfWidth, GameState.halfHeight + 1 - 3 * (this.menuIcons[0].getHeight() + 2) + i * (this.menuIcons[0].getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                this.renderer.drawImageWithBackground(-1, this.menuIcons[i], GameState.halfWidth, GameState.halfHeight + 1 - 3 * (this.menuIcons[0].getHeight() + 2) + i * (this.menuIcons[0].getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Button 0 is drawn 13 px inside the panel's left edge and 15 px above its bottom.
        this.renderer.drawImageWithBackground(-1, this.buttonImages[0], GameState.halfWidth - this.panelImages[1].getWidth() / 2 + 13, GameState.halfHeight - this.panelImages[1].getHeight() / 2 + this.panelImages[1].getHeight() - this.buttonImages[0].getHeight() - 15, 0);
    }
}
