package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMode;

/**
 * A map exit at (x, y): touching it (or, for a key exit, pressing 19 on it) loads map targetMap
 * with the player at (targetX, targetY). flagIndex -1 is always open; any other exit is open once
 * Game.flags[flagIndex] is set. The marker is drawn over the map in screen space, so the sprite
 * itself stays hidden in the layer.
 */
public final class SwitchPoint extends ImageSprite {
    private int targetMap;
    private int targetX;
    private int targetY;
    private int flagIndex;
    private boolean keyOnly;
    private MapScene scene;

    public SwitchPoint(MapScene scene, Image point, int x, int y, int targetMap, int targetX, int targetY, int flagIndex) {
        super(point, 16, 16, x, y, 0);
        this.targetMap = targetMap;
        this.targetX = targetX;
        this.targetY = targetY;
        this.flagIndex = flagIndex;
        this.setVisible(false);
    }

    /**
     * The world maps (36, 37) read /res/data/switchPoint/&lt;id&gt;.txt too, but their exits open
     * only on key 19. Never null: no file gives no exits.
     */
    public static SwitchPoint[] loadSwitchPoints(MapScene scene, int mapId) {
        ResourceLoader table = ResourceLoader.open("/res/data/switchPoint/" + mapId + ".txt");
        if (table == null) {
            return new SwitchPoint[0];
        }
        Image image = MathUtil.loadImage("/res/map/misc/point.png");
        SwitchPoint[] points = new SwitchPoint[table.getInt("count")];
        for (int i = 0; i < points.length; ++i) {
            int[] v = table.getInts("" + i);
            points[i] = new SwitchPoint(scene, image, v[0], v[1], v[2], v[3], v[4], v.length > 5 ? v[5] : -1);
            points[i].keyOnly = true;
        }
        table.close();
        return points;
    }

    public final void attach(MapScene scene) {
        this.scene = scene;
    }

    public final boolean isEnabled() {
        return this.flagIndex < 0 || Game.flags[this.flagIndex] != 0;
    }

    /**
     * Key 19 on a key exit.
     */
    public final boolean trigger(int key, Sprite subject) {
        return this.keyOnly && key == 19 && this.enter(subject);
    }

    /**
     * Walking onto an exit; true when the map change has started.
     */
    public final boolean check(Sprite subject) {
        this.update();
        return !this.keyOnly && this.isEnabled() && this.enter(subject);
    }

    private boolean enter(Sprite subject) {
        if (!rectsOverlap(subject.getX(0), subject.getY(0), subject.getWidth(0), subject.getHeight(0), getPosX(), getPosY(), 16, 16)) {
            return false;
        }
        MapScene.mapId = this.targetMap;
        subject.setPosition(this.targetX, this.targetY);
        this.scene.playerAvatar.setPosition(this.targetX, this.targetY);
        Game.restored = true;
        Monster.respawn = true;
        GameMode.setMode(2);
        return true;
    }

    /** The marker's animation, one frame per call. */
    public final void update() {
        nextFrame();
    }

    /** The marker at its place on the screen. */
    public final void paint(Graphics g) {
        MathUtil.drawFrame(g, this.image, getPosX() - MapScene.cameraX, getPosY() - MapScene.cameraY, 16, 16, 0, getFrameIndex(), Graphics.TOP | Graphics.LEFT);
    }
}
