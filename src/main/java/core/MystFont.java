/*
 * Draws text from a bitmap glyph atlas and measures it. The constructors fill LitsCoordsPx and
 * LitsCoordsGp with one [x start, x end, y] row per glyph, built from a regular grid, a specLoad
 * list or a fixed sequence of index ranges. To draw, charToFontIndex turns a character into a font
 * index, charToFontPosition may remap it through litsAccording, and writeText walks the string,
 * copies each glyph's atlas region to the canvas and reads inline color markers on the way. Codes
 * from 900 upward are animated glyphs held in animSymbols and stepped by animate(). A copy made
 * from another font shares its tables and takes its animation state from that font.
 */
package core;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.network.NetworkUtils;

import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

import legacy.AnimSprite;

public class MystFont {

	/**
	 * These codes are all negative, so they can never clash with a real glyph index, which is 0 or
	 * more.
	 */
	public static final int SYMBOL_END_COLOR = -4;
	public static final int SYMBOL_START_COLOR_FROM_GROUP = -2;
	public static final int SYMBOL_START_COLOR_FROM_VALUES = -3;
	public static final int SYMBOL_ENTER = -5;
	public static final int SYMBOL_SKIP = -6;
	/**
	 * Keys are two-character strings and values are int arrays of at least three RGB parts.
	 * writeText looks up a key and reads col[0] at once, so a missing key throws
	 * NullPointerException.
	 */
	public static final Hashtable COLOR_GROUPS = new Hashtable();
	/**
	 * The group name should be two characters, because every reader skips exactly two characters
	 * after the 1037 marker. For example, colorizeText("Hi", "ab") yields marker, 'a', 'b', 'H',
	 * 'i', end marker, and getStringLengthSpecSymb counts it as 2 with or without a font.
	 */
	public static String colorizeText(String text, String colorGroupName) {
		return '\u040d' + colorGroupName + text + '\u040f';
	}

	public GPSprite src;

	/**
	 * Only the copy constructor sets this. When it is non-null, animate() does nothing and
	 * wasAnimationStep() asks this font instead.
	 */
	public MystFont doubleOfFont = null;

	public int fontWidthPx = 8;
	public int fontHeightPx = 8;
	public int fontWidthGp = GPHelper.ptsToGp(8);
	public int fontHeightGp = GPHelper.ptsToGp(8);

	public int fontGapBeginPx = 1;
	public int fontGapMidPx = 1;
	public int fontGapEndPx = 1;
	public int fontGapBeginGp = GPHelper.ptsToGp(1);
	public int fontGapMidGp = GPHelper.ptsToGp(1);
	public int fontGapEndGp = GPHelper.ptsToGp(1);

	/**
	 * Atlas region inside src. Every drawRegionPx call adds rxPx and ryPx to the glyph
	 * coordinates, which are relative to this region.
	 */
	public int rxPx = 0;
	public int ryPx = 0;
	public int rwPx = 0;
	public int rhPx = 0;

	/**
	 * The constructors that take point sizes convert them with GPHelper.pxToPx from a density of
	 * 10 to the sprite's density.
	 */
	public int pxDensity = 10;

	private boolean isWasAnimationStep = false;
	/**
	 * Remap table indexed by font index. A value of 0 or more replaces the index, -2 turns the
	 * character into SYMBOL_SKIP, and any other negative value keeps the original index.
	 */
	public short[] litsAccording = null;

	/**
	 * Each row holds x start, x end and y of one glyph, in atlas pixels here and in game points in
	 * LitsCoordsGp. The glyph width is [1] - [0], so a row that was never filled gives width 0.
	 */
	public int[][] LitsCoordsPx;
	public int[][] LitsCoordsGp;
	public AnimSprite[] animSymbols;

	/**
	 * The coordinate tables, the animation array and the sprite are shared by reference, not
	 * copied. The gap fields keep their field defaults, but they are read only while the tables
	 * are built.
	 */
	public MystFont(MystFont srcFont, short[] litsAccording) {
		this.src = srcFont.src;
		this.rxPx = srcFont.rxPx;
		this.ryPx = srcFont.ryPx;
		this.rwPx = srcFont.rwPx;
		this.rhPx = srcFont.rhPx;
		this.pxDensity = srcFont.pxDensity;
		this.LitsCoordsPx = srcFont.LitsCoordsPx;
		this.LitsCoordsGp = srcFont.LitsCoordsGp;
		this.animSymbols = srcFont.animSymbols;
		this.fontWidthPx = srcFont.fontWidthPx;
		this.fontHeightPx = srcFont.fontHeightPx;
		this.fontWidthGp = srcFont.fontWidthGp;
		this.fontHeightGp = srcFont.fontHeightGp;
		doubleOfFont = srcFont;
		this.litsAccording = litsAccording;
	}

	/**
	 * Every glyph cell is square here, because this init copies fontWidthPx into fontHeightPx.
	 */
	public MystFont(GPSprite image, int imgxPx, int imgyPx, int imgwPx, int imghPx, int fontWidthPx,
			int fontGapBeginPx, int fontGapMidPx, int fontGapEndPx, int pxDensity)
					throws Exception {
		init(image, imgxPx, imgyPx, imgwPx, imghPx, fontWidthPx, fontGapBeginPx, fontGapMidPx,
				fontGapEndPx, pxDensity);
	}

	public MystFont(GPSprite img, int rxPx, int ryPx, int rwPx, int rhPx, int fontWidthPx,
			int fontHeightPx, int fontGapBeginPx, int fontGapMidPx, int fontGapEndPx,
			int pxDensity, int[] specLoad, String animRoot, int animFontTime, int animFontCount) {
		init(img, rxPx, ryPx, rwPx, rhPx, fontWidthPx, fontHeightPx, fontGapBeginPx, fontGapMidPx,
				fontGapEndPx, pxDensity, specLoad, animRoot, animFontTime, animFontCount);
	}

	/**
	 * The stream must hold, in this order: an int byte count, that many image bytes, an int
	 * density, and then whatever readWhitePixel consumes. The size arguments are in points at
	 * density 10 and are converted to the stream's density.
	 */
	public MystFont(DataInputStream ds, int fontWidthPts, int fontGapBeginPts, int fontGapMidPts,
			int fontGapEndPts) throws Exception {
		byte[] pb = new byte[ds.readInt()];
		ds.readFully(pb);
		int density = ds.readInt();
		GPSprite image = GPSprite.createGPSprite(pb, 0, pb.length, density);
		NetworkUtils.readWhitePixel(ds, image);

		init(image, 0, 0, image.widthRealPx, image.heightRealPx,
				GPHelper.pxToPx(fontWidthPts, 10, density),
				GPHelper.pxToPx(fontGapBeginPts, 10, density),
				GPHelper.pxToPx(fontGapMidPts, 10, density),
				GPHelper.pxToPx(fontGapEndPts, 10, density), density);

	}

	// предпочтительная плотность (в ПХ), на которой лежит файл
	public MystFont(String FontPic, int preferDensity, String animRoot, int fontWidthPts,
			int fontHeightPts, int fontGapBeginPts, int fontGapMidPts, int fontGapEndPts,
			int[] specLoad, int animFontTime, int animFontCount) {
		// If loading throws, the stack trace is printed and src stays null, so the init call below
		// throws NullPointerException on src.widthRealPx.
		try {
			src = GPSprite.createGPSprite(FontPic, preferDensity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The whole sprite is the atlas region, and every point size is converted from density 10
		// to the sprite's own density.
		init(src, 0, 0, src.widthRealPx, src.heightRealPx,
				GPHelper.pxToPx(fontWidthPts, 10, src.density),
				GPHelper.pxToPx(fontHeightPts, 10, src.density),
				GPHelper.pxToPx(fontGapBeginPts, 10, src.density),
				GPHelper.pxToPx(fontGapMidPts, 10, src.density),
				GPHelper.pxToPx(fontGapEndPts, 10, src.density), src.density, specLoad,
				animRoot, animFontTime, animFontCount);

	}

	/**
	 * When there is no font, null is passed as the table, and the callee then only estimates the
	 * length.
	 */
	public static int getStringLengthSpecSymb(String Text, MystFont usesFont) {
		return getStringLengthSpecSymb(Text, usesFont,
				(usesFont == null ? null : usesFont.litsAccording));
	}

	/**
	 * With a font, it returns the glyph count of the widest line. Without one, it subtracts a
	 * fixed count per color marker and ignores line breaks. For example, the RGB marker, nine
	 * digits, "AB" and the end marker make 13 chars, and 13 - 11 = 2.
	 */
	public static int getStringLengthSpecSymb(String Text, MystFont usesFont, short[] litsAccording) {
		if (usesFont == null) {
			int l = -1;
			int count = Text.length();
			for (;;) {
				l = Text.indexOf(1038, l + 1);
				if (l > -1) {
					// Eleven is the RGB marker, its nine digits and the end marker that closes it.
					count -= 11; // RGB-цвет вместе с концом цвета
				} else {
					break;
				}
			}
			l = -1;
			for (;;) {
				l = Text.indexOf((char) 1037, l + 1);
				if (l > -1) {
					// Four is the group marker, the two name characters and the end marker.
					count -= 4; // группа цвета вместе с концом цвета
				} else {
					break;
				}
			}
			// The result is clamped because a marker left without its end still subtracts its full
			// count.
			return (count < 0 ? 0 : count);
		}
		int max = 0;
		int count = 0;

		int len = Text.length();
		int i;
		char prevChar = ' ';
		// prevChar is tracked so that a "\r\n" pair counts as one line break: the '\n' after a
		// '\r' maps to SYMBOL_SKIP.
		for (i = 0; i < len; i++) {
			char c = Text.charAt(i);
			int pos = MystFont.charToFontPosition(c, usesFont, prevChar, litsAccording);
			prevChar = c;
			switch (pos) {
			case SYMBOL_END_COLOR:
			case MystFont.SYMBOL_SKIP:
				continue;
			case SYMBOL_START_COLOR_FROM_GROUP:
				// This and the loop's i++ together step past the marker and its two name
				// characters.
				i += 2; // color name;
				continue;
			case SYMBOL_START_COLOR_FROM_VALUES:
				// Skips the nine RGB digits that follow the marker.
				i += 9;
				continue;
			case SYMBOL_ENTER:
				max = Math.max(max, count);
				count = 0;
				break;
			// Every other position counts as one glyph, including animation codes and indices that
			// the table has no row for.
			default:
				count++;
			}
		}

		// The last line has no ENTER after it, so it is folded in here.
		max = Math.max(max, count);
		return max;
	}

	// digit - в картинке только цифры и знаки
	public MystFont(String FontPic, int preferDensity, String animRoot, int fontWidthPts,
			int fontHeightPts, int fontGapBeginPts, int fontGapMidPts, int fontGapEndPts,
			boolean digit, int animFontTime, int animFontCount) {
		// The listed font indices take consecutive atlas cells in a single row, in list order. Any
		// index not in the list keeps a zeroed row, which gives width 0.
		this(FontPic, preferDensity, animRoot, fontWidthPts, fontHeightPts, fontGapBeginPts,
				fontGapMidPts, fontGapEndPts, (digit ? new int[] {
						16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 11, 13, 88
		} : null), animFontTime, animFontCount);
	}

	private void init(GPSprite img, int rxPx, int ryPx, int rwPx, int rhPx, int fontWidthPx,
			int fontHeightPx, int fontGapBeginPx, int fontGapMidPx, int fontGapEndPx, int pxDensity,
			int[] specLoad, String animRoot, int animFontTime, int animFontCount) {
		this.fontWidthPx = fontWidthPx;
		this.fontHeightPx = fontHeightPx;
		this.fontGapBeginPx = fontGapBeginPx;
		this.fontGapMidPx = fontGapMidPx;
		this.fontGapEndPx = fontGapEndPx;

		// The game-point gaps are converted from pixels at pxDensity, so the Gp table matches the
		// Px table in the same units as drawing positions.
		this.fontGapBeginGp = GPHelper.pxToGp(fontGapBeginPx, pxDensity);
		this.fontGapMidGp = GPHelper.pxToGp(fontGapMidPx, pxDensity);
		this.fontGapEndGp = GPHelper.pxToGp(fontGapEndPx, pxDensity);

		this.src = img;
		this.rxPx = rxPx;
		this.ryPx = ryPx;
		this.rwPx = rwPx;
		this.rhPx = rhPx;
		this.pxDensity = pxDensity;

		this.fontWidthGp = GPHelper.pxToGp(fontWidthPx, pxDensity);
		this.fontHeightGp = GPHelper.pxToGp(fontHeightPx, pxDensity);

		// With no animRoot this makes an empty array, not null, so loops over animSymbols stay
		// valid. Each frame file is named animRoot + i + ".png".
		int countAnims = (animRoot == null ? 0 : animFontCount);
		animSymbols = new AnimSprite[countAnims];
		for (int i = 0; i < animSymbols.length; i++) {
			animSymbols[i] = new AnimSprite(GPHelper.pxToPx(fontWidthPx, pxDensity, 10), 0,
					animFontTime, (animRoot + i + ".png"), img.density);
		}

		// The specLoad branch always makes 200 rows and puts every listed glyph on one row at y =
		// fontGapBeginPx. For example, with width 8, mid gap 1 and begin gap 1, list position 2
		// gets x from 19 to 27. An index of 200 or more throws ArrayIndexOutOfBoundsException.
		if (specLoad != null) {
			final int count = 200;
			int[] coordsGp = new int[2];
			coordsGp[0] = count;
			coordsGp[1] = 3; // 0 - x начала, 1 - x конца, 2 - y
			int[] coordsPx = new int[2];
			coordsPx[0] = count;
			coordsPx[1] = 3;

			// Array.newInstance with the sizes {count, 3} builds an int[count][3].
			LitsCoordsPx = (int[][]) Array.newInstance(int.class, coordsPx);
			LitsCoordsGp = (int[][]) Array.newInstance(int.class, coordsGp);

			for (int i = 0; i < specLoad.length; i++) {
				int el = specLoad[i];
				LitsCoordsPx[el][0] = (fontWidthPx + fontGapMidPx) * i + fontGapBeginPx;
				LitsCoordsPx[el][1] = (fontWidthPx + fontGapMidPx) * i + fontGapBeginPx
						+ fontWidthPx;
				LitsCoordsPx[el][2] = fontGapBeginPx;

				LitsCoordsGp[el][0] = fontGapBeginGp + (fontWidthGp + fontGapMidGp) * i;
				LitsCoordsGp[el][1] = fontGapBeginGp + (fontWidthGp + fontGapMidGp) * i
						+ fontWidthGp;
				LitsCoordsGp[el][2] = fontGapBeginGp;

			}

		} else {

			// вычисляем количество столбцов и строк
			int rawCount = (rwPx - fontGapBeginPx - fontGapEndPx + fontGapMidPx)
					/ (fontWidthPx + fontGapMidPx);
			// The mid gap is added back once because the last cell has no gap after it. For
			// example, a 100-pixel region with begin gap 1, end gap 1, mid gap 1 and width 8 gives
			// (100 - 1 - 1 + 1) / 9 = 11 columns. Despite its name, rawCount is the column count
			// and numRaws is the row count.
			int numRaws = (rhPx - fontGapBeginPx - fontGapEndPx + fontGapMidPx)
					/ (fontHeightPx + fontGapMidPx);
			int[] coordsGp = new int[2];
			coordsGp[0] = numRaws * rawCount;
			coordsGp[1] = 3;// 0 - x начала, 1 - x конца, 2 - y
			int[] coordsPx = new int[2];
			coordsPx[0] = numRaws * rawCount;
			coordsPx[1] = 3;
			LitsCoordsPx = (int[][]) Array.newInstance(int.class, coordsPx);
			LitsCoordsGp = (int[][]) Array.newInstance(int.class, coordsGp);

			// The table is filled row by row, so index = row * rawCount + column. The loop
			// variable x runs over rows and y over columns. For example, with 11 columns, index 13
			// is row 1, column 2.
			int i = -1;
			for (int x = 0; x < numRaws; x++) {
				for (int y = 0; y < rawCount; y++) {
					i++;

					LitsCoordsPx[i][0] = (fontWidthPx + fontGapMidPx) * y + fontGapBeginPx;
					LitsCoordsPx[i][1] = (fontWidthPx + fontGapMidPx) * y + fontGapBeginPx
							+ fontWidthPx;
					LitsCoordsPx[i][2] = (fontHeightPx + fontGapMidPx) * x + fontGapBeginPx;

					LitsCoordsGp[i][0] = fontGapBeginGp + (fontWidthGp + fontGapMidGp) * y;
					LitsCoordsGp[i][1] = fontGapBeginGp + (fontWidthGp + fontGapMidGp) * y
							+ fontWidthGp;
					LitsCoordsGp[i][2] = fontGapBeginGp + (fontHeightGp + fontGapMidGp) * x;
				}
			}
		}
	}

	/**
	 * This layout has 600 rows and no animation glyphs. Cells are taken across the image left to
	 * right and wrap onto the next row.
	 */
	private void init(GPSprite image, int imgxPx, int imgyPx, int imgwPx, int imghPx,
			int fontWidthPx, int fontGapBeginPx, int fontGapMidPx, int fontGapEndPx, int pxDensity) {
		this.src = image;
		this.fontWidthPx = fontWidthPx;
		this.fontHeightPx = fontWidthPx;
		this.fontGapBeginPx = fontGapBeginPx;
		this.fontGapMidPx = fontGapMidPx;
		this.fontGapEndPx = fontGapEndPx;

		this.fontGapBeginGp = GPHelper.pxToGp(fontGapBeginPx, pxDensity);
		this.fontGapMidGp = GPHelper.pxToGp(fontGapMidPx, pxDensity);
		this.fontGapEndGp = GPHelper.pxToGp(fontGapEndPx, pxDensity);

		this.rxPx = imgxPx;
		this.ryPx = imgyPx;
		this.rwPx = imgwPx;
		this.rhPx = imghPx;
		this.pxDensity = pxDensity;
		this.animSymbols = new AnimSprite[0];

		this.fontWidthGp = GPHelper.pxToGp(fontWidthPx, pxDensity);
		this.fontHeightGp = GPHelper.pxToGp(fontHeightPx, pxDensity);

		int[] coordsPx = new int[2];
		coordsPx[0] = 600;
		coordsPx[1] = 3;// 0 - x начала, 1 - x конца, 2 - y
		LitsCoordsPx = (int[][]) Array.newInstance(int.class, coordsPx);
		int[] coordsGp = new int[2];
		coordsGp[0] = 600;
		coordsGp[1] = 3;// 0 - x начала, 1 - x конца, 2 - y
		LitsCoordsGp = (int[][]) Array.newInstance(int.class, coordsGp);

		// The start lies one step before the first cell, so the first stepSymb lands on
		// fontGapBeginPx. For example, with width 8, mid gap 1 and begin gap 1, the start is -8 +
		// 9 = 1.
		boolean reachEnd = false;
		int[] ccPx = {
				-fontWidthPx - fontGapMidPx + fontGapBeginPx, fontGapBeginPx
		};
		int[] ccGp = {
				-fontWidthGp - fontGapMidGp + fontGapBeginGp, fontGapBeginGp
		};

		int i;
		// The four loops share one running cell position, so atlas cells are consumed in the order
		// 33-58, 65-90, 95-158, then 159 onward. Indices 0-32, 59-64 and 91-94 keep zeroed rows.
		for (i = 33; i <= 58; i++) {
			reachEnd = stepSymb(reachEnd, ccPx, ccGp);

			LitsCoordsPx[i][0] = ccPx[0];
			LitsCoordsPx[i][1] = LitsCoordsPx[i][0] + fontWidthPx;
			LitsCoordsPx[i][2] = ccPx[1];

			LitsCoordsGp[i][0] = ccGp[0];
			LitsCoordsGp[i][1] = LitsCoordsGp[i][0] + fontWidthGp;
			LitsCoordsGp[i][2] = ccGp[1];
		}
		for (i = 65; i <= 90; i++) {
			reachEnd = stepSymb(reachEnd, ccPx, ccGp);

			LitsCoordsPx[i][0] = ccPx[0];
			LitsCoordsPx[i][1] = LitsCoordsPx[i][0] + fontWidthPx;
			LitsCoordsPx[i][2] = ccPx[1];

			LitsCoordsGp[i][0] = ccGp[0];
			LitsCoordsGp[i][1] = LitsCoordsGp[i][0] + fontWidthGp;
			LitsCoordsGp[i][2] = ccGp[1];
		}
		for (i = 95; i <= 158; i++) {
			reachEnd = stepSymb(reachEnd, ccPx, ccGp);

			LitsCoordsPx[i][0] = ccPx[0];
			LitsCoordsPx[i][1] = LitsCoordsPx[i][0] + fontWidthPx;
			LitsCoordsPx[i][2] = ccPx[1];

			LitsCoordsGp[i][0] = ccGp[0];
			LitsCoordsGp[i][1] = LitsCoordsGp[i][0] + fontWidthGp;
			LitsCoordsGp[i][2] = ccGp[1];
		}
		for (i = 159; i < LitsCoordsPx.length; i++) {
			reachEnd = stepSymb(reachEnd, ccPx, ccGp);

			LitsCoordsPx[i][0] = ccPx[0];
			LitsCoordsPx[i][1] = LitsCoordsPx[i][0] + fontWidthPx;
			LitsCoordsPx[i][2] = ccPx[1];

			LitsCoordsGp[i][0] = ccGp[0];
			LitsCoordsGp[i][1] = LitsCoordsGp[i][0] + fontWidthGp;
			LitsCoordsGp[i][2] = ccGp[1];
		}
	}

	/**
	 * Collects the base image of the atlas and each animation frame source, so the caller can pack
	 * them together.
	 */
	public void addForAtlasing(Vector toCollect) {
		toCollect.addElement(src.imagePx);
		if (animSymbols != null) {
			for (int i = 0; i < animSymbols.length; i++) {
				toCollect.addElement(animSymbols[i].source.imagePx);
			}
		}
	}

	/**
	 * Moves the shared cursor one cell right, or to the start of the next row when the cell would
	 * pass the right edge minus the end gap. Once the rows run out, the cursor is reset to the
	 * first cell and stays there, so every later index gets that same cell.
	 */
	private boolean stepSymb(boolean reachEnd, int[] ccPx, int[] ccGp) {
		if (!reachEnd) {
			ccPx[0] += fontWidthPx + fontGapMidPx;
			ccGp[0] += fontWidthGp + fontGapMidGp;
			if ((ccPx[0] >= rwPx - fontGapEndPx) || (ccPx[0] + fontWidthPx > rwPx - fontGapEndPx)) {
				ccPx[1] += fontHeightPx + fontGapMidPx;
				ccPx[0] = fontGapBeginPx;
				ccGp[1] += fontHeightGp + fontGapMidGp;
				ccGp[0] = fontGapBeginGp;
				if ((ccPx[1] >= rhPx - fontGapEndPx)
						|| (ccPx[1] + fontHeightPx > rhPx - fontGapEndPx)) {
					reachEnd = true;
					ccPx[1] = fontGapBeginPx;
					ccGp[1] = fontGapBeginGp;

				}
			}
		}

		return reachEnd;
	}

	/**
	 * The text is cut with one extra symbol allowed, then trimmed to maxSymbCount chars of the
	 * marker-free result. For example, "abcdef" with a limit of 3 gives "abc".
	 */
	public static String getFirstSymbols(String str, int maxSymbCount, String addIfMax) {

		String res = substringSpecialString(maxSymbCount + 1, str, addIfMax);

		return (res.length() >= maxSymbCount ? res.substring(0, maxSymbCount) : res);
	}

	public int getTextWidthGp(String text) {
		return getTextWidthGp(text, litsAccording);
	}

	/**
	 * This multiplies the fixed cell width by the widest line's glyph count; it does not add up
	 * per-glyph widths from the table.
	 */
	public int getTextWidthGp(String text, short[] litsAccording) {
		int count = getStringLengthSpecSymb(text, this, litsAccording);
		return fontWidthGp * count;
	}

	/**
	 * Color markers and their payloads are dropped, and every other character counts as a visible
	 * symbol, line breaks included. The first availSymbs-1 symbols are kept and the next one is
	 * held back. If yet another symbol follows, endStr replaces the held one; otherwise the held
	 * one is appended. For example, with availSymbs 3, "abc" gives "abc" and "abcd" gives "ab" +
	 * endStr.
	 */
	public static String substringSpecialString(int availSymbs, String str, String endStr) {
		StringBuffer res = new StringBuffer();
		char[] arr = str.toCharArray();
		Character maxSymb = null;
		int skip = 0;
		int countSymb = 0;
		for (int i = 0; i < arr.length; i++) {
			char curChar = arr[i];
			if (skip > 0) {
				skip--;
			} else if (curChar == '\u040e') {
				skip = 9;
			} else if (curChar == '\u040d') {
				skip = 2;
			} else if (curChar != '\u040f') {
				countSymb++;
				if (countSymb > availSymbs) { // +endStr
					maxSymb = null;
					res.append(endStr);
					break;
				}
				if (countSymb == availSymbs) {
					maxSymb = new Character(curChar);
				} else {
					res.append(curChar);
				}
			}
		}

		if (maxSymb != null) {
			res.append(maxSymb.charValue());
		}
		return res.toString();
	}

	/**
	 * Only a font that is not a copy steps its sprites. The flag is set when any sprite produced a
	 * new frame during this call, and wasAnimationStep reports it.
	 */
	public void animate() {
		if (doubleOfFont == null) {
			isWasAnimationStep = false;
			for (int i = 0; i < animSymbols.length; i++) {
				AnimSprite anim = animSymbols[i];
				anim.NextAnimStep();
				if (anim.isWasFrame()) {
					isWasAnimationStep = true;
				}
			}
		}
	}

	public boolean wasAnimationStep() {
		return (doubleOfFont != null ? doubleOfFont.wasAnimationStep() : isWasAnimationStep);
	}

	/**
	 * Negative control positions have width 0. Animation codes use the fixed cell width, because
	 * they have no row in the table.
	 */
	private int getFontPositionWidthPx(int pos) {
		return (pos >= 0 ? (pos >= 900 ? fontWidthPx : LitsCoordsPx[pos][1] - LitsCoordsPx[pos][0])
				: 0);
	}

	private int getFontPositionWidthGp(int pos) {
		return (pos >= 0 ? (pos >= 900 ? fontWidthGp : LitsCoordsGp[pos][1] - LitsCoordsGp[pos][0])
				: 0);
	}

	/**
	 * Every negative control code is clamped to 0. Because prevChar is a space, a lone '\n' maps
	 * to ENTER and then to 0.
	 */
	public static int charToFontPositionFix(char symbl, MystFont usesFont) {
		int res = charToFontPosition(symbl, usesFont, ' ');
		if (res < 0) {
			res = 0;
		}
		return res;
	}

	/**
	 * usesFont must be non-null here, since its litsAccording is read directly.
	 */
	public static int charToFontPosition(char symbl, MystFont usesFont, char prevChar) {
		return charToFontPosition(symbl, usesFont, prevChar, usesFont.litsAccording);
	}

	/**
	 * For example, with the table {5, -2, -1}: index 0 becomes 5, index 1 becomes SKIP, index 2
	 * stays 2, and index 3 becomes SKIP because it lies past the table and is below 900. Control
	 * codes and animation codes pass through unchanged. A remapped value is not checked against
	 * the table length.
	 */
	public static int charToFontPosition(char symbl, MystFont usesFont, char prevChar,
			short[] litsAccording) {

		int pos = charToFontIndex(symbl, prevChar);
		if (pos >= 0) {
			if (litsAccording != null) {
				if (pos < litsAccording.length) {
					if (litsAccording[pos] > -1) {
						pos = litsAccording[pos];
					} else {
						if (litsAccording[pos] == -2) {
							pos = SYMBOL_SKIP;
						}
					}
				} else {
					if (pos < 900) {
						pos = SYMBOL_SKIP;
					}
				}
			} else {
				if ((pos < 900) && (pos >= usesFont.LitsCoordsPx.length)) {
					pos = 0;
				}
			}
		}
		return pos;
	}

	/**
	 * Characters are folded into one index space. Codes 32-126 map to 0-94, and 1040-1103 map to
	 * 95-158. Codes 601-899 map to 159-457, while 900-1036 keep their value as animation codes.
	 * Two single codes are redirected, 'Ё' is read as 1045, and anything else becomes SKIP.
	 */
	public static int charToFontIndex(char symbl, char prevChar) {
		int order;
		int s1 = (symbl == 'Ё' ? 1045 : (int) symbl);
		if (s1 == 1037) {
			order = SYMBOL_START_COLOR_FROM_GROUP;
		} else if (s1 == 1038) {
			order = SYMBOL_START_COLOR_FROM_VALUES;
		} else if (s1 == 1039) {
			order = SYMBOL_END_COLOR;
		} else if (s1 == '\r') {
			order = SYMBOL_ENTER;
		} else if (s1 == '\n') {
			if (prevChar == '\r') {
				order = SYMBOL_SKIP;
			} else {
				order = SYMBOL_ENTER;
			}
		} else {

			if (s1 >= 32 && s1 <= 126) {
				s1 -= 32;
			} else if (s1 >= 1040 && s1 <= 1103) {
				// Subtracting 945 sends 1040 to 95 and 1103 to 158.
				s1 -= 1040 - 95;
			} else if (s1 >= 601 && s1 <= 899) {
				// Subtracting 442 sends 601 to 159 and 899 to 457.
				s1 -= 601 - 159;
			} else if (s1 >= 900 && s1 <= 1036) { // анимации
			} else if (s1 == 1105) {
				s1 = 132;
			} else if (s1 == 8211) {
				s1 = 13;
			} else {
				s1 = SYMBOL_SKIP;
			}
			order = s1;
		}
		return order;
	}

	public boolean writeText(GPCanvas g, String Text, int cxGp, int cyGp) {
		return writeText(g, Text, cxGp, cyGp, litsAccording);
	}

	public boolean writeText(GPCanvas g, String Text, int cxGp, int cyGp, short[] litsAccording) {
		// A limit of -1 turns off width truncation.
		return writeText(g, Text, cxGp, cyGp, -1, ' ', litsAccording);
	}

	public boolean writeText(GPCanvas g, String text, int cxGp, int cyGp, int limitWidthGp,
			char limitSymb) {
		return writeText(g, text, cxGp, cyGp, limitWidthGp, limitSymb, litsAccording);
	}

	/**
	 * Returns true once at least one animation glyph has been drawn. When truncation stops drawing
	 * early, the result covers only what was drawn up to then.
	 */
	public boolean writeText(GPCanvas g, String text, int cxGp, int cyGp, int limitWidthGp,
			char limitSymb, short[] litsAccording) {
		boolean res = false;
		int len = text.length();
		int txGp = cxGp;
		int phGp;
		int tyGp = cyGp;
		int stGp;
		phGp = fontHeightGp;
		// Lines are one point further apart than the glyph height.
		stGp = GPHelper.ptsToGp(1) + fontHeightGp;

		int pos;

		int[] col;
		int curColorR = -1;
		int curColorG;
		int curColorB;
		// Counts every position that is not a marker, line breaks included. Only when the first
		// such position is a glyph does it get the background widened by one point to the left.
		int litNum = -1;
		char prevChar = ' ';
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			pos = MystFont.charToFontPosition(ch, this, prevChar, litsAccording);
			prevChar = ch;
			if (pos == MystFont.SYMBOL_SKIP) {
				continue;
			}
			// The next two characters form the COLOR_GROUPS key. If they are missing, the code
			// throws StringIndexOutOfBoundsException.
			if (pos == MystFont.SYMBOL_START_COLOR_FROM_GROUP) {
				col = (int[]) COLOR_GROUPS
						.get(String.valueOf(text.charAt(i + 1)) + text.charAt(i + 2));
				curColorR = col[0];
				curColorG = col[1];
				curColorB = col[2];
				i += 2;
				g.setColor(curColorR, curColorG, curColorB);
				continue;

			} else if (pos == MystFont.SYMBOL_START_COLOR_FROM_VALUES) { // RGB
				// Nine decimal digits follow the marker, three per channel. For example,
				// "255128000" gives 255, 128 and 0. Any non-digit makes parseInt throw
				// NumberFormatException.
				curColorR = Integer
						.parseInt(String.valueOf(text.charAt(i + 1)) + text.charAt(i + 2)
								+ text.charAt(i + 3));
				curColorG = Integer.parseInt(String.valueOf(text.charAt(i + 4))
						+ text.charAt(i + 5) + text.charAt(i + 6));
				curColorB = Integer.parseInt(String.valueOf(text.charAt(i + 7))
						+ text.charAt(i + 8) + text.charAt(i + 9));
				i += 9;
				g.setColor(curColorR, curColorG, curColorB);
				continue;
			} else if (pos == MystFont.SYMBOL_END_COLOR) {
				// Resetting curColorR stops the background fill for the glyphs that follow.
				curColorR = -1;
				g.setColorRGB(0);
				continue;
			} else {
				litNum++;
			}

			// A line break moves the pen back to cxGp and down one line. The width limit is not
			// checked here.
			if (pos == MystFont.SYMBOL_ENTER) {
				tyGp += stGp;
				txGp = cxGp;

			} else {
				// A glyph with no table row, or with no animation sprite, is skipped and the pen
				// does not move.
				if (!(pos >= 900 ? pos - 900 > animSymbols.length - 1
						: pos > LitsCoordsPx.length - 1)) {

					int b1Px = getFontPositionWidthPx(pos);
					int b1Gp = getFontPositionWidthGp(pos);
					// While a color is active, each glyph gets a background rectangle one point
					// wider than the glyph.
					if (curColorR > -1) {
						int leadGp = 0;
						if (litNum == 0) { // у первого символа подложка шире влево
							leadGp = GPHelper.ptsToGp(1);
						}
						g.fillRect(txGp - leadGp, tyGp, GPHelper.ptsToGp(1) + b1Gp + leadGp,
								phGp);
					} else if (i <= len - 2) {
						char ch2;
						int nextCode = ch2 = text.charAt(i + 1);
						if (nextCode == 1037) {
							col = (int[]) COLOR_GROUPS.get(
									String.valueOf(text.charAt(i + 2)) + text.charAt(i + 3));
							g.setColor(col[0], col[1], col[2]);
							g.fillRect(txGp + b1Gp - GPHelper.ptsToGp(1), tyGp,
									GPHelper.ptsToGp(1), phGp);
						} else if (nextCode == 1038) {
							g.setColor(
									Integer.parseInt(String.valueOf(text.charAt(i + 2))
											+ text.charAt(i + 3) + text.charAt(i + 4)),
									Integer.parseInt(String.valueOf(text.charAt(i + 5))
											+ text.charAt(i + 6) + text.charAt(i + 7)),
									Integer.parseInt(String.valueOf(text.charAt(i + 8))
											+ text.charAt(i + 9) + text.charAt(i + 10)));

							g.fillRect(txGp + b1Gp - GPHelper.ptsToGp(1), tyGp,
									GPHelper.ptsToGp(1), phGp);

						}
					}

					// The check adds both this glyph's width and the next one's. For example, with
					// a limit of 100, 85 used, 8 for this glyph and 8 for the next, 101 is at
					// least 100, so limitSymb is drawn in this glyph's place and the method
					// returns.
					if (limitWidthGp > 0) {
						int addWidthGp = b1Gp;
						if (i + 1 < len) {
							addWidthGp += getFontPositionWidthGp(
									MystFont.charToFontPosition(text.charAt(i + 1), this,
											ch, litsAccording));
						}
						if ((txGp - cxGp) + addWidthGp >= limitWidthGp) {
							int ind = charToFontPosition(limitSymb, this, ' ', litsAccording);
							if (ind >= 0) {
								g.drawRegionPx(src, rxPx + LitsCoordsPx[ind][0],
										ryPx + LitsCoordsPx[ind][2], b1Px, fontHeightPx,
										pxDensity, 0, txGp, tyGp, 0);
							}

							txGp += getFontPositionWidthGp(ind);
							return res;
						}
					}

					// An animation glyph draws its sprite's current frame at the pen position.
					if (pos >= 900) {
						res = true;
						animSymbols[pos - 900].draw(g, txGp, tyGp);
					} else {
						g.drawRegionPx(src, rxPx + LitsCoordsPx[pos][0],
								ryPx + LitsCoordsPx[pos][2], b1Px, fontHeightPx, pxDensity,
								0, txGp, tyGp, 0);
					}

					// The pen moves by this glyph's width from the table, so layout follows each
					// row's width.
					txGp += b1Gp;
				}
			}
		}
		return res;
	}

	/**
	 * A MystString already holds font positions, so no marker parsing or remapping happens here.
	 * Colors come from the parallel colors array, where -1 means none. All glyphs are drawn on the
	 * line at cyGp, and widths are converted from pixels instead of read from the Gp table.
	 */
	public void writeText(GPCanvas g, MystString Text, int cxGp, int cyGp) {
		int txGp = cxGp;
		int code;
		int len = Text.getValue().length;
		int color;
		int phGp = fontHeightGp;

		for (int i = 0; i < len; i++) {

			code = Text.getValue()[i];
			if (!(code >= 900 ? code - 900 > animSymbols.length - 1
					: code > LitsCoordsPx.length - 1)) {

				int b1Px = getFontPositionWidthPx(code);
				int b1Gp = GPHelper.pxToGp(b1Px, pxDensity);
				color = Text.colors[i];

				if (color > -1) {
					g.setColorRGB(color);

					int addGp = 0;
					if (i == 0) {
						addGp = GPHelper.ptsToGp(1);
					}
					g.fillRect(txGp - addGp, cyGp, GPHelper.ptsToGp(1) + b1Gp + addGp, phGp);

				}

				else if (i <= len - 2) {
					// This paints the same one-point strip as the String version, in the next
					// glyph's color.
					if (Text.colors[i + 1] > -1) {
						g.setColorRGB(Text.colors[i + 1]);
						g.fillRect(txGp + b1Gp - GPHelper.ptsToGp(1), cyGp,
								GPHelper.ptsToGp(1), phGp);
					}
				}

				if (code >= 900) {
					animSymbols[code - 900].draw(g, txGp, cyGp);
				} else {
					g.drawRegionPx(src, rxPx + LitsCoordsPx[code][0],
							ryPx + LitsCoordsPx[code][2], b1Px, fontHeightPx, pxDensity, 0, txGp,
							cyGp, 0);
				}

				txGp += b1Gp;
			}
		}
	}
}
