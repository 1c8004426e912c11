package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A person on the map or in a film. Key 19 with the player beside it starts its talk; film NPCs
 * walk scripted paths. Rows of an NPC file (/res/data/npc/&lt;mapId&gt;.txt for a map,
 * g&lt;groupId&gt;.txt for a film group): type,id,x,y,direction,resource,frameWidth,frameHeight,talkId
 * where type 0 is a frame grid image and types 1 and 2 are "image|animation" under /res/npc/.
 */
public final class Npc extends Actor2 {
    /** Set while the NPC walks a scripted path; it starts no talk then. */
    public boolean walkLock;
    private int talkId;

    /** A frame grid: the frames of sheet, fw by fh each. */
    public Npc(MapScene scene, int id, int x, int y, int dir, int layer, Image sheet, int fw, int fh,
            Object unusedA, Object unusedB, int talkId, int unusedC, Object unusedD) {
        super(scene, sheet, fw, fh);
        this.place(id, x, y, dir, layer, talkId);
    }

    /** A SpriteX animation with its image, both under /res/npc/, in the given state. */
    public Npc(MapScene scene, int id, int x, int y, int dir, int layer, String image, String anim,
            Object unusedA, Object unusedB, int talkId, int unusedC, Object unusedD, byte state) {
        this(scene, id, x, y, dir, layer, image, anim, unusedA, unusedB, talkId, unusedC, unusedD);
        this.setState(state);
    }

    public Npc(MapScene scene, int id, int x, int y, int dir, int layer, String image, String anim,
            Object unusedA, Object unusedB, int talkId, int unusedC, Object unusedD) {
        super(scene, "/res/npc/" + anim, "/res/npc/" + image);
        this.place(id, x, y, dir, layer, talkId);
        this.setState((byte) 4);
    }

    /** A SpriteX animation and image given by full path. */
    public Npc(MapScene scene, String anim, String image, int id) {
        super(scene, anim, image);
        this.id = id;
    }

    private void place(int id, int x, int y, int dir, int layer, int talkId) {
        this.id = id;
        this.layer = layer;
        this.talkId = talkId;
        this.setPosition(x, y);
        this.setAction(dir);
    }

    public static Npc[] loadNpcs(MapScene scene, int mapId) {
        return load(scene, "/res/data/npc/" + mapId + ".txt");
    }

    public static Npc[] loadGroup(MapScene scene, int groupId) {
        return load(scene, "/res/data/npc/g" + groupId + ".txt");
    }

    /**
     * Null when the file is missing.
     */
    private static Npc[] load(MapScene scene, String path) {
        ResourceLoader table = ResourceLoader.open(path);
        if (table == null) {
            return null;
        }
        Npc[] npcs = new Npc[table.getInt("count")];
        for (int i = 0; i < npcs.length; ++i) {
            String[] r = table.getRow("" + i);
            int[] v = new int[r.length];
            for (int j = 0; j < r.length; ++j) {
                v[j] = j == 5 ? 0 : MathUtil.parseInt(r[j]);
            }
            if (v[0] == 0) {
                npcs[i] = new Npc(scene, v[1], v[2], v[3], v[4], 0, MathUtil.loadImage("/res/npc/" + r[5]), v[6], v[7], null, null, v[8], 0, null);
            } else {
                String[] files = MathUtil.split(r[5], "|");
                npcs[i] = new Npc(scene, v[1], v[2], v[3], v[4], 0, files[0], files[1], null, null, v[8], 0, null);
            }
        }
        table.close();
        return npcs;
    }

    /**
     * Only key 19 counts: with the player's box 0 within 4 pixels of this NPC's, the talk opens.
     */
    public final boolean handleKey(int key) {
        if (key != 19 || this.talkId == 0 || this.walkLock || !isActive()) {
            return false;
        }
        Context p = this.map.playerAvatar;
        if (!rectsOverlap(p.getX(0) - 4, p.getY(0) - 4, p.getWidth(0) + 8, p.getHeight(0) + 8, getX(0), getY(0), getWidth(0), getHeight(0))) {
            return false;
        }
        this.map.onSelect(this.talkId);
        return true;
    }

    /** The idle animation, one frame per call. */
    public final void tickAnimation() {
        nextFrame();
    }

    /** One tick of a scripted walk. */
    public final void updateWalk() {
        this.walkLock = true;
        update();
    }

    public final void onDirectionPressed(int dir) {
        moveDirection(dir, (byte) 1);
    }

    /**
     * Off a scripted path an NPC does not keep walking.
     */
    final void onUpdate() {
        if (!this.walkLock && getState() == 5) {
            setState((byte) 4);
        }
    }

    final int[] getCollisionBox() {
        return findCollidingTile(this.map.map.tiles, 0);
    }
}
