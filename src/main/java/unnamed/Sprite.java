/*
 * Animates, places, hit-tests and draws a sprite in one of two layouts fixed at construction. In
 * layoutType 0, filled by SpriteLoader, frames holds one row per sequence, frameData holds
 * per-tile parts, boxes and extents, and regions holds the source rectangles. In layoutType 1 the
 * sprite is a grid of equal width by height cells in one image. The step methods go through
 * advanceTime, which waits out the current frame's duration and then calls nextFrame or
 * previousFrame. Box getters add posX and posY to tile-relative offsets, and the collision methods
 * compare the results with rectsOverlap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Entity {
    /**
     * SpriteLoader cannot reach the private layoutType, so a sprite built this way keeps
     * layoutType 0, the sequence layout.
     */
    public Sprite(String resourcePath, Image image) {
        SpriteLoader.loadSprite(this, resourcePath, image);
    }

    /**
     * drawMode 1 sends every part through MathUtil.drawNumberAt with number.
     */
    public Sprite(String resourcePath, String imagePath, int number) {
        SpriteLoader.loadSprite(this, resourcePath, MathUtil.loadImage(imagePath));
        this.drawMode = 1;
        this.number = number;
    }

    /**
     * Only draw reads number, and only when drawMode is 1.
     */
    public final void setNumber(int number) {
        this.number = number;
    }

    /**
     * Leaves frames, frameData and regions null, and the layout-0 paths index them, so they must
     * be filled before use.
     */
    public Sprite() {
    }

    public Sprite(String resourcePath, String imagePath) {
        SpriteLoader.loadSprite(this, resourcePath, MathUtil.loadImage(imagePath));
    }

    public Sprite(Image image, int width, int height) {
        this.layoutType = 1;
        this.image = image;
        this.width = width;
        this.height = height;
        // Cells count across, then down: a 64×32 image with 16×16 cells gives 64/16 × (32/16) = 4
        // × 2 = 8 frames. Leftover pixels are dropped by the integer division.
        this.totalFrames = this.image.getWidth() / this.width * (this.image.getHeight() / this.height);
        // Three empty slots: [0] an optional play order of cell numbers, [1] optional per-step
        // durations that make isAnimated true, and [2] an optional bounds box set by setBounds.
        this.frames = new int[3][];
    }

    public final void setImage(Image image) {
        this.image = image;

        try {
            // If width or height is still zero, the division throws ArithmeticException, which is
            // caught here, and totalFrames keeps its previous value.
            this.totalFrames = this.image.getWidth() / this.width * (this.image.getHeight() / this.height);
        } catch (Exception e) {
        }

    }

    /**
     * Unlike the grid constructor, this leaves layoutType and totalFrames as they are. frame is
     * stored as gridFrame, the cell that drawMode 2 draws at each part.
     */
    public final void setImageLayout(Image image, int width, int height, int frame) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.gridFrame = frame;
    }

    /**
     * Throws before storing, so on null the previous image stays in place.
     */
    final void assignImage(Image image) {
        if (image == null) {
            throw new NullPointerException();
        } else {
            this.image = image;
        }
    }

    /**
     * Only sequence-layout sprites that are not hidden react, and the index must be below
     * frameCount, the sequence count. Picking the current sequence again keeps its frame and
     * timer. Picking a new one restarts at frame 0 with the timer stopped.
     */
    public final void setSequenceIndex(int sequence) {
        if (this.layoutType == 0 && !this.hidden) {
            if (sequence >= 0 && sequence < this.frameCount) {
                if (sequence != this.sequenceIndex) {
                    this.sequenceIndex = sequence;
                    this.frameIndex = 0;
                    this.timerStarted = false;
                }

            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * The bound comes from getFrameCount, so for layout 0 it is the current sequence's length.
     * sequenceFrame resets too, so on a grid with a play order the next nextFrame reads
     * frames[0][1] whatever frame was set here.
     */
    public final void setFrameIndex(int frame) {
        if (frame >= 0 && frame < this.getFrameCount()) {
            this.frameIndex = frame;
            this.sequenceFrame = 0;
            this.timerStarted = false;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final void setFrame(int frame) {
        this.setFrameIndex(frame);
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Values run from 0 to 7, the range of transformTable. Grid sprites keep the value in
     * transform for draw. Sequence sprites write it to slot 3 of the current sequence row, and
     * draw then applies it to every part around posX and posY.
     */
    public final void setTransform(int transform) {
        if (!this.hidden) {
            if (transform >= 0 && transform <= 7) {
                if (this.layoutType != 0) {
                    this.transform = transform;
                } else {
                    this.frames[this.sequenceIndex][3] = transform;
                }

            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * A grid with a play order walks sequenceFrame through frames[0] and takes the cell from
     * there, so frames[0] needs at least getFrameCount entries. With 4 frames, position 3 wraps to
     * 0 and frameIndex becomes frames[0][0]. Otherwise frameIndex itself wraps modulo
     * getFrameCount. Both paths stop the timer so that advanceTime restarts it.
     */
    public final void nextFrame() {
        if (!this.hidden) {
            if (this.layoutType != 0 && this.frames[0] != null) {
                this.sequenceFrame = (this.sequenceFrame + 1) % this.getFrameCount();
                this.frameIndex = this.frames[0][this.sequenceFrame];
                this.timerStarted = false;
            } else {
                this.frameIndex = (this.frameIndex + 1) % this.getFrameCount();
                this.timerStarted = false;
            }

        }
    }

    /**
     * Mirror of nextFrame: position 0 wraps to the last one, getFrameCount() - 1.
     */
    public final void previousFrame() {
        if (!this.hidden) {
            if (this.layoutType != 0 && this.frames[0] != null) {
                if (this.sequenceFrame == 0) {
                    this.sequenceFrame = this.getFrameCount() - 1;
                } else {
                    --this.sequenceFrame;
                }

                this.frameIndex = this.frames[0][this.sequenceFrame];
                this.timerStarted = false;
            } else {
                if (this.frameIndex == 0) {
                    this.frameIndex = this.getFrameCount() - 1;
                } else {
                    --this.frameIndex;
                }

                this.timerStarted = false;
            }

        }
    }

    /**
     * direction 0 steps forward and any other value steps back; sprites that are not animated
     * never move. The first call after the timer stops only records now. With a 100 ms duration
     * and that call at 1000, a call at 1099 does nothing and a call at 1100 steps. Each step stops
     * the timer again, so the next duration is timed from the following call, not from the step.
     */
    private final void advanceTime(long now, int direction) {
        if (!this.hidden) {
            if (this.isAnimated()) {
                if (!this.timerStarted) {
                    this.timerStarted = true;
                    this.lastFrameTime = now;
                }

                // Animated sequence rows interleave tile and duration from slot 4, so frame 2
                // reads its duration at 4 + 2·2 + 1 = 9. Grids read frames[1] at the play-order
                // position.
                int duration = this.layoutType == 0 ? this.frames[this.sequenceIndex][4 + (this.frameIndex << 1) + 1] : this.frames[1][this.sequenceFrame];
                if (now - this.lastFrameTime >= duration) {
                    if (direction == 0) {
                        this.nextFrame();
                    } else {
                        this.previousFrame();
                    }

                    this.lastFrameTime = now;
                    return;
                }

            }
        }
    }

    public final void stepForward() {
        if (!this.hidden) {
            this.advanceTime(System.currentTimeMillis(), 0);
        }
    }

    /**
     * Returns true without stepping when already on the last frame or hidden, so the animation
     * stops at its end instead of wrapping: with 5 frames, index 4 returns true. false only means
     * a step was tried, since advanceTime may still find the duration unfinished.
     */
    public final boolean advanceUnlessEnd() {
        if (this.frameIndex >= this.getFrameCount() - 1 || this.hidden) {
            return true;
        }
        this.advanceTime(System.currentTimeMillis(), 0);
        return false;
    }

    public final void stepBackward() {
        if (!this.hidden) {
            this.advanceTime(System.currentTimeMillis(), 1);
        }
    }

    /**
     * Backward counterpart: true at frame 0 or when hidden, otherwise one timed step back and
     * false.
     */
    public final boolean stepBackUnlessStart() {
        if (this.hidden) {
            return true;
        }
        if (this.frameIndex <= 0) {
            return true;
        }
        this.advanceTime(System.currentTimeMillis(), 1);
        return false;
    }

    /**
     * Non-animated sequences store tiles packed from index 4. Animated ones interleave durations,
     * so tile n sits at 4 + 2n. Grid sprites give -1, as in getCurrentTileIndex.
     */
    private final int getTileIndex(int sequence, int frame) {
        if (this.layoutType == 0 && !this.hidden) {
            return this.isAnimated() ? this.frames[sequence][4 + (frame << 1)] : this.frames[sequence][frame + 4];
        } else {
            return -1;
        }
    }

    private final int getCurrentTileIndex() {
        if (this.layoutType == 0 && !this.hidden) {
            return this.isAnimated() ? this.frames[this.sequenceIndex][4 + (this.frameIndex << 1)] : this.frames[this.sequenceIndex][4 + this.frameIndex];
        } else {
            return -1;
        }
    }

    /**
     * Layout 0 reads slot 1 of the current sequence row. Grid sprites, and hidden ones, get
     * totalFrames.
     */
    public final int getFrameCount() {
        return this.layoutType == 0 && !this.hidden ? this.frames[this.sequenceIndex][1] : this.totalFrames;
    }

    /**
     * A grid sprite counts as animated once a duration array sits in frames[1]. A sequence row
     * needs slot 2 equal to 1, which also switches tile lookup to the interleaved layout.
     */
    private final boolean isAnimated() {
        if (this.layoutType != 0) {
            return this.frames[1] != null;
        } else {
            return this.frames[this.sequenceIndex][2] == 1;
        }
    }

    /**
     * After an 8-int header, a tile record holds 4 ints per part (count in slot 1) and then 4 per
     * box (count in slot 2). With 3 parts, box 1 starts at 8 + 12 + 4 = 24 and holds x, y, width
     * and height at 24 to 27. A box outside the count gives 0, not posX.
     */
    private final int getFrameX(int tile, int box) {
        if (this.hidden) {
            return 0;
        } else {
            if (box >= 0 && box < this.frameData[tile][2]) {
                byte headerSize = 8;
                int index = headerSize + (this.frameData[tile][1] << 2) + (box << 2);
                return this.frameData[tile][index] + this.posX;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same record as getFrameX, one slot further on, offset by posY.
     */
    private final int getFrameY(int tile, int box) {
        if (this.hidden) {
            return 0;
        } else {
            if (box >= 0 && box < this.frameData[tile][2]) {
                byte headerSize = 8;
                int index = headerSize + (this.frameData[tile][1] << 2) + (box << 2) + 1;
                return this.frameData[tile][index] + this.posY;
            } else {
                return 0;
            }
        }
    }

    /**
     * Width is a size, so unlike x and y no position is added.
     */
    private final int getFrameWidth(int tile, int box) {
        if (this.hidden) {
            return 0;
        } else if (box >= 0 && box < this.frameData[tile][2]) {
            byte headerSize = 8;
            int index = headerSize + (this.frameData[tile][1] << 2) + (box << 2) + 2;
            return this.frameData[tile][index];
        } else {
            return 0;
        }
    }

    /**
     * Once set, grid-layout getX, getY, getWidth and getHeight read this box instead of the whole
     * cell.
     */
    public final void setBounds(int x, int y, int width, int height) {
        if (!this.hidden) {
            this.frames[2] = new int[]{0, y, width, height};
        }
    }

    /**
     * Sequence sprites read box number box of the current tile. Grid sprites ignore box and use
     * the bounds box, or else the cell at posX.
     */
    public final int getX(int box) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][0] + this.posX : this.posX;
        } else {
            int tile = this.getCurrentTileIndex();
            return this.getFrameX(tile, box);
        }
    }

    /**
     * For layout 0 it reads box 0 of frame 0 in sequence 0, so the result does not follow the
     * current animation frame; neither argument is read.
     */
    public final int getDefaultX(int unused1, int unused2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][0] + this.posX : this.posX;
        } else {
            int tile = this.getTileIndex(0, 0);
            return this.getFrameX(tile, 0);
        }
    }

    public final int getY(int box) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][1] + this.posY : this.posY;
        } else {
            int tile = this.getCurrentTileIndex();
            return this.getFrameY(tile, box);
        }
    }

    public final int getDefaultY(int unused1, int unused2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][1] + this.posY : this.posY;
        } else {
            int tile = this.getTileIndex(0, 0);
            return this.getFrameY(tile, 0);
        }
    }

    /**
     * Grid width comes from the bounds box if set, else from the cell width.
     */
    public final int getWidth(int box) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][2] : this.width;
        } else {
            int tile = this.getCurrentTileIndex();
            return this.getFrameWidth(tile, box);
        }
    }

    public final int getDefaultWidth(int unused1, int unused2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][2] : this.width;
        } else {
            int tile = this.getTileIndex(0, 0);
            return this.getFrameWidth(tile, 0);
        }
    }

    public final int getHeight(int box) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][3] : this.height;
        } else {
            int tile = this.getCurrentTileIndex();
            // Same lookup as getFrameWidth, but reads slot +3, the box height.
            if (this.hidden) {
                return 0;
            } else if (box >= 0 && box < this.frameData[tile][2]) {
                byte headerSize = 8;
                int index = headerSize + (this.frameData[tile][1] << 2) + (box << 2) + 3;
                return this.frameData[tile][index];
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the current tile's box count from slot 2; grid sprites report 1.
     */
    private int getTileCount() {
        if (this.layoutType == 0 && !this.hidden) {
            int tile = this.getCurrentTileIndex();
            return this.frameData[tile][2];
        } else {
            return 1;
        }
    }

    /**
     * Compares box 0 of the other sprite with the given box of this one. Touching edges count as
     * contact. The other sprite must be visible and not hidden; this one must be active and not
     * hidden.
     */
    public final boolean collidesWith(Sprite other, int unused1, int box, int unused2) {
        if (!other.visible) {
            return false;
        } else if (other.hidden) {
            return false;
        } else {
            int otherX = other.getX(0);
            int otherY = other.getY(0);
            int otherWidth = other.getWidth(0);
            int otherHeight = other.getHeight(0);
            byte mode = 1;
            if (this.active && !this.hidden) {
                int boxX = this.getX(box);
                int boxY = this.getY(box);
                int boxWidth = this.getWidth(box);
                int boxHeight = this.getHeight(box);
                if (mode == 1) {
                    return rectsOverlap(boxX, boxY, boxWidth, boxHeight, otherX, otherY, otherWidth, otherHeight);
                } else if (mode == 2) {
                    if (otherY >= boxY && otherY + otherHeight <= boxY + boxHeight && otherX >= boxX && otherX + otherWidth <= boxX + boxWidth) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    throw new java.lang.ArithmeticException();
                }
            } else {
                return false;
            }
        }
    }

    public final boolean collidesWithSprite(Sprite other) {
        // If the current tile of either sprite has no boxes, there is no hit. Otherwise box 0 of
        // this sprite is tested against box 0 of other.
        return this.getTileCount() == 0 || other.getTileCount() == 0 ? false : this.collidesWith(other, 0, 0, 1);
    }

    /**
     * For sequence sprites the left edge is slot 6 plus posX and the width is slot 7 minus slot 6.
     * With left 4, right 20 and posX 100, the centre is 104 + 16/2 = 112. Grid sprites use posX
     * and the cell width.
     */
    public final int getCenterX() {
        if (this.hidden) {
            return 0;
        } else {
            // A tile index of -1 marks a grid sprite.
            int left = this.getCurrentTileIndex() == -1 ? this.posX : this.getOriginX();
            return left + (this.getWidth() >> 1);
        }
    }

    /**
     * Same as getCenterX along y, using slot 4 as top and slot 5 as bottom.
     */
    public final int getCenterY() {
        if (this.hidden) {
            return 0;
        } else {
            int top = this.getCurrentTileIndex() == -1 ? this.posY : this.getOriginY();
            return top + (this.getHeight() >> 1);
        }
    }

    /**
     * Like getCenterX, but for frame 0 of sequence 0, so the value stays put while the sprite
     * animates.
     */
    public final int getFrameCenterX() {
        if (this.hidden) {
            return 0;
        } else {
            int left = this.getTileIndex(0, 0) == -1 ? this.posX : this.getFrameOriginX(0, 0);
            int frameWidth = this.layoutType == 0 && !this.hidden ? this.frameData[this.getTileIndex(0, 0)][7] + this.posX - this.getFrameOriginX(0, 0) : this.width;
            return left + (frameWidth >> 1);
        }
    }

    public final int getFrameCenterY() {
        if (this.hidden) {
            return 0;
        } else {
            int top = this.getCurrentTileIndex() == -1 ? this.posY : this.getFrameOriginY(0, 0);
            int frameHeight = this.layoutType == 0 && !this.hidden ? this.frameData[this.getTileIndex(0, 0)][5] + this.posY - this.getFrameOriginY(0, 0) : this.height;
            return top + (frameHeight >> 1);
        }
    }

    /**
     * Tests box 1 against each 16-pixel tile in the layer's startRow to endRow and startCol to
     * endCol range, end bounds excluded, whose flag in slot 3 is nonzero. A hit sets collided. A
     * hidden, inactive or invisible sprite clears collided.
     */
    public final boolean collidesWithMap(Layer layer, int unused1, int unused2) {
        if (!this.hidden && this.active && this.visible) {
            int boxX = this.getX(1);
            int boxY = this.getY(1);
            int boxWidth = this.getWidth(1);
            int boxHeight = this.getHeight(1);
            int row = layer.startRow;

            while (row < layer.endRow) {
                for (int col = layer.startCol; col < layer.endCol; ++col) {
                    // Tile col 3, row 2 becomes the pixel rectangle (3 << 4, 2 << 4, 16, 16) =
                    // (48, 32, 16, 16).
                    if (layer.tileFlagAt(col, row, 3) != 0 && rectsOverlap(boxX, boxY, boxWidth, boxHeight, col << 4, row << 4, 16, 16)) {
                        this.collided = true;
                        return true;
                    }
                }

                ++row;
            }

            // A scan without a hit leaves collided as it was.
            return false;
        } else {
            this.collided = false;
            return false;
        }
    }

    /**
     * Runs two scans over the layer's tile range. The first, with box 1, only updates collided;
     * the second, with box 0, decides the result. Returns the pixel rectangle of the first
     * overlapping flagged tile in row-major order, or null if none overlaps.
     */
    public final int[] findCollidingTile(Layer layer, int unused) {
        if (!this.hidden && this.active && this.visible) {
            int slot = 3;
            int boxX = this.getX(1);
            int boxY = this.getY(1);
            int boxWidth = this.getWidth(1);
            int boxHeight = this.getHeight(1);

            label183:
            for (int row = layer.startRow; row < layer.endRow; ++row) {
                for (int col = layer.startCol; col < layer.endCol; ++col) {
                    if (layer.tileFlagAt(col, row, slot) != 0) {
                        if (rectsOverlap(boxX, boxY, boxWidth, boxHeight, col << 4, row << 4, 16, 16)) {
                            this.collided = true;
                            break label183;
                        }

                        this.collided = false;
                    }
                }
            }

            // Second scan: box 0 of the sprite against the same flag slot.
            slot = 3;
            if (!this.hidden && this.active && this.visible) {
                boxX = this.getX(0);
                boxY = this.getY(0);
                boxWidth = this.getWidth(0);
                boxHeight = this.getHeight(0);

                for (int row = layer.startRow; row < layer.endRow; ++row) {
                    for (int col = layer.startCol; col < layer.endCol; ++col) {
                        if (layer.tileFlagAt(col, row, slot) != 0 && rectsOverlap(boxX, boxY, boxWidth, boxHeight, col << 4, row << 4, 16, 16)) {
                            this.collided = true;
                            // The caller gets tile-aligned pixel coordinates with a size of 16 by
                            // 16.
                            return new int[]{col << 4, row << 4, 16, 16};
                        }
                    }
                }
            } else {
                this.collided = false;
            }

            return null;
        } else {
            this.collided = false;
            return null;
        }
    }

    /**
     * Edges are inclusive: (0,0,16,16) and (16,0,16,16) only touch, yet x2 = 16 <= x1 + w1 = 16
     * gives true. The result is false only when one rectangle lies wholly above, below, left or
     * right of the other.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 < y1 ? false : (y2 > y1 + h1 ? false : (x2 + w2 < x1 ? false : x2 <= x1 + w1));
    }

    public final void translate(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Top edge: slot 4 of the current tile plus posY.
     */
    private final int getOriginY() {
        int tile = this.getCurrentTileIndex();
        return this.frameData[tile][4] + this.posY;
    }

    /**
     * Left edge: slot 6 of the current tile plus posX.
     */
    private final int getOriginX() {
        int tile = this.getCurrentTileIndex();
        return this.frameData[tile][6] + this.posX;
    }

    /**
     * posX cancels out, leaving right minus left: slot 6 = 4 and slot 7 = 20 give 16.
     */
    public final int getWidth() {
        if (this.layoutType == 0 && !this.hidden) {
            int tile = this.getCurrentTileIndex();
            return this.frameData[tile][7] + this.posX - this.getOriginX();
        } else {
            return this.width;
        }
    }

    /**
     * Bottom slot 5 minus top slot 4, with posY cancelling out.
     */
    public final int getHeight() {
        if (this.layoutType == 0 && !this.hidden) {
            int tile = this.getCurrentTileIndex();
            return this.frameData[tile][5] + this.posY - this.getOriginY();
        } else {
            return this.height;
        }
    }

    private final int getFrameOriginY(int sequence, int frame) {
        int tile = this.getTileIndex(sequence, frame);
        return this.frameData[tile][4] + this.posY;
    }

    private final int getFrameOriginX(int sequence, int frame) {
        int tile = this.getTileIndex(sequence, frame);
        return this.frameData[tile][6] + this.posX;
    }

    /**
     * Sequence sprites draw each part of the current tile from its region at posX and posY plus
     * the part offset. Grid sprites draw one cell through MathUtil.drawFrame. Nothing is drawn
     * when the sprite is hidden or not visible.
     */
    public final void draw(Graphics g) {
        if (!this.hidden && this.visible) {
            int sequenceTransform;
            int originX;
            int offset;
            int originY;
            switch (this.layoutType) {
                case 0:
                    originX = this.posX;
                    originY = this.posY;
                    // The clip is read once and used to skip parts whose rectangle misses it.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    sequenceTransform = this.hidden ? 0 : this.frames[this.sequenceIndex][3];
                    offset = 8;
                    int partCount;
                    int x;
                    int tile;
                    int y;
                    int region;
                    int srcX;
                    int srcY;
                    // With a sequence transform of 0, each part keeps its own position and
                    // transform.
                    if (sequenceTransform == 0) {
                        tile = this.getCurrentTileIndex();
                        partCount = this.frameData[tile][1];

                        for (int i = 0; i < partCount; ++i) {
                            // Each part is 4 ints from slot 8: region index, x offset, y offset
                            // and transform.
                            region = this.frameData[tile][offset + 0];
                            x = this.frameData[tile][offset + 1] + originX;
                            y = this.frameData[tile][offset + 2] + originY;
                            // The transform field is overwritten per part, so after drawing a
                            // sequence sprite it holds the last part's value.
                            this.transform = this.frameData[tile][offset + 3];
                            srcX = this.regions[region][0];
                            srcY = this.regions[region][1];
                            int srcWidth = this.regions[region][2];
                            int srcHeight = this.regions[region][3];
                            if (rectsOverlap(x, y, srcWidth, srcHeight, clipX, clipY, clipWidth, clipHeight)) {
                                switch (this.drawMode) {
                                    case 1:
                                        MathUtil.drawNumberAt(g, this.image, this.number, x, y, 10, Graphics.HCENTER | Graphics.VCENTER);
                                        break;
                                    case 2:
                                        // drawMode 2 ignores the region and draws cell gridFrame
                                        // of the image, sized width by height, centred on the part
                                        // position.
                                        MathUtil.drawFrame(g, this.image, x, y, this.width, this.height, this.transform, this.gridFrame, Graphics.HCENTER | Graphics.VCENTER);
                                        break;
                                    default:
                                        drawImageRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, this.transform, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            // Moves to the next 4-int part record.
                            offset += 4;
                        }
                    } else {
                        // The sequence has its own transform: mirror or rotate each tile around the sprite origin
                        tile = this.getCurrentTileIndex();
                        partCount = this.frameData[tile][1];

                        for (int i = 0; i < partCount; ++i) {
                            region = this.frameData[tile][offset + 0];
                            x = this.frameData[tile][offset + 1] + originX;
                            y = this.frameData[tile][offset + 2] + originY;
                            this.transform = this.frameData[tile][offset + 3];
                            srcX = this.regions[region][0];
                            srcY = this.regions[region][1];
                            int srcWidth = this.regions[region][2];
                            int srcHeight = this.regions[region][3];
                            // Offsets of the origin from the part's top-left corner; they are
                            // negative when the part lies right of or below posX and posY.
                            int negOffsetX = originX - x;
                            int negOffsetY = originY - y;
                            // The part's own transform picks the row and the sequence transform
                            // picks the column: a part with 1 in a sequence with 2 is drawn with
                            // transformTable[1][2] = 3.
                            this.transform = transformTable[this.transform][sequenceTransform];
                            switch (sequenceTransform) {
                                case 1:
                                    // A part at y offset 6 with height 10 gives negOffsetY = -6, so the
                                    // new top is posY - 16 and the part mirrors across posY.
                                    y = originY - (srcHeight - negOffsetY);
                                    break;
                                case 2:
                                    // Mirrors across posX the same way case 1 mirrors across posY.
                                    x = originX - (srcWidth - negOffsetX);
                                    break;
                                case 3:
                                    // Applies both mirrors at once.
                                    x = originX - (srcWidth - negOffsetX);
                                    y = originY - (srcHeight - negOffsetY);
                                    break;
                                case 4:
                                    // Swaps the axes: the part's y offset becomes its x offset and
                                    // its x offset becomes its y offset.
                                    x = originX - negOffsetY;
                                    y = originY - negOffsetX;
                                    break;
                                case 5:
                                    // Cases 5 to 7 swap the axes and then mirror, so the part's
                                    // height now spans x and its width spans y.
                                    x = originX - (srcHeight - negOffsetY);
                                    y = originY - negOffsetX;
                                    break;
                                case 6:
                                    x = originX - negOffsetY;
                                    y = originY - (srcWidth - negOffsetX);
                                    break;
                                case 7:
                                    x = originX - (srcHeight - negOffsetY);
                                    y = originY - (srcWidth - negOffsetX);
                                    break;
                                default:
                                    break;
                            }

                            if (rectsOverlap(x, y, srcWidth, srcHeight, clipX, clipY, clipWidth, clipHeight)) {
                                switch (this.drawMode) {
                                    case 1:
                                        MathUtil.drawNumberAt(g, this.image, this.number, x, y, 10, Graphics.HCENTER | Graphics.VCENTER);
                                        break;
                                    case 2:
                                        MathUtil.drawFrame(g, this.image, x, y, this.width, this.height, 0, this.gridFrame, Graphics.HCENTER | Graphics.VCENTER);
                                        break;
                                    default:
                                        drawImageRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, this.transform, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            offset += 4;
                        }
                    }
                    break;
                case 1:
                    // Draws one cell, frameIndex, at posX and posY, using the transform set by
                    // setTransform and the anchor field.
                    MathUtil.drawFrame(g, this.image, this.posX, this.posY, this.width, this.height, this.transform, this.frameIndex, this.anchor);
            }

        }
    }

    private static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Entry [a][b] is the transform a part with transform a gets inside a sequence with transform
     * b. Each row is a permutation of 0 to 7, and column 0 returns the row index.
     */
    private static int[][] transformTable = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    /**
     * In layout 0 each sequence row holds its frame count in slot 1, the animated flag in slot 2,
     * its transform in slot 3, and tiles (with durations if animated) from slot 4. In a grid, [0]
     * is the play order, [1] the durations and [2] the bounds box.
     */
    int[][] frames;
    /**
     * Number of sequence rows, the bound used by setSequenceIndex.
     */
    int frameCount;
    /**
     * Per-tile records: slot 1 is the part count, slot 2 the box count, slots 4 to 7 the top,
     * bottom, left and right offsets, then parts from slot 8 and boxes after them.
     */
    int[][] frameData;
    /**
     * Frame count of a grid sprite, also returned by getFrameCount while hidden.
     */
    int totalFrames;
    /**
     * Source rectangles {x, y, width, height} in image, indexed by a part's region slot.
     */
    int[][] regions;
    int regionCount;
    private int sequenceIndex;
    /**
     * Index within the current sequence for layout 0, or the cell number for grids.
     */
    private int frameIndex;
    Image image;
    /**
     * Set on the first advanceTime call after timerStarted goes false, and again after each step.
     */
    private long lastFrameTime;
    private boolean timerStarted;
    boolean hidden;
    /**
     * 1 draws numbers, 2 draws grid cells, and any other value draws image regions.
     */
    public int drawMode;
    private byte layoutType = 0;
    private int number;
    private int gridFrame;
    private int transform;
    /**
     * Position within the frames[0] play order of a grid sprite.
     */
    private int sequenceFrame;
    /**
     * Written by collidesWithMap and findCollidingTile.
     */
    public boolean collided;
    /**
     * Grid sprites draw their frame at this anchor.
     */
    private int anchor = Graphics.TOP | Graphics.LEFT;
}
