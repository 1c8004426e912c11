/*
 * Base for map characters that turns key codes and scripted commands into direction changes,
 * animation choices and pixel moves on a MapScene. Key input goes through handleKey, which latches
 * one direction in dirFlags so that a repeated press does not restart the walk animation, then
 * calls the subclass hook onDirectionPressed. update advances the frame and calls onUpdate.
 * Direction and state pick an animation through moveTable, and setState also toggles the face icon
 * drawn by paintFace. The movement helpers translate by step pixels, then ask the subclass
 * getCollisionBox for an overlapping box and snap back against it; navigateTo and walkPath move
 * one step per call, so callers invoke them every tick until they return true.
 */
package unnamed;

import com.Listener;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色抽象类
 */
public abstract class Actor2 extends Sprite implements Listener {
    int layer;
    MapScene map;
    /**
     * Starts at 4 in every constructor; handleRepeatKey treats 5 as already walking and ignores
     * the key.
     */
    private byte state;
    int step;  //移动步长
    /**
     * Only 0 to 3 index moveTable, so update and moveDirection need a value below 4.
     */
    public int direction; //0下 1上 2左 3右 4停
    protected int tileX;
    protected int tileY;
    /**
     * Each row is {mode, index for offset 1, index for offset 2}: mode 0 picks a sequence, mode 1
     * picks a single frame, and -1 there means leave the frame as it is.
     */
    private int[][] moveTable; //移动映射表
    /**
     * One latch per direction 0 to 4 (4 is stop): 0 marks the last pressed key and -1 all others,
     * so a repeated press of the same key is ignored.
     */
    private int[] dirFlags;
    /**
     * Created by setFace(true, ...) and dropped by setFace(false, ...); paintFace draws it only
     * while showFace is set.
     */
    private Animation faceSprite;
    private boolean showFace;   // 是否显示表情
    /**
     * When false, the movement helpers still take their step but skip the snap-back and report no
     * collision.
     */
    private boolean canMove = true;

    //读取精灵数据文件并加载图片
    Actor2(MapScene map, String resourcePath, String imagePath) {
        // Field setup is delegated to Actor2(MapScene) before SpriteLoader fills this sprite's
        // region and frame tables and assigns the image.
        this(map);
        SpriteLoader.loadSprite(this, resourcePath, MathUtil.loadImage(imagePath));
    }

    Actor2(MapScene map) {
        this.state = 4;
        // Every constructor sets 6, so each translate in the movement helpers moves six pixels.
        this.step = 6;
        this.dirFlags = new int[]{-1, -1, -1, -1, -1};
        this.canMove = true;
        // Default table: direction d uses sequence 2d for offset 1 and 2d+1 for offset 2; for
        // example, direction 3 in state 5 gives sequence 7.
        this.moveTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};
        this.map = map;
    }

    Actor2() {
        // Leaves map null, so the movement and navigation helpers that read map need it assigned
        // before use.
        this.state = 4;
        this.step = 6;
        this.dirFlags = new int[]{-1, -1, -1, -1, -1};
        this.canMove = true;
        this.moveTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};
    }

    //直接由图片构造
    Actor2(MapScene map, Image sheet, int width, int height) {
        super(sheet, width, height);
        this.state = 4;
        this.step = 6;
        this.dirFlags = new int[]{-1, -1, -1, -1, -1};
        this.canMove = true;
        // Mode 1 with -1 indexes: moveDirection only records the direction, and update never calls
        // stepForward for this actor.
        this.moveTable = new int[][]{{1, -1, -1}, {1, -1, -1}, {1, -1, -1}, {1, -1, -1}};
        this.map = map;
    }

    public final void setAction(int dir) {
        // Turns using the offset-1 animation without touching state or dirFlags.
        moveDirection(dir, (byte) 1);
    }

    //设置动作
    public final void moveDirection(int dir, byte offset) {
        this.direction = dir;
        // offset must be 1 or 2, the two index columns of the row.
        if (moveTable[dir][0] == 0) {
            this.setSequenceIndex(moveTable[dir][offset]);
        } else if (moveTable[dir][0] == 1 && moveTable[dir][offset] != -1) {
            this.setFrameIndex(moveTable[dir][offset]);
        }
    }

    //设置移动映射表
    public final void setAnimTable(int[][] table) {
        // The new table must keep the {mode, index, index} row layout and cover directions 0 to 3.
        this.moveTable = table;
    }

    public final void show() {
        // Visibility and activity change together; an inactive actor ignores update and handleKey.
        setVisible(true);
        setActive(true);
    }

    public final void hide() {
        setVisible(false);
        setActive(false);
    }

    public final byte getState() {
        return state;
    }

    /**
     * States 4, 5 and 7 pick the animation and hide the face icon, 6 picks offset 1 and shows face
     * 0, and any other value only hides the icon.
     */
    public final void setState(byte state) {
        this.state = state;
        switch (state) {
            case 4:
                this.moveDirection(direction, (byte) 1);
                break;
            case 5:
                this.moveDirection(direction, (byte) 2);
                break;
            case 6:
                this.moveDirection(direction, (byte) 1);
                this.setFace(true, 0);
                // Returning here skips the setFace(false, 0) below, which every other state
                // reaches.
                return;
            case 7:
                this.moveDirection(direction, (byte) 1);
                break;
        }
        this.setFace(false, 0);
    }

    private void pressDirection(int dir) {
        // A latched direction is ignored. A new one clears the other latches and picks its
        // offset-1 animation, then setState(5) re-selects offset 2 for the same direction.
        if (dirFlags[dir] != 0) {
            this.clearOtherFlags(dir);
            dirFlags[dir] = 0;
            this.moveDirection(dir, (byte) 1);
            this.setState((byte) 5);
        }
    }

    private final void clearOtherFlags(int index) {
        int i;
        for (i = 0; i < dirFlags.length; i++)
            if (i != index)
                dirFlags[i] = -1;
    }

    //绘制表情
    public void paintFace(Graphics g) {
        if (showFace && faceSprite != null) {
            // The icon sits 3 pixels right of the actor with its bottom at the actor's y,
            // converted from map to screen by subtracting the camera offset.
            int x = getPosX() + 3;
            int y = getPosY();
            faceSprite.setPosition(x - MapScene.cameraX, y - faceSprite.getHeight() - MapScene.cameraY);
            faceSprite.draw(g);
        }
    }

    public abstract void onDirectionPressed(int dir);

    abstract void onUpdate();

    //主动刷新帧动画
    public final void update() {
        // Inactive actors neither animate nor run onUpdate.
        if (!isActive()) {
            return;
        }

        // Single-frame (mode 1) actors skip stepForward; the check uses the current direction's
        // row.
        if (moveTable[direction][0] != 1) {
            stepForward();
        }
        onUpdate();
    }

    public boolean handleKey(int key) {
        if (!isActive()) {
            return false;
        }
        // Key codes: -2 stop, 13 up, 14 down, 15 left, 16 right, giving directions 1, 0, 2 and 3.
        // The method returns false for every key.
        switch (key) {
            case -2: /* 停止 */
                // Stop is latched like a direction, so a second stop in a row does nothing; the
                // first enters state 4.
                if (dirFlags[4] != 0) {
                    this.clearOtherFlags(4);
                    dirFlags[4] = 0;
                    this.setState((byte) 4);
                }
                break;
            case 13: /* 上 */
                // The hook runs on every press, even when pressDirection ignored a repeated key.
                this.pressDirection(1);
                this.onDirectionPressed(1);
                break;
            case 14: /* 下 */
                this.pressDirection(0);
                this.onDirectionPressed(0);
                break;
            case 15: /* 左 */
                this.pressDirection(2);
                this.onDirectionPressed(2);
                break;
            case 16: /* 右 */
                this.pressDirection(3);
                this.onDirectionPressed(3);
                break;
        }
        return false;
    }

    //Y MOVE
    private final boolean tryMoveDown(int newValue) {
        // Returns true when blocked: at or past the map bottom it does not move, and on a
        // collision it snaps back; false means the full step was taken. Example: posY 100 and box
        // 0 at 104 with height 10 give i 14; a colliding box with top 120 moves posY to 105, so
        // box 0 ends at 119, one pixel above it.
        if (newValue < map.getMapHeight()) {
            translate(0, step);
            // The collision test runs after the step, at the new position; the returned box is
            // read as {x, y, width, height}.
            int[] box = this.getCollisionBox();
            if (box != null && canMove) {
                int i = getY(0) + getHeight(0) - getPosY();
                moveTo(getPosX(), box[1] - i - 1);
                return true;
            } else return false;
        } else
            return true;
    }

    //Y MOVE
    private final boolean tryMoveUp(int newValue) {
        // Moves only while box 0's top is below 0. The snap puts box 0's top at box[1] + box[3] +
        // 1, one pixel under the colliding box.
        if (newValue > 0) {
            translate(0, -step);
            int[] box = this.getCollisionBox();
            if (box != null && canMove) {
                int i = getY(0) - getPosY() - 1;
                moveTo(getPosX(), box[1] + box[3] - i);
                return true;
            } else return false;
        } else
            return true;
    }

    //X MOVE
    private final boolean tryMoveLeft(int newValue) {
        // Snaps box 0's left edge to one pixel right of the colliding box's right edge.
        if (newValue > 0) {
            // Reached only while box 0's left edge is right of 0; at the edge the method returns
            // true without moving, as the up and down helpers do.
            translate(-step, 0);
            int[] box = this.getCollisionBox();
            if (box != null && canMove) {
                int s = getX(0) - getPosX();
                moveTo(box[0] + box[2] - s + 1, getPosY());
                return true;
            } else return false;
        } else return true;
    }

    //X MOVE
    private final boolean tryMoveRight(int newValue) {
        // offset is the distance from the position to box 0's right edge. At the map's right edge
        // the actor is clamped so box 0 ends at the map width, and the result is false unless a
        // collision is found.
        int width = getX(0) + getWidth(0);
        int offset = width - getPosX();
        if (newValue >= map.getMapWidth()) {
            this.moveTo(map.getMapWidth() - offset, getPosY());
        } else translate(step, 0);

        int[] box = this.getCollisionBox();
        if (box != null && canMove) {
            // Puts box 0's right edge one pixel left of the colliding box's left edge.
            this.moveTo(box[0] - offset - 1, getPosY());
            return true;
        }
        return false;
    }

    final boolean tryMoveWithOffset(int index) {
        // Same as tryMoveAtDirection except upward, where the edge test uses box 0's top minus 10:
        // a top at 8 gives -2, so the actor counts as blocked 10 pixels before the map top.
        // Indexes outside 0 to 3 return false without moving.
        switch (index) {
            case 0:
                return tryMoveDown(this.getY(0) + this.getHeight(0));
            case 1:
                return tryMoveUp(this.getY(0) - 10);
            case 2:
                return tryMoveLeft(this.getX(0));
            case 3:
                return tryMoveRight(this.getX(0) + this.getWidth(0));
        }
        return false;
    }

    final boolean tryMoveAtDirection(int dir) {
        // Gives each helper the leading edge of box 0 for dir; any other dir returns false without
        // moving.
        switch (dir) {
            case 0: // 下
                return tryMoveDown(this.getY(0) + this.getHeight(0));
            case 1: // 上
                return tryMoveUp(this.getY(0));
            case 2: // 左
                return tryMoveLeft(this.getX(0));
            case 3: // 右
                return tryMoveRight(this.getX(0) + this.getWidth(0));
        }
        return false;
    }

    //返回碰撞到的区域，无碰撞时为null
    abstract int[] getCollisionBox();

    //显示或隐藏表情
    public final void setFace(boolean showFace, int index) {
        this.showFace = showFace;
        if (showFace) {
            // Every true call loads the image again and starts a new Animation; index picks the
            // file under /res/npc/face/.
            faceSprite = new Animation(MathUtil.loadImage("/res/npc/face/" + index + ".png"), 3, 0, -1);
            faceSprite.setDelay(100);
            faceSprite.start();
        } else {
            // paintFace skips drawing once this is null.
            faceSprite = null;
        }
    }

    //当前所在格子X
    public final int getTileX() {
        // Tiles are 16 pixels. Down, up and left use the left edge and right uses the right edge:
        // posX 40 and width 24 give tile 2, or (40 + 24) / 16 = 4 facing right. Direction 4
        // returns 0.
        switch (direction) {
            case 0:
            case 1:
            case 2:
                return this.getPosX() / 16;
            case 3:
                return (this.getPosX() + this.getWidth()) / 16;
            default:
                return 0;
        }
    }

    public final int getTileY() {
        // Down uses box 0's bottom edge and the other directions its top: a top of 30 and height
        // 20 give 1, or 50 / 16 = 3 facing down. Direction 4 returns 0.
        switch (direction) {
            case 0:
                return (this.getY(0) + this.getHeight(0)) / 16;
            case 1:
            case 2:
            case 3:
                return this.getY(0) / 16;
            default:
                return 0;
        }
    }

    /**
     * 通过地图里的格子来移动
     *
     * @param currentX      当前角色的格子X
     * @param currentY      当前角色的格子Y
     * @param targetGridX   目标格子X
     * @param targetGridY   目标格子Y
     * @param axis          0为先X后Y，1为先Y后X
     * @return              当到达目的地格子时，返回true
     */
    public boolean navigateTo(int currentX, int currentY, int targetGridX, int targetGridY, int axis) {
        // The tile is sampled before this call's step, so the result describes the position at the
        // start of the call and a landing step is reported by the next call.
        tileX = getTileX();
        tileY = getTileY();

        Game.log(tileX + "," + tileY);

        // Each call makes at most one step: along the first axis until its tile matches, then
        // along the other. When getCollisionBox reports an overlap at the current position, a
        // stepAround helper takes the step instead, choosing its side from the caller's currentX
        // or currentY, while free steps compare the computed tile.
        switch (axis) {       //如果axis == 0，则先x后y；反之先y后x
            case 0:
                if (tileX != targetGridX) {
                    if (this.getCollisionBox() != null) {     //表示有碰撞了
                        if (currentX < targetGridX) {
                            stepAroundX(targetGridY, 0);
                        } else {
                            stepAroundX(targetGridY, 1);
                        }
                    } else {
                        Game.log(" 1 if");
                        if (tileX < targetGridX) {
                            translate(step, 0);
                        } else {
                            translate(-step, 0);
                        }
                    }
                } else { // X已对齐，再调整Y
                    if (this.tileY != targetGridY) {
                        if (this.getCollisionBox() != null) {
                            if (currentY > targetGridY) {
                                stepAroundY(targetGridX, 0);
                            } else {
                                stepAroundY(targetGridX, 1);
                            }
                        } else {
                            if (tileY < targetGridY) {
                                translate(0, step);
                            } else {
                                translate(0, -step);
                            }
                        }
                    }
                }
                break;
            case 1:    //先调整Y后X
                if (this.tileY != targetGridY) {
                    if (this.getCollisionBox() != null) {
                        if (currentY > targetGridY) {
                            stepAroundY(targetGridX, 0);
                        } else {
                            stepAroundY(targetGridX, 1);
                        }
                    } else {
                        Game.log(" 1 if");
                        if (tileY < targetGridY) {
                            translate(0, step);
                        } else {
                            translate(0, -step);
                        }
                    }
                } else { // Y已对齐，再调整X
                    if (tileX != targetGridX) {
                        if (getCollisionBox() != null) {
                            if (currentX < targetGridX) {
                                stepAroundX(targetGridY, 0);
                            } else {
                                stepAroundX(targetGridY, 1);
                            }
                        } else {
                            if (tileX < targetGridX) {
                                translate(step, 0);
                            } else {
                                translate(-step, 0);
                            }
                        }
                    }
                }
                break;
        }
        if (tileX == targetGridX && tileY == targetGridY) {
            return true;        //当到达目标时返回true
        } else {
            return false;
        }


    }

    //辅助绕路
    private void stepAroundX(int targetGridY, int axis) {
        // axis 0 heads right and 1 left. A vertical step toward targetGridY comes first: up when
        // the current row is greater, down otherwise, including when equal. If that step collides
        // it is kept and nothing more happens; otherwise the horizontal step follows only when
        // flag 3 of the next tile that way is 0.
        switch (axis) {
            case 0:
                if (this.getTileY() > targetGridY) {
                    translate(0, -step);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX() + 1, getTileY(), 3) == 0) {
                            translate(step, 0);
                        } else {
                            return;
                        }
                    }
                } else {
                    translate(0, step);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX() + 1, getTileY(), 3) == 0) {
                            translate(step, 0);
                        } else {
                            return;
                        }
                    }
                }
                break;

            case 1:
                if (this.getTileY() > targetGridY) {
                    translate(0, -step);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX() - 1, getTileY(), 3) == 0) {
                            translate(-step, 0);
                        } else {
                            return;
                        }
                    }
                } else {
                    translate(0, step);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX() - 1, getTileY(), 3) == 0) {
                            translate(-step, 0);
                        } else return;
                    }
                }
                break;
        }
    }

    //辅助绕路
    private void stepAroundY(int gridX, int axis) {
        // axis 0 heads up and 1 down. The sideways step goes left while the column is more than
        // one past gridX, else right: with gridX 5, column 7 goes left and column 6 goes right.
        // With no collision after it, the vertical step follows only when flag 3 of the tile above
        // (axis 0) or below (axis 1) is 0.
        switch (axis) {
            case 0:
                if (this.getTileX() > gridX + 1) {
                    translate(-step, 0);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX(), getTileY() - 1, 3) == 0) {
                            translate(0, -step);
                        } else {
                            return;
                        }
                    }
                } else {
                    translate(step, 0);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX(), getTileY() - 1, 3) == 0) {
                            translate(0, -step);
                        } else {
                            return;
                        }
                    }
                }
                break;
            case 1:
                if (this.getTileX() > gridX + 1) {
                    translate(-step, 0);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else {
                        if (map.map.tiles.tileFlagAt(getTileX(), getTileY() + 1, 3) == 0) {
                            translate(0, step);
                        } else {
                            return;
                        }
                    }
                } else {
                    translate(step, 0);
                    if (this.getCollisionBox() != null) {
                        return;
                    } else if (map.map.tiles.tileFlagAt(getTileX(), getTileY() + 1, 3) == 0) {
                        translate(0, step);
                    } else {
                        return;
                    }
                }
                break;
        }

    }

    public boolean isFartherHorizontal(int currentX, int currentY, int targetGridX, int targetGridY) {
        // Ties count as vertical: a difference of 3 on both axes returns false.
        if (Math.abs(currentX - targetGridX) > Math.abs(currentY - targetGridY)) {
            return true;  //如果X相差比Y更大，返回true
        }
        return false;
    }

    public final boolean isShowingFace() {
        return this.showFace;
    }

    /**
     * A held arrow key: an actor that stopped walking starts again in its direction.
     */
    public final boolean handleRepeatKey(int key) {
        // The table maps key - 13 to a direction, so 15 gives index 2, direction 2. Only the hook
        // runs; dirFlags, state and the animation are not changed here.
        if (key < 13 || key > 16 || getState() == 5) {
            return false;
        }
        onDirectionPressed(new int[]{1, 0, 2, 3}[key - 13]);
        return true;
    }

    /**
     * Returned by both getId and getNpcId.
     */
    int id;
    /**
     * The point list walkPath is following; pathIndex is the next point to reach.
     */
    private int[][] path;
    private int pathIndex;

    public final int getId() {
        return this.id;
    }

    public final int getNpcId() {
        return this.id;
    }

    final void moveTo(int x, int y) {
        setPosition(x, y);
    }

    /**
     * Walks a path of {x, y} pixel points one step per call, x first, then y; true once the last
     * point is reached. A path equal to the one being walked carries on where it was.
     */
    public final boolean walkPath(int[][] points) {
        // Only the length and first point are compared, so another list sharing both continues
        // from the stored index.
        if (path == null || path.length != points.length || path[0][0] != points[0][0] || path[0][1] != points[0][1]) {
            path = points;
            pathIndex = 0;
        }
        if (pathIndex < points.length) {
            int dx = points[pathIndex][0] - getPosX();
            int dy = points[pathIndex][1] - getPosY();
            if (dx != 0) {
                // Uses the offset-2 animation for the travel direction without changing state.
                moveDirection(dx > 0 ? 3 : 2, (byte) 2);
                // The step is clipped to the remaining distance so it never overshoots: step 6
                // with dx 4 moves 4 and lands on the point.
                translate(dx > 0 ? Math.min(step, dx) : Math.max(-step, dx), 0);
            } else if (dy != 0) {
                moveDirection(dy > 0 ? 0 : 1, (byte) 2);
                translate(0, dy > 0 ? Math.min(step, dy) : Math.max(-step, dy));
            }
            // A point counts as reached only when both coordinates match exactly; the next call
            // then heads for the following point.
            if (getPosX() == points[pathIndex][0] && getPosY() == points[pathIndex][1]) {
                ++pathIndex;
            }
        }
        return pathIndex >= points.length;
    }
}
