/*
 * Shows a closing story after play. In screen state 40 GameCanvas calls handleInput and then
 * render on each frame. render picks one of three texts by the largest affection value, then one
 * of two versions of that text by whether money is below 3000, and draws it through the TextPager.
 * Both methods leave by setting GameState.screenState to 2. On the next frame GameCanvas then
 * disposes this screen through release and starts loading MenuScreen.
 */
package app.game;

import app.config.GameSettings;
import app.config.GameState;

import app.ui.GameFacade;
import app.ui.TextPager;

import entry.GameCanvas;

public class EpilogueScreen
{
    private GameFacade gfx = null;
    private TextPager textPanel = null;
    private GameSettings gameData = null;
    private int frameCount = 0;
    /**
     * Starts as {true, true}. render replaces the whole array each frame with the one drawPageOn
     * returns, so index 1 carries the pager's flag from one frame to the next. handleInput also
     * writes index 1.
     */
    private boolean[] pagerFlags = new boolean[]
        {
            true, true
        };
    /**
     * Counts frames spent with pagerFlags[1] false. It is never reset while the flag stays true.
     */
    private int waitFrames = 0;

    /**
     * Reads canvas.facade and canvas.gameData. The GameCanvas constructor fills both before it
     * starts its loop thread, so they are set by the time this runs.
     */
    public EpilogueScreen(GameCanvas canvas)
    {
        gfx = canvas.facade;
        gameData = canvas.gameData;
        init();
    }

    public void init()
    {
        textPanel = new TextPager();
        gfx.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
    }

    public void handleInput()
    {
        // GameCanvas.keyPressed stores the code here. It is cleared below in every case, so other
        // keys are dropped and each press is acted on at most once.
        if (GameState.pendingKey != 0)
            switch (GameState.pendingKey)
            {
                case GameState.KEY_SOFT_LEFT:
                case GameState.KEY_FIRE:
                // The first press only clears pagerFlags[1], which render hands to drawPageOn in the
                // same frame. A press while it is already false returns at once.
                case GameState.KEY_NUM5:
                    if (pagerFlags[1])
                    {
                        pagerFlags[1] = false;
                    }
                    else
                    {
                        // A second confirm press leaves at once, without waiting for the frame
                        // countdown in render.
                        GameState.screenState = 2;
                    }
                    break;
            }
        GameState.pendingKey = 0;
    }

    /**
     * If timer is greater than all three affection values, no branch runs and nothing is drawn.
     * The screen then leaves only after two confirm presses.
     */
    public void render()
    {
        // The largest of meiErAffection, aiLiAffection and feiFeiAffection picks the text, and it
        // must also be at least timer. Ties go to meiEr, then aiLi, then feiFei.
        if ((gameData.meiErAffection >= gameData.feiFeiAffection) && (gameData.meiErAffection >= gameData.aiLiAffection)
            && (gameData.meiErAffection >= gameData.timer))
        {
            String text;
            // A money value of 2999 gives the first version of the text, and 3000 gives the
            // second.
            if (gameData.money < 3000)
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与玫儿的感情越来越深，"
                        + "在一个美好的午后，我终于向玫儿表明了我的心意，而玫儿也接受了我的爱。"
                        + "但由于还给村长的帐还不到3000，我被赶出了村子，只能远走他乡，此后我一直在想，"
                        + "如果能重来一次一次的话，我一定要和玫儿在一起。";
            else
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与玫儿的感情越来越深，"
                        + "在一个美好的午后，我终于向玫儿表明了我的心意，而玫儿也接受了我的爱。"
                        + "我们在全村人的祝福下，举办了婚礼,从此过上了幸福的生活。";
            gfx.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
            // The flag from the previous frame goes in, and the returned array replaces
            // pagerFlags.
            pagerFlags =
                textPanel.drawPageOn(GameState.graphics, pagerFlags[1], 16777215, text, 20,
                    50, 200, GameState.screenHeight - 50, 0);
            gfx.drawText(16777215, "返回主菜单", 0, GameState.screenHeight
                - gfx.getTextHeight(), 0);
            if (!pagerFlags[1])
            {
                // Counts frames with pagerFlags[1] false and fires when the count reaches 50, on
                // the 51st such frame. At 40 ms per frame that is about 2 s.
                if (waitFrames >= 50)
                {
                    GameState.screenState = 2;
                    // The counter is reset after the switch and then incremented to 1 below. The
                    // screen is released on the next frame anyway.
                    waitFrames = 0;
                }
                waitFrames += 1;
            }
        }
        else if ((gameData.aiLiAffection >= gameData.feiFeiAffection) && (gameData.aiLiAffection >= gameData.meiErAffection)
            && (gameData.aiLiAffection >= gameData.timer))
        {
            // Example: meiEr 10, aiLi 12, feiFei 12, timer 5. meiEr fails because 10 < 12, and
            // aiLi passes with 12 >= 12, 12 >= 10 and 12 >= 5, so this branch is the one that
            // runs.
            String text;
            if (gameData.money < 3000)
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与艾丽的感情越来越深，"
                        + "在一个美好的午后，我终于向艾丽表明了我的心意，而艾丽也接受了我的爱。"
                        + "但由于还给村长的帐还不到3000，我被赶出了村子，只能远走他乡，此后我一直在想，"
                        + "如果能重来一次一次的话，我一定要和艾丽在一起。";
            else
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与艾丽的感情越来越深，"
                        + "在一个美好的午后，我终于向艾丽表明了我的心意，而艾丽也接受了我的爱。"
                        + "我们在全村人的祝福下，举办了婚礼,从此过上了幸福的生活。";
            gfx.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
            pagerFlags =
                textPanel.drawPageOn(GameState.graphics, pagerFlags[1], 16777215, text, 20,
                    50, 200, GameState.screenHeight - 50, 0);
            gfx.drawText(16777215, "返回主菜单", 0, GameState.screenHeight
                - gfx.getTextHeight(), 0);
            if (!pagerFlags[1])
            {
                if (waitFrames >= 50)
                {
                    GameState.screenState = 2;
                    waitFrames = 0;
                }
                waitFrames += 1;
            }
        }
        else if ((gameData.feiFeiAffection >= gameData.aiLiAffection) && (gameData.feiFeiAffection >= gameData.meiErAffection)
            && (gameData.feiFeiAffection >= gameData.timer))
        {
            String text;
            if (gameData.money < 3000)
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与菲菲的感情越来越深，"
                        + "在一个美好的午后，我终于向菲菲表明了我的心意，而菲菲也接受了我的爱。"
                        + "但由于还给村长的帐还不到3000，我被赶出了村子，只能远走他乡，此后我一直在想，"
                        + "如果能重来一次一次的话，我一定要和菲菲在一起。";
            else
                text =
                    "转眼一个月的时间就已经过去，在这段时间内我与菲菲的感情越来越深，"
                        + "在一个美好的午后，我终于向菲菲表明了我的心意，而菲菲也接受了我的爱。"
                        + "我们在全村人的祝福下，举办了婚礼,从此过上了幸福的生活。";
            gfx.fillRect(0, 0, 0, GameState.screenWidth, GameState.screenHeight);
            pagerFlags =
                textPanel.drawPageOn(GameState.graphics, pagerFlags[1], 16777215, text, 20,
                    50, 200, GameState.screenHeight - 50, 0);
            gfx.drawText(16777215, "返回主菜单", 0, GameState.screenHeight
                - gfx.getTextHeight(), 0);
            if (!pagerFlags[1])
            {
                if (waitFrames >= 50)
                {
                    GameState.screenState = 2;
                    waitFrames = 0;
                }
                waitFrames += 1;
            }
        }
    }

    /**
     * GameCanvas.disposeScreens calls this. Clearing pendingKey keeps a key pressed on this screen
     * from reaching the next one.
     */
    public void release()
    {
        gfx = null;
        textPanel = null;
        pagerFlags = null;
        gameData = null;
        GameState.pendingKey = 0;
    }
}
