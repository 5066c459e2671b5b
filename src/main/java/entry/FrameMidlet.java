/*
 * MIDlet entry point. The GameCanvas is built as a field initializer, so its constructor and loop
 * thread start before this constructor shows it. pauseApp forwards to the canvas, and destroyApp
 * saves speed and volume before notifying the platform.
 */
package entry;

import app.config.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FrameMidlet
        extends MIDlet
{
    public GameCanvas canvas = new GameCanvas(this);

    public FrameMidlet()
    {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void startApp() {}

    public void pauseApp()
    {
        this.canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
        this.canvas.facade.saveValues(GameState.speed, GameState.soundVolume, "sjmsetup");
        this.canvas = null;
        notifyDestroyed();
    }

    public void exitApp()
    {
        destroyApp(true);
    }
}
