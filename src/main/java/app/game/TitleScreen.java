/*
 * Loads two title images, applies a stored speed and starts 0.mid. render runs the blinking prompt
 * with a counter, and handleInput leaves on any key; release then drops the images and clears the
 * pending key.
 */
package app.game;

import app.config.GameState;
import app.ui.GameFacade;
import entry.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen that shows the logo with a blinking prompt and moves to screenState 2 on any key.
 */
public class TitleScreen {
    private GameFacade platform = null;
    private Image[] titleImages = null;
    private int blinkCounter = 0;

    public TitleScreen(GameCanvas app) {
        platform = app.facade;
        titleImages = new Image[2];
        loadImages();
    }

    public void loadImages() {
        for (int i = 0; i < titleImages.length; i++) {
            titleImages[i] = platform.loadImage("/image/title/" + i + ".png");
        }
        // The speed is read only if the sjmsetup record exists, and only the first stored value is
        // used; otherwise GameState.speed keeps its current value.
        if (platform.hasRecords("sjmsetup")) {
            GameState.speed = platform.loadValues("sjmsetup")[0];
        }
        platform.playSound("/audio/0.mid", "audio/midi", GameState.soundVolume, -1);
    }

    public void handleInput() {
        if (GameState.pendingKey != 0) {
            GameState.screenState = 2;
        }
        GameState.pendingKey = 0;
    }

    public void render() {
        platform.drawImageWithBackground(0, titleImages[0], GameState.halfWidth, GameState.halfHeight - titleImages[0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        // The counter runs from 0 to 16 and then resets, so the prompt shows for 9 frames and is
        // hidden for 8, a 17-frame cycle.
        if (blinkCounter <= 8) {
            platform.drawImageWithBackground(-1, titleImages[1], GameState.halfWidth, GameState.screenHeight - titleImages[1].getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        blinkCounter++;
        if (blinkCounter > 16) {
            blinkCounter = 0;
        }
    }

    public void release() {
        for (int i = 0; i < titleImages.length; i++) {
            titleImages[i] = null;
        }
        titleImages = null;
        platform = null;
        GameState.pendingKey = 0;
    }
}
