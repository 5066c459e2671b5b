/*
 * Plays one sound resource at a time through a single MMAPI Player. playSound records the request
 * in static fields and frees the previous player. It then creates a new one, sets its loops,
 * starts it and sets its volume. reloadSound only creates the player and leaves playback to a
 * later play call.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer
{
	public Player player = null;
	
	public static String currentFile = "";
	public static String currentType = "";
	public static int volume = 0;
	public static int loopCount = 0;
	public SoundPlayer(){}

	public void loadSound(String fileName, String type)
	{
		InputStream is = getClass().getResourceAsStream(fileName);

		try
		{
			player = Manager.createPlayer(is, type);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * setLoopCount is only allowed while the player is not started, which is why playSound calls
	 * this before play.
	 */
	public void setLoops(int num)
	{
		if (player != null){
			player.setLoopCount(num);
		}
	}

	public void stop()
	{
		if (player != null)
			try
			{
				player.stop();
			} catch (MediaException e)
			{
				e.printStackTrace();
			}
	}

	public void play()
	{
		if (player != null)
			try
			{
				player.realize();
				player.prefetch();
				player.start();
			} catch (MediaException e)
			{
				e.printStackTrace();
			}
	}

	public void setVolume(int num)
	{
		// The volume control is fetched after play has realized the player. VolumeControl levels
		// run from 0 to 100.
		if (player != null)
			((VolumeControl) player.getControl("VolumeControl")).setLevel(num);
	}

	public void playSound(String fileName, String type, int soundVolume, int loops)
	{
		currentFile = fileName;
		currentType = type;
		volume = soundVolume;
		loopCount = loops;
		
		// A volume of 0 only releases the current player and plays nothing.
		if(soundVolume ==0){
            release();
            return;
        }
		release();
		System.gc();
	        loadSound(fileName, type);
	        setLoops(loops);
	        play();
	        setVolume(soundVolume);
	}
	public void reloadSound(String fileName, String type, int soundVolume, int loops)
	{
        release();
        loadSound(fileName, type);
	}
	
	public void release() {
        if(player != null) {
            try {
                player.stop();
            } catch(MediaException me) {
            }
            // Closing frees the media resources. Nulling the field turns stop, play, setLoops and
            // setVolume into no-ops until the next load.
            player.close();
            player = null;
        }
    }
}
