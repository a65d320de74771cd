// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Placeholder graphics: textures are laid out in points (the descriptors say pxDensity 10) and
 * rendered at the density the client asks for, so every region scales exactly. Pixel (0,0) of
 * every texture is opaque white (the "white pixel" the client's GL palette needs) and lies
 * outside all regions.
 */
public final class Art {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** Draws one region; the graphics are scaled so that 1 unit = 1 pt and (0,0) is the region's corner. */
	public interface Painter {
		void paint(Graphics2D g, int w, int h);
	}

	/** A region of a sheet, in points. */
	public static final class Region {
		public final String tex;
		public final int x, y, w, h;
		final Painter p;

		Region(String tex, int x, int y, int w, int h, Painter p) {
			this.tex = tex;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.p = p;
		}
	}

	/** A texture filled row by row with regions. */
	public static final class Sheet {
		public final String name;
		final int width;
		final List<Region> regions = new ArrayList<>();
		int cx = 4, cy = 0, rowH = 4, height = 4;

		public Sheet(String name, int widthPt) {
			this.name = name;
			this.width = widthPt;
		}

		public Region add(int w, int h, Painter p) {
			if (cx + w > width) {
				cx = 0;
				cy += rowH + 1;
				rowH = 0;
			}
			Region r = new Region(name, cx, cy, w, h, p);
			regions.add(r);
			cx += w + 1;
			rowH = Math.max(rowH, h);
			height = Math.max(height, cy + h);
			return r;
		}

		/** PNG at the given density (pixels per 10 pt). */
		public byte[] png(int density) {
			int wPx = width * density / 10, hPx = height * density / 10;
			BufferedImage img = new BufferedImage(wPx, hPx, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (Region r : regions) {
				Graphics2D rg = (Graphics2D) g.create();
				rg.scale(density / 10.0, density / 10.0);
				rg.translate(r.x, r.y);
				rg.clipRect(0, 0, r.w, r.h);
				r.p.paint(rg, r.w, r.h);
				rg.dispose();
			}
			g.dispose();
			img.setRGB(0, 0, 0xFFFFFFFF);
			return encode(img);
		}
	}

	private Art() {
	}

	static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- painters --------------------------------------------------------------------------

	public static Painter rect(int rgb) {
		return (g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, w, h);
		};
	}

	/** A tile: solid colour with a faint darker grid line so that the ground reads as tiles. */
	public static Painter tile(int rgb) {
		return (g, w, h) -> {
			Color c = new Color(rgb);
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(c.darker());
			g.setStroke(new BasicStroke(0.5f));
			g.drawRect(0, 0, w, h);
		};
	}

	public static Painter oval(int argb) {
		return (g, w, h) -> {
			g.setColor(new Color(argb, true));
			g.fillOval(0, 0, w, h);
		};
	}

	/** A decor or town object: a solid shape standing on the bottom edge, with a dark outline. */
	public static Painter object(int rgb, int shape) {
		return (g, w, h) -> {
			Color c = new Color(rgb);
			g.setColor(c);
			switch (shape) {
			case 0: // tree: trunk and crown
				g.setColor(new Color(0x6B4423));
				g.fillRect(w / 2 - 2, h - 12, 4, 12);
				g.setColor(c);
				g.fillOval(1, 0, w - 2, h - 8);
				break;
			case 1: // rock / chest: box
				g.fillRect(1, h / 3, w - 2, h - h / 3);
				g.setColor(c.darker());
				g.drawRect(1, h / 3, w - 3, h - h / 3 - 1);
				break;
			case 2: // house / stall: walls and roof
				g.fillRect(2, h / 2, w - 4, h / 2);
				g.setColor(c.darker());
				g.fillPolygon(new int[] { 0, w / 2, w }, new int[] { h / 2, 0, h / 2 }, 3);
				break;
			case 3: // sign: post and board
				g.setColor(new Color(0x6B4423));
				g.fillRect(w / 2 - 1, h / 2, 3, h / 2);
				g.setColor(c);
				g.fillRect(0, 2, w, h / 2);
				break;
			case 4: // portal: ring
				g.setStroke(new BasicStroke(3f));
				g.drawOval(2, 2, w - 4, h - 4);
				break;
			default: // person-like figure (NPC)
				g.fillOval(w / 4, 0, w / 2, w / 2);
				g.fillRect(w / 5, w / 2, w - 2 * (w / 5), h - w / 2);
				break;
			}
		};
	}

	/** One frame strip: n frames of fwxh side by side; fp paints frame i. */
	public interface FramePainter {
		void paint(Graphics2D g, int frame, int fw, int h);
	}

	public static Painter strip(int frames, int fw, FramePainter fp) {
		return (g, w, h) -> {
			for (int i = 0; i < frames; i++) {
				Graphics2D fg = (Graphics2D) g.create();
				fg.translate(i * fw, 0);
				fg.clipRect(0, 0, fw, h);
				fp.paint(fg, i, fw, h);
				fg.dispose();
			}
		};
	}

	// ---- fonts -----------------------------------------------------------------------------

	/** The character drawn in glyph cell k of the client's font order (ASCII 32..126, then Cyrillic A..ya), or 0. */
	static char glyphChar(int k) {
		if (k <= 94) return (char) (32 + k);
		if (k <= 158) return (char) (1040 + k - 95);
		return 0;
	}

	/**
	 * The small-font grid: colsxrows cells of 8 pt, glyph index = row*cols + col. Indices from 159
	 * on are the client's icon codes (two cells per icon); they get small coloured marks.
	 */
	public static Painter fontGrid(int cols, int rows) {
		return (g, w, h) -> {
			for (int k = 0; k < cols * rows; k++) glyph(g, k, (k % cols) * 8, (k / cols) * 8);
		};
	}

	/** The clan font: cells in reading order hold glyph indices 33..58, 65..90, 95..158, 159.. (MystFont's 600 table). */
	public static Painter clanFont(int cols, int rows) {
		return (g, w, h) -> {
			int cell = 0;
			for (int k = 33; k < 600 && cell < cols * rows; k++) {
				if ((k > 58 && k < 65) || (k > 90 && k < 95)) continue;
				glyph(g, k, (cell % cols) * 8, (cell / cols) * 8);
				cell++;
			}
		};
	}

	private static final int[] ICON_COLORS = { 0xE8C547, 0x59C3F0, 0xE05252, 0x6FCF57, 0xB070E0, 0xF0A040, 0xC0C0C0, 0x40D0C0 };

	private static void glyph(Graphics2D g, int k, int x, int y) {
		char ch = glyphChar(k);
		if (ch > 32) {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 9));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(String.valueOf(ch), x + (8 - fm.charWidth(ch)) / 2f, y + 7f);
		} else if (k >= 159) {
			// icons: two adjacent cells form one picture
			int icon = (k - 159) / 2;
			g.setColor(new Color(ICON_COLORS[icon % ICON_COLORS.length]));
			if ((k - 159) % 2 == 0) g.fillRoundRect(x + 2, y + 1, 7, 6, 3, 3);
			else g.fillRoundRect(x - 1, y + 1, 7, 6, 3, 3);
		}
	}

	/** A standalone image (the clan font of 1000000/13, the world map picture). */
	public static byte[] image(int wPt, int hPt, int density, Painter p) {
		Sheet s = new Sheet("img", wPt);
		s.cx = 0;
		s.add(wPt, hPt, p);
		s.height = hPt;
		return s.png(density);
	}
}
