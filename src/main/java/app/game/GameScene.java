/*
 * Runs a timed claw-catching minigame. The carriage slides along the top and drops a claw to hook
 * targets that drift from right to left, and each catch becomes a rising score popup whose points
 * join the score when it finishes. The constructor loads images and seeds six rising items and
 * eight targets; after that the host calls update once per frame, while onKeyPressed,
 * onKeyReleased and handlePauseKey feed input through the movement flags and the claw state.
 * update always redraws the scene through drawScene and then advances by state: 0 for the intro
 * prompts, 1 for play, 2 for the time-up prompt and 3 for the result. Play ends when the time bar,
 * which shrinks with wall-clock seconds, reaches zero width, and score / 100 is then added to the
 * profile's money.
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

// === 限时小游戏类 ===
// 左右移动并下放抓取移动的物体得分
public class GameScene {
    private GameFacade renderer = null;         // 渲染器引用
    private GameSettings profile = null;        // 设置档引用

    private Image[] sprites = null;             // 通用精灵数组
    private Image[] digits = null;              // 数字图片数组
    private Image[] countdownImages = null;     // 提示帧数组
    private Image carriageImage = null;         // 玩家所在图片
    private Image[] clawImages = null;          // 下放物帧数组
    private Image[] targetImages = null;        // 障碍物图片数组

    /**
     * Values 0 to 3 select the intro prompts, play, the time-up prompt and the result screen in
     * update; drawCountdown, updateTimer and drawTimeUp each move it one step forward, and nothing
     * moves it back.
     */
    private int state = 0;                      // 游戏状态
    /**
     * Grows only when a popup finishes counting down in drawScene, or when updateTimer flushes the
     * remaining popups at time-up.
     */
    private int score = 0;                      // 得分

    private int countdownIndex = 0;             // 开场阶段(0-3)
    /**
     * Shared by the intro prompts and the time-up prompt; each one resets it to 11 when it
     * finishes, so the next prompt starts from the same count.
     */
    private int countdown = 11;                 // 倒计时

    /**
     * Shared frame counter used by the prompts, the score popups and the result screen; each
     * prompt resets it to 0 when it finishes.
     */
    private int tick = 0;                       // 全局计时器

    private Vector risingItems = null;          // 上浮物品向量
    private Vector obstacles = null;            // 障碍物向量
    private Vector scorePopups = null;          // 得分提示向量

    /**
     * Index 2 is the claw state: 0 idle, 1 extending, 2 retracting, 3 pulling up a caught object.
     * The claw tip is drawn at (x + 17, y + 57 + clawDepth).
     */
    private int[] playerPos = null;             // 玩家位置 [x, y, state]
    private Image[] uiImages = null;            // UI图片数组

    private boolean movingLeft = false;         // 向左移动
    private boolean movingRight = false;        // 向右移动

    /**
     * Always a multiple of 16, since it only ever changes in steps of 16, so the pull-up and
     * retract loops land exactly on 0.
     */
    private int clawDepth = 0;                 // 下放偏移

    private int blink = 0;                      // 闪烁状态
    private int blinkTick = 0;                  // 闪烁计时

    private int currentSecond = 0;              // 当前秒（时钟）
    private int lastSecond = 0;                 // 前一秒（时钟）

    private int secondsElapsed = 0;             // 经过秒数
    /**
     * Starts at 0 and only falls, by 2 per wall-clock second; added to the time bar sprite's
     * width, it gives the visible bar width.
     */
    private int timeBarOffset = 0;                    // 时间条偏移

    // 构造函数
    public GameScene(GameCanvas canvas) {
        renderer = canvas.facade;
        profile = canvas.gameData;
        // The array sizes fix how many images loadImages fills; targetImages has to cover every
        // index that randomInt(20) can give for a target.
        sprites = new Image[8];
        digits = new Image[10];
        countdownImages = new Image[6];
        clawImages = new Image[2];
        targetImages = new Image[20];
        risingItems = new Vector();
        obstacles = new Vector();
        scorePopups = new Vector();
        uiImages = new Image[12];
        GameState.activeScene = 4;
        // loadImages also seeds the items, the targets and playerPos, so it must run before update
        // or any key handler reads them.
        loadImages();
    }

    // 加载游戏资源
    public void loadImages() {
        // 加载通用精灵
        sprites[0] = renderer.loadImage("/image/game3/0.png");
        sprites[1] = renderer.loadImage("/image/game1/1.png");
        sprites[2] = renderer.loadImage("/image/game1/2.png");
        sprites[3] = renderer.loadImage("/image/game3/1.png");
        sprites[4] = renderer.loadImage("/image/game3/5.png");
        sprites[5] = renderer.loadImage("/image/game3/6.png");
        sprites[6] = renderer.loadImage("/image/game3/7.png");
        sprites[7] = renderer.loadImage("/image/game3/8.png");
        // 加载数字
        for (int i = 0; i < digits.length; i++) {
            digits[i] = renderer.loadImage("/image/ui/" + (i + 8) + ".png");
        }
        // 加载提示帧
        for (int j = 0; j < countdownImages.length; j++) {
            countdownImages[j] = renderer.loadImage("/image/ui/" + (j + 2) + ".png");
        }
        // 加载玩家所在图片
        carriageImage = renderer.loadImage("/image/game3/2.png");
        for (int k = 0; k < targetImages.length; k++) {
            // Target images come in pairs: an even index and the odd index after it are the two
            // frames a moving target alternates between, which is why every spawn forces an even
            // index.
            targetImages[k] = renderer.loadImage("/image/game3/" + (k + 9) + ".png");
        }

        for (int m = 0; m < 6; m++) {
            // Rising item layout is [x, y, kind, rise speed]. Exactly six exist at all times,
            // because update replaces each one it removes.
            risingItems.addElement(new int[]{renderer.randomInt(GameState.screenWidth - 21),
                                             GameState.screenHeight - 10,
                                             renderer.randomInt(4),
                                             renderer.randomInt(8)});
        }

        for (int n = 0; n < 8; n++) {
            // Target layout is [x, y, speed, image index, caught flag]. They spawn 81 px past
            // the right edge. Exactly eight exist at all times, because each removal is paired
            // with an added replacement.
            int[] target = {GameState.screenWidth + 81,
                            102 + renderer.randomInt(167),
                            renderer.randomInt(10) + 4,
                            renderer.randomInt(20), 0};
            // Rounds an odd random index down, so 7 becomes 6 and every target starts on the first
            // frame of its pair.
            if (target[3] % 2 != 0) {
                target[3]--;
            }
            obstacles.addElement(target);
        }
        // [x, y, state] - state: 0=idle, 1=extending, 2=retracting, 3=caught
        playerPos = new int[]{GameState.screenWidth - carriageImage.getWidth(), 0, 0};

        for (int i = 0; i < clawImages.length; i++) {
            clawImages[i] = renderer.loadImage("/image/game3/" + (i + 3) + ".png");
        }
        for (int i = 0; i < uiImages.length - 2; i++) {
            // Slots 0 to 9 take ui/20.png to ui/29.png and are handed to drawNumberLeft to draw
            // popup values; slots 10 and 11 are loaded separately below.
            uiImages[i] = renderer.loadImage("/image/ui/" + (i + 20) + ".png");
        }
        uiImages[10] = renderer.loadImage("/image/ui/18.png");
        uiImages[11] = renderer.loadImage("/image/ui/19.png");
        renderer.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
    }

    // 游戏退出
    public void handlePauseKey() {
        // Only the left soft key during play leaves the scene, by setting screenState to 41 and
        // releasing the sound; any other pending key, or any key in another state, is dropped.
        if (state == 1 && GameState.pendingKey == GameState.KEY_SOFT_LEFT) {
            GameState.screenState = 41;
            renderer.releaseSound();
        }
        // Cleared in every case, so each pending key is handled at most once.
        GameState.pendingKey = 0;
    }

    // 按键按下处理
    public void onKeyPressed(int keyCode) {
        // Input is ignored while the claw is busy or outside play, so the carriage cannot be
        // steered during a drop.
        if (playerPos[2] == 0 && state == 1) {
            switch (keyCode) {
                case GameState.KEY_RIGHT:
                // 54, 52 and 53 are the keypad 6/4/5 codes. Each case pairs them with a negative
                // device key code.
                case GameState.KEY_NUM6:
                    movingLeft = false;
                    movingRight = true;
                    return;
                case GameState.KEY_LEFT:
                case GameState.KEY_NUM4:
                    movingLeft = true;
                    movingRight = false;
                    return;
                case GameState.KEY_FIRE:
                case GameState.KEY_NUM5:
                    // Starting a drop clears both movement flags, so the carriage stays put until
                    // a direction key is pressed again after the claw returns.
                    movingLeft = false;
                    movingRight = false;
                    playerPos[2] = 1;
                    return;
                default:
                    return;
            }
        }
    }

    // 按键释放处理
    public void onKeyReleased(int keyCode) {
        // Releasing either direction key stops all movement, whichever flag was set.
        switch (keyCode) {
            case GameState.KEY_RIGHT:
            case GameState.KEY_NUM6:
                movingLeft = false;
                movingRight = false;
                break;
            case GameState.KEY_LEFT:
            case GameState.KEY_NUM4:
                movingLeft = false;
                movingRight = false;
                break;
        }
    }

    // 主更新循环
    public void update() {
        // The scene is drawn in every state, so the prompts and result screen are overlays on top
        // of it. Score popups still counting at time-up are added in updateTimer.
        drawScene();
        switch (state) {
            case 0:
                drawCountdown();
                break;

            case 1:
                // updateTimer runs first; at time-up it switches to state 2, but the rest of this
                // play step still runs for the current frame.
                updateTimer();
                // Each rising item moves up by its own speed every frame; one that passes above y
                // 93 is replaced by a new item at the bottom.
                int index = 0;
                while (index < risingItems.size()) {
                    int[] item = (int[]) risingItems.elementAt(index);
                    item[1] -= item[3];
                    if (item[1] < 93) {
                        risingItems.removeElementAt(index);
                        // Decrementing before the shared increment keeps index on the element that
                        // slid into the removed slot; the replacement is appended at the end and
                        // is moved later in this same pass.
                        index--;
                        risingItems.addElement(new int[]{renderer.randomInt(GameState.screenWidth - 21),
                                                         GameState.screenHeight - 10,
                                                         renderer.randomInt(4),
                                                         renderer.randomInt(8)});
                    }
                    index = index + 1;
                }
                int targetIndex = 0;
                while (targetIndex < obstacles.size()) {
                    int[] target = (int[]) obstacles.elementAt(targetIndex);
                    // Collision detection
                    if (playerPos[2] == 1) {
                        // The target's box is narrowed by 5 px on each side.
                        if (playerPos[0] + 17 <= target[0] + targetImages[target[3]].getWidth() - 5 &&
                            playerPos[0] + 17 + clawImages[1].getWidth() >= target[0] + 5 &&
                            playerPos[1] + 57 + clawDepth <= target[1] + targetImages[target[3]].getHeight() &&
                            playerPos[1] + 57 + clawDepth + clawImages[1].getHeight() >= target[1]) {
                            target[4] = 1;
                            // Switching to state 3 stops collision checks for the rest of the pass
                            // and until the claw is idle again, so only one target can be caught
                            // per drop.
                            playerPos[2] = 3;
                            // The target hangs 5 px above the claw's bottom edge, centred under
                            // it; a 20 px claw image and a 40 px target give x = carriage x + 17 +
                            // 10 - 20 = carriage x + 7.
                            target[1] = playerPos[1] + 57 + clawDepth + clawImages[1].getHeight() - 5;
                            target[0] = playerPos[0] + 17 +
                                     (clawImages[1].getWidth() / 2 - targetImages[target[3]].getWidth() / 2);
                        }
                    }
                    // A caught target neither animates nor drifts; it only follows the claw up in
                    // the branch below.
                    if (target[4] == 0) {
                        // Toggle animation frame and move left
                        if (target[3] % 2 == 0) {
                            target[3]++;
                        } else {
                            target[3]--;
                        }
                        // Targets drift left by their speed, 4 or more pixels a frame, until x
                        // reaches -81 or less; they are then replaced by a fresh spawn at
                        // screenWidth + 81, so eight stay in play.
                        if (target[0] + 81 > 0) {
                            target[0] = target[0] - target[2];
                        } else {
                            obstacles.removeElementAt(targetIndex);
                            targetIndex--;
                            int[] newTarget = {GameState.screenWidth + 81,
                                               102 + renderer.randomInt(167),
                                               renderer.randomInt(10) + 4,
                                               renderer.randomInt(20),
                                               0};
                            if (newTarget[3] % 2 != 0) {
                                newTarget[3]--;
                            }
                            obstacles.addElement(newTarget);
                        }
                    } else if (target[4] == 1) {
                        // Caught: pull up, then spawn a replacement and a score popup
                        if (clawDepth > 0) {
                            target[1] -= 16;
                            clawDepth -= 16;
                        } else {
                            int[] newTarget = {GameState.screenWidth + 81,
                                               102 + renderer.randomInt(167),
                                               renderer.randomInt(10) + 4,
                                               renderer.randomInt(20), 0};
                            if (newTarget[3] % 2 != 0) {
                                newTarget[3]--;
                            }
                            obstacles.addElement(newTarget);
                            playerPos[2] = 0;
                            // Making the index even before scoring ties the value to the target's
                            // pair: index 6 or 7 both give 220 - 60 = 160 points, and pair 0 gives
                            // the highest value, 220.
                            if (target[3] % 2 != 0) {
                                target[3]--;
                            }
                            // The popup starts at a fixed spot 182 and 284 px from the
                            // background's top-left, beside the score digits at 181 and 302. Its
                            // layout is [x, y, points, countdown starting at 11].
                            scorePopups.addElement(new int[]{GameState.halfWidth - sprites[0].getWidth() / 2 + 182,
                                                             GameState.halfHeight - sprites[0].getHeight() / 2 + 298 - 14,
                                                             220 - target[3] * 10,
                                                             11});
                            // Removing only after the add keeps the count at eight; the decrement
                            // keeps targetIndex on the element that shifted into this slot.
                            obstacles.removeElementAt(targetIndex);
                            targetIndex--;
                        }
                    }
                    targetIndex++;
                }
                // While a flag is set, the carriage moves 4 px per frame, subject to the edge
                // checks.
                if (movingLeft) {
                    if (playerPos[0] > 0) {
                        playerPos[0] = playerPos[0] - 4;
                    }
                } else if (movingRight) {
                    if (playerPos[0] < GameState.screenWidth - carriageImage.getWidth()) {
                        playerPos[0] = playerPos[0] + 4;
                    }
                }
                // Extend / retract state
                if (playerPos[2] == 1) {
                    // The claw extends 16 px a frame until its tip reaches 30 px above the bottom.
                    // With playerPos[1] at 0 and a 320 px screen, the tip must stay under 290, so
                    // clawDepth stops at 240 (tip at 297) and retraction begins.
                    if (playerPos[1] + 57 + clawDepth < GameState.screenHeight - 30) {
                        clawDepth += 16;
                    } else {
                        playerPos[2] = 2;
                    }
                } else if (playerPos[2] == 2) {
                    // A drop with no catch returns to idle at clawDepth 0, after which
                    // onKeyPressed accepts keys again.
                    if (clawDepth > 0) {
                        clawDepth -= 16;
                    } else {
                        playerPos[2] = 0;
                    }
                }
                break;
            case 2:
                drawTimeUp();
                break;
            case 3:
                drawResult();
        }
    }

    // 释放资源
    public void release() {
        // After this, no other method may run, since each of them dereferences the fields cleared
        // here.
        renderer = null;
        profile = null;

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        sprites = null;

        for (int j = 0; j < digits.length; j++) {
            digits[j] = null;
        }
        digits = null;

        for (int k = 0; k < countdownImages.length; k++) {
            countdownImages[k] = null;
        }
        countdownImages = null;
        carriageImage = null;

        for (int m = 0; m < targetImages.length; m++) {
            targetImages[m] = null;
        }
        targetImages = null;

        for (int n = 0; n < uiImages.length; n++) {
            uiImages[n] = null;
        }
        uiImages = null;
        risingItems.removeAllElements();
        risingItems = null;
        obstacles.removeAllElements();
        obstacles = null;
        scorePopups.removeAllElements();
        scorePopups = null;
        playerPos = null;
        // Cleared so that no key pressed during the scene is left pending.
        GameState.pendingKey = 0;
    }

    // 绘制游戏场景
    private void drawScene() {
        // The background is centred on screen, and its top-left corner is the origin for the time
        // bar, score and popup offsets below.
        renderer.drawImageWithBackground(0, sprites[0],
            GameState.halfWidth, GameState.halfHeight - sprites[0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        // The clip width shrinks as timeBarOffset falls, so less of the time bar shows as time
        // passes.
        renderer.setClip(GameState.halfWidth - sprites[0].getWidth() / 2 + 29,
            GameState.halfHeight - sprites[0].getHeight() / 2 + 300,
            sprites[1].getWidth() + timeBarOffset, sprites[1].getHeight());
        renderer.drawImageWithBackground(-1, sprites[1],
            GameState.halfWidth - sprites[0].getWidth() / 2 + 29,
            GameState.halfHeight - sprites[0].getHeight() / 2 + 300, 0);
        renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        renderer.drawNumber(digits, score,
            GameState.halfWidth - sprites[0].getWidth() / 2 + 181,
            GameState.halfHeight - sprites[0].getHeight() / 2 + 302, Graphics.LEFT | Graphics.TOP);

        // The blink flag alternates the overlays around the carriage: sprites 7 and 3 in one
        // phase, sprite 6 alone in the other.
        if (blink == 0) {
            renderer.drawImageWithBackground(-1, sprites[7], 0, carriageImage.getHeight() - 25, 0);
        }
        renderer.drawImageWithBackground(-1, carriageImage, playerPos[0], playerPos[1], 0);
        if (blink == 0) {
            renderer.drawImageWithBackground(-1, sprites[3], 0, carriageImage.getHeight() - 10, 0);
        } else {
            renderer.drawImageWithBackground(-1, sprites[6], 0, carriageImage.getHeight() - 10, 0);
        }
        // blinkTick cycles between 0 and 1, and blink flips only when it is 1, so the overlays
        // change every second frame.
        if (blinkTick == 1) {
            blink = (blink + 1) % 2;
        }
        blinkTick++;
        if (blinkTick >= 2) {
            blinkTick = 0;
        }

        // The claw and the rising items are clipped 30 px above the bottom, which matches the
        // claw's extension limit.
        renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight - 30);
        // The idle, retracting and caught states draw clawImages[0] 2 px to the right; only the
        // extending state draws clawImages[1] at offset 17, which is the box the collision test
        // uses.
        if (playerPos[2] == 0 || playerPos[2] == 2 || playerPos[2] == 3) {
            renderer.drawLine(0, playerPos[0] + 17 + clawImages[1].getWidth() / 2,
                playerPos[1] + 57,
                playerPos[0] + 17 + 2 + clawImages[0].getWidth() / 2,
                playerPos[1] + 57 + clawDepth);
            renderer.drawImageWithBackground(-1, clawImages[0],
                playerPos[0] + 17 + 2,
                playerPos[1] + 57 + clawDepth, 0);
        } else if (playerPos[2] == 1) {
            renderer.drawLine(0, playerPos[0] + 17 + clawImages[1].getWidth() / 2,
                playerPos[1] + 57,
                playerPos[0] + 17 + clawImages[1].getWidth() / 2,
                playerPos[1] + 57 + clawDepth);
            renderer.drawImageWithBackground(-1, clawImages[1],
                playerPos[0] + 17,
                playerPos[1] + 57 + clawDepth, 0);
        }

        int index = 0;
        while (index < risingItems.size()) {
            int[] item = (int[]) risingItems.elementAt(index);
            // Only kinds 0 and 1 are drawn, with sprites 4 and 5; kinds 2 and 3 still move but are
            // never shown.
            if (item[2] < 2) {
                renderer.drawImageWithBackground(-1, sprites[4 + item[2]],
                    item[0], item[1], 0);
            }
            index = index + 1;
        }

        // The full-screen clip is restored so that targets and popups can appear in the bottom 30
        // px.
        renderer.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        int targetIndex = 0;
        while (targetIndex < obstacles.size()) {
            int[] target = (int[]) obstacles.elementAt(targetIndex);
            renderer.drawImageWithBackground(-1,
                targetImages[target[3]], target[0], target[1], 0);
            targetIndex = targetIndex + 1;
        }
        int popupIndex = 0;
        while (popupIndex < scorePopups.size()) {
            int[] popup = (int[]) scorePopups.elementAt(popupIndex);
            renderer.drawImage(uiImages[11], popup[0] + 5,
                popup[1] - 2, popup[3]);
            renderer.drawNumberLeft(uiImages, popup[2],
                popup[0] + 13 + 5,
                popup[1] - 2, popup[3]);
            // tick is shared by every popup in the list. With a single popup and tick starting at
            // 0, its countdown and y fall by 1 on each frame after the first, so it takes 12
            // frames to go from 11 to 0.
            if (tick == 1) {
                popup[3] -= 1;
                popup[1] -= 1;
                tick = 0;
            }
            tick++;
            // When the count reaches 0, the points join the score and the popup is removed; the
            // decrement keeps popupIndex on the element that shifted into this slot.
            if (popup[3] == 0) {
                tick = 0;
                score = score + popup[2];
                scorePopups.removeElementAt(popupIndex);
                popupIndex--;
            }
            popupIndex++;
        }
    }

    // 绘制开场提示
    private void drawCountdown() {
        // Each of the four prompts is drawn with countdown 11 down to 1 as drawImage's last
        // argument. Starting from tick 0, the count falls on each frame after the first, so each
        // prompt lasts 12 frames and the whole intro 48.
        switch (countdownIndex) {
            case 0:
                renderer.drawImage(countdownImages[0],
                    GameState.halfWidth - countdownImages[0].getWidth() / 2,
                    GameState.halfHeight - countdownImages[0].getHeight() / 2 - 20, countdown);
                if (tick == 1) { countdown--; tick = 0; }
                tick++;
                if (countdown == 0) { countdownIndex = 1; tick = 0; countdown = 11; }
                break;

            case 1:
                renderer.drawImage(countdownImages[1],
                    GameState.halfWidth - countdownImages[1].getWidth() / 2,
                    GameState.halfHeight - countdownImages[1].getHeight() / 2 - 20, countdown);
                if (tick == 1) { countdown--; tick = 0; }
                tick++;
                if (countdown == 0) {
                    countdownIndex = 2; tick = 0;
                    countdown = 11;
                }
                break;

            case 2:
                renderer.drawImage(countdownImages[2],
                    GameState.halfWidth - countdownImages[2].getWidth() / 2,
                    GameState.halfHeight - countdownImages[2].getHeight() / 2 - 20, countdown);
                if (tick == 1) { countdown--; tick = 0; }
                tick++;
                if (countdown == 0) {
                    countdownIndex = 3; tick = 0;
                    countdown = 11;
                }
                break;

            case 3:
                renderer.drawImage(countdownImages[3],
                    GameState.halfWidth - countdownImages[3].getWidth() / 2,
                    GameState.halfHeight - countdownImages[3].getHeight() / 2 - 20, countdown);
                if (tick == 1) { countdown--; tick = 0; }
                tick++;
                if (countdown == 0) {
                    countdownIndex = 0;
                    // Entering play with tick at 0 gives the first score popup a fresh pace.
                    state = 1; tick = 0;
                    countdown = 11;
                }
        }
    }

    // 绘制结束提示
    private void drawTimeUp() {
        // Shows prompt 4 with the same countdown pattern as the intro prompts, then starts the
        // result screen with tick reset.
        renderer.drawImage(countdownImages[4],
            GameState.halfWidth - countdownImages[4].getWidth() / 2,
            GameState.halfHeight - countdownImages[4].getHeight() / 2 - 20, countdown);
        if (tick == 1) {
            countdown--;
            tick = 0;
        }
        tick++;
        if (countdown == 0 && state == 2) {
            countdown = 11;
            state = 3;
            tick = 0;
        }
    }

    // 绘制结果画面
    private void drawResult() {
        // Shows the final score and the profile's money, which updateTimer has already raised by
        // score / 100, on a panel centred on screen.
        renderer.drawImageWithBackground(-1, sprites[2],
            GameState.halfWidth - sprites[2].getWidth() / 2,
            GameState.halfHeight - sprites[2].getHeight() / 2, 0);
        renderer.drawNumber(digits, score,
            GameState.halfWidth - sprites[2].getWidth() / 2 + 55,
            GameState.halfHeight - sprites[2].getHeight() / 2 + 45, Graphics.LEFT | Graphics.TOP);
        renderer.drawNumber(digits, profile.money,
            GameState.halfWidth - sprites[2].getWidth() / 2 + 79,
            GameState.halfHeight - sprites[2].getHeight() / 2 + 68, Graphics.LEFT | Graphics.TOP);
        renderer.drawText(16777215, "\u4e0d\u589e\u597d\u611f\u5ea6",
            GameState.halfWidth - sprites[2].getWidth() / 2 + 77,
            GameState.halfHeight - sprites[2].getHeight() / 2 + 94, Graphics.LEFT | Graphics.TOP);
        renderer.drawText(16777215, "100\u5206\u83b71\u5143\u94b1",
            GameState.halfWidth,
            GameState.halfHeight - sprites[2].getHeight() / 2 + 121 +
            (18 - renderer.getTextHeight()), Graphics.HCENTER | Graphics.TOP);
        // tick is 0 on entry, so control goes back through screenState 10 on the 32nd result
        // frame.
        if (tick > 30) {
            GameState.screenState = 10;
        }
        tick++;
    }

    // 更新计时器
    private void updateTimer() {
        // Time is up when the visible bar width reaches zero; a 100 px bar loses 2 px a second, so
        // it runs out after 50 counted seconds.
        if (sprites[1].getWidth() + timeBarOffset <= 0) {
            // Popups still counting are added first, so every point shown is converted.
            for (int i = 0; i < scorePopups.size(); i++) score += ((int[]) scorePopups.elementAt(i))[2];
            scorePopups.removeAllElements();
            // Integer division turns points into money: 250 points give 2, and anything under 100
            // gives 0.
            profile.money = profile.money + score / 100;
            state = 2;
            return;
        }

        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
        lastSecond = currentSecond;
        // Comparing the second with the previous update's value counts wall-clock second changes
        // rather than frames. Because currentSecond starts at 0, the first call already counts one
        // unless the clock reads second 0.
        currentSecond = currentTime.get(Calendar.SECOND);
        // Each counted second shrinks the bar by 2 px, and secondsElapsed counts the same seconds.
        if (currentSecond != lastSecond) {
            secondsElapsed = secondsElapsed + 1;
            timeBarOffset = timeBarOffset - 2;
        }
    }
}
