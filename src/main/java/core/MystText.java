/*
 * Lays text out into rows of glyph codes that fit a given width, then draws those rows with a font
 * onto a canvas. create wraps a MystString's symbol codes into rowSymbols, rowColors and rowLen,
 * breaking at space codes, forced-break codes and width overflow. It can narrow rows that fall
 * into side zones and cap the row count. draw walks the same rows, looking zones up again by
 * vertical position, to place each glyph or animated symbol. set and stik copy or join laid-out
 * rows from other instances, and draw returns false until one of create, set, stik or Reset has
 * filled rowSymbols.
 */
package core;

import core.gprenderer.GPCanvas;

import java.util.Vector;

public class MystText {

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	public static final int ZONE_ALIGN_LEFT = 0;
	public static final int ZONE_ALIGN_RIGHT = 1;
	
	/**
	 * Positions inside a zone array: an inclusive vertical range from..to, the width taken from
	 * the row, which side that width is on, and a flag that create sets to 1 when the zone leaves
	 * too little room for text.
	 */
	public static final int ZONE_FROM_IND = 0;
	public static final int ZONE_TO_IND = 1;
	public static final int ZONE_WIDTH_IND = 2;
	public static final int ZONE_ALIGN_IND = 3;
	public static final int ZONE_IS_SKIP_IND = 4;
	
	/**
	 * Vertical distance between row tops: fontHeightGp plus lineSpace as set by create, 0 for
	 * empty text and 1 after Reset.
	 */
	private int rowStep;
	private int lineSpacing; 
	/**
	 * One array of symbol codes per row, with a parallel array of background colours per symbol; a
	 * negative colour means no background.
	 */
	private int[][] rowSymbols;
	private int[][] rowColors;
	/**
	 * Width of each row in Gp units as summed by create; maxLen holds the widest.
	 */
	private int[] rowLen;
	private int maxLen;
	
	public int getRowsCount() {
		return this.rowSymbols == null ? 0 : this.rowSymbols.length;
	}
	
	public int getRowStep() {
		return this.rowStep;
	}
	
	public int[] getRowLen() {
		return this.rowLen;
	}
		
	public int getMaxWidth() {
		return this.maxLen;
	}
	
	/**
	 * Rows plus the gaps between them, e.g. 3 rows of height 12 with spacing 4 give 36 + 8 = 44.
	 */
	public int getMaxHeightGp(MystFont font) {
		final int c = this.getRowsCount();
		return (font.fontHeightGp * c) + (Math.max(0, c - 1) * this.lineSpacing);
	}

	public void create(MystString text, int areaWidth, int lineSpace, MystFont font) {
		this.create(text, areaWidth, -1, ' ', lineSpace, font, (int[][])null, 0);
	}

	public void create(MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace, MystFont font) {
		this.create(text, areaWidth, maxLinesCount, maxLinesSymb, lineSpace, font, (int[][])null, 0);
	}

	public void create(MystString text, int areaWidth, int lineSpace, MystFont font, int[][] zones, int zonesYOffset) {
		this.create(text, areaWidth, -1, ' ', lineSpace, font, zones, zonesYOffset);
	}
	
	/**
	 * A maxLinesCount below 1 leaves the row count unbounded, since the count is only compared
	 * after a row is added. The first pass records each row's first and last symbol index in rowsF
	 * and rowsT; the second copies symbols and colours and measures each row.
	 */
	public void create(MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace, MystFont font, int[][] zones, int zonesYOffset) {		
		this.maxLen = 0;
		this.lineSpacing = lineSpace;

		if (text.getValue().length > 0) {
			this.rowSymbols = null;
			this.rowLen = null;	
			this.rowColors = null;
	
			final Vector rowsF = new Vector();
			final Vector rowsT = new Vector();
		    	
			// ls is the current row's start index, cL its width so far, sL the width since the
			// last space, lastSpace and addS say where a row ends when wrapping at a space, and
			// wSp says whether the row has a space to break at.
			int ls = 0;
			int cL = 0;
			int sL = 0;
			int addS = 0;
			int lastSpace = 0;
			
			boolean wSp = false;		
			int cy = zonesYOffset;
			
			int[] textValue = text.getValue();
			int[] curZone = this.getZone(zones, cy);
			// Room left for the row at height cy after removing the width of the zone covering it;
			// with no zone it equals areaWidth.
			int curWidth = areaWidth - curZone[ZONE_WIDTH_IND];
			boolean wasMaxLines = false;
			
			for (int i = 0, l = text.getLength(); i < l; ++i) {
				// Code 0 acts as a space: a row broken here ends just before it (addS -1) and the
				// next row starts after it.
				if (textValue[i] == 0) {
					lastSpace = i;
					addS = 0;
					if (textValue[i] == 0) {
						addS = -1;
					}
					sL = 0;
					wSp = true;
				}
				
				// Only a zone that actually narrows the row reaches this branch. Room for fewer
				// than 10 fixed-width glyphs makes the row empty (end index one below its start),
				// and i is stepped back so the same symbol is retried one row down. The flag is
				// written into the caller's zone array.
				if (curWidth != areaWidth && curWidth / font.fontWidthGp < 10) {
					// zone too narrow for text: mark it skipped and emit an empty row
					curZone[ZONE_IS_SKIP_IND] = 1;
					
					rowsF.addElement(new Integer(ls));
					rowsT.addElement(new Integer(ls - 1));					
					if (rowsF.size() == maxLinesCount) {
						wasMaxLines = true;
						break;
					}
					
					cy += font.fontHeightGp + lineSpace;
					curZone = getZone(zones, cy);					
					curWidth = areaWidth - curZone[ZONE_WIDTH_IND];					
					--i;
				} else if (textValue[i] == -5) {
					rowsF.addElement(new Integer(ls));
					rowsT.addElement(new Integer(i - 1));
					if (rowsF.size() == maxLinesCount) {
						wasMaxLines = true;
						break;
					}
					
					cy += font.fontHeightGp + lineSpace;
					curZone = getZone(zones, cy);					
					curWidth = areaWidth - curZone[ZONE_WIDTH_IND];
					
					ls = i + 1;
					cL = 0;
					sL = 0;
					lastSpace = i;
					addS = 0;

					wSp = true;
				} else {					
					// Codes from 900 up are animated symbols with the font's fixed width; other
					// codes index LitsCoordsGp, whose entries 0 and 1 are the glyph's left and
					// right edges.
					if (textValue[i] >= 900) {
						cL += font.fontWidthGp;
						sL += font.fontWidthGp;
					} else {
						cL += font.LitsCoordsGp[textValue[i]][1] - font.LitsCoordsGp[textValue[i]][0];
						sL += font.LitsCoordsGp[textValue[i]][1] - font.LitsCoordsGp[textValue[i]][0];
					}
					
					// On overflow after a space, the row ends before that space and the next row
					// starts after it, carrying the width counted since the space (sL) so the
					// moved word is already measured.
					if (cL > curWidth && wSp) {
						rowsF.addElement(new Integer(ls));
						rowsT.addElement(new Integer(lastSpace + addS));
						if (rowsF.size() == maxLinesCount) {
							wasMaxLines = true;
							break;
						}
						
						cy += font.fontHeightGp + lineSpace;
						curZone = getZone(zones, cy);					
						curWidth = areaWidth - curZone[ZONE_WIDTH_IND];
						
						ls = lastSpace + 1;
						cL = sL;

						wSp = false;
					} else if (cL > curWidth) {
						rowsF.addElement(new Integer(ls));
						rowsT.addElement(new Integer(i - 1));
						if (rowsF.size() == maxLinesCount) {
							wasMaxLines = true;
							break;
						}
						
						cy += font.fontHeightGp + lineSpace;
						curZone = getZone(zones, cy);					
						curWidth = areaWidth - curZone[ZONE_WIDTH_IND];

						ls = i;
						cL = sL = (textValue[i] >= 900 ? font.fontWidthGp : font.LitsCoordsGp[textValue[i]][1] - font.LitsCoordsGp[textValue[i]][0]);

						wSp = false;
					}
				}				
			}
			
			// The tail row is added only while the cap is not reached; if the loop stopped on the
			// cap, the tail is dropped and the last kept row gets the marker symbol.
			if (!(maxLinesCount > 0 && rowsF.size() >= maxLinesCount)) {
				rowsF.addElement(new Integer(ls));
				rowsT.addElement(new Integer(textValue.length - 1));				
			} else if (maxLinesCount > 0) {				
				wasMaxLines = true;
			}
			
			this.rowSymbols = new int[rowsF.size()][];
			this.rowColors = new int[rowsF.size()][];
			this.rowLen = new int[rowsF.size()];
			this.maxLen = 0;
		
			for (int i = 0, l = rowsF.size(); i < l; i++) {
				int sF = ((Integer) rowsF.elementAt(i)).intValue();
				int sT = ((Integer) rowsT.elementAt(i)).intValue();
				this.rowSymbols[i] = new int[sT - sF + 1];
				this.rowColors[i] = new int[sT - sF + 1];
				
				int rL = 0;
				for (int k = sF; k <= sT; k++) {
					int symbCode = textValue[k];
					this.rowSymbols[i][k - sF] = symbCode;
					this.rowColors[i][k - sF] = text.colors[k];
					
					// When rows were cut off, the last symbol of the last row is replaced by
					// maxLinesSymb (unless it is '\0') and that symbol's width is counted instead;
					// the replaced symbol's colour is kept.
					if (wasMaxLines && i == l - 1 && k == sT && maxLinesSymb != '\0') {
						symbCode = MystFont.charToFontPositionFix(maxLinesSymb, font);
						this.rowSymbols[i][k - sF] = symbCode;
						rL += font.LitsCoordsGp[symbCode][1] - font.LitsCoordsGp[symbCode][0];
					} else {
						if (symbCode >= 900) {
							rL += font.fontWidthGp;
						} else {
							rL += font.LitsCoordsGp[symbCode][1] - font.LitsCoordsGp[symbCode][0];							
						}
					}
				}
				
				this.rowLen[i] = rL;
				this.maxLen = Math.max(this.maxLen, rL);
			}
			
			rowsF.removeAllElements();
			rowsT.removeAllElements();
			
			this.rowStep = font.fontHeightGp + lineSpace;			
		} else {
			this.rowSymbols = new int[0][0];
			this.rowColors = new int[0][0];
			this.rowLen = new int[]{};
			this.rowStep = 0;
		}
	}

	/**
	 * Returns the first zone whose inclusive from..to range contains y, else a zero zone with no
	 * width and left alignment, which changes neither the row width in create nor the x position
	 * in draw.
	 */
	private int[] getZone(int[][] zones, int y) {
		if (zones != null) {
			for (int i = 0, l = zones.length; i < l; i++) {
				int[] zone = zones[i];
				if (y >= zone[ZONE_FROM_IND] && y <= zone[ZONE_TO_IND]) {
					return zone;
				}
			}
			return new int[]{0, 0, 0, 0};
		} else {
			return new int[]{0, 0, 0, 0};
		}
	}
	
	public boolean draw(GPCanvas g, int dX, int dY, int dW, int dH, int yOffset, int align, MystFont font) {
		return this.draw(g, dX, dY, dW, dH, yOffset, align, font, (int[][])null, 0);
	}

	/**
	 * Returns true when any animated symbol was drawn. Rows start at dY + yOffset and advance by
	 * rowStep; rows wholly above dY are skipped and drawing stops once a row top reaches dY + dH.
	 * Zones are looked up at zonesYOffset plus rowStep per row, matching create given the same
	 * zones, offset and spacing. Any exception ends drawing with the result gathered so far.
	 */
	public boolean draw(GPCanvas g, int dX, int dY, int dW, int dH, int yOffset, int align, MystFont font, int[][] zones, int zonesYOffset) {
		boolean z = false;
		
		if (this.rowSymbols == null) {
			return false;
		}
		
		try {
			int ty = dY + yOffset;
			
			for (int row = 0, len1 = this.rowLen.length, fontHeight = font.fontHeightGp, zonesCurY = zonesYOffset, curZone[] = this.getZone(zones, zonesCurY); row < len1 && ty < dY + dH; row++) {
				if (ty + fontHeight >= dY) {
					int tx = dX;
					// A zone on the left pushes text right by its width, and centring uses the
					// remaining width, e.g. dW 200, left zone width 40, row width 60 give tx = dX
					// + 40 + 80 - 30 = dX + 90.
					if (align == ALIGN_CENTER) {
						tx = dX + (curZone[ZONE_ALIGN_IND] == ZONE_ALIGN_LEFT ? curZone[ZONE_WIDTH_IND] : 0) + (dW - curZone[ZONE_WIDTH_IND]) / 2 - this.rowLen[row] / 2; 
					} else if (align == ALIGN_LEFT) {
						tx = dX + (curZone[ZONE_ALIGN_IND] == ZONE_ALIGN_LEFT ? curZone[ZONE_WIDTH_IND] : 0);
					} else if (align == ALIGN_RIGHT) {
						tx = dX + dW - this.rowLen[row] - (curZone[ZONE_ALIGN_IND] == ZONE_ALIGN_RIGHT ? curZone[ZONE_WIDTH_IND] : 0);
					}

					for (int s = 0, len2 = this.rowSymbols[row].length; s < len2; s++) {
						int symbol = this.rowSymbols[row][s];
						int symbolWidth;
						
						// Layout advances in Gp units while the source region is cut in Px units,
						// so both widths are worked out.
						if (symbol >= 900) {
							symbolWidth = font.fontWidthGp;
						} else {
							symbolWidth = font.LitsCoordsGp[symbol][1] - font.LitsCoordsGp[symbol][0];
						}
						
						int symbolWidthPx;
						if (symbol >= 900) {
							symbolWidthPx = font.fontWidthPx;
						} else {
							symbolWidthPx = font.LitsCoordsPx[symbol][1] - font.LitsCoordsPx[symbol][0];
						}
						
						// A coloured symbol gets a background one unit wider than the glyph, and
						// one more unit to the left on the first symbol; an uncoloured symbol
						// followed by a coloured one gets a one-unit strip at its right edge so
						// the next background joins up.
						if (this.rowColors[row][s] > -1) {						
							byte add = (byte) (s == 0 ? 1 : 0);
							g.setColorRGB(this.rowColors[row][s]);
							g.fillRect(tx - add, ty, symbolWidth + 1 + add, fontHeight);
						} else if (s <= len2 - 2 && this.rowColors[row][s + 1] > -1) {
							g.setColorRGB(this.rowColors[row][s + 1]);
							g.fillRect(tx + symbolWidth - 1, ty, 1, fontHeight);
						}
						
						if (symbol >= 900) {
							z = true;
							font.animSymbols[symbol - 900].draw(g, tx, ty);
						} else {
							g.drawRegionPx(font.src, font.rxPx + font.LitsCoordsPx[symbol][0], font.ryPx + font.LitsCoordsPx[symbol][2], symbolWidthPx, font.fontHeightPx, font.pxDensity, 0, tx, ty, 0);
						}
						tx += symbolWidth;
					}
				}
				
				ty += this.rowStep;
				zonesCurY += this.rowStep;
				curZone = this.getZone(zones, zonesCurY);
			}
		} catch (Exception e) {}

		return z;
	}

	/**
	 * Deep copies rowStep and the rows of another instance; maxLen and lineSpacing keep their
	 * current values.
	 */
	public void set(MystText set) {
		this.rowStep = set.rowStep;
		this.rowLen = null;
		this.rowSymbols = null;
		this.rowColors = null;
		this.rowLen = new int[set.rowLen.length];
		this.rowSymbols = new int[set.rowSymbols.length][];
		this.rowColors = new int[set.rowColors.length][];
		for (int i = 0; i < rowLen.length; i++) {
			rowSymbols[i] = new int[set.rowSymbols[i].length];
			this.rowColors[i] = new int[set.rowColors[i].length];
			rowLen[i] = set.rowLen[i];
			for (int j = 0; j < rowSymbols[i].length; j++) {
				rowSymbols[i][j] = set.rowSymbols[i][j];
				this.rowColors[i][j] = set.rowColors[i][j];
			}
		}
	}

	/**
	 * Builds deep copies of set1's rows followed by set2's, using set1's rowStep; result row i at
	 * or past set1's count reads set2's row i minus that count. Both sources need non-null row
	 * arrays, and maxLen and lineSpacing are not updated.
	 */
	public void stik(MystText set1, MystText set2) {
		this.rowStep = set1.rowStep;
		this.rowLen = null;
		this.rowSymbols = null;
		this.rowColors = null;
		this.rowLen = new int[set1.rowLen.length + set2.rowLen.length];
		this.rowSymbols = new int[set1.rowSymbols.length + set2.rowSymbols.length][];
		this.rowColors = new int[set1.rowColors.length + set2.rowColors.length][];
		for (int i = 0; i < set1.rowLen.length; i++) {
			rowSymbols[i] = new int[set1.rowSymbols[i].length];
			this.rowColors[i] = new int[set1.rowColors[i].length];
			rowLen[i] = set1.rowLen[i];
			for (int j = 0; j < rowSymbols[i].length; j++) {
				this.rowSymbols[i][j] = set1.rowSymbols[i][j];
				this.rowColors[i][j] = set1.rowColors[i][j];
			}
		}
		for (int i = set1.rowLen.length; i < rowLen.length; i++) {
			rowSymbols[i] = new int[set2.rowSymbols[i - set1.rowLen.length].length];
			this.rowColors[i] = new int[set2.rowColors[i - set1.rowLen.length].length];
			rowLen[i] = set2.rowLen[i - set1.rowLen.length];
			for (int j = 0; j < rowSymbols[i].length; j++) {
				this.rowSymbols[i][j] = set2.rowSymbols[i - set1.rowLen.length][j];
				this.rowColors[i][j] = set2.rowColors[i - set1.rowLen.length][j];
			}
		}
	}

	/**
	 * Counts newline characters plus one, so an empty string gives 1 and "a\nb\n" gives 3.
	 */
	static public int getLinesCount(String text) {
		int lineEndingsCount = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lineEndingsCount++;
			}
		}
		return lineEndingsCount + 1;
	}

	// resets internal data
	public void Reset() {
		// Leaves zero rows with rowStep 1; maxLen and lineSpacing are not cleared, so getMaxWidth
		// can still return an earlier width.
		rowStep = 1;
		rowLen = null;
		rowSymbols = null;
		rowColors = null;
		rowLen = new int[0];
		rowSymbols = new int[0][0];
		rowColors = new int[0][0];
	}
}
