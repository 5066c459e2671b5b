package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.config.GameState;

/**
 * Reveals a page one character per call, keeping progress in pageRow, pageCol and subCount between
 * calls.
 */
public class TextPager
{

	public int subCount = 0;
	public int pageCol = 0;
	public int pageRow = 0;
	public int pageCount = 0;
	

	
	public boolean[] drawPage(boolean letterVisible, int color, String str, int x, int y,
			int width, int height, int pageNo)
	{
		GameState.graphics.setColor(color);
		GameState.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// rtn[0] is true when pages follow pageNo; rtn[1] is true while this page's reveal is
		// still running.
		boolean[] rtn = new boolean[2];
		int colCount = 0;
		int rowCount = 0;
		// totalRow holds characters per line and totalCol lines per page; width 120 with 12-pixel
		// glyphs and height 60 with 15-pixel lines give 10 by 4.
		int totalRow = width / GameState.graphics.getFont().charWidth('国');
		int totalCol = height / GameState.graphics.getFont().getHeight();
		int tempRow = 0;
		// Rounds up: 95 characters need 10 lines, then 3 pages. A width narrower than one glyph
		// makes totalRow 0 and this throws ArithmeticException.
		if(str.length()%totalRow==0){
			tempRow = str.length()/totalRow;
		}else{
			tempRow = str.length()/totalRow+1;
		}
		int totalPage = 0;
		if(tempRow%totalCol==0){
			totalPage  = tempRow/totalCol;
		}else{
			totalPage = tempRow/totalCol+1;
		}
		pageCount = totalPage;
		int totalSlot = totalRow*totalCol;
		if(pageNo<totalPage){
			for(int row=0;row<totalCol;row++){
				// While revealing, draws characters up to pageCol; once letterVisible is false the
				// whole page is drawn at once.
				if((row<=pageRow)&& letterVisible){
					rowCount = totalCol;
					for(int col=row*totalRow;col<(row+1)*totalRow;col++){
						colCount = (row+1)*totalRow;
						if((col<=pageCol)&&(row<=pageRow)){
							String ss = null;
							// Passing the end of the string ends the reveal for this call.
							if(col+pageNo*totalSlot>=str.length()){
								letterVisible = false;
								rtn[1] = false;
								break;
							}
							ss = str.substring(col+pageNo*totalSlot,col+pageNo*totalSlot+1);
							GameState.graphics.drawString(ss, x+(col-row*totalRow)*GameState.graphics.getFont().charWidth('国'), y+row*GameState.graphics.getFont().getHeight(), 0);
						}
					}
				}else if(!letterVisible){
					rowCount = totalCol;
					for(int col=row*totalRow;col<(row+1)*totalRow;col++){
						colCount = (row+1)*totalRow;
						String ss = null;
						if(col+pageNo*totalSlot>=str.length()){
							break;
						}
						ss = str.substring(col+pageNo*totalSlot,col+pageNo*totalSlot+1);
						GameState.graphics.drawString(ss, x+(col-row*totalRow)*GameState.graphics.getFont().charWidth('国'), y+row*GameState.graphics.getFont().getHeight(), 0);
					}
				}
			}
			if((pageNo+1)==totalPage){
				rtn[0] = false;
			}else{
				rtn[0] = true;
			}
		}else{
			rtn[0] = false;		
		}
		//move the sequence		
		if(letterVisible){
			subCount++;
			if(pageRow==rowCount){
				rtn[1] = false;	
			}else{				
				// subCount reaches 1 on every call, so pageCol moves one character per frame.
				if(subCount==1){
					pageCol++;
					subCount = 0;	
				}
				if(pageCol==colCount){
					pageRow++;					
				}	
				rtn[1] = true;
			}			
		}else{
			// A finished or skipped reveal resets progress, so the next page starts from its first
			// character.
			pageCol = 0;
			pageRow = 0;
			subCount = 0;
			rtn[1] = false;
		}		
		return rtn;
	}
	
	/**
	 * Same paging as drawPage, measured and drawn with MatrixFont on g; color is set on
	 * GameState.graphics, so it applies only when g is that object.
	 */
	public boolean[] drawPageOn(Graphics g, boolean letterVisible, int color, String str, int x, int y,
			int width, int height, int pageNo)
	{
		GameState.graphics.setColor(color);
		GameState.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		boolean[] rtn = new boolean[2];
		int colCount = 0;
		int rowCount = 0;
		int totalRow = width / MatrixFont.getInstance().charWidth('国');
		int totalCol = height / MatrixFont.getInstance().getHeight();
		int tempRow = 0;
		if(str.length()%totalRow==0){
			tempRow = str.length()/totalRow;
		}else{
			tempRow = str.length()/totalRow+1;
		}
		int totalPage = 0;
		if(tempRow%totalCol==0){
			totalPage  = tempRow/totalCol;
		}else{
			totalPage = tempRow/totalCol+1;
		}
		pageCount = totalPage;
		int totalSlot = totalRow*totalCol;
		if(pageNo<totalPage){
			for(int row=0;row<totalCol;row++){
				if((row<=pageRow)&& letterVisible){
					rowCount = totalCol;
					for(int col=row*totalRow;col<(row+1)*totalRow;col++){
						colCount = (row+1)*totalRow;
						if((col<=pageCol)&&(row<=pageRow)){
							String ss = null;
							if(col+pageNo*totalSlot>=str.length()){
								letterVisible = false;
								rtn[1] = false;
								break;
							}
							ss = str.substring(col+pageNo*totalSlot,col+pageNo*totalSlot+1);
							MatrixFont.getInstance().drawString(g,ss, x+(col-row*totalRow)*MatrixFont.getInstance().charWidth('国'), y+row*MatrixFont.getInstance().getHeight(), 0);
						}
					}
				}else if(!letterVisible){
					rowCount = totalCol;
					for(int col=row*totalRow;col<(row+1)*totalRow;col++){
						colCount = (row+1)*totalRow;
						String ss = null;
						if(col+pageNo*totalSlot>=str.length()){
							break;
						}
						ss = str.substring(col+pageNo*totalSlot,col+pageNo*totalSlot+1);
						MatrixFont.getInstance().drawString(g,ss, x+(col-row*totalRow)*MatrixFont.getInstance().charWidth('国'), y+row*MatrixFont.getInstance().getHeight(), 0);
					}
				}
			}
			if((pageNo+1)==totalPage){
				rtn[0] = false;
			}else{
				rtn[0] = true;
			}
		}else{
			rtn[0] = false;		
		}

		//move the sequence		
		if(letterVisible){
			subCount++;
			if(pageRow==rowCount){
				rtn[1] = false;	
			}else{				
				if(subCount==1){
					pageCol++;
					subCount = 0;	
				}
				if(pageCol==colCount){
					pageRow++;					
				}	
				rtn[1] = true;
			}			
		}else{
			pageCol = 0;
			pageRow = 0;
			subCount = 0;
			rtn[1] = false;
		}		
		return rtn;
	}
}
