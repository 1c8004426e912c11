/*
 * Base for UI elements that hold bounds, an int value, and visible and enabled flags. Subclasses
 * may override setVisible and setValue.
 */
package unnamed;

public abstract class Widget {
	int x;

	int y;

	int width;

	int height;

	int value;

	boolean visible = true;

	boolean enabled = true;

	public Widget() {
		value = 0;

	}

	/**
	 * Sets position and size together, since x, y, width and height have getters but no separate
	 * setters.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public  void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final int getValue() {
		return value;
	}

	public  void setValue(int value) {
		this.value = value;
	}
}
