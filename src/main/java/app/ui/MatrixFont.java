package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font read from a .kdmf resource: each glyph is glyphRows rows of glyphRowBytes bytes,
 * one bit per pixel, high bit leftmost.
 */
public class MatrixFont
{

	private int dataLength;
	private int glyphRows;
	private int glyphRowBytes;
	private int charCount;
	private String charset = "";
	private int advance;
	private int[] metrics;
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

			// Layout: rows byte, bytes-per-row byte, 16-bit big-endian char count, the chars, ASCII
			// advance byte, two metric bytes (wide-character advance, line height), then every glyph
			// bitmap.
			glyphRows = is.read();
			glyphRowBytes = is.read();
			glyphSize = glyphRows * glyphRowBytes;
			glyphBuffer = new int[glyphSize];
			
			// Example: bytes 0x01 0x2C give 300 characters; at 12 rows of 2 bytes, 7200 bitmap
			// bytes follow.
			charCount = (is.read() << 8) + is.read();
			dataLength = charCount * glyphRows * glyphRowBytes;

			for (int i = 0; i < charCount; i++)
			{
				// Mixing dis and is works because DataInputStream adds no buffering, so both share
				// one position.
				char ch = dis.readChar();
				charset += ch;
			}

			advance = is.read();

			metrics = new int[2];
			for (int i = 0; i < metrics.length; i++)
				metrics[i] = is.read();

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

			// Codes below 127 step by advance and all others by metrics[0], matching stringWidth so
			// anchors line up.
			if (ch < 127)
			{ // ASCII
				drawGlyph(g, x + xpos, y, anchor);
				xpos += advance;
			} else
			{ // Chinese
				drawGlyph(g, x + xpos, y, anchor);
				xpos += metrics[0];
			}
		}
	}

	private void drawGlyph(Graphics g, int x, int y, int anchor)
	{
		for (int j = 0; j < glyphRows; j++)
		{
			for (int k = 0; k < glyphRowBytes; k++)
			{
				for (int m = 0; m < 8; m++)
				{
					if ((glyphBuffer[j * glyphRowBytes + k] & (0x80 >> m)) != 0)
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
		int width = 0;
		for (int i = 0; i < length; i++)
		{
			if (str.charAt(i) < 0x7f)
			{
				width += advance;
			} else
			{
				width += metrics[0];
			}
		}
		return width;
	}

	public int charWidth(char ch)
	{
		if (ch < 0x7f)
			return advance;
		else
			return metrics[0];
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

		int width = 0;
		for (int i = offset; i < offset + length; i++)
		{
			if (data[i] < 0x7f)
				width += advance;
			else
				width += metrics[0];
		}
		return width;
	}

	/**
	 * metrics[1] is the line height used for anchoring and paging.
	 */
	public int getHeight()
	{
		return metrics[1];
	}

}
