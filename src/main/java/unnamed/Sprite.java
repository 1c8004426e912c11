package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and animates a sprite in one of two layouts. In layoutType 0, each sequence in frames
 * lists tiles of frameData, and each tile is built from parts cut out of regions. In layoutType 1,
 * the image is a grid of equal frames. In that grid layout, frames[0] is an optional frame order,
 * frames[1] holds optional durations and frames[2] holds optional bounds. While hidden is set,
 * most getters return 0 and most setters do nothing.
 */
public class Sprite extends Entity {
    public Sprite(String var1, Image var2) {
        SpriteLoader.loadSprite(this, var1, var2);
    }

    /**
     * drawMode 1 sends every part through MathUtil.drawNumberAt with paletteIndex.
     */
    public Sprite(String var1, String var2, int var3) {
        SpriteLoader.loadSprite(this, var1, MathUtil.loadImage(var2));
        this.drawMode = 1;
        this.paletteIndex = var3;
    }

    public final void setPaletteIndex(int var1) {
        this.paletteIndex = var1;
    }

    public Sprite() {
    }

    public Sprite(String var1, String var2) {
        SpriteLoader.loadSprite(this, var1, MathUtil.loadImage(var2));
    }

    /**
     * Grid layout. A 64x32 image with 16x16 frames gives 4 * 2 = 8 totalFrames. All three frames
     * slots start null, so there is no custom order, no timing and no bounds.
     */
    public Sprite(Image var1, int var2, int var3) {
        this.layoutType = 1;
        this.image = var1;
        this.width = var2;
        this.height = var3;
        this.totalFrames = this.image.getWidth() / this.width * (this.image.getHeight() / this.height);
        this.frames = new int[3][];
    }

    /**
     * If width or height is 0, the division throws and the exception is swallowed, so totalFrames
     * keeps its old value.
     */
    public final void setImage(Image var1) {
        this.image = var1;

        try {
            this.totalFrames = this.image.getWidth() / this.width * (this.image.getHeight() / this.height);
        } catch (Exception var3) {
        }

    }

    /**
     * totalFrames is not recomputed here, so a later frame wrap still uses the previous count.
     */
    public final void setImageLayout(Image var1, int var2, int var3, int var4) {
        this.image = var1;
        this.width = var2;
        this.height = var3;
        this.sequenceLength = var4;
    }

    final void assignImage(Image var1) {
        if (var1 == null) {
            throw new NullPointerException();
        } else {
            this.image = var1;
        }
    }

    /**
     * Only sequence layouts react. Setting the current sequence again does not restart its frame
     * or timer. The bound is frameCount, the number of sequences.
     */
    public final void setSequenceIndex(int var1) {
        if (this.layoutType == 0 && !this.hidden) {
            if (var1 >= 0 && var1 < this.frameCount) {
                if (var1 != this.sequenceIndex) {
                    this.sequenceIndex = var1;
                    this.frameIndex = 0;
                    this.timerStarted = false;
                }

            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * This resets sequenceFrame to 0, so a grid sprite with a custom order resumes from the start
     * of that order.
     */
    public final void setFrameIndex(int var1) {
        if (var1 >= 0 && var1 < this.getFrameCount()) {
            this.frameIndex = var1;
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
     * The range 0..7 matches the drawRegion transform values. In the sequence layout the value is
     * stored in the current sequence header, so each sequence keeps its own transform.
     */
    public final void setTransform(int var1) {
        if (!this.hidden) {
            if (var1 >= 0 && var1 <= 7) {
                if (this.layoutType != 0) {
                    this.transform = var1;
                } else {
                    this.frames[this.sequenceIndex][3] = var1;
                }

            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * In a grid with a custom order, this steps through frames[0] and wraps at getFrameCount().
     * Otherwise frameIndex itself wraps.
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
     * Going back from index 0 wraps to getFrameCount() - 1, matching nextFrame.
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
     * Direction 0 steps forward and any other value steps back. Nothing happens for sprites
     * without durations. The first call only starts the clock, unless the duration is 0.
     */
    private final void advanceTime(long var1, int var3) {
        if (!this.hidden) {
            if (this.isAnimated()) {
                if (!this.timerStarted) {
                    this.timerStarted = true;
                    this.lastFrameTime = var1;
                }

                int var4 = 0;
                // Animated sequence entries are (tile, duration) pairs from index 4. For frame 2,
                // the duration sits at 4 + 4 + 1 = 9.
                var4 = this.layoutType == 0 ? this.frames[this.sequenceIndex][4 + (this.frameIndex << 1) + 1] : this.frames[1][this.sequenceFrame];
                // At most one frame advances per call, and the clock resets to now. Time beyond
                // one duration is dropped, not caught up.
                if (var1 - this.lastFrameTime >= (long) var4) {
                    if (var3 == 0) {
                        this.nextFrame();
                    } else {
                        this.previousFrame();
                    }

                    this.lastFrameTime = var1;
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
     * Returns true once frameIndex reaches the last frame or the sprite is hidden. Otherwise it
     * advances and returns false, so callers can loop until true.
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
     * The mirror of advanceUnlessEnd: true at frame 0 or when hidden.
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
    private final int getTileIndex(int var1, int var2) {
        if (this.layoutType == 0 && !this.hidden) {
            return this.isAnimated() ? this.frames[var1][4 + (var2 << 1)] : this.frames[var1][var2 + 4];
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 for grid sprites. The center getters use that value to fall back to posX/posY.
     */
    private final int getCurrentTileIndex() {
        if (this.layoutType == 0 && !this.hidden) {
            return this.isAnimated() ? this.frames[this.sequenceIndex][4 + (this.frameIndex << 1)] : this.frames[this.sequenceIndex][4 + this.frameIndex];
        } else {
            return -1;
        }
    }

    /**
     * For sequences, this is the sequence header slot 1. Otherwise it is totalFrames.
     */
    public final int getFrameCount() {
        return this.layoutType == 0 && !this.hidden ? this.frames[this.sequenceIndex][1] : this.totalFrames;
    }

    private final boolean isAnimated() {
        if (this.layoutType != 0) {
            return this.frames[1] != null;
        } else {
            return this.frames[this.sequenceIndex][2] == 1;
        }
    }

    /**
     * A frameData row holds header values in 0..7, then slot 1 four-int parts from 8, then slot 2
     * four-int boxes (x, y, w, h). With 3 parts, box 1 x is at 8 + 12 + 4 = 24. An out-of-range
     * box gives 0, not posX.
     */
    private final int getFrameX(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else {
            if (var2 >= 0 && var2 < this.frameData[var1][2]) {
                byte var4 = 8;
                int var5 = var4 + (this.frameData[var1][1] << 2) + (var2 << 2);
                return this.frameData[var1][var5] + this.posX;
            } else {
                return 0;
            }
        }
    }

    private final int getFrameY(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else {
            if (var2 >= 0 && var2 < this.frameData[var1][2]) {
                byte var4 = 8;
                int var5 = var4 + (this.frameData[var1][1] << 2) + (var2 << 2) + 1;
                return this.frameData[var1][var5] + this.posY;
            } else {
                return 0;
            }
        }
    }

    private final int getFrameDepth(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else if (var2 >= 0 && var2 < this.frameData[var1][2]) {
            byte var4 = 8;
            int var5 = var4 + (this.frameData[var1][1] << 2) + (var2 << 2) + 2;
            return this.frameData[var1][var5];
        } else {
            return 0;
        }
    }

    /**
     * The stored rectangle replaces the full frame in the grid-layout box getters. Its x offset is
     * always 0.
     */
    public final void setBounds(int var1, int var2, int var3, int var4) {
        if (!this.hidden) {
            int[] var5 = new int[]{0, var2, var3, var4};
            this.frames[2] = var5;
        }
    }

    /**
     * The argument selects the collision box of the current tile. In the grid layout it is ignored
     * and the bounds or full frame are used.
     */
    public final int getX(int var1) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][0] + this.posX : this.posX;
        } else {
            int var2 = this.getCurrentTileIndex();
            return this.getFrameX(var2, var1);
        }
    }

    /**
     * Always uses box 0 of frame 0 of sequence 0, whatever the current frame.
     */
    public final int getDefaultX(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][0] + this.posX : this.posX;
        } else {
            int var3 = this.getTileIndex(0, 0);
            return this.getFrameX(var3, 0);
        }
    }

    public final int getY(int var1) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][1] + this.posY : this.posY;
        } else {
            int var2 = this.getCurrentTileIndex();
            return this.getFrameY(var2, var1);
        }
    }

    public final int getDefaultY(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][1] + this.posY : this.posY;
        } else {
            int var3 = this.getTileIndex(0, 0);
            return this.getFrameY(var3, 0);
        }
    }

    /**
     * Returns the box width, which sits at slot +2 of the box.
     */
    public final int getWidth(int var1) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][2] : this.width;
        } else {
            int var2 = this.getCurrentTileIndex();
            return this.getFrameDepth(var2, var1);
        }
    }

    public final int getDefaultWidth(int var1, int var2) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][2] : this.width;
        } else {
            int var3 = this.getTileIndex(0, 0);
            return this.getFrameDepth(var3, 0);
        }
    }

    public final int getHeight(int var1) {
        if (this.hidden) {
            return 0;
        } else if (this.layoutType != 0) {
            return this.frames[2] != null ? this.frames[2][3] : this.height;
        } else {
            int var2 = this.getCurrentTileIndex();
            // Same lookup as getFrameDepth, but reads slot +3, the box height.
            Sprite var3 = this;
            if (this.hidden) {
                return 0;
            } else if (var1 >= 0 && var1 < var3.frameData[var2][2]) {
                byte var4 = 8;
                int var5 = var4 + (var3.frameData[var2][1] << 2) + (var1 << 2) + 3;
                return var3.frameData[var2][var5];
            } else {
                return 0;
            }
        }
    }

    /**
     * This is the number of collision boxes in the current tile. Grid sprites count as 1.
     */
    private int getTileCount() {
        if (this.layoutType == 0 && !this.hidden) {
            int var1 = this.getCurrentTileIndex();
            return this.frameData[var1][2];
        } else {
            return 1;
        }
    }

    /**
     * Compares box 0 of the other sprite with box var3 of this one. Touching edges count as
     * contact. The other sprite must be visible and not hidden; this one must be active and not
     * hidden.
     */
    public final boolean collidesWith(Sprite var1, int var2, int var3, int var4) {
        if (!var1.visible) {
            return false;
        } else if (var1.hidden) {
            return false;
        } else {
            int var5 = var1.getX(0);
            int var6 = var1.getY(0);
            int var7 = var1.getWidth(0);
            int var8 = var1.getHeight(0);
            byte var9 = 1;
            if (this.active && !this.hidden) {
                int var10 = this.getX(var3);
                int var11 = this.getY(var3);
                int var12 = this.getWidth(var3);
                int var13 = this.getHeight(var3);
                if (var9 == 1) {
                    return rectsOverlap(var10, var11, var12, var13, var5, var6, var7, var8);
                } else if (var9 == 2) {
                    if (var6 >= var11 && var6 + var8 <= var11 + var13 && var5 >= var10 && var5 + var7 <= var10 + var12) {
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

    /**
     * Tiles without collision boxes never collide. Without this check, the missing-box getters
     * would return 0 and could report hits at the origin.
     */
    public final boolean collidesWithSprite(Sprite var1) {
        return this.getTileCount() == 0 || var1.getTileCount() == 0 ? false : this.collidesWith(var1, 0, 0, 1);
    }

    /**
     * With header values 6 = -8 and 7 = 8, the width is 16 and the origin is posX - 8, so the
     * center is posX.
     */
    public final int getCenterX() {
        if (this.hidden) {
            return 0;
        } else {
            int var1;
            int var2 = (var1 = this.getCurrentTileIndex()) == -1 ? this.posX : this.getOriginX();
            return var2 + (this.getWidth() >> 1);
        }
    }

    public final int getCenterY() {
        if (this.hidden) {
            return 0;
        } else {
            int var1;
            int var2 = (var1 = this.getCurrentTileIndex()) == -1 ? this.posY : this.getOriginY();
            return var2 + (this.getHeight() >> 1);
        }
    }

    /**
     * Uses frame 0 of sequence 0, not the current frame.
     */
    public final int getFrameCenterX() {
        if (this.hidden) {
            return 0;
        } else {
            int var1;
            int var2 = (var1 = this.getTileIndex(0, 0)) == -1 ? this.posX : this.getFrameOriginX(0, 0);
            int var6 = this.layoutType == 0 && !this.hidden ? this.frameData[this.getTileIndex(0, 0)][7] + this.posX - this.getFrameOriginX(0, 0) : this.width;
            return var2 + (var6 >> 1);
        }
    }

    public final int getFrameCenterY() {
        if (this.hidden) {
            return 0;
        } else {
            int var1;
            int var2 = (var1 = this.getCurrentTileIndex()) == -1 ? this.posY : this.getFrameOriginY(0, 0);
            int var6 = this.layoutType == 0 && !this.hidden ? this.frameData[this.getTileIndex(0, 0)][5] + this.posY - this.getFrameOriginY(0, 0) : this.height;
            return var2 + (var6 >> 1);
        }
    }

    /**
     * Uses collision box 1 against 16-pixel cells, scanning only the layer's startRow..endRow by
     * startCol..endCol window. collided is set on a hit and cleared only when the sprite cannot
     * collide. A miss leaves collided unchanged.
     */
    public final boolean collidesWithMap(Layer var1, int var2, int var3) {
        if (!this.hidden && this.active && this.visible) {
            int var4 = this.getX(1);
            int var5 = this.getY(1);
            int var6 = this.getWidth(1);
            int var7 = this.getHeight(1);
            int var10 = var1.startRow;

            while (var10 < var1.endRow) {
                for (int var9 = var1.startCol; var9 < var1.endCol; ++var9) {
                    if (var1.tileFlagAt(var9, var10, 3) != 0 && rectsOverlap(var4, var5, var6, var7, var9 << 4, var10 << 4, 16, 16)) {
                        this.collided = true;
                        return true;
                    }
                }

                ++var10;
            }

            return false;
        } else {
            this.collided = false;
            return false;
        }
    }

    /**
     * The first pass only sets collided using box 1. The second pass uses box 0 and returns the
     * first hit cell as {x, y, 16, 16}. collided can therefore be true from box 1 while null is
     * returned.
     */
    public final int[] findCollidingTile(Layer var1, int var2) {
        if (!this.hidden && this.active && this.visible) {
            int var8 = 3;
            int var10 = this.getX(1);
            int var11 = this.getY(1);
            int var12 = this.getWidth(1);
            int var13 = this.getHeight(1);

            label183:
            for (int var16 = var1.startRow; var16 < var1.endRow; ++var16) {
                for (int var15 = var1.startCol; var15 < var1.endCol; ++var15) {
                    if (var1.tileFlagAt(var15, var16, var8) != 0) {
                        if (rectsOverlap(var10, var11, var12, var13, var15 << 4, var16 << 4, 16, 16)) {
                            this.collided = true;
                            break label183;
                        }

                        this.collided = false;
                    }
                }
            }

            var8 = 3;
            if (!this.hidden && this.active && this.visible) {
                var10 = this.getX(0);
                var11 = this.getY(0);
                var12 = this.getWidth(0);
                var13 = this.getHeight(0);

                for (int var16 = var1.startRow; var16 < var1.endRow; ++var16) {
                    for (int var14 = var1.startCol; var14 < var1.endCol; ++var14) {
                        if (var1.tileFlagAt(var14, var16, var8) != 0 && rectsOverlap(var10, var11, var12, var13, var14 << 4, var16 << 4, 16, 16)) {
                            this.collided = true;
                            return new int[]{var14 << 4, var16 << 4, 16, 16};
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
     * Arguments are x, y, w, h of each rectangle. Edges are inclusive: a 16-wide rectangle at x 0
     * and another at x 16 overlap.
     */
    public static boolean rectsOverlap(int var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7) {
        return var5 + var7 < var1 ? false : (var5 > var1 + var3 ? false : (var4 + var6 < var0 ? false : var4 <= var0 + var2));
    }

    public final void translate(int var1, int var2) {
        this.posX += var1;
        this.posY += var2;
    }

    private final int getOriginY() {
        int var1 = this.getCurrentTileIndex();
        return this.frameData[var1][4] + this.posY;
    }

    private final int getOriginX() {
        int var1 = this.getCurrentTileIndex();
        return this.frameData[var1][6] + this.posX;
    }

    /**
     * Header values 6 and 7 are the left and right edges relative to posX, so posX cancels out.
     */
    public final int getWidth() {
        if (this.layoutType == 0 && !this.hidden) {
            int var1 = this.getCurrentTileIndex();
            return this.frameData[var1][7] + this.posX - this.getOriginX();
        } else {
            return this.width;
        }
    }

    public final int getHeight() {
        if (this.layoutType == 0 && !this.hidden) {
            int var1 = this.getCurrentTileIndex();
            return this.frameData[var1][5] + this.posY - this.getOriginY();
        } else {
            return this.height;
        }
    }

    private final int getFrameOriginY(int var1, int var2) {
        int var3 = this.getTileIndex(var1, var2);
        return this.frameData[var3][4] + this.posY;
    }

    private final int getFrameOriginX(int var1, int var2) {
        int var3 = this.getTileIndex(var1, var2);
        return this.frameData[var3][6] + this.posX;
    }

    /**
     * Parts outside the Graphics clip are skipped. For sequences, the transform field is
     * overwritten with each part's transform, so it is only scratch while drawing.
     */
    public final void draw(Graphics var1) {
        if (!this.hidden && this.visible) {
            int var2;
            int var3;
            int var4;
            int var5;
            switch (this.layoutType) {
                case 0:
                    var3 = this.posX;
                    var5 = this.posY;
                    int var7 = var1.getClipX();
                    int var8 = var1.getClipY();
                    int var9 = var1.getClipWidth();
                    int var10 = var1.getClipHeight();
                    // A nonzero sequence transform takes the branch that repositions every part
                    // around posX/posY.
                    var2 = this.hidden ? 0 : this.frames[this.sequenceIndex][3];
                    var4 = 8;
                    int var11;
                    int var12;
                    int var13;
                    int var14;
                    int var15;
                    int var16;
                    int var17;
                    if (var2 == 0) {
                        var13 = this.getCurrentTileIndex();
                        var11 = this.frameData[var13][1];

                        // Each part uses four ints: region index, x offset, y offset and
                        // transform. The index advances by 4 per part.
                        for (int var6 = 0; var6 < var11; ++var6) {
                            var15 = this.frameData[var13][var4 + 0];
                            var12 = this.frameData[var13][var4 + 1] + var3;
                            var14 = this.frameData[var13][var4 + 2] + var5;
                            this.transform = this.frameData[var13][var4 + 3];
                            var16 = this.regions[var15][0];
                            var17 = this.regions[var15][1];
                            int var18 = this.regions[var15][2];
                            int var19 = this.regions[var15][3];
                            // Culls against the clip, using the region size at the part's offset.
                            if (rectsOverlap(var12, var14, var18, var19, var7, var8, var9, var10)) {
                                switch (this.drawMode) {
                                    case 1:
                                        MathUtil.drawNumberAt(var1, this.image, this.paletteIndex, var12, var14, 10, 3);
                                        break;
                                    case 2:
                                        MathUtil.drawFrame(var1, this.image, var12, var14, this.width, this.height, this.transform, this.sequenceLength, 3);
                                        break;
                                    default:
                                        drawImageRegion(var1, this.image, var16, var17, var18, var19, this.transform, var12, var14, 20);
                                }
                            }

                            var4 += 4;
                        }
                    } else {
                        // The sequence has its own transform: mirror or rotate each tile around the sprite origin
                        var13 = this.getCurrentTileIndex();
                        var11 = this.frameData[var13][1];

                        for (int var6 = 0; var6 < var11; ++var6) {
                            var15 = this.frameData[var13][var4 + 0];
                            var12 = this.frameData[var13][var4 + 1] + var3;
                            var14 = this.frameData[var13][var4 + 2] + var5;
                            this.transform = this.frameData[var13][var4 + 3];
                            var16 = this.regions[var15][0];
                            var17 = this.regions[var15][1];
                            int var20 = this.regions[var15][2];
                            int var21 = this.regions[var15][3];
                            int var22 = var3 - var12;
                            int var23 = var5 - var14;
                            // Combines the part's own transform with the sequence transform. Row 0
                            // and column 0 leave the other value unchanged.
                            this.transform = transformTable[this.transform][var2];
                            switch (var2) {
                                case 1:
                                    // A part at y offset 6 with height 10 gives var23 = -6, so the
                                    // new top is posY - 16 and the part mirrors across posY.
                                    var14 = var5 - (var21 - var23);
                                    break;
                                case 2:
                                    // A part at x offset 4 with width 10 spans 4..14; it moves to
                                    // -14..-4.
                                    var12 = var3 - (var20 - var22);
                                    break;
                                case 3:
                                    var12 = var3 - (var20 - var22);
                                    var14 = var5 - (var21 - var23);
                                    break;
                                case 4:
                                    // Cases 4 to 7 swap axes. A part at offset (4, 6) lands at (6,
                                    // 4) before any mirroring.
                                    var12 = var3 - var23;
                                    var14 = var5 - var22;
                                    break;
                                case 5:
                                    var12 = var3 - (var21 - var23);
                                    var14 = var5 - var22;
                                    break;
                                case 6:
                                    var12 = var3 - var23;
                                    var14 = var5 - (var20 - var22);
                                    break;
                                case 7:
                                    var12 = var3 - (var21 - var23);
                                    var14 = var5 - (var20 - var22);
                                    break;
                                default:
                                    break;
                            }

                            if (rectsOverlap(var12, var14, var20, var21, var7, var8, var9, var10)) {
                                switch (this.drawMode) {
                                    case 1:
                                        MathUtil.drawNumberAt(var1, this.image, this.paletteIndex, var12, var14, 10, 3);
                                        break;
                                    case 2:
                                        MathUtil.drawFrame(var1, this.image, var12, var14, this.width, this.height, 0, this.sequenceLength, 3);
                                        break;
                                    default:
                                        drawImageRegion(var1, this.image, var16, var17, var20, var21, this.transform, var12, var14, 20);
                                }
                            }

                            var4 += 4;
                        }
                    }
                    break;
                // Grid sprites draw frameIndex with their stored transform and anchor.
                case 1:
                    MathUtil.drawFrame(var1, this.image, this.posX, this.posY, this.width, this.height, this.transform, this.frameIndex, this.anchor);
            }

        }
    }

    /**
     * Drawing always uses anchor 20 (TOP | LEFT in Graphics), whatever the last argument is.
     */
    private static void drawImageRegion(Graphics var0, Image var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9) {
        var0.drawRegion(var1, var2, var3, var4, var5, var6, var7, var8, 20);
    }

    /**
     * An 8x8 table indexed by part transform, then sequence transform, giving the combined
     * drawRegion transform.
     */
    private static int[][] transformTable = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    /**
     * For sequences: one array per sequence, with header slot 1 the frame count, slot 2 the
     * animated flag and slot 3 the transform, then tile entries from 4. For grid sprites: order,
     * durations and bounds.
     */
    int[][] frames;
    /**
     * The number of sequences; setSequenceIndex checks against it.
     */
    int frameCount;
    /**
     * One row per tile, with header values 0..7 followed by parts and collision boxes.
     */
    int[][] frameData;
    int totalFrames;
    /**
     * Source rectangles in image as x, y, w, h, indexed by the part's region index.
     */
    int[][] regions;
    int unusedCount;
    private int sequenceIndex;
    private int frameIndex;
    Image image;
    private long lastFrameTime;
    private boolean timerStarted;
    boolean hidden;
    public int drawMode;
    /**
     * 0 means sequence layout and 1 means grid layout; only the grid constructor sets 1.
     */
    private byte layoutType = 0;
    private int paletteIndex;
    private int sequenceLength;
    private int transform;
    private int sequenceFrame;
    public boolean collided;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT.
     */
    private int anchor = 20;
}
