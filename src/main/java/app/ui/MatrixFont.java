package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font read from a .kdmf resource: each glyph is glyphRows rows of glyphCols bytes, one bit
 * per pixel, high bit leftmost.
 */
public class MatrixFont
{

	private int dataLength;
	private int glyphRows;
	private int glyphCols;
	private int charCount;
	private String charset = "";
	private int advance;
	private int[] widths;
	private int[] bitmapData;
	private int[] glyphBuffer;
	private int glyphSize;

	public static MatrixFont instance;

	public static MatrixFont getInstance()
	{
		if (instance == null)
		{
			instance = new MatrixFont();
		}
		return instance;
	}

	public MatrixFont()
	{

	}

	public void load(String path)
	{
		try
		{
			InputStream is = this.getClass().getResourceAsStream("/" + path + ".kdmf");
			DataInputStream dis = new DataInputStream(is);

			// Layout: rows byte, cols byte, 16-bit big-endian char count, the chars, advance byte,
			// two width bytes, then every glyph bitmap.
			glyphRows = is.read();
			glyphCols = is.read();
			glyphSize = glyphRows * glyphCols;
			glyphBuffer = new int[glyphSize];
			
			// Example: bytes 0x01 0x2C give 300 characters; at 12 rows of 2 bytes, 7200 bitmap
			// bytes follow.
			charCount = (is.read() << 8) + is.read();
			dataLength = charCount * glyphRows * glyphCols;

			for (int i = 0; i < charCount; i++)
			{
				// Mixing dis and is works because DataInputStream adds no buffering, so both share
				// one position.
				char ch = dis.readChar();
				charset += ch;
			}

			advance = is.read();

			widths = new int[2];
			for (int i = 0; i < widths.length; i++)
				widths[i] = is.read();

			bitmapData = new int[dataLength];
			for (int i = 0; i < dataLength; i++)
			{
				bitmapData[i] = is.read();
			}
			System.out.println("load MatrixFontData Succeed!");
			is.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		int length = s.length();
		int xpos = 0;
		int strWidth = stringWidth(s);

		if ((anchor & Graphics.RIGHT) != 0)
			x -= strWidth;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= getHeight();
		if ((anchor & Graphics.HCENTER) != 0)
			x -= strWidth >> 1;
		// BASELINE is handled like VCENTER, shifting up by half the height.
		if ((anchor & Graphics.VCENTER) != 0 || (anchor & Graphics.BASELINE) != 0)
			y -= getHeight() >> 1;

		for (int i = 0; i < length; i++)
		{
			char ch = s.charAt(i);
			selectGlyph(ch);

			// Codes below 127 step by advance and all others by widths[0], matching stringWidth so
			// anchors line up.
			if (ch < 127)
			{ // ASCII
				drawGlyph(g, x + xpos, y, anchor);
				xpos += advance;
			} else
			{ // Chinese
				drawGlyph(g, x + xpos, y, anchor);
				xpos += widths[0];
			}
		}
	}

	private void drawGlyph(Graphics g, int x, int y, int anchor)
	{
		for (int j = 0; j < glyphRows; j++)
		{
			for (int k = 0; k < glyphCols; k++)
			{
				for (int m = 0; m < 8; m++)
				{
					if ((glyphBuffer[j * glyphCols + k] & (0x80 >> m)) != 0)
					{
						// Byte k of a row covers x offsets k*8 to k*8+7; each set bit is plotted
						// as a one-pixel line.
						g.drawLine(x + k * 8 + m, y + j, x + k * 8 + m, y + j);
					}
				}
			}
		}
	}

	private void selectGlyph(char code)
	{
		int index = charset.indexOf(code);

		// A character missing from charset draws the last glyph in the file.
		if (index == -1)
		{ // unknown code, use the last glyph
			System.arraycopy(bitmapData, (charCount - 1) * glyphSize, glyphBuffer, 0, glyphSize);
		} else
			System.arraycopy(bitmapData, index * glyphSize, glyphBuffer, 0, glyphSize);
	}

	public int stringWidth(String str)
	{
		int length = str.length();
		int offset = 0;
		for (int i = 0; i < length; i++)
		{
			if (str.charAt(i) < 0x7f)
			{
				offset += advance;
			} else
			{
				offset += widths[0];
			}
		}
		return offset;
	}

	public int charWidth(char ch)
	{
		if (ch < 0x7f)
			return advance;
		else
			return widths[0];
	}

	public int charArrayWidth(char[] data, int offset, int length)
	{
		if (data == null)
			return 0;

		int total = data.length;
		if (offset < 0 || offset > total)
		{
			throw new IllegalArgumentException();
		}

		int len = 0;
		for (int i = offset; i < offset + length; i++)
		{
			if (data[i] < 0x7f)
				len += advance;
			else
				len += widths[0];
		}
		return len;
	}

	/**
	 * widths[1] is the line height used for anchoring and paging.
	 */
	public int getHeight()
	{
		return widths[1];
	}

}
