/*
 * Shows a six-entry menu centred on (160,120), using an icon sprite and a highlight sprite that
 * animate together between entries. Keys 15 and 16 move the selection, playing the animation
 * backward or forward with refresh and input turned off. Key 19 passes the current value to the
 * host. While idle, paint draws the entry's name row from a sheet split into six rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.GameMode;

public final class MapMenuScreen extends Widget {
	private GameScreen host;
	private Sprite mapIcon;
	private Sprite menuSelect;
	private Image frameImage;
	private Image selectorSheet;
	private boolean animating, playingForward, playingBackward;

	/**
	 * Create the MapMenuScreen.
	 * 
	 * @param host
	 *            The GameScreen.
	 * @param image
	 *            The icon image
	 * @param sel
	 *            The name sheet, holding 6 entries from top to bottom.
	 */
	public MapMenuScreen(GameScreen host, Image image, Image sel) {
		this.host = host;
		mapIcon = new Sprite("/res/ui/mapMenuIcon.a", image);
		menuSelect = new Sprite("/res/ui/menuSelect.a", MathUtil.loadImage("/res/ui/menuSelect.png"));
		// The top-left corner centres the icon; for example, an icon 100 px wide gives dx = 110.
		int dx = 160 - (mapIcon.getWidth() >> 1);
		int dy = 120 - (mapIcon.getHeight() >> 1);
		width = mapIcon.getWidth();
		height = mapIcon.getHeight();
		mapIcon.setPosition(dx, dy);
		menuSelect.setPosition(dx, dy);
		// The widget's x and y are the centre point, which the name box uses.
		x = 160;
		y = 120;
		this.selectorSheet = sel;
	}

	public final void paint(Graphics g) {
		GameMode.setInputEnabled(false);
		if (visible) {
			// Each paint steps both sprites one frame. The icon sprite reaching its last or first
			// frame ends the animation and turns refresh back on.
			if (animating) {
				if (playingForward) {
					menuSelect.advanceUnlessEnd();
					if (mapIcon.advanceUnlessEnd()) {
						playingForward = false;
						animating = false;
						GameMode.setRefresh(true);
					}
				}
				if (playingBackward) {
					menuSelect.stepBackUnlessStart();
					if (mapIcon.stepBackUnlessStart()) {
						playingBackward = false;
						animating = false;
						GameMode.setRefresh(true);
					}
				}
			} else {
				// When idle, both sprites are held on the sequence for the current value.
				mapIcon.setSequenceIndex(value);
				menuSelect.setSequenceIndex(value);
			}
			menuSelect.draw(g);
			mapIcon.draw(g);
			// Draw name box
			if (frameImage == null) {
				frameImage = MathUtil.loadImage("/res/ui/stringFrame.png");
			}
			MathUtil.drawFrame(g,
					frameImage,
					x,
					y,
					frameImage.getWidth(),
					frameImage.getHeight(),
					2,
					0,
					10);
			MathUtil.drawFrame(g,
					frameImage,
					x,
					y,
					frameImage.getWidth(),
					frameImage.getHeight(),
					0,
					0,
					6);
			// The name sheet has six rows, each one sixth of its height (for example, 16 px for a
			// 96 px sheet), and row value is drawn only when idle.
			if (!animating) MathUtil.drawFrame(g,
					selectorSheet,
					x,
					y - 1,
					selectorSheet.getWidth(),
					selectorSheet.getHeight() / 6,
					0,
					value,
					3);
		}
	}

	public final int handleKey(int key) {
		// Returns 1 when the key is used, and 0 when it is not or the widget is hidden.
		if (!visible) return 0;
		switch (key) {
		case 15:
			animating = true;
			// Wraps value with direction 0, then plays the new entry's sequence backward from its
			// last frame; the highlight sprite uses the icon's frame count.
			value = MathUtil.wrapIndex(value, 6, 0);
			mapIcon.setSequenceIndex(value);
			menuSelect.setSequenceIndex(value);
			playingBackward = true;
			mapIcon.setFrameIndex(mapIcon.getFrameCount() - 1);
			menuSelect.setFrameIndex(mapIcon.getFrameCount() - 1);
			GameMode.setRefresh(false);
			GameMode.setInputEnabled(false);
			return 1;
		case 16:
			animating = true;
			// Wraps value with direction 1, then plays the previous entry's sequence forward
			// (value 0 maps to 5). Paint switches to the new sequence once the animation ends.
			value = MathUtil.wrapIndex(value, 6, 1);
			mapIcon.setSequenceIndex(value == 0 ? 5 : value - 1);
			menuSelect.setSequenceIndex(value == 0 ? 5 : value - 1);
			playingForward = true;
			GameMode.setRefresh(false);
			GameMode.setInputEnabled(false);
			return 1;
		case 19:
			host.onSelect(value);
			return 1;
		}
		return 0;
	}

	/**
	 * Keeps both sprites on the sequence for the new value.
	 */
	public final void setValue(int v) {
		super.setValue(v);
		mapIcon.setSequenceIndex(v);
		menuSelect.setSequenceIndex(v);
	}

	public final void release() {
		mapIcon = null;
		host = null;
		menuSelect = null;
		selectorSheet = null;
		frameImage = null;
		System.gc();
	}
}
