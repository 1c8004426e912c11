package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid of equal frames (columns by rows; 0 counts as 1), drawn one frame
 * at a time at a position. Once started, it steps to the next frame every delay ms as it is
 * drawn: loop -1 cycles for ever, any other loop stops on the last frame.
 */
public final class Animation {
	private Image image;
	private int columns;
	private int rows;
	private int frameWidth;
	private int frameHeight;
	private int frame;
	private int loop;
	private int delay;
	private long lastStep;
	private boolean running;
	private boolean active = true;
	private int x;
	private int y;

	public Animation(Image image, int columns, int rows, int loop) {
		this.loop = loop;
		setImage(image, columns, rows);
	}

	public void setImage(Image image, int columns, int rows) {
		this.image = image;
		this.columns = columns > 0 ? columns : 1;
		this.rows = rows > 0 ? rows : 1;
		this.frameWidth = image.getWidth() / this.columns;
		this.frameHeight = image.getHeight() / this.rows;
		this.frame = 0;
	}

	/** Frame i counted along the rows. */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	/** Frame i counted down the columns. */
	public void setAltFrame(int frame) {
		this.frame = frame % rows * columns + frame / rows;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void start() {
		this.running = true;
		this.lastStep = System.currentTimeMillis();
	}

	/** An inactive animation is not drawn. */
	public void setActive(boolean active) {
		this.active = active;
	}

	/** The top left corner. */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return frameWidth;
	}

	public int getHeight() {
		return frameHeight;
	}

	/** The gap between frames laid out in a list: they sit edge to edge, as in the image. */
	public int getSpacing() {
		return 0;
	}

	public void draw(Graphics g) {
		if (!active) {
			return;
		}
		long now = System.currentTimeMillis();
		if (running && now - lastStep >= delay) {
			lastStep = now;
			if (frame + 1 < columns * rows) {
				frame++;
			} else if (loop == -1) {
				frame = 0;
			} else {
				running = false;
			}
		}
		MathUtil.drawFrame(g, image, x, y, frameWidth, frameHeight, 0, frame, Graphics.TOP | Graphics.LEFT);
	}
}
