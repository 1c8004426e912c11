package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: resource loading, the font, frame, number and text drawing, random numbers,
 * index and array helpers, and string parsing. The screen is 320 by 240.
 */
public final class MathUtil {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/** The height of one text line. */
	public static int fontHeight = font.getHeight();

	private static Random random = new Random();

	/** The bytes of a resource, or null when it is missing or cannot be read. */
	public static byte[] loadBytes(String path) {
		return ResourceLoader.readAll(MathUtil.class.getResourceAsStream(path));
	}

	/** The image of a resource, or null when it is missing or cannot be decoded. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(MathUtil.class.getResourceAsStream(path));
		} catch (Exception e) {
			System.out.println("image not found: " + path);
			return null;
		}
	}

	/**
	 * A battle background: a file in /res/map/data/ in the map format (see GameMap.load) whose
	 * elements and cloud flag are skipped; grids 0, 1, 2 go to layer slots 1, 3, 2. Null when
	 * it cannot be read.
	 */
	public static Layer loadLayer(String name) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(loadBytes("/res/map/data/" + name)));
			in.readByte();
			in.readUTF();
			int width = in.readShort();
			int height = in.readShort();
			Layer layer = new Layer(width, height, loadImage("/res/map/image/" + in.readUTF()));
			in.skipBytes(in.readByte() * 9 + 1);
			int grids = in.readByte();
			byte[] slots = {1, 3, 2};
			for (int i = 0; i < grids; i++) {
				short[][] grid = new short[height][width];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						grid[row][col] = in.readShort();
					}
				}
				layer.setLayerData(grid, slots[i]);
			}
			return layer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws frame number frame of equal fw by fh frames at x, y (top left). With horiz 1 the
	 * frames sit side by side, with 0 they are stacked.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int fw, int fh, int frame, int horiz) {
		if (horiz == 1) {
			g.drawRegion(img, frame * fw, 0, fw, fh, 0, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawRegion(img, 0, frame * fh, fw, fh, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws frame number frame of a grid of fw by fh frames (counted along the rows) with a
	 * Sprite transform and a Graphics anchor.
	 */
	public static void drawFrame(Graphics g, Image img, int x, int y, int fw, int fh, int transform, int frame, int anchor) {
		int columns = img.getWidth() / fw;
		g.drawRegion(img, frame % columns * fw, frame / columns * fh, fw, fh, transform, x, y, anchor);
	}

	/**
	 * Draws value with a strip of count equal digit glyphs (glyph i shows digit i), from x, y
	 * at the top left. The strips have no minus sign: a negative value shows its digits (the
	 * strip's colour tells loss from gain). Returns the x just past the last digit.
	 */
	public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int count) {
		String text = String.valueOf(Math.abs(value));
		int w = digits.getWidth() / count;
		for (int i = 0; i < text.length(); i++) {
			drawRegion(g, digits, x, y, w, digits.getHeight(), text.charAt(i) - '0', 1);
			x += w;
		}
		return x;
	}

	/** drawNumber placed by a Graphics anchor (LEFT, HCENTER or RIGHT with TOP, VCENTER or BOTTOM). */
	public static int drawNumberAt(Graphics g, Image digits, int value, int x, int y, int count, int anchor) {
		int w = String.valueOf(Math.abs(value)).length() * (digits.getWidth() / count);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= digits.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= digits.getHeight();
		}
		return drawNumber(g, digits, value, x, y, count);
	}

	/** Draws "value/max"; glyph slash of the strip is the '/'. */
	public static void drawNumberAligned(Graphics g, Image digits, int value, int max, int x, int y, int count, int slash) {
		x = drawNumber(g, digits, value, x, y, count);
		drawRegion(g, digits, x, y, digits.getWidth() / count, digits.getHeight(), slash, 1);
		drawNumber(g, digits, max, x + digits.getWidth() / count, y, count);
	}

	/** The lines text breaks into at width w; '\n' also breaks a line. */
	private static Vector wrapLines(String text, int w) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i - start + 1) > w) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		lines.addElement(text.substring(start));
		return lines;
	}

	public static int countLines(String text, int w) {
		return wrapLines(text, w).size();
	}

	/**
	 * Draws text wrapped to w inside the box x, y, w, h, moved up by scroll pixels. Returns 0
	 * when the text fits the box, else the text height, the scroll at which it has left the box.
	 */
	public static int drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int color, int scroll) {
		return drawWrappedLines(g, new String[] {text}, x, y, w, h, new int[] {color}, scroll);
	}

	/** drawWrappedText for several texts, each in its own colour. */
	public static int drawWrappedLines(Graphics g, String[] texts, int x, int y, int w, int h, int[] colors, int scroll) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setFont(font);
		int top = y - scroll;
		for (int i = 0; i < texts.length; i++) {
			Vector lines = wrapLines(texts[i], w);
			g.setColor(colors[i]);
			for (int j = 0; j < lines.size(); j++) {
				g.drawString((String) lines.elementAt(j), x, top, Graphics.TOP | Graphics.LEFT);
				top += fontHeight;
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		int height = top - (y - scroll);
		return height > h ? height : 0;
	}

	/** Fills the whole screen with color. */
	public static void clearScreen(Graphics g, int color) {
		resetClip(g);
		g.setColor(color);
		g.fillRect(0, 0, 320, 240);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 320, 240);
	}

	/** A line thick pixels wide from x1, y1 to x2, y2, horizontal or vertical. */
	public static void drawRect(Graphics g, int color, int x1, int y1, int x2, int y2, int thick) {
		g.setColor(color);
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + thick, Math.abs(y2 - y1) + thick);
	}

	/** A random int from 0 to n - 1. */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static int randomFrom(int[] values) {
		return values[randomInt(values.length)];
	}

	/** True with a chance of percent in 100. */
	public static boolean chance(int percent) {
		return randomInt(100) < percent;
	}

	public static boolean isEnabled(int flag) {
		return flag != 0;
	}

	/** The index before (dir 0) or after (dir 1) index among n, wrapping round. */
	public static int wrapIndex(int index, int n, int dir) {
		return dir == 0 ? (index + n - 1) % n : (index + 1) % n;
	}

	/** A copy of array longer by delta (shorter for a negative delta: the last ints go). */
	public static int[] growArray(int[] array, int delta) {
		int[] result = new int[array.length + delta];
		System.arraycopy(array, 0, result, 0, Math.min(array.length, result.length));
		return result;
	}

	/** The pages needed for count entries, perPage to a page. */
	public static int pageCount(int count, int perPage) {
		return (count + perPage - 1) / perPage;
	}

	public static int divide(int a, int b) {
		return a / b;
	}

	/** The parts of text between the separators; never null. */
	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int parseInt(String text) {
		return Integer.parseInt(text.trim());
	}

	/** The ints of text split at separator; an empty text gives no ints. */
	public static int[] parseInts(String text, String separator) {
		if (text.trim().length() == 0) {
			return new int[0];
		}
		String[] parts = split(text, separator);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseInt(parts[i]);
		}
		return result;
	}

	/**
	 * "{1,2}" gives an int[], "{{1,2},{3}}" an int[][]; anything not in braces (such as
	 * "false") gives null.
	 */
	public static Object parseArray(String text) {
		text = text.trim();
		if (!text.startsWith("{")) {
			return null;
		}
		String inner = text.substring(1, text.length() - 1).trim();
		if (!inner.startsWith("{")) {
			return parseInts(inner, ",");
		}
		String[] rows = split(inner.substring(1, inner.length() - 1), "},");
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			String row = rows[i].trim();
			result[i] = parseInts(row.startsWith("{") ? row.substring(1) : row, ",");
		}
		return result;
	}

	/** "0xRRGGBB" (hex) or a decimal number. */
	public static int parseColor(String text) {
		text = text.trim();
		if (text.startsWith("0x") || text.startsWith("0X")) {
			return Integer.parseInt(text.substring(2), 16);
		}
		return Integer.parseInt(text);
	}
}
