package unnamed;

/**
 * The mount, ridden with # once bought (Game.enableMounts). It takes the player's place: the
 * arrow keys steer it, it walks faster, the camera follows it, exits take it, and monsters leave
 * the rider alone. Getting off puts the player where the mount stands.
 */
public final class MenuPanel extends Actor2 {
    private Context rider;

    public MenuPanel(MapScene scene, Context rider) {
        super(scene, "/res/npc/mount.a", "/res/npc/mount.png");
        this.rider = rider;
        this.step = 10;
        this.setPosition(rider.getPosX(), rider.getPosY());
        this.direction = rider.direction;
        this.setState((byte) 4);
        rider.setVisible(false);
    }

    /**
     * True when the mount's box 1 touches a wall cell (Sprite.collidesWithMap, which scans box 1
     * against slot 3 whatever is passed), so the rider cannot get off here.
     */
    public final boolean checkLayer(Layer layer, int boxIndex, int slot) {
        return collidesWithMap(layer, boxIndex, slot);
    }

    public final void release() {
        this.rider.setPosition(getPosX(), getPosY());
        this.rider.direction = this.direction;
        this.rider.setState((byte) 4);
        this.rider.setVisible(true);
    }

    public final void onDirectionPressed(int dir) {
        if (getState() != 5) {
            moveDirection(dir, (byte) 1);
            setState((byte) 5);
        }
    }

    final void onUpdate() {
        if (getState() == 5) {
            tryMoveAtDirection(this.direction);
            this.rider.setPosition(getPosX(), getPosY());
            this.map.clampCamera(getPosX() - 160 - MapScene.cameraX, getPosY() - 120 - MapScene.cameraY);
        }
    }

    final int[] getCollisionBox() {
        return findCollidingTile(this.map.map.tiles, 0);
    }
}
