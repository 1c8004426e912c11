/*
 * Draws UI chrome for a 320x240 MIDP screen: tiled-texture windows, bordered panels, dimming
 * masks, corner frames, menus and text boxes. The constructor loads the frame images, including
 * the static masks and textures, so most draw methods need an instance built first. Most public
 * methods reach paintFrame, directly or through drawDivider. paintFrame clips to a rectangle,
 * fills it with tiled image or solid color, tiles edge images, adds corner cells and then restores
 * the full-screen clip. The menu and text methods compute centered layouts from MathUtil.font
 * metrics and draw their background with drawDivider before the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameRenderer {
	/**
	 * Passed to paintFrame as the corner image when drawWindow runs.
	 */
	private Image centerB;

	private Image centerA;

	private Image centerC;

	/**
	 * Edge slots are top, bottom, left and right, but only 0 and 1 are loaded. paintFrame
	 * therefore gets null side edges for windows and draws no sides.
	 */
	private Image[] edgesB;

	private Image[] edgesA;

	private Image[] edgesC;

	private Image lineTop;

	private Image lineBottom;

	/**
	 * Shared by every instance. The constructor sets it, and drawShiftedMask and drawFullMask
	 * reload it if it is still null.
	 */
	private static Image blackMask;

	private static Image textureOne;

	private static Image textureThree;

	/**
	 * Four-frame sprite. drawCornerFrame places frames 0 to 3 at the top-left, top-right,
	 * bottom-left and bottom-right.
	 */
	private Animation cornerFrame = new Animation(MathUtil.loadImage("/res/ui/frame/conner.png"), 4, 1, 0);

	/**
	 * drawChoiceMenu draws a half-width region of this image as the selection cursor.
	 */
	private Image itemIcon;

	public FrameRenderer() {
		this.centerB = MathUtil.loadImage("/res/ui/frame/B_conter.png");

		this.edgesB = new Image[4];

		this.edgesB[0] = MathUtil.loadImage("/res/ui/frame/B_up.png");

		this.edgesB[1] = MathUtil.loadImage("/res/ui/frame/B_down.png");

		this.edgesA = new Image[4];

		this.centerA = MathUtil.loadImage("/res/ui/frame/A_conter.png");

		this.edgesA[0] = MathUtil.loadImage("/res/ui/frame/A_up.png");

		this.edgesA[1] = MathUtil.loadImage("/res/ui/frame/A_down.png");

		this.edgesA[2] = MathUtil.loadImage("/res/ui/frame/A_left.png");

		this.edgesA[3] = MathUtil.loadImage("/res/ui/frame/A_right.png");

		this.edgesC = new Image[4];

		this.centerC = MathUtil.loadImage("/res/ui/frame/C_conter.png");

		this.edgesC[0] = MathUtil.loadImage("/res/ui/frame/C_up.png");

		this.edgesC[1] = MathUtil.loadImage("/res/ui/frame/C_down.png");

		this.edgesC[2] = MathUtil.loadImage("/res/ui/frame/C_left.png");

		this.edgesC[3] = MathUtil.loadImage("/res/ui/frame/C_right.png");

		blackMask = MathUtil.loadImage("/res/ui/frame/black_mask.png");

		textureThree = MathUtil.loadImage("/res/ui/frame/texture03.png");

		textureOne = MathUtil.loadImage("/res/ui/frame/texture01.png");

		MathUtil.loadImage("/res/ui/frame/texture02.png");

		this.lineBottom = MathUtil.loadImage("/res/ui/frame/line1.png");

		this.lineTop = MathUtil.loadImage("/res/ui/frame/line.png");

		this.itemIcon = MathUtil.loadImage("/res/ui/item.png");
	}

	/**
	 * Fills the whole 320x240 screen with textureOne tiles, the C-set edges and all four corners,
	 * whatever rectangle is passed.
	 */
	public final void drawBackground(Graphics g, int x, int y, int width,
			int height) {
		paintFrame(g, 0, 0, 320, 240, 0, textureOne, this.centerC, true, true,
				true, true, this.edgesC[0], this.edgesC[1], this.edgesC[2],
				this.edgesC[3]);
	}

	/**
	 * Draws a window over the given rectangle, tiled with textureThree, with the B-set top and
	 * bottom edges and all four corners.
	 */
	public final void drawWindow(Graphics g, int x, int y, int width,
			int height) {
		paintFrame(g, x, y, width, height, 0, textureThree, this.centerB, true,
				true, true, true, this.edgesB[0], this.edgesB[1],
				this.edgesB[2], this.edgesB[3]);
	}

	/**
	 * Paints a fixed 60x30 solid-color panel at (x, y) with only the top-left and bottom-right
	 * corner flags set.
	 */
	public final void drawSmallPanel(Graphics g, int x, int y, int width,
			int height, boolean tl, boolean tr, boolean bl, boolean br) {
		paintFrame(g, x, y, 60, 30, 793449, null, this.centerA, true, false,
				false, true, this.edgesA[0], this.edgesA[1], this.edgesA[2],
				this.edgesA[3]);
	}

	/**
	 * Draws a solid-color box that uses the line images as top and bottom edges, plus A-set sides
	 * and corners. It is the common background for the menu and text methods below.
	 */
	public final void drawDivider(Graphics g, int x, int y, int width, int height) {
		paintFrame(g, x, y, width, height, 793449, null, this.centerA, true,
				true, true, true, this.lineTop, this.lineBottom,
				this.edgesA[2], this.edgesA[3]);
	}

	/**
	 * The box is sized to the text: width is text width plus 20 and height is font height plus 8.
	 * For example, 80 px of text gives a 100 px box. The text is drawn 10 px in and 4 px down from
	 * the origin.
	 */
	public final void drawTitledBox(Graphics g, String text, int x, int y,
			int lineHeight) {
		int w;
		paintFrame(g, 0, 0, w = MathUtil.font.stringWidth(text) + 20,
				MathUtil.fontHeight + 8, 793449, null, this.centerA, true,
				false, false, true, this.edgesA[0], this.edgesA[1],
				this.edgesA[2], this.edgesA[3]);

		g.setColor(16777215);
		g.drawString(text, 10, 4, 20);
	}

	/**
	 * The draw order is fill, then edges, then corners, so each layer covers the one before it.
	 * The clip set at the start keeps overhanging tiles inside the rectangle. The clip is reset to
	 * full screen at the end, so any clip the caller had set is replaced.
	 */
	private static void paintFrame(Graphics g, int x, int y, int w, int h,
			int fillColor, Image fillImage, Image corner,
			boolean drawTopLeft, boolean drawTopRight,
			boolean drawBottomLeft, boolean drawBottomRight, Image topEdge,
			Image bottomEdge, Image leftEdge, Image rightEdge) {
		int i = 0;
		g.setClip(x, y, w, h);
		if (fillImage != null) {
			// One extra column and one extra row cover the remainder. For example, w 100 with 32
			// px tiles draws 100/32+1 = 4 columns (128 px), and the clip trims the overhang.
			for (int j = 0; j < w / fillImage.getWidth() + 1; j++) {
				for (int k = 0; k < h / fillImage.getHeight() + 1; k++) {
					g.drawImage(fillImage, x + j * fillImage.getWidth(), y + k
							* fillImage.getHeight(), 0);
				}
			}
		} else {
			g.setColor(fillColor);
			g.fillRect(x, y, w, h);
		}
		if (topEdge != null) {
			// An edge at least as wide as the box is drawn once, centered, so equal overhang is
			// clipped on both sides. A narrower edge is tiled from x.
			if (topEdge.getWidth() >= w) {
				g.drawImage(topEdge, x - (topEdge.getWidth() - w) / 2, y, 0);
			} else {
				for (int j = 0; j < w / topEdge.getWidth() + 1; j++) {
					g.drawImage(topEdge, x + j * topEdge.getWidth(), y, 0);
				}
			}
		}
		if (bottomEdge != null) {
			if (bottomEdge.getWidth() >= w) {
				g.drawImage(bottomEdge, x - (bottomEdge.getWidth() - w) / 2, y
						+ h - bottomEdge.getHeight() + 1, 0);
			} else {
				for (int j = 0; j < w / bottomEdge.getWidth() + 1; j++) {
					g.drawImage(bottomEdge, x + j * bottomEdge.getWidth(), y
							+ h - bottomEdge.getHeight(), 0);
				}
			}
		} else if (topEdge != null) {
			// With no bottom image, the top edge image is drawn again along the bottom.
			if (topEdge.getWidth() >= w) {
				g.drawImage(topEdge, x - (topEdge.getWidth() - w) / 2, y + h
						- topEdge.getHeight() + 1, 0);
			} else {
				for (int j = 0; j < w / topEdge.getWidth() + 1; j++) {
					g.drawImage(topEdge, x + j * topEdge.getWidth(), y + h
							- topEdge.getHeight(), 0);
				}
			}
		}
		if (leftEdge != null) {
			// i keeps the left tile count, because the else branch below reuses it to copy the
			// left edge onto the right side.
			i = h / leftEdge.getHeight() + 1;
			for (int j = 0; j < i; j++) {
				g.drawImage(leftEdge, x, y + j * leftEdge.getHeight(), 0);
			}
		}
		if (rightEdge != null) {
			i = h / rightEdge.getHeight() + 1;
			for (int j = 0; j < i; j++) {
				g.drawImage(rightEdge, x - rightEdge.getWidth() + w, y + j
						* rightEdge.getHeight(), 0);
			}
		} else if (leftEdge != null) {
			for (int j = 0; j < i; j++) {
				g.drawImage(leftEdge, x - leftEdge.getWidth() + w, y + j
						* leftEdge.getHeight(), 0);
			}
		}
		if (corner != null) {
			// The corner image is split into four equal cells side by side, so a cell is a quarter
			// of its width. Each flagged corner draws a cw by ch region through
			// MathUtil.drawRegion, aligned to that corner of the box.
			int cw = corner.getWidth() >> 2;
			int ch = corner.getHeight();
			if (drawTopLeft) {
				MathUtil.drawRegion(g, corner, x, y, cw, ch, 1, 1);
			}
			if (drawBottomLeft) {
				MathUtil
						.drawRegion(g, corner, x, y + h - ch, cw, ch, 3, 1);
			}
			if (drawTopRight) {
				MathUtil.drawRegion(g, corner, x + w - cw, y, cw, ch, 0, 1);
			}
			if (drawBottomRight) {
				MathUtil.drawRegion(g, corner, x + w - cw, y + h - ch, cw, ch,
						2, 1);
			}
		}
		// Restores the full 320x240 clip, so callers that need their own clip must set it again
		// afterwards.
		g.setClip(0, 0, 320, 240);
	}

	/**
	 * Covers 16 rows by 22 columns of mask tiles, starting at column -1. Anchor 20 is TOP | LEFT.
	 * blackMask must already have been loaded by a constructor.
	 */
	public static final void drawBlackMask(Graphics g) {
		for (int j = 0; j < 16; j++) {
			for (int i = -1; i < 21; i++) {
				g.drawImage(blackMask, i * blackMask.getWidth(), j
						* blackMask.getHeight(), 20);
			}
		}
	}

	/**
	 * Uses the same tiling as drawBlackMask, shifted by the MapScene camera position.
	 */
	public static final void drawShiftedMask(Graphics g) {
		if (blackMask == null) {
			blackMask = MathUtil
					.loadImage("/res/ui/frame/black_mask.png");
		}
		for (int j = 0; j < 16; j++) {
			for (int i = -1; i < 21; i++) {
				g.drawImage(blackMask, i * blackMask.getWidth()
						+ MapScene.cameraX, j * blackMask.getHeight()
						+ MapScene.cameraY, 20);
			}
		}
	}

	/**
	 * Paints the whole screen tiled with blackMask and framed by the A-set edges and corners.
	 */
	public final void drawFullMask(Graphics g, int x, int y, int width,
			int height) {
		if (blackMask == null) {
			blackMask = MathUtil
					.loadImage("/res/ui/frame/black_mask.png");
		}
		paintFrame(g, 0, 0, 320, 240, 0, blackMask, this.centerA, true, true,
				true, true, this.edgesA[0], this.edgesA[1], this.edgesA[2],
				this.edgesA[3]);
	}

	public final void drawHorizontalLine(Graphics g, int x, int y, int width,
			int height) {
		// The clip is two pixels tall: lineTop on row y and lineBottom on row y + 1.
		g.setClip(x, y, width, 2);
		int num = 1;
		// Draws one copy when the line image is wider than the span, otherwise width / imageWidth
		// + 1 copies. For example, width 100 with a 30 px image gives 4 copies.
		if (this.lineTop.getWidth() < width) {
			num = width / this.lineTop.getWidth() + 1;
		}
		for (int j = 0; j < num; j++) {
			g.drawImage(this.lineTop, x + this.lineTop.getWidth() * j, y, 0);
			g.drawImage(this.lineBottom, x + this.lineBottom.getWidth() * j,
					y + 1, 0);
		}
		g.setClip(0, 0, 320, 240);
	}

	public final void drawSeparator(Graphics g, int x, int y, int width,
			int height) {
		// Delegates entirely to drawDivider.
		drawDivider(g, x, y, width, height);
	}

	/**
	 * Places corner frames 0 to 3 at the four corners. It then fills two overlapping rectangles:
	 * one spans the width between the corner columns, the other spans the height between the
	 * corner rows. Together they form a cross and leave the corner squares to the sprites.
	 */
	public final void drawCornerFrame(Graphics g, int x, int y, int width,
			int height) {
		this.cornerFrame.setFrame(0);
		this.cornerFrame.setPosition(x, y);
		this.cornerFrame.draw(g);

		this.cornerFrame.setFrame(1);
		this.cornerFrame.setPosition(x + width - this.cornerFrame.getWidth(), y);
		this.cornerFrame.draw(g);

		this.cornerFrame.setFrame(2);
		this.cornerFrame.setPosition(x, y + height
				- this.cornerFrame.getHeight());
		this.cornerFrame.draw(g);

		this.cornerFrame.setFrame(3);
		this.cornerFrame.setPosition(x + width - this.cornerFrame.getWidth(), y
				+ height - this.cornerFrame.getHeight());

		this.cornerFrame.draw(g);

		g.setColor(3134);

		g.fillRect(x + this.cornerFrame.getWidth(), y + 1, width - 2
				* this.cornerFrame.getWidth(), height - 2);

		g.fillRect(x + 1, y + this.cornerFrame.getHeight(), width - 2, height
				- 2 * this.cornerFrame.getHeight() + 1);

		// Border lines join the corner sprites on all four sides. The bottom and right lines sit
		// on the last pixel row and column inside the box.
		g.setColor(11955721);

		g.drawLine(x + this.cornerFrame.getWidth(), y, x + width
				- this.cornerFrame.getWidth(), y);

		g.drawLine(x + this.cornerFrame.getWidth(), y + height - 1, x + width
				- this.cornerFrame.getWidth(), y + height - 1);

		g.drawLine(x, y + this.cornerFrame.getHeight(), x, y + height
				- this.cornerFrame.getHeight());

		g.drawLine(x + width - 1, y + this.cornerFrame.getHeight(), x + width - 1, y
				+ height - this.cornerFrame.getHeight());
	}

	public final void drawChoiceMenu(Graphics g, String title,
			String[] options, int x, int y, int lineHeight, int selectedIndex) {
		// Each option row is font height plus 12 tall.
		int lineH = MathUtil.fontHeight + 12;

		int[] optionWidths = new int[options.length];
		int j = 0;
		while (j < options.length) {
			optionWidths[j] = (MathUtil.font.stringWidth(options[j]) + 14);
			j++;
		}
		// Sorts the padded widths in descending order so optionWidths[0] is the widest. After
		// sorting, the array only sizes the panel and no longer matches options by index. An empty
		// options array fails at optionWidths[0].
		for (j = 0; j < optionWidths.length; j++) {
			for (int i = optionWidths.length - 1; i > j; i--) {
				if (optionWidths[i] > optionWidths[j]) {
					int temp = optionWidths[j];
					optionWidths[j] = optionWidths[i];
					optionWidths[i] = temp;
				}
			}
		}
		// The panel is centered on (170, 120). For example, a widest option of 60 px pads to 74,
		// giving contentWidth 84, panelWidth 96 and panelX 170 - 48 = 122.
		int contentWidth = optionWidths[0] + 10;
		int contentHeight = options.length * lineH + 12;
		int panelWidth = contentWidth + 12;

		int panelX = 170 - (panelWidth >> 1);
		int panelY = 120 - (contentHeight >> 1);
		int contentX = panelX + 5;
		int contentY = panelY + 5;
		
		drawDivider(g, panelX, panelY, panelWidth, contentHeight);

		if (title != null) {
			// The title strip is one row tall, sits directly above the panel, and has the title
			// centered inside it.
			drawDivider(g, panelX, panelY - lineH, panelWidth, lineH);

			g.setColor(16777215);
			g.drawString(title, panelX + (panelWidth - g.getFont().stringWidth(title))
					/ 2, panelY - lineH + (lineH - g.getFont().getHeight()) / 2,
					20);
		}

		// The cursor is vertically centered on the selected row's text, 5 px below that row's top.
		MathUtil.drawRegion(g, this.itemIcon, contentX, contentY + 5 + selectedIndex
				* lineH + (MathUtil.fontHeight - this.itemIcon.getHeight()) / 2, this.itemIcon.getWidth() >> 1,
				this.itemIcon.getHeight(), 1, 1);

		g.setColor(16777215);
		for (int i = 0; i < optionWidths.length; i++) {
			// Centers each option within contentWidth, shifted 10 px right to clear the cursor.
			int x2 = contentX + 10 + (contentWidth - MathUtil.font.stringWidth(options[i]) >> 1);
			g.drawString(options[i], x2, contentY + 5 + i * lineH, 20);
		}
	}

	public final void drawLabelBox(Graphics g, String text, int x, int y,
			int width, int height, int align) {
		// Centering offsets are relative to the box, and both the box and the text are drawn from
		// x 0 at the given y.
		int textX = width - MathUtil.font.stringWidth(text) >> 1;
		int textY = height - MathUtil.font.getHeight() >> 1;
		drawDivider(g, 0, y, width, height);

		g.setColor(16777215);
		g.drawString(text, textX + 0, y + textY, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawMessageBox(Graphics g, String text, int x, int y,
			int width, int height) {
		// Text wraps at width - 11 (lineWidth + 5), and the box is centered on (160, 120). For
		// example, width 200 with 3 lines at font height 16 gives boxHeight 54, boxX 60 and boxY
		// 93.
		int lineWidth = width - 16;

		int lineCount = MathUtil.countLines(text, lineWidth + 5);

		int boxX = 160 - (width >> 1);
		int boxHeight = lineCount * MathUtil.fontHeight + 6;
		int boxY = 120 - (boxHeight >> 1);

		// A single line is centered horizontally, while wrapped text starts 10 px in.
		int textX = lineCount == 1 ? boxX + (
				width - MathUtil.font.stringWidth(text) >> 1) : boxX + 10;
		
		int textY = boxY + 3;

		drawDivider(g, boxX, boxY, width, boxHeight);
		MathUtil.drawWrappedText(g, text, textX, textY, lineWidth + 5, boxHeight, 16777215, 0);
	}

	/**
	 * Draws a full-width strip at y and wraps the text 304 px wide from x 8, scrolled by scroll.
	 * It returns how many lines fit: the smaller of the wrapped count and textHeight / fontHeight.
	 * For example, height 60 with font 16 allows at most 3 lines.
	 */
	public final int drawWrappedText(Graphics g, String text, int x, int y,
			int width, int height, int color, int scroll) {
		// x, width and color are not used; the text area is height - 10 tall.
		int textHeight = height - 10;

		int textY = y + 5;

		drawDivider(g, 0, y, 320, height); 
		
		int lines = MathUtil.countLines(text, 304);
		int maxLines = textHeight / MathUtil.fontHeight;
		
		lines = Math.min(lines, maxLines);
		MathUtil.drawWrappedText(g, text, 8, textY, 304, textHeight, 16777215, scroll);
		return lines;
	}

	public final int[] drawOptionMenu(Graphics g, String[] options, int x, int y, int width, int height, int selected, int page, Image image) {
		// 计算总页数和最后一页的行数
		int numPages = options.length / 3;
		int numLastPageLines = options.length % 3;
		
		byte lineGap = 3;
		int lineHeight = MathUtil.fontHeight + lineGap;

		// 绘制边框
		drawDivider(g, 0, y, 320, height);
		
		// 设置文字颜色
		g.setColor(16777215);
		
		// 垂直偏移
		y += 8;		

		int shownLines;
		// Drawing stops at the first index past the array. For example, with 7 options on page 2,
		// options[6] is drawn, then options[7] throws. That leaves shownLines = 7 % 3 = 1 and
		// numPages = 7 / 3 = 2.
		try {
			// 绘制页内选项（最多3行）
			for (int i = 0; i < 3; i++) {
				g.drawString(options[i + page * 3], 5 + (image != null ?
						image.getWidth() : 0) + 5,
						y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			shownLines = 3;
		} catch (ArrayIndexOutOfBoundsException e1) {
			// 选项不足3行时，行数为剩余行数
			shownLines = numLastPageLines;
		}
		
		// 绘制可选图标（如光标）
		if (image != null) {
			// The cursor is drawn at x 9 on the selected row. Text is indented by the image width
			// plus 10 to clear it.
			g.drawImage(image, 9, y + selected * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		
		// 返回总页数和当前页行数
		return new int[] { numPages, shownLines };
	}	
	
}
