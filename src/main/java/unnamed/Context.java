package unnamed;

/**
 * The player and the party actors on the map. Arrow keys latch a direction and the actor walks
 * one step a tick against the map's collision grid, the NPCs and the chests; the camera keeps the
 * player centred. Touching a chest readies it, walking off it unreadies it. The statics are the
 * bound film definition, the chapter and the current task.
 */
public final class Context extends Actor2 implements Mover {
    public static SpriteDefinition current;
    public static int chapter;
    public static int currentTaskId;

    public Role role;
    /** Set while a chest holds the player; the chest clears it (setMoving(false)). */
    private boolean atChest;

    public Context(MapScene scene, int id) {
        super(scene, "/res/npc/r" + id + ".a", "/res/npc/r" + id + ".png");
        this.id = id;
    }

    /**
     * The leader's start: the spawn point of a map entered without a restore point, standing
     * and facing down.
     */
    public final void init() {
        setPosition(104, 120);
        this.direction = 0;
        setState((byte) 4);
    }

    public final void setDirection(int dir) {
        this.direction = dir;
    }

    public final void refreshStats() {
        this.role.clampResources();
    }

    /**
     * A film removes the actor: it is hidden and stops acting.
     */
    public final void release() {
        hide();
    }

    public final void setMoving(boolean moving) {
        this.atChest = moving;
    }

    /**
     * A press the latch ignored (the same direction again after something stopped the walk)
     * still starts the walk.
     */
    public final void onDirectionPressed(int dir) {
        if (getState() != 5) {
            moveDirection(dir, (byte) 1);
            setState((byte) 5);
        }
    }

    final void onUpdate() {
        if (getState() == 5) {
            tryMoveAtDirection(this.direction);
            if (this == this.map.playerAvatar) {
                this.map.clampCamera(getPosX() - 160 - MapScene.cameraX, getPosY() - 120 - MapScene.cameraY);
            }
        }
    }

    /**
     * The first wall cell, NPC or chest box 0 touches, as {x, y, w, h}; null when free.
     */
    final int[] getCollisionBox() {
        int[] box = findCollidingTile(this.map.map.tiles, 0);
        if (box != null) {
            return box;
        }
        Npc[] npcs = this.map.npcs;
        for (int i = 0; npcs != null && i < npcs.length; ++i) {
            if (npcs[i].isActive() && collidesWith(npcs[i], 0, 0, 0)) {
                return new int[]{npcs[i].getX(0), npcs[i].getY(0), npcs[i].getWidth(0), npcs[i].getHeight(0)};
            }
        }
        Treasure[] boxes = this.map.boxes;
        for (int i = 0; boxes != null && i < boxes.length; ++i) {
            if (collidesWith(boxes[i], 0, 0, 0)) {
                if (!this.atChest) {
                    boxes[i].activate();
                    this.atChest = true;
                }
                box = new int[]{boxes[i].getX(0), boxes[i].getY(0), boxes[i].getWidth(0), boxes[i].getHeight(0)};
            } else {
                boxes[i].deactivate();
            }
        }
        return box;
    }
}
