package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile grids of a map in 16-pixel cells, and the sprites standing on it. Slot 1 is the
 * ground, slot 2 the upper layer drawn over the sprites, slot 3 the collision grid (non-zero is a
 * wall). A cell value v draws tileset cell v - 1, counted along the rows; 0 is empty. Sprites are
 * drawn between the two by their y, so a sprite lower on the screen covers a higher one.
 */
public final class Layer {
    /** The cells Sprite.collidesWithMap and findCollidingTile scan: the whole map. */
    public int startRow;
    public int endRow;
    public int startCol;
    public int endCol;

    private int columns;
    private int rows;
    private Image tileset;
    private short[][][] grids = new short[4][][];
    private Vector sprites = new Vector();
    private Vector animated = new Vector();
    /** 1 centres the grid on the 320x240 screen, as a battle backdrop is drawn. */
    private int mode;

    public Layer(int columns, int rows, Image tileset) {
        this.columns = columns;
        this.rows = rows;
        this.tileset = tileset;
        this.endRow = rows;
        this.endCol = columns;
    }

    public final void setLayerData(short[][] grid, byte slot) {
        this.grids[slot] = grid;
    }

    /**
     * The cell of a slot, 0 outside the map or for a slot the map lacks.
     */
    public final int tileFlagAt(int col, int row, int slot) {
        if (this.grids[slot] == null || col < 0 || row < 0 || col >= this.columns || row >= this.rows) {
            return 0;
        }
        return this.grids[slot][row][col];
    }

    public final void add(Sprite sprite) {
        this.sprites.addElement(sprite);
    }

    public final void remove(Sprite sprite) {
        this.sprites.removeElement(sprite);
        this.animated.removeElement(sprite);
    }

    /**
     * With animate set, the sprite steps its animation every time the layer is drawn.
     */
    public final void addAnimated(AnimatedSprite sprite, boolean animate) {
        this.add(sprite);
        if (animate) {
            this.animated.addElement(sprite);
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void draw(Graphics g) {
        int dx = 0;
        int dy = 0;
        if (this.mode == 1) {
            dx = 320 - (this.columns << 4) >> 1;
            dy = 240 - (this.rows << 4) >> 1;
        }
        g.translate(dx, dy);
        this.drawGrid(g, 1);
        for (int i = 0; i < this.animated.size(); ++i) {
            ((Sprite) this.animated.elementAt(i)).stepForward();
        }
        // Insertion sort by y: the list is nearly sorted from the last frame.
        for (int i = 1; i < this.sprites.size(); ++i) {
            Object s = this.sprites.elementAt(i);
            int j = i;
            while (j > 0 && ((Sprite) this.sprites.elementAt(j - 1)).getPosY() > ((Sprite) s).getPosY()) {
                this.sprites.setElementAt(this.sprites.elementAt(j - 1), j);
                --j;
            }
            this.sprites.setElementAt(s, j);
        }
        for (int i = 0; i < this.sprites.size(); ++i) {
            ((Sprite) this.sprites.elementAt(i)).draw(g);
        }
        this.drawGrid(g, 2);
        g.translate(-dx, -dy);
    }

    /**
     * Draws only the cells inside the clip.
     */
    private void drawGrid(Graphics g, int slot) {
        short[][] grid = this.grids[slot];
        if (grid == null || this.tileset == null) {
            return;
        }
        int perRow = this.tileset.getWidth() >> 4;
        int col0 = Math.max(0, g.getClipX() >> 4);
        int row0 = Math.max(0, g.getClipY() >> 4);
        int col1 = Math.min(this.columns, (g.getClipX() + g.getClipWidth() + 15) >> 4);
        int row1 = Math.min(this.rows, (g.getClipY() + g.getClipHeight() + 15) >> 4);
        for (int row = row0; row < row1; ++row) {
            for (int col = col0; col < col1; ++col) {
                int cell = grid[row][col] - 1;
                if (cell >= 0) {
                    g.drawRegion(this.tileset, cell % perRow << 4, cell / perRow << 4, 16, 16, 0, col << 4, row << 4, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
