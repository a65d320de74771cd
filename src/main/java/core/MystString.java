/*
 * Turns a text into arrays of font positions and per-glyph colors, dropping skipped symbols and
 * out-of-range positions. MystFont classifies each char given the previous one. Color codes
 * consume the chars that follow them and set the color for every later glyph until a reset. Both
 * arrays are sized to the input, then trimmed to the kept glyph count.
 */
package core;

public class MystString
{

	public int[] colors;
	private int[] value;

	public void Create(String s, MystFont font)
	{
		Destroy();
		int curColor = -1;
		char[] sArr = s.toCharArray();
		int len = sArr.length;
		int count = 0;
		int[] pvalue = new int[len];
		int[] pcolors = new int[len];
		int ch = ' ';
		for (int i = 0; i < len; i++)
		{
			char prevCh = (char)ch;
			ch = sArr[i];
			int fontPosition = MystFont.charToFontPosition((char)ch, font, prevCh);
			// symbol is skipped
			if (fontPosition == -6)
			{
				continue;
			}
			// color from a named group (two following chars)
			if (fontPosition == -2)
			{
				// Colors pack as 0xRRGGBB with -1 for none, e.g. 255, 128, 0 gives 0xFF8000; an
				// unknown group name falls back to 255 in each channel.
				Object col = MystFont.COLOR_GROUPS.get("" + sArr[i + 1] + sArr[i + 2]);
				if (col == null)
				{
					col = new int[] {255, 255, 255};
				}
				curColor = (((int[])col)[0] & 0xff) << 16 | (((int[])col)[1] & 0xff) << 8 | (((int[])col)[2] & 0xff);
				i += 2;
			}
			// exact color (three 3-digit components)
			else if (fontPosition == -3)
			{
				// Each component is three decimal digits, masked to its low byte when packed.
				int red = Integer.parseInt("" + sArr[i + 1] + sArr[i + 2] + sArr[i + 3]);
				int green = Integer.parseInt("" + sArr[i + 4] + sArr[i + 5] + sArr[i + 6]);
				int blue = Integer.parseInt("" + sArr[i + 7] + sArr[i + 8] + sArr[i + 9]);
				curColor = (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
				i += 9;
			}
			// color reset
			else if (fontPosition == -4)
			{
				curColor = -1;
			}
			else
			{
				// positions from 900 are animated symbols
				if (fontPosition >= 900)
				{
					if (fontPosition - 900 > font.animSymbols.length - 1)
					{
						continue;
					}
				}
				else if (fontPosition > font.LitsCoordsPx.length - 1)
				{
					continue;
				}
				count++;
				pvalue[count - 1] = fontPosition;
				pcolors[count - 1] = curColor;
			}
		}
		value = new int[count];
		colors = new int[count];
		System.arraycopy(pvalue, 0, value, 0, count);
		System.arraycopy(pcolors, 0, colors, 0, count);
	}

	public void Destroy()
	{
		value = null;
	}

	/**
	 * Valid only after Create, since Destroy sets value to null.
	 */
	public int getLength()
	{
		return value.length;
	}

	public int[] getValue()
	{
		return value;
	}
}
