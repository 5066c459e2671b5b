/*
 * Runs a timed catching minigame in four phases: a countdown, play, where the player slides left
 * and right under falling items, a time-up notice, and a result screen that ends by setting
 * GameState.screenState to 11. render is the per-frame entry point. It always calls drawGame,
 * which draws the scene and also advances clouds, catch animations, floating value texts and the
 * player's state. It then dispatches on phase, and only phase 1 moves the player and items and
 * runs the clock, through updatePlaying and updateTimer. A catch goes from updatePlaying into
 * hits, then from drawGame into floatingTexts, and it changes score or timeBarOffset only when its
 * floating text runs out. When the time bar is used up, score is converted into money and
 * aiLiAffection on the GameSettings object shared with the canvas.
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
 * 接物小游戏界面。
 *
 * 本类负责加载和释放游戏资源，显示开始读秒、游戏过程
 * 以及游戏结果界面。玩家左右移动接住下落的物品，
 * 不同物品会增减分数或剩余时间，或使玩家进入特殊状态。
 * 时间耗尽后，分数按比例折算到玩家数据中。
 */
public class GameScreen {
    //抽象图形类句柄
    private GameFacade facade = null;
    //界面背景图片
    private Image[] bgImages = null;
    //分数显示用数字图片
    private Image[] digitImages = null;
    //读秒及结束提示图片
    private Image[] countdownImages = null;
    //玩家角色图片
    private Image[] playerImages = null;
    //玩家头顶图片及受击动画图片
    private Image[] effectImages = null;
    //游戏过程中下落的物品图片
    private Image[] itemImages = null;
    //状态特效动画图片
    private Image[] burstImages = null;
    //接住物品时的动画图片
    private Image[] catchImages = null;
    //显示道具信息的小图片
    private Image[] iconImages = null;
    //玩家数据
    private GameSettings progress = null;
    //剩余时间条的宽度偏移
    private int timeBarOffset = 0;
    //游戏玩家当前的得分
    private int score = 0;
    //游戏流程阶段标志：
    //0－读秒准备开始阶段  1 游戏进行中阶段 2游戏结束阶段 3显示游戏结果阶段
    private int phase = 0;
    //读秒用图片下标
    private int countdownIndex = 0;
    //计时器
    private int frameTick = 0;
    //读秒图片显示的剩余帧数
    private int countdown = 11;
    //下落物品坐标表
    private Vector obstacles = null;
    //命中物品位置临时保存Vector
    private Vector hits = null;
    //正在显示的道具数字
    private Vector floatingTexts = null;
    // 向左移动标志。
    private boolean movingLeft = false;
    // 向右移动标志。
    private boolean movingRight = false;
    //玩家坐标、动画帧和状态
    private int[] player = { 100, GameState.screenHeight - 45, 0, 0 };
    //背景滚动图片的坐标，只有x的
    private int[] cloudX = { 0, 116, 132, 249, 356, 374 };
    //玩家动画帧计数
    private int animTick = 0;
    //受击动画图片下标
    private int effectIndex = 0;
    //状态效果剩余秒数
    private int stateSeconds = 0;
    //状态特效动画下标
    private int burstStep = 0;
    //状态特效动画帧顺序
    private int[] animSequence = { 0, 1, 2, 1 };
    //时间控制器，当前时间的秒数
    private int currentSecond = 0;
    //时间控制器，上次时间的秒数
    private int lastSecond = 0;
    //计时器
    private int secondsElapsed = 0;

    /**
     * Takes the facade and player data from the canvas and sizes each image array to match the
     * loops in loadImages. Everything is loaded here, so the screen is ready to render as soon as
     * construction returns.
     */
    public GameScreen(GameCanvas canvas) {
        facade = canvas.facade;
        progress = canvas.gameData;
        bgImages = new Image[5];
        digitImages = new Image[10];
        countdownImages = new Image[6];
        playerImages = new Image[3];
        effectImages = new Image[4];
        itemImages = new Image[15];
        burstImages = new Image[3];
        catchImages = new Image[4];
        iconImages = new Image[12];
        obstacles = new Vector();
        hits = new Vector();
        floatingTexts = new Vector();
        GameState.activeScene = 3;
        loadImages();
    }

    /**
     * Image slots are filled by file number, with each loop adding a fixed base to its index. For
     * example, itemImages[i] comes from game2/(i + 10).png, so item kinds 0 to 14 map to files 10
     * to 24. An item kind is also its index into itemImages, and drawGame's effect tables are
     * keyed by that same kind.
     */
    public void loadImages() {
        //开始加载界面用图片
        bgImages[0] = facade.loadImage("/image/game2/0.png");
        bgImages[1] = facade.loadImage("/image/game1/1.png");
        bgImages[2] = facade.loadImage("/image/game1/2.png");
        bgImages[3] = facade.loadImage("/image/game2/1.png");
        bgImages[4] = facade.loadImage("/image/game2/2.png");
        for (int index = 0; index < this.digitImages.length; ++index) {
            this.digitImages[index] = this.facade.loadImage("/image/ui/" + (index + 8) + ".png");
        }

        for (int index = 0; index < this.countdownImages.length; ++index) {
            this.countdownImages[index] = this.facade.loadImage("/image/ui/" + (index + 2) + ".png");
        }

        for (int index = 0; index < this.playerImages.length; ++index) {
            this.playerImages[index] = this.facade.loadImage("/image/game2/" + (index + 3) + ".png");
        }

        for (int index = 0; index < this.effectImages.length; ++index) {
            this.effectImages[index] = this.facade.loadImage("/image/game2/" + (index + 6) + ".png");
        }

        for (int index = 0; index < this.itemImages.length; ++index) {
            this.itemImages[index] = this.facade.loadImage("/image/game2/" + (index + 10) + ".png");
        }

        for (int index = 0; index < this.burstImages.length; ++index) {
            this.burstImages[index] = this.facade.loadImage("/image/game2/" + (index + 25) + ".png");
        }

        for (int index = 0; index < this.catchImages.length; ++index) {
            this.catchImages[index] = this.facade.loadImage("/image/game2/" + (index + 28) + ".png");
        }

        // Only the first ten icon slots come from this loop (ui/20 to ui/29). Slots 10 and 11 are
        // filled below and serve as the two prefix icons of floating texts, while the whole array
        // is passed to drawNumberLeft for the values.
        for (int index = 0; index < this.iconImages.length - 2; ++index) {
            this.iconImages[index] = this.facade.loadImage("/image/ui/" + (index + 20) + ".png");
        }

        this.iconImages[10] = this.facade.loadImage("/image/ui/18.png");
        this.iconImages[11] = this.facade.loadImage("/image/ui/19.png");
        //加载下落物品坐标到Vector：x、y、图片下标、下落速度
        for (int index = 0; index < 5; ++index) {
            this.obstacles.addElement(new int[] { this.facade.randomInt(GameState.screenWidth - 27), -25, this.facade.randomInt(15), this.facade.randomInt(10) + 4 });
        }
        //开始播放游戏背景音
        this.facade.playSound("/audio/2.mid", "audio/midi", GameState.soundVolume, -1);
    }
    public void handlePauseKey() {
        // During play, a pending action of -6 sets GameState.screenState to 41 and releases the
        // sound. The pending action is cleared in every phase.
        if (phase == 1 && GameState.pendingKey == GameState.KEY_SOFT_LEFT) {
            GameState.screenState = 41;
            facade.releaseSound();
        }
        GameState.pendingKey = 0;
    }
    /**
     * Movement starts only in phase 1 and only in state 0, so presses during the countdown, the
     * burst state or any hit state are dropped. States 1, 5 and 6 also clear both flags when they
     * begin, so the player must press again once the state ends. Setting one direction clears the
     * other.
     */
    public void onKeyPressed(int key) {
        if (phase == 1 && player[3] == 0) {
            switch (key) {
                case GameState.KEY_RIGHT:
                case GameState.KEY_NUM6:
                    movingLeft = false;
                    movingRight = true;
                    break;
                case GameState.KEY_LEFT:
                case GameState.KEY_NUM4:
                    movingLeft = true;
                    movingRight = false;
                    break;
            }
        }
    }

    /**
     * Releasing either direction stops all movement in any phase, so letting go of left while
     * right is held also stops the player.
     */
    public void onKeyReleased(int key) {
        switch (key) {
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

    /**
     * 每帧调用的显示和动画处理函数。
     */
    public void render() {
        // drawGame runs in every phase, so clouds scroll and pending catches and floating texts
        // keep animating and applying during the countdown, time-up and result phases. Only the
        // overlay and the gameplay update differ by phase.
        drawGame();
        switch (phase) {
            case 0:
                drawCountdown();
                break;
            case 1:
                updatePlaying();
                break;
            case 2:
                drawTimeUp();
                break;
            case 3:
                drawResult();
                break;
            default:
                break;
        }
    }

    /**
     * 释放游戏使用的图片和集合资源。
     */
    public void release() {
        // After this call every array, every Vector and the facade reference are null, so render
        // must not be called on this object again.
        int index;
        for (index = 0; index < this.bgImages.length; ++index) {
            this.bgImages[index] = null;
        }

        this.bgImages = null;

        for (index = 0; index < this.digitImages.length; ++index) {
            this.digitImages[index] = null;
        }

        this.digitImages = null;

        for (index = 0; index < this.countdownImages.length; ++index) {
            this.countdownImages[index] = null;
        }

        this.countdownImages = null;

        for (index = 0; index < this.playerImages.length; ++index) {
            this.playerImages[index] = null;
        }

        this.playerImages = null;

        for (index = 0; index < this.effectImages.length; ++index) {
            this.effectImages[index] = null;
        }

        this.effectImages = null;

        for (index = 0; index < this.itemImages.length; ++index) {
            this.itemImages[index] = null;
        }

        for (index = 0; index < this.burstImages.length; ++index) {
            this.burstImages[index] = null;
        }

        this.burstImages = null;

        for (index = 0; index < this.catchImages.length; ++index) {
            this.catchImages[index] = null;
        }

        this.catchImages = null;

        for (index = 0; index < this.iconImages.length; ++index) {
            this.iconImages[index] = null;
        }

        this.iconImages = null;
        this.obstacles.removeAllElements();
        this.obstacles = null;
        this.hits.removeAllElements();
        this.hits = null;
        this.floatingTexts.removeAllElements();
        this.floatingTexts = null;
        this.itemImages = null;
        this.facade = null;
        this.progress = null;
        this.cloudX = null;
        this.player = null;
        this.animSequence = null;
        GameState.pendingKey = 0;
    }

    /**
     * 更新玩家位置、下落物品并判定碰撞。
     */
    private void updatePlaying() {
        // The clock is checked before anything moves. On the frame the bar runs out, phase becomes
        // 2, but this frame's movement and collision still run.
        updateTimer();
        // The player moves 8 px a frame. The right test uses the width of effectImages[0], the
        // head image drawn at x - 4, and compares it with screenWidth.
        if (movingLeft && player[0] > 4) {
            player[0] -= 8;
        } else if (movingRight && player[0] + effectImages[0].getWidth() <= GameState.screenWidth) {
            player[0] += 8;
        }
        // An item whose y has reached screenHeight - 46, the line below which drawGame clips
        // items, is replaced. It is removed, index steps back so the element shifted into its slot
        // is not skipped, and a new item is appended at the end, where this same loop reaches it
        // and moves it by its speed in this frame.
        for (int index = 0; index < obstacles.size(); index++) {
            if (((int[]) obstacles.elementAt(index))[1] >= GameState.screenHeight - 46) {
                ((int[]) obstacles.elementAt(index))[1] += ((int[]) obstacles.elementAt(index))[3];
                obstacles.removeElementAt(index);
                index--;
                obstacles.addElement(new int[] {
                        facade.randomInt(GameState.screenWidth - 27),
                        -25, facade.randomInt(15), facade.randomInt(10) + 4
                });
            } else {
                ((int[]) obstacles.elementAt(index))[1] += ((int[]) obstacles.elementAt(index))[3];
            }
        }
        // Collision is tested only in states 0 and 1, so during states 2, 3, 5 and 6 items pass
        // through the player. Each catch is recorded in hits as {x, y, animation frame 0, kind}
        // and swapped for a new item, with the same index step-back as above.
        for (int index = 0; index < obstacles.size(); index++) {
            if (player[3] == 0 || player[3] == 1) {
                int[] item = (int[]) obstacles.elementAt(index);
                // The catch box is the head image. Horizontally it runs from player[0] to
                // player[0] + head width - 8, and vertically it is a band at top = player[1] -
                // player height - head height. For example, with the player at x 100 and a 40 px
                // head, an item is caught when its x is at most 132 and its right edge is at least
                // 100. Its y must also be at most top + 11, and its y + height - 8 at least top +
                // 10.
                if (item[0] <= player[0] - 4 + effectImages[0].getWidth() - 4
                        && item[0] + itemImages[item[2]].getWidth() >= player[0] - 4 + 4
                        && item[1] <= player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 11
                        && item[1] + itemImages[item[2]].getHeight() - 8 >= player[1] - playerImages[player[2]].getHeight()
                        - effectImages[0].getHeight() + 10) {
                    hits.addElement(new int[] { player[0], player[1], 0, item[2] });
                    obstacles.removeElementAt(index);
                    index--;
                    obstacles.addElement(new int[] {
                            facade.randomInt(GameState.screenWidth - 27),
                            -25, facade.randomInt(15), facade.randomInt(10) + 4
                    });
                }
            }
        }
    }

    /**
     * 绘制游戏界面背景、时间条、下落物品、玩家和特效。
     */
    private void drawGame() {
        // The background is centred, and every score-area position below is an offset from its
        // top-left corner. That covers the time bar at +31,+298, the score at +180,+301 and
        // floating texts at +182 or +64, so they all move together.
        facade.drawImageWithBackground(0, bgImages[0], GameState.halfWidth - bgImages[0].getWidth() / 2, GameState.halfHeight - bgImages[0].getHeight() / 2, 0);
        // The clip width is the bar width plus timeBarOffset, so only the remaining time shows and
        // the bar shrinks from the right.
        facade.setClip(GameState.halfWidth - bgImages[0].getWidth() / 2 + 31, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298, bgImages[1].getWidth() + timeBarOffset, bgImages[1].getHeight());
        facade.drawImageWithBackground(-1, bgImages[1], GameState.halfWidth - bgImages[0].getWidth() / 2 + 31, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298, 0);
        facade.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        facade.drawNumber(digitImages, score, GameState.halfWidth - bgImages[0].getWidth() / 2 + 180, GameState.halfHeight - bgImages[0].getHeight() / 2 + 301, Graphics.LEFT | Graphics.TOP);
        // Six clouds scroll left 2 px a frame in two groups, cloudX 0 to 2 and cloudX 3 to 5. A
        // cloud that has fully left the screen jumps back to its start x only once the last cloud
        // of the other group has its right edge within 240 px. Until then it keeps moving further
        // left off screen.
        if (cloudX[0] + bgImages[4].getWidth() < 0 && cloudX[5] + bgImages[4].getWidth() <= 240) {
            cloudX[0] = 249;
        } else {
            cloudX[0] -= 2;
        }
        if (cloudX[1] + bgImages[3].getWidth() < 0 && cloudX[5] + bgImages[4].getWidth() <= 240) {
            cloudX[1] = 356;
        } else {
            cloudX[1] -= 2;
        }
        if (cloudX[2] + bgImages[4].getWidth() < 0 && cloudX[5] + bgImages[4].getWidth() <= 240) {
            cloudX[2] = 374;
        } else {
            cloudX[2] -= 2;
        }
        if (cloudX[3] + bgImages[4].getWidth() < 0 && cloudX[2] + bgImages[4].getWidth() <= 240) {
            cloudX[3] = 249;
        } else {
            cloudX[3] -= 2;
        }
        if (cloudX[4] + bgImages[3].getWidth() < 0 && cloudX[2] + bgImages[4].getWidth() <= 240) {
            cloudX[4] = 356;
        } else {
            cloudX[4] -= 2;
        }
        if (cloudX[5] + bgImages[4].getWidth() < 0 && cloudX[2] + bgImages[4].getWidth() <= 240) {
            cloudX[5] = 374;
        } else {
            cloudX[5] -= 2;
        }
        facade.drawImageWithBackground(-1, bgImages[4], cloudX[0], 66, 0);
        facade.drawImageWithBackground(-1, bgImages[3], cloudX[1], 112, 0);
        facade.drawImageWithBackground(-1, bgImages[4], cloudX[2], 42, 0);
        facade.drawImageWithBackground(-1, bgImages[4], cloudX[3], 66, 0);
        facade.drawImageWithBackground(-1, bgImages[3], cloudX[4], 112, 0);
        facade.drawImageWithBackground(-1, bgImages[4], cloudX[5], 42, 0);

        // Items are clipped above the bottom 46 px, the same line at which updatePlaying recycles
        // them, so they vanish there. The clip is restored to the full screen right after.
        facade.setClip(0, 0, GameState.screenWidth, GameState.screenHeight - 46);

        for (int index = 0; index < obstacles.size(); index++) {
            int[] item = (int[]) obstacles.elementAt(index);
            facade.drawImageWithBackground(-1, itemImages[item[2]], item[0], item[1], 0);
        }
        facade.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        int[] text;

        // Kind 7 sets stateSeconds to 2, and kinds 8 and 10 set it to 3. For these three kinds the
        // record is removed and the loop ends at once, so at most one state change happens per
        // frame and any hits after it wait for the next frame. Other kinds play four catch frames,
        // one per frame, and then become floating texts.
        for (int index = 0; index < hits.size(); ++index) {
            int[] hit = (int[]) hits.elementAt(index);
            // 物品7、8使玩家进入受击状态，物品10使玩家进入特效状态
            if (hit[3] == 7) {
                player[3] = 5;
                stateSeconds = 2;
                movingLeft = false;
                movingRight = false;
                hits.removeElementAt(index);
                break;
            }
            if (hit[3] == 8) {
                player[3] = 6;
                stateSeconds = 3;
                movingLeft = false;
                movingRight = false;
                hits.removeElementAt(index);
                break;
            }
            if (hit[3] == 10) {
                player[3] = 1;
                stateSeconds = 3;
                movingLeft = false;
                movingRight = false;
                hits.removeElementAt(index);
                break;
            }
            // hit[2] is the catch animation frame, stepping 0 to 3 over four frames. It is drawn
            // centred above the player's current position, not where the item was caught.
            if (hit[2] == 0) {
                facade.drawImageWithBackground(-1, catchImages[hit[2]], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                ++hit[2];
            } else if (hit[2] == 1) {
                facade.drawImageWithBackground(-1, catchImages[hit[2]], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                ++hit[2];
            } else if (hit[2] == 2) {
                facade.drawImageWithBackground(-1, catchImages[hit[2]], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                ++hit[2];
            } else if (hit[2] == 3) {
                facade.drawImageWithBackground(-1, catchImages[hit[2]], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                ++hit[2];
            } else if (hit[2] == 4) {
                // 动画结束后按物品种类生成浮动数字：x、y、物品、类型、数值、剩余帧
                switch (hit[3]) {
                    // Kinds 0 to 6 and 9 add 10, 20, 40, 50, 100, 200, 500 and 100 to the score.
                    // Kinds 4 and 5 also give 2 and 4 px of time bar (1 and 2 seconds at 2 px a
                    // second), and kind 11 takes 2 px off. Kinds 12 to 14 take 10, 20 and 40 off
                    // the score. Score texts start at +182 and time texts at +64, 14 px above the
                    // bar row.
                    case 0:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 10, 11 });
                        break;
                    case 1:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 20, 11 });
                        break;
                    case 2:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 40, 11 });
                        break;
                    case 3:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 50, 11 });
                        break;
                    case 4:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 100, 11 });
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 64, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 1, 2, 11 });
                        break;
                    case 5:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 200, 11 });
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 64, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 1, 4, 11 });
                        break;
                    case 6:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 500, 11 });
                        break;
                    case 9:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 0, 100, 11 });
                        break;
                    case 11:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 64, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 2, 2, 11 });
                        break;
                    case 12:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 3, 10, 11 });
                        break;
                    case 13:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 3, 20, 11 });
                        break;
                    case 14:
                        floatingTexts.addElement(new int[]{ GameState.halfWidth - bgImages[0].getWidth() / 2 + 182, GameState.halfHeight - bgImages[0].getHeight() / 2 + 298 - 14, hit[3], 3, 40, 11 });
                }

                // index steps back after removal so the next hit, now in this slot, is still
                // handled this frame.
                hits.removeElementAt(index);
                index--;
            }
        }
        // player[] is {x, bottom y, walking frame, state}, and the sprite is drawn with its bottom
        // at player[1]. States 0, 1, 5 and 6 draw the walking frame. State 1 also draws the burst
        // effect over the head and returns to 0 on the first frame where stateSeconds is 0.
        if (player[3] == 0 || player[3] == 1 || player[3] == 5 || player[3] == 6) {
            facade.drawImageWithBackground(-1, playerImages[player[2]], player[0], player[1] - playerImages[player[2]].getHeight(), 0);
            if (player[3] == 1) {
                int effectY = player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10;
                facade.drawImageWithBackground(-1, burstImages[animSequence[burstStep]], player[0] + playerImages[player[2]].getWidth() / 2, effectY, Graphics.HCENTER | Graphics.BOTTOM);
                // burstStep walks animSequence, giving burst frames 0, 1, 2, 1 in a loop. It is
                // never reset, so each new effect starts wherever the last one stopped.
                burstStep = (burstStep + 1) % animSequence.length;
                if (stateSeconds == 0) {
                    player[3] = 0;
                }
            }
        } else if (player[3] == 2 || player[3] == 3) {
            // States 2 and 3, which follow the hit animations, show the fixed pose playerImages[2]
            // with the burst effect 3 px lower than in state 1. They end the same way, when
            // stateSeconds reaches 0.
            facade.drawImageWithBackground(-1, playerImages[2], player[0], player[1] - playerImages[2].getHeight(), 0);
            int effectY = player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 13;
            facade.drawImageWithBackground(-1, burstImages[animSequence[burstStep]], player[0] + playerImages[player[2]].getWidth() / 2, effectY, Graphics.HCENTER | Graphics.BOTTOM);
            burstStep = (burstStep + 1) % animSequence.length;
            if (stateSeconds == 0) {
                player[3] = 0;
            }
        }
        // In states 0 and 1 the head image is drawn at x - 4, matching the x - 4 in the catch
        // test, with its bottom 10 px below the sprite's top. States 2 and 3 draw no head image.
        if (player[3] == 0 || player[3] == 1) {
            facade.drawImageWithBackground(-1, effectImages[0], player[0] - 4, player[1] - playerImages[player[2]].getHeight() - effectImages[0].getHeight() + 10, 0);
        } else if (player[3] == 5) {
            facade.drawImageWithBackground(-1, effectImages[effectIndex], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
            ++effectIndex;
            // The hit animation shows effectImages 0 to 3 over four frames. It then moves to state
            // 2 after item 7 or state 3 after item 8, which lasts until stateSeconds reaches 0.
            if (effectIndex >= 4) {
                effectIndex = 0;
                player[3] = 2;
            }
        } else if (player[3] == 6) {
            // This is the same four-frame animation as state 5, but it ends in state 3.
            facade.drawImageWithBackground(-1, effectImages[effectIndex], player[0] + playerImages[player[2]].getWidth() / 2, player[1] - playerImages[player[2]].getHeight() + 10, Graphics.HCENTER | Graphics.BOTTOM);
            ++effectIndex;
            if (effectIndex >= 4) {
                effectIndex = 0;
                player[3] = 3;
            }
        }

        // Each floating text is drawn with its prefix icon and value, then aged. A text that is
        // still showing breaks the inner loop, and the outer loop advances textIndex. A finished
        // text is applied and removed, and the inner loop repeats at the same textIndex for the
        // element that moved into its slot.
        int textIndex = 0;

        textLoop:
        while (true) {
            while (true) {
                if (textIndex >= floatingTexts.size()) {
                    break textLoop;
                }

                text = (int[]) floatingTexts.elementAt(textIndex);
                // Types 0 and 1 (score and time gain) use iconImages[11], and types 2 and 3 (time
                // and score loss) use iconImages[10].
                switch (text[3]) {
                    case 0:
                        facade.drawImage(iconImages[11], text[0] + 5, text[1] - 2, text[5]);
                        break;
                    case 1:
                        facade.drawImage(iconImages[11], text[0] + 5, text[1] - 2, text[5]);
                        break;
                    case 2:
                        facade.drawImage(iconImages[10], text[0] + 5, text[1] - 2, text[5]);
                        break;
                    case 3:
                        facade.drawImage(iconImages[10], text[0] + 5, text[1] - 2, text[5]);
                        break;
                    default:
                        break;
                }

                // The value is drawn 13 px right of the icon, and the remaining frame count
                // text[5] is the last argument of both draw calls.
                facade.drawNumberLeft(iconImages, text[4], text[0] + 13 + 5, text[1] - 2, text[5]);
                // frameTick is shared with the countdown and result code and advances once per
                // text, not once per frame. Because it is reset to 0 and then raised to 1 right
                // away, every call after the first passes this test. Starting from 11, a lone text
                // therefore rises 1 px a frame and is applied after 11 or 12 frames.
                if (frameTick == 1) {
                    --text[5];
                    --text[1];
                    frameTick = 0;
                }

                ++frameTick;
                if (text[5] != 0) {
                    break;
                }

                // 浮动数字显示完毕后生效：0加分，1加时间，2减时间，3减分
                frameTick = 0;
                // Effects land only when the text finishes, not at the catch. Time gain is capped
                // at timeBarOffset 0, so the bar never grows past its full width. Score loss is
                // floored at 0. Time loss has no floor, since updateTimer ends play once the bar
                // width plus offset is 0 or below.
                switch (text[3]) {
                    case 0:
                        score += text[4];
                        break;
                    case 1:
                        timeBarOffset += text[4];
                        if (timeBarOffset > 0) {
                            timeBarOffset = 0;
                        }
                        break;
                    case 2:
                        timeBarOffset -= text[4];
                        break;
                    case 3:
                        score -= text[4];
                        if (score < 0) {
                            score = 0;
                        }
                        break;
                    default:
                        break;
                }

                floatingTexts.removeElementAt(textIndex);
            }

            ++textIndex;
        }

        // The walking frame alternates between 0 and 1 once every three frames. playerImages[2] is
        // never picked here and is used only in states 2 and 3.
        if (animTick == 2) {
            player[2] = (player[2] + 1) % 2;
        }

        ++animTick;
        if (animTick >= 3) {
            animTick = 0;
        }

    }
    /**
     * 每秒缩短时间条；时间耗尽时结算分数并进入结束阶段。
     */
    private void updateTimer() {
        // Time runs out when the bar's width plus timeBarOffset reaches 0. The bar loses 2 px a
        // second, so a 120 px bar lasts 60 seconds. Settlement uses integer division: a score of
        // 1250 adds 12 to money and 1 to aiLiAffection, and a score under 100 adds nothing. This
        // branch runs only once, because phase 2 stops render from calling updatePlaying.
        if (bgImages[1].getWidth() + timeBarOffset <= 0) {
            // 每100分折算为1元钱
            progress.money += score / 100;
            // 每1000分增加1点好感
            progress.aiLiAffection += score / 1000;
            phase = 2;
        } else {
            // A second is counted whenever the calendar's seconds field differs from the previous
            // frame's, so the bar's pace follows the wall clock, not the frame rate. A gap of
            // several seconds between two frames still counts as one.
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            lastSecond = currentSecond;
            currentSecond = now.get(Calendar.SECOND);
            if (currentSecond != lastSecond) {
                ++secondsElapsed;
                timeBarOffset -= 2;
                // stateSeconds is the length of the current state in seconds. It runs down only
                // while playing, and states 1, 2 and 3 end on the first frame where it is 0.
                if (phase == 1 && stateSeconds != 0) {
                    --stateSeconds;
                }
            }
        }

    }


    /**
     * Shows countdownImages 0 to 3 in turn, passing countdown as drawImage's last argument. Each
     * image lasts 11 steps, about 12 frames given the frameTick pattern, and then phase becomes 1.
     * countdown and frameTick are reset at each switch so the next image gets the full duration.
     */
    private void drawCountdown() {
        switch(countdownIndex) {
            case 0:
                facade.drawImage(countdownImages[0], GameState.halfWidth - countdownImages[0].getWidth() / 2, GameState.halfHeight - countdownImages[0].getHeight() / 2 - 20, countdown);
                if (frameTick == 1) {
                    --countdown;
                    frameTick = 0;
                }

                ++frameTick;
                if (countdown == 0) {
                    countdownIndex = 1;
                    frameTick = 0;
                    countdown = 11;
                }
                break;
            case 1:
                facade.drawImage(countdownImages[1], GameState.halfWidth - countdownImages[1].getWidth() / 2, GameState.halfHeight - countdownImages[1].getHeight() / 2 - 20, countdown);
                if (frameTick == 1) {
                    --countdown;
                    frameTick = 0;
                }

                ++frameTick;
                if (countdown == 0) {
                    countdownIndex = 2;
                    frameTick = 0;
                    countdown = 11;
                }
                break;
            case 2:
                facade.drawImage(countdownImages[2], GameState.halfWidth - countdownImages[2].getWidth() / 2, GameState.halfHeight - countdownImages[2].getHeight() / 2 - 20, countdown);
                if (frameTick == 1) {
                    --countdown;
                    frameTick = 0;
                }

                ++frameTick;
                if (countdown == 0) {
                    countdownIndex = 3;
                    frameTick = 0;
                    countdown = 11;
                }
                break;
            case 3:
                facade.drawImage(countdownImages[3], GameState.halfWidth - countdownImages[3].getWidth() / 2, GameState.halfHeight - countdownImages[3].getHeight() / 2 - 20, countdown);
                if (frameTick == 1) {
                    --countdown;
                    frameTick = 0;
                }

                ++frameTick;
                if (countdown == 0) {
                    // Resetting countdown to 11 here also gives drawTimeUp its starting value,
                    // because nothing changes countdown during play.
                    countdownIndex = 0;
                    phase = 1;
                    frameTick = 0;
                    countdown = 11;
                }
            default:
        }
    }

    /**
     * Shows countdownImages[4] for countdown's 11 steps, then moves to phase 3. frameTick may
     * already be 1 from the floating texts in drawGame, so the first step can come one frame
     * early.
     */
    private void drawTimeUp() {
        facade.drawImage(countdownImages[4], GameState.halfWidth - countdownImages[4].getWidth() / 2, GameState.halfHeight - countdownImages[4].getHeight() / 2 - 20, countdown);
        if (frameTick == 1) {
            --countdown;
            frameTick = 0;
        }

        ++frameTick;
        if (countdown == 0 && phase == 2) {
            countdown = 11;
            phase = 3;
            frameTick = 0;
        }

    }

    /**
     * Draws the result panel with the score and the player's money and aiLiAffection totals, which
     * already include this game's settlement from updateTimer. The two rule lines are white
     * (16777215 is 0xFFFFFF). The first line is placed so its bottom sits at panel top + 139,
     * exactly where the second line starts.
     */
    private void drawResult() {
        facade.drawImageWithBackground(-1, bgImages[2], GameState.halfWidth - bgImages[2].getWidth() / 2, GameState.halfHeight - bgImages[2].getHeight() / 2, 0);
        facade.drawNumber(digitImages, score, GameState.halfWidth - bgImages[2].getWidth() / 2 + 55, GameState.halfHeight - bgImages[2].getHeight() / 2 + 45, Graphics.LEFT | Graphics.TOP);
        facade.drawNumber(digitImages, progress.money, GameState.halfWidth - bgImages[2].getWidth() / 2 + 79, GameState.halfHeight - bgImages[2].getHeight() / 2 + 68, Graphics.LEFT | Graphics.TOP);
        facade.drawNumber(digitImages, progress.aiLiAffection, GameState.halfWidth - bgImages[2].getWidth() / 2 + 77, GameState.halfHeight - bgImages[2].getHeight() / 2 + 94, Graphics.LEFT | Graphics.TOP);
        facade.drawText(16777215, "100分获1元钱", GameState.halfWidth, GameState.halfHeight - bgImages[2].getHeight() / 2 + 121 + (18 - facade.getTextHeight()), Graphics.HCENTER | Graphics.TOP);
        facade.drawText(16777215, "1000分好感+1", GameState.halfWidth, GameState.halfHeight - bgImages[2].getHeight() / 2 + 121 + 18, Graphics.HCENTER | Graphics.TOP);
        // frameTick restarts at 0 when the result screen opens, so the screen holds for 31 frames
        // before GameState.screenState is set to 11. It is then set again on every later frame.
        if (frameTick > 30) {
            GameState.screenState = 11;
        }

        ++frameTick;
    }
}
