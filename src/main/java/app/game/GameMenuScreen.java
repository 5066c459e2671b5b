/*
 * A menu screen laid over play: each frame, handleInput and then render are expected to run, and
 * both branch on the private state field. State 0 is the five-item list, 1 the settings, 2 three
 * help pages, 3 and 4 the save result, 5 a confirmation before leaving and 6 a notice that saving
 * is not possible here. Input reads GameState.pendingKey and writes either state or shared
 * GameState fields (screenState, speed, soundVolume, keepBuildingPosition), which other screens
 * then read. The constructor loads every image, and release drops them, so no call may follow
 * release.
 */
package app.game;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.GameFacade;
import entry.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenuScreen {
    /**
     * Facade used for image loading, drawing, sound and saving; taken from the canvas and nulled
     * by release.
     */
    private GameFacade platform = null;
    private Image background = null;
    /**
     * Plain images for the five list items; the index matches selectedIndex, and the array length
     * sets both the item count and the wrap points for up and down.
     */
    private Image[] gameMenuImages = null;
    private Image[] uiImages = null;
    /**
     * Highlighted versions of the five items, drawn in place of gameMenuImages[i] when i equals
     * selectedIndex.
     */
    private Image[] gameMenuSelectedImages = null;
    /**
     * Sub-screen index from 0 to 6; every case of handleInput and render is keyed on it, so a new
     * sub-screen needs a branch in both.
     */
    private int state = 0;
    private Image[] setupImages = null;
    /**
     * Settings object handed to saveSettings when the save item is chosen.
     */
    private GameSettings gameData = null;
    /**
     * Help page from 0 to 2; nothing resets it on leaving, so reopening help shows the last page
     * viewed.
     */
    private int helpPage = 0;
    /**
     * Highlighted list item from 0 to 4; every return to state 0 sets it back to 0.
     */
    private int selectedIndex = 0;
    /**
     * Settings row, 0 for speed and 1 for sound; like helpPage, it keeps its value across visits.
     */
    private int setupRow = 0;

    public GameMenuScreen(GameCanvas canvas) {
        platform = canvas.facade;
        // These arrays must exist before loadImages runs, because its loops take their lengths;
        // uiImages is the only array that loadImages allocates itself.
        gameMenuImages = new Image[5];
        gameMenuSelectedImages = new Image[5];
        setupImages = new Image[7];
        gameData = canvas.gameData;
        loadImages();
    }

    public void loadImages() {
        background = platform.loadImage("/image/menu/1.png");
        for (int i = 0; i < gameMenuImages.length; i++) {
            gameMenuImages[i] = platform.loadImage("/image/gamemenu/" + i + ".png");
        }
        // Two corner images: render puts index 0 near the background's bottom-left and index 1
        // near its bottom-right.
        uiImages = new Image[2];
        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = platform.loadImage("/image/ui/" + i + ".png");
        }
        // Highlighted images come from files 5 to 9 in the same folder, so item i pairs file i
        // with file i + 5.
        for (int i = 0; i < gameMenuSelectedImages.length; i++) {
            gameMenuSelectedImages[i] = platform.loadImage("/image/gamemenu/" + (i + 5) + ".png");
        }
        for (int i = 0; i < setupImages.length; i++) {
            setupImages[i] = platform.loadImage("/image/menu/setup/" + i + ".png");
        }
    }

    /**
     * Handles at most one queued key per call. pendingKey is cleared afterwards on every path,
     * so an unhandled key is dropped rather than replayed on the next frame.
     */
    public void handleInput() {
        // Zero means no key, so the whole switch is skipped and only the final clear runs.
        if (GameState.pendingKey != 0) {
            switch (state) {
            case 0:
                switch (GameState.pendingKey) {
                // -7 on the list resumes play. The mode picks the next screenState (0→10, 1→11,
                // 2..5→20..23) and the music: 1.mid for modes 0 and 1, 2.mid otherwise. Any other
                // mode leaves the screen unchanged. This must stay in step with the first item's
                // branch below.
                case GameState.KEY_SOFT_RIGHT:
                    if (GameState.activeScene == 0) {
                        GameState.screenState = 10;
                        platform.playSound("/audio/1.mid", "audio/midi", GameState.soundVolume, -1);
                        selectedIndex = 0;
                    } else if (GameState.activeScene == 1) {
                        GameState.screenState = 11;
                        selectedIndex = 0;
                        platform.playSound("/audio/1.mid", "audio/midi", GameState.soundVolume, -1);
                    } else if (GameState.activeScene == 2) {
                        GameState.screenState = 20;
                        selectedIndex = 0;
                        platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                    } else if (GameState.activeScene == 3) {
                        GameState.screenState = 21;
                        selectedIndex = 0;
                        platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                    } else if (GameState.activeScene == 4) {
                        GameState.screenState = 22;
                        selectedIndex = 0;
                        platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                    } else if (GameState.activeScene == 5) {
                        GameState.screenState = 23;
                        selectedIndex = 0;
                        platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                    }
                    break;
                // Up wraps, so from item 0 it goes to item 4, the last index of a five-image list.
                case GameState.KEY_NUM2:
                case GameState.KEY_UP:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = gameMenuImages.length - 1;
                    }
                    break;
                case GameState.KEY_NUM8:
                case GameState.KEY_DOWN:
                    // Down wraps the other way: item 4 goes back to item 0.
                    if (selectedIndex < gameMenuImages.length - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                // Every confirm key acts on the highlighted item. Items 1, 2 and 4 only change the
                // sub-screen; item 0 resumes play and item 3 saves.
                case GameState.KEY_SOFT_LEFT:
                case GameState.KEY_FIRE:
                case GameState.KEY_NUM5:
                    switch (selectedIndex) {
                    case 0:
                        if (GameState.activeScene == 0) {
                            GameState.screenState = 10;
                            platform.playSound("/audio/1.mid", "audio/midi", GameState.soundVolume, -1);
                            selectedIndex = 0;
                        } else if (GameState.activeScene == 1) {
                            GameState.screenState = 11;
                            selectedIndex = 0;
                            platform.playSound("/audio/1.mid", "audio/midi", GameState.soundVolume, -1);
                        } else if (GameState.activeScene == 2) {
                            GameState.screenState = 20;
                            selectedIndex = 0;
                            platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                        } else if (GameState.activeScene == 3) {
                            GameState.screenState = 21;
                            selectedIndex = 0;
                            platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                        } else if (GameState.activeScene == 4) {
                            GameState.screenState = 22;
                            selectedIndex = 0;
                            platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                        } else if (GameState.activeScene == 5) {
                            GameState.screenState = 23;
                            selectedIndex = 0;
                            platform.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
                        }
                        break;
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    case 3:
                        // Modes 2 to 5 never save and show state 6. For other modes the screen
                        // reports whether saveSettings on gameData succeeded.
                        if (GameState.activeScene == 2 || GameState.activeScene == 3 || GameState.activeScene == 4 || GameState.activeScene == 5) {
                            state = 6;
                        } else if (platform.saveSettings(gameData)) {
                            state = 3;
                        } else {
                            state = 4;
                        }
                        break;
                    case 4:
                        state = 5;
                        break;
                    }
                    break;
                }
                break;
            case 1:
                switch (GameState.pendingKey) {
                // Leaving settings resets selectedIndex, so the list reopens with the first item
                // highlighted and not the settings item.
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                // Left and right (keys 4 and 6) change the row chosen by setupRow. Speed wraps
                // within 0..11, so 0 goes to 11 on left. The other row only flips soundVolume
                // between 0 and 90, so both directions do the same.
                case GameState.KEY_LEFT:
                case GameState.KEY_NUM4:
                    if (setupRow == 0) {
                        if (GameState.speed == 0) {
                            GameState.speed = 11;
                        } else {
                            GameState.speed--;
                        }
                    } else if (GameState.soundVolume == 0) {
                        GameState.soundVolume = 90;
                    } else {
                        GameState.soundVolume = 0;
                    }
                    break;
                case GameState.KEY_RIGHT:
                case GameState.KEY_NUM6:
                    if (setupRow == 0) {
                        if (GameState.speed == 11) {
                            GameState.speed = 0;
                        } else {
                            GameState.speed++;
                        }
                    } else if (GameState.soundVolume == 0) {
                        GameState.soundVolume = 90;
                    } else {
                        GameState.soundVolume = 0;
                    }
                    break;
                // With only two rows, up and down both simply toggle between row 0 and row 1.
                case GameState.KEY_DOWN:
                case GameState.KEY_UP:
                case GameState.KEY_NUM2:
                case GameState.KEY_NUM8:
                    if (setupRow == 0) {
                        setupRow = 1;
                    } else {
                        setupRow = 0;
                    }
                    break;
                }
                break;
            case 2:
                switch (GameState.pendingKey) {
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                case GameState.KEY_LEFT:
                case GameState.KEY_NUM4:
                    // Left wraps by hand (0 goes to 2), while right uses modulo 3: page 2 gives (2
                    // + 1) % 3 = 0.
                    if (helpPage == 0) {
                        helpPage = 2;
                    } else {
                        helpPage--;
                    }
                    break;
                case GameState.KEY_RIGHT:
                case GameState.KEY_NUM6:
                    helpPage = (helpPage + 1) % 3;
                    break;
                }
                break;
            case 3:
                // In states 3, 4 and 6 only the right soft key does anything, and it returns to
                // the list.
                switch (GameState.pendingKey) {
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                }
                break;
            case 4:
                switch (GameState.pendingKey) {
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                }
                break;
            case 5:
                switch (GameState.pendingKey) {
                case GameState.KEY_FIRE:
                case GameState.KEY_SOFT_LEFT:
                case GameState.KEY_NUM5:
                    // Confirming here hands over to screenState 2, while -7 cancels back to the
                    // list. A mini-game left this way leaves no building place for the next load.
                    GameState.keepBuildingPosition = false;
                    GameState.screenState = 2;
                    break;
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                }
                break;
            case 6:
                switch (GameState.pendingKey) {
                case GameState.KEY_SOFT_RIGHT:
                    state = 0;
                    selectedIndex = 0;
                    break;
                }
                break;
            }
        }
        GameState.pendingKey = 0;
    }

    public void render() {
        // The background is drawn first on every frame, with its top at halfHeight minus half its
        // height, so it is centred vertically. Every sub-screen draws over it, and the corner
        // images are placed relative to its edges.
        platform.drawImageWithBackground(-1, background, GameState.halfWidth, GameState.halfHeight - background.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        switch (state) {
        case 0:
            for (int i = 0; i < gameMenuImages.length; i++) {
                if (i == selectedIndex) {
                    // Rows are spaced by the height of gameMenuImages[0] plus 10, and that step is
                    // used for every row. For a height of 20 the step is 30, so row 0 is at
                    // halfHeight - 89, row 3 at halfHeight + 1 and row 4 at halfHeight + 31.
                    platform.drawImageWithBackground(-1, gameMenuSelectedImages[i], GameState.halfWidth, GameState.halfHeight + 1 - 3 * (gameMenuImages[0].getHeight() + 10) + i * (gameMenuImages[0].getHeight() + 10), Graphics.HCENTER | Graphics.TOP);
                } else {
                    platform.drawImageWithBackground(-1, gameMenuImages[i], GameState.halfWidth, GameState.halfHeight + 1 - 3 * (gameMenuImages[0].getHeight() + 10) + i * (gameMenuImages[0].getHeight() + 10), Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Both corner images sit 13 px in from the background's side edges. Both y values use
            // uiImages[0]'s height, so the two line up by the first image even if their heights
            // differ.
            platform.drawImageWithBackground(-1, uiImages[0], GameState.halfWidth - background.getWidth() / 2 + 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        case 1:
            // Setup images 0, 1, 3 and 4 sit at fixed offsets from the centre (-52, -26, +13,
            // +39). Image 1 is the speed row and image 4 the sound row, and the value marks for
            // each row are drawn inside them.
            platform.drawImageWithBackground(-1, setupImages[0], GameState.halfWidth, GameState.halfHeight - 52, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, setupImages[1], GameState.halfWidth, GameState.halfHeight - 26, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, setupImages[3], GameState.halfWidth, GameState.halfHeight + 13, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, setupImages[4], GameState.halfWidth, GameState.halfHeight + 39, Graphics.HCENTER | Graphics.TOP);
            if (setupRow == 0) {
                // The speed bar draws setupImages[2] once per speed unit, 7 px apart, with the
                // first mark centred 21 px into row image 1. Speed 0 draws no marks, and speed 11
                // draws marks from x offset 21 to 91.
                for (int i = 0; i < GameState.speed; i++) {
                    platform.drawImageWithBackground(-1, setupImages[2], GameState.halfWidth - setupImages[1].getWidth() / 2 + 21 + i * 7, GameState.halfHeight - 26 + 3, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (setupRow == 1) {
                // Only the active row shows its value. soundVolume 0 draws image 6 at 68 pixels
                // into row image 4; any other value draws image 5 at that row's left edge.
                if (GameState.soundVolume == 0) {
                    platform.drawImageWithBackground(-1, setupImages[6], GameState.halfWidth - setupImages[4].getWidth() / 2 + 68, GameState.halfHeight + 39, Graphics.LEFT | Graphics.TOP);
                } else {
                    platform.drawImageWithBackground(-1, setupImages[5], GameState.halfWidth - setupImages[4].getWidth() / 2, GameState.halfHeight + 39, Graphics.LEFT | Graphics.TOP);
                }
            }
            break;
        case 2:
            // The help title sits 14 px below the background's top. The lines below it start one
            // text height lower and step by one text height each.
            platform.drawText(0, "帮助", GameState.halfWidth, GameState.halfHeight - background.getHeight() / 2 + 14, Graphics.HCENTER | Graphics.TOP);
            switch (helpPage) {
            case 0:
                String[] helpText0 = { "方向键：", "控制人物四方向移动", "确认键：", "购买、出售、拾取", "", "打地鼠：", "1~9、*、#、0：", "击打相对位置地", "洞中出现的各种", "动物及道具。" };
                for (int i = 0; i < helpText0.length; i++) {
                    // Help lines start 60 px left of the centre (halfWidth - 74 + 14). Line i is
                    // drawn at the title y plus (i + 1) text heights, so empty strings leave a
                    // blank row.
                    platform.drawText(0, helpText0[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - background.getHeight() / 2 + 14 + platform.getTextHeight() + i * platform.getTextHeight(), 0);
                }
                break;
            case 1:
                String[] helpText1 = { "钓鱼：", "左、右方向键：", "控制船只左右移动", "确认键：", "向下投下鱼叉", "", "接果子：", "左、右方向键：", "控制人物左右移动", "接取水果并躲避高", "空坠物", "" };
                for (int i = 0; i < helpText1.length; i++) {
                    platform.drawText(0, helpText1[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - background.getHeight() / 2 + 14 + platform.getTextHeight() + i * platform.getTextHeight(), 0);
                }
                break;
            case 2:
                String[] helpText2 = { "连连看：", "四个方向键：", "四个方向移动光标", "确认键：", "选中要移动的水果" };
                for (int i = 0; i < helpText2.length; i++) {
                    platform.drawText(0, helpText2[i], GameState.halfWidth - 74 + 14, GameState.halfHeight - background.getHeight() / 2 + 14 + platform.getTextHeight() + i * platform.getTextHeight(), 0);
                }
                break;
            }
            // The page indicator is centred by subtracting half of its measured width, and its
            // bottom sits 15 px above the background's bottom. helpPage + 1 shows pages as 1 to 3.
            platform.drawText(0, "<- " + (helpPage + 1) + "/3 ->", GameState.halfWidth - platform.textWidth("<- " + (helpPage + 1) + "/3 ->") / 2, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - 15 - platform.getTextHeight(), 0);
            // Help shows only the right corner image, matching the right soft key as its only
            // exit.
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        case 3:
            // The text is centred on both axes by offsetting y by half a text height. States 3 and
            // 4 show only the right corner image, because only that key leaves them.
            platform.drawText(0, "保存成功", GameState.halfWidth, GameState.halfHeight - platform.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        case 4:
            platform.drawText(0, "保存失败", GameState.halfWidth, GameState.halfHeight - platform.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        case 5:
            platform.drawText(0, "返回主菜单？", GameState.halfWidth, GameState.halfHeight - platform.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            // States 5 and 6 draw both corner images, although in state 6 only the right soft key
            // has an effect in handleInput.
            platform.drawImageWithBackground(-1, uiImages[0], GameState.halfWidth - background.getWidth() / 2 + 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        case 6:
            platform.drawText(0, "此处无法保存？", GameState.halfWidth, GameState.halfHeight - platform.getTextHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            platform.drawImageWithBackground(-1, uiImages[0], GameState.halfWidth - background.getWidth() / 2 + 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            platform.drawImageWithBackground(-1, uiImages[1], GameState.halfWidth - background.getWidth() / 2 + background.getWidth() - uiImages[1].getWidth() - 13, GameState.halfHeight - background.getHeight() / 2 + background.getHeight() - uiImages[0].getHeight() - 15, 0);
            break;
        }
    }

    /**
     * Drops every image and reference, so the instance must not be rendered or given input
     * afterwards. Clearing pendingKey keeps a key pressed during the switch from reaching the
     * next screen.
     */
    public void release() {
        background = null;
        for (int i = 0; i < gameMenuImages.length; i++) {
            gameMenuImages[i] = null;
        }
        gameMenuImages = null;
        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = null;
        }
        uiImages = null;
        for (int i = 0; i < gameMenuSelectedImages.length; i++) {
            gameMenuSelectedImages[i] = null;
        }
        gameMenuSelectedImages = null;
        for (int i = 0; i < setupImages.length; i++) {
            setupImages[i] = null;
        }
        setupImages = null;
        platform = null;
        gameData = null;
        GameState.pendingKey = 0;
    }
}
