/*
 * Lays a string out on a grid of equal-width cells, one character per cell, and draws one page of
 * it either whole or revealed over repeated calls. drawPage measures and draws with the system
 * font on GameState.graphics; drawPageOn measures and draws with MatrixFont on the given Graphics.
 * Both return two flags. The first says a later page exists, and the second says the reveal should
 * go on. The caller feeds its reveal flag back in on the next call.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.config.GameState;

/**
 * Reveals a page one character per call, keeping progress in pageRow, revealIndex and subCount
 * between calls.
 */
public class TextPager
{

	public int subCount = 0;
	public int revealIndex = 0;
	public int pageRow = 0;
	/**
	 * Set on every call to the page count of the last string laid out.
	 */
	public int pageCount = 0;
	

	
	public boolean[] drawPage(boolean revealing, int color, String str, int x, int y,
			int width, int height, int pageNo)
	{
		GameState.graphics.setColor(color);
		GameState.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		boolean[] rtn = new boolean[2];
		int rowEnd = 0;
		int rowCount = 0;
		// Width 120 with 12-pixel glyphs and height 60 with 15-pixel lines give 10 characters per
		// line and 4 lines per page.
		int charsPerLine = width / GameState.graphics.getFont().charWidth('国');
		int linesPerPage = height / GameState.graphics.getFont().getHeight();
		int lineCount = 0;
		// Rounds up: 95 characters need 10 lines, then 3 pages. A width narrower than one glyph
		// makes charsPerLine 0 and this throws ArithmeticException.
		if(str.length()%charsPerLine==0){
			lineCount = str.length()/charsPerLine;
		}else{
			lineCount = str.length()/charsPerLine+1;
		}
		int totalPage = 0;
		if(lineCount%linesPerPage==0){
			totalPage  = lineCount/linesPerPage;
		}else{
			totalPage = lineCount/linesPerPage+1;
		}
		pageCount = totalPage;
		int charsPerPage = charsPerLine*linesPerPage;
		// A pageNo past the last page, or an empty string that has no pages, draws nothing and
		// reports no next page.
		if(pageNo<totalPage){
			for(int row=0;row<linesPerPage;row++){
				// While revealing, draws characters up to revealIndex; once revealing is false the
				// whole page is drawn at once.
				if((row<=pageRow)&& revealing){
					rowCount = linesPerPage;
					// Cell indices are page-relative, and adding pageNo*charsPerPage finds the
					// string position. With 40 cells per page, cell 5 on page 2 draws character
					// 85.
					for(int charIndex=row*charsPerLine;charIndex<(row+1)*charsPerLine;charIndex++){
						rowEnd = (row+1)*charsPerLine;
						if((charIndex<=revealIndex)&&(row<=pageRow)){
							// Running off the end of the text stops the reveal. The local flag
							// going false makes the step below reset revealIndex, pageRow and
							// subCount for the next text.
							if(charIndex+pageNo*charsPerPage>=str.length()){
								revealing = false;
								rtn[1] = false;
								break;
							}
							GameState.graphics.drawString(str.substring(charIndex+pageNo*charsPerPage,charIndex+pageNo*charsPerPage+1), x+(charIndex-row*charsPerLine)*GameState.graphics.getFont().charWidth('国'), y+row*GameState.graphics.getFont().getHeight(), 0);
						}
					}
				}else if(!revealing){
					rowCount = linesPerPage;
					for(int charIndex=row*charsPerLine;charIndex<(row+1)*charsPerLine;charIndex++){
						rowEnd = (row+1)*charsPerLine;
						if(charIndex+pageNo*charsPerPage>=str.length()){
							break;
						}
						GameState.graphics.drawString(str.substring(charIndex+pageNo*charsPerPage,charIndex+pageNo*charsPerPage+1), x+(charIndex-row*charsPerLine)*GameState.graphics.getFont().charWidth('国'), y+row*GameState.graphics.getFont().getHeight(), 0);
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
		if(revealing){
			subCount++;
			// rowCount equals linesPerPage once a page is drawn. A fully revealed page therefore
			// reports done but keeps its counters until the caller passes revealing as false.
			if(pageRow==rowCount){
				rtn[1] = false;	
			}else{				
				// subCount reaches 1 on every call, so revealIndex moves one character per frame.
				if(subCount==1){
					revealIndex++;
					subCount = 0;	
				}
				// rowEnd holds the end of the last row visited, which is row pageRow. With 10
				// characters per line, revealIndex reaching 10 moves the reveal on to the second
				// row.
				if(revealIndex==rowEnd){
					pageRow++;					
				}	
				rtn[1] = true;
			}			
		}else{
			// Drawing a page whole also rewinds the reveal, so the next reveal starts from the
			// first character.
			revealIndex = 0;
			pageRow = 0;
			subCount = 0;
			rtn[1] = false;
		}		
		return rtn;
	}
	
	public boolean[] drawPageOn(Graphics g, boolean revealing, int color, String str, int x, int y,
			int width, int height, int pageNo)
	{
		GameState.graphics.setColor(color);
		GameState.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		boolean[] rtn = new boolean[2];
		int rowEnd = 0;
		int rowCount = 0;
		// MatrixFont.charWidth returns the wide-character advance for any code at or above 0x7f,
		// so every cell is that wide. The line height comes from MatrixFont.getHeight.
		int charsPerLine = width / MatrixFont.getInstance().charWidth('国');
		int linesPerPage = height / MatrixFont.getInstance().getHeight();
		int lineCount = 0;
		if(str.length()%charsPerLine==0){
			lineCount = str.length()/charsPerLine;
		}else{
			lineCount = str.length()/charsPerLine+1;
		}
		int totalPage = 0;
		if(lineCount%linesPerPage==0){
			totalPage  = lineCount/linesPerPage;
		}else{
			totalPage = lineCount/linesPerPage+1;
		}
		pageCount = totalPage;
		int charsPerPage = charsPerLine*linesPerPage;
		if(pageNo<totalPage){
			for(int row=0;row<linesPerPage;row++){
				if((row<=pageRow)&& revealing){
					rowCount = linesPerPage;
					for(int charIndex=row*charsPerLine;charIndex<(row+1)*charsPerLine;charIndex++){
						rowEnd = (row+1)*charsPerLine;
						if((charIndex<=revealIndex)&&(row<=pageRow)){
							if(charIndex+pageNo*charsPerPage>=str.length()){
								revealing = false;
								rtn[1] = false;
								break;
							}
							MatrixFont.getInstance().drawString(g,str.substring(charIndex+pageNo*charsPerPage,charIndex+pageNo*charsPerPage+1), x+(charIndex-row*charsPerLine)*MatrixFont.getInstance().charWidth('国'), y+row*MatrixFont.getInstance().getHeight(), 0);
						}
					}
				}else if(!revealing){
					rowCount = linesPerPage;
					for(int charIndex=row*charsPerLine;charIndex<(row+1)*charsPerLine;charIndex++){
						rowEnd = (row+1)*charsPerLine;
						if(charIndex+pageNo*charsPerPage>=str.length()){
							break;
						}
						MatrixFont.getInstance().drawString(g,str.substring(charIndex+pageNo*charsPerPage,charIndex+pageNo*charsPerPage+1), x+(charIndex-row*charsPerLine)*MatrixFont.getInstance().charWidth('国'), y+row*MatrixFont.getInstance().getHeight(), 0);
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
		if(revealing){
			subCount++;
			if(pageRow==rowCount){
				rtn[1] = false;	
			}else{				
				if(subCount==1){
					revealIndex++;
					subCount = 0;	
				}
				if(revealIndex==rowEnd){
					pageRow++;					
				}	
				rtn[1] = true;
			}			
		}else{
			revealIndex = 0;
			pageRow = 0;
			subCount = 0;
			rtn[1] = false;
		}		
		return rtn;
	}
}
