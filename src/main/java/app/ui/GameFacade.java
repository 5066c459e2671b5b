/*
 * Gives game screens one object for sound, saved records and drawing. Sound calls pass through to
 * a SoundPlayer and record calls to a RecordStorage, both created in the constructor. Drawing goes
 * to the shared GameState.graphics, so that Graphics must be set before any draw call, and text
 * goes through the MatrixFont singleton, which must be loaded first. scrollIn and scrollOut are
 * frame-by-frame transitions that keep their progress in instance fields and return true on the
 * call that finishes.
 */
package app.ui;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameSettings;
import app.config.GameState;

public class GameFacade
{

	public SoundPlayer sound = null;
	public RecordStorage records = null;
	
	public Random random = new Random(); 
	
	private int scrollPos = 0;
	/**
	 * This is read once at construction, so GameState.setScreenSize must already have run or the
	 * strips start at width 0.
	 */
	private int scrollStep = GameState.screenWidth / 12;
	
	public GameFacade(){
		sound = new SoundPlayer();
		records = new RecordStorage();
	}
	
	//Sound
	public void playSound(String fileName, String type, int soundVolume, int loops){
		sound.playSound(fileName, type, soundVolume, loops);
	}
	public void loadSound(String fileName, String type, int soundVolume, int loops){
		sound.reloadSound(fileName, type, soundVolume, loops);
	}
	public void releaseSound(){
		sound.release();
	}
	public void stopSound(){
		sound.stop();
	}
	
	//Records handle
	public boolean hasRecords(String store){
		return records.hasRecords(store);
	}
	public boolean saveValues(int value0, int value1, String storeName){
		return records.saveValues(value0, value1, storeName);
	}
	public boolean saveSettings(GameSettings gameSettings){
		return records.saveSettings(gameSettings);
	}
	public void loadSettings(GameSettings gameSettings){
		records.loadSettings(gameSettings);
	}
	public boolean deleteRecords(String storeName){
		return records.deleteStore(storeName);
	}
	public int[] loadValues(String storeName){
		return records.loadValues(storeName);
	}
	
	//Graphic 
	public Image loadImage(String fileName){
		// Returns null when the image cannot be read, so callers must check before drawing.
		try 
		{
			return Image.createImage(fileName);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void setClip(int x, int y, int width, int height){
		GameState.graphics.setClip(x, y, width, height);
	}
	public void fillRect(int color, int x, int y, int width, int height){
		GameState.graphics.setColor(color);
		GameState.graphics.fillRect(x, y, width, height);
	}
	public void drawRect(int color, int x, int y, int width, int height){
		GameState.graphics.setColor(color);
		GameState.graphics.drawRect(x, y, width, height);
	}
	public void drawLine(int color, int x1, int y1, int x2, int y2){
		GameState.graphics.setColor(color);
		GameState.graphics.drawLine(x1, y1, x2, y2);
	}
	public void drawText(int color, String str, int x, int y, int anchor){
		// The system font set here does not shape the text. MatrixFont plots each glyph pixel with
		// drawLine, so only the colour set next affects the result.
		GameState.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		GameState.graphics.setFont(GameState.font);
		GameState.graphics.setColor(color);
		MatrixFont.getInstance().drawString(GameState.graphics,str,x,y,anchor);	
	}
	public int textWidth(String str){
		return MatrixFont.getInstance().stringWidth(str);
	}
	public int getTextHeight(){
		return MatrixFont.getInstance().getHeight();
	}
	public void drawImageWithBackground(int color, Image img, int x, int y, int anchor){
		if(color!=-1){
			GameState.graphics.setColor(color);
			GameState.graphics.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
		}
		GameState.graphics.drawImage(img,x,y,anchor);
	}
	
	// Others
	public int randomInt(int num){
		// A num of 0 makes the remainder throw ArithmeticException.
		return Math.abs(random.nextInt())%num;
	}
	//Graphic Methods
	public void drawImage(Image img, int x, int y, int anchor){
		drawImageWithBackground(-1, img,  x,  y,  0);
	}
	
	public void drawNumberLeft(Image[] imgNums, int num, int x, int y, int anchor){
		// Ignores its anchor argument and always lays the digits out left to right from x.
		drawNumber(imgNums,num,x,y,Graphics.LEFT|Graphics.TOP);
	}
	public void drawNumber(Image[] imgNums, int num, int x, int y, int anchor){
		// Each decimal digit indexes imgNums, so num must be non-negative, imgNums needs an image
		// per digit 0 to 9, and every digit is spaced by the width of imgNums[0]. Right-anchored
		// 305 with 8-pixel digits puts 3 at x-16, 0 at x-8 and 5 at x. Any anchor other than
		// LEFT|TOP or RIGHT|TOP draws nothing.
		String str =  new Integer(num).toString();
		for(int n=0;n<str.length();n++){
			int digit = Integer.valueOf(str.substring(n,n+1));
			if(anchor==(Graphics.LEFT|Graphics.TOP)){
				GameState.graphics.drawImage(imgNums[digit], x + (n)* imgNums[0].getWidth(), y, anchor);
			}
			else if(anchor == (Graphics.RIGHT|Graphics.TOP)){
				GameState.graphics.drawImage(imgNums[digit], x - (str.length() - 1 - n)* imgNums[0].getWidth(), y, anchor);
			}
		}
	}
	
	public boolean scrollIn(){
		for (int p = 0; p < 12; p++) 
		{			
			fillRect(0x000000, p * (GameState.screenWidth / 12), 0, scrollPos, GameState.screenHeight);
		}
		// With a 240-pixel screen the strips are 0, 2, ... 18 pixels wide over ten calls that
		// return false. The eleventh call draws full 20-pixel strips, resets scrollPos and returns
		// true.
		if (scrollPos < (GameState.screenWidth / 12)) 
		{
			scrollPos += 2;
		}
		else
		{
			scrollPos = 0;
			return true;
		}
		return false;
	}
	
	public boolean scrollOut(){
		for (int p = 0; p < 12; p++) 
		{			
			fillRect(0x000000, p * (GameState.screenWidth / 12), 0, scrollStep, GameState.screenHeight);
		}
		
		// The strips shrink by 2 from a twelfth of the width. The call that finds scrollStep at 0
		// or below restores it and returns true.
		if (scrollStep > 0) 
		{
			scrollStep -= 2;
		}
		else
		{
			scrollStep = GameState.screenWidth / 12;
			return true;
		}
		return false;
	}
}
