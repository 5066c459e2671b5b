/*
 * Plays the startup scenes one step per renderFrame call, using eleven frames loaded from
 * /image/g. Both methods share the phase counter. renderFrame moves it forward, but while
 * skippable is set it holds at 9 until handleKey, acting on a soft key, picks the sound volume,
 * starts the jingle and moves phase to 10. dispose drops the frames, releases the sound and clears
 * the pending key.
 */
package app.game;

import app.config.GameState;
import app.ui.GameFacade;
import entry.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup sequence paced by phase, advancing one step per renderFrame. Phases 0..9 are the first
 * screen, followed by three timed scenes at 10..19, 20..44 and 45..54. At 55 it hands over to
 * screenState 1 and stops advancing.
 */
public class SplashScreen {
    private Image[] frames = null;
    private GameFacade platform = null;
    /**
     * While true, the first screen stops at phase 9 and shows a prompt until handleKey moves it
     * on.
     */
    private boolean skippable = true;
    private int phase;

    public SplashScreen(GameCanvas app) {
        platform = app.facade;
        // Frames are indexed directly by number (0 to 10) in renderFrame, so the array needs all
        // eleven entries.
        frames = new Image[11];
        loadFrames();
    }

    public void loadFrames() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = platform.loadImage("/image/g/" + i + ".png");
        }
    }

    public void handleKey() {
        // Keys count only while the first screen is held at phase 9. -7 sets soundVolume to 0 and
        // -6 sets it to 90 before the jingle starts; either one releases the hold.
        if (skippable && phase == 9) {
            switch (GameState.pendingKey) {
            case GameState.KEY_SOFT_RIGHT:
                GameState.soundVolume = 0;
                platform.playSound("/audio/sjm.mid", "audio/midi", GameState.soundVolume, 1);
                phase = 10;
                break;
            case GameState.KEY_SOFT_LEFT:
                GameState.soundVolume = 90;
                platform.playSound("/audio/sjm.mid", "audio/midi", GameState.soundVolume, 1);
                phase = 10;
                break;
            }
        }
        GameState.pendingKey = 0;
    }

    public void renderFrame() {
        if (phase < 10) {
            platform.drawImageWithBackground(0, frames[0], GameState.screenWidth >> 1, GameState.screenHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[9], GameState.screenWidth >> 1, GameState.screenHeight / 3 + frames[0].getHeight() + 10, Graphics.HCENTER | Graphics.VCENTER);
            phase++;
            // The increment comes first, so the call at phase 8 leaves 9 and the check pins it
            // there. Each later call raises it to 10 and resets it to 9, drawing frames[2] on
            // every held frame.
            if (skippable && phase > 8) {
                phase = 9;
                platform.drawImageWithBackground(-1, frames[2], GameState.screenWidth >> 1, GameState.screenHeight - 10, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else if (phase < 20) {
            platform.drawImageWithBackground(0, frames[1], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[9], GameState.screenWidth / 2 - 52, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[3], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[4], GameState.screenWidth / 2 + 52, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            phase++;
        } else if (phase < 45) {
            platform.drawImageWithBackground(-1, frames[1], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // frames 5..7 rotate across the three positions each tick
            int animFrameA = (phase % 3 + 5) % 3 + 5;
            platform.drawImageWithBackground(-1, frames[animFrameA], GameState.screenWidth / 2 - 50, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            int animFrameB = (phase % 3 + 6) % 3 + 5;
            platform.drawImageWithBackground(-1, frames[animFrameB], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            int animFrameC = (phase % 3 + 7) % 3 + 5;
            platform.drawImageWithBackground(-1, frames[animFrameC], GameState.screenWidth / 2 + 50, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            phase++;
        } else if (phase < 55) {
            platform.drawImageWithBackground(-1, frames[1], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[8], GameState.screenWidth / 2 - 52, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[9], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            platform.drawImageWithBackground(-1, frames[10], GameState.screenWidth / 2 + 52, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            phase++;
        } else if (phase == 55) {
            // phase is not raised here, so screenState 1 is written on every call until the caller
            // switches screens.
            GameState.screenState = 1;
        }
    }

    public void reset() {
    }

    public void dispose() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
        frames = null;
        // Sound is released before platform is nulled, because the call needs that reference.
        platform.releaseSound();
        platform = null;
        GameState.pendingKey = 0;
        System.gc();
    }
}
