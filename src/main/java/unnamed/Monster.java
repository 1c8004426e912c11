package unnamed;

/**
 * A monster roaming the map. Touching the player starts a battle with its enemy group, unless
 * the player rides the mount; its flag is then set, so it stays away once the map is rebuilt,
 * until the player comes back to the map through an exit.
 * Rows of /res/data/monster/&lt;mapId&gt;.txt: x,y,flagIndex,{enemy ids},{levels}.
 */
public final class Monster extends Actor2 {
    public int flagIndex;
    private int[] enemyIds;
    private int[] levels;
    private int ticks;
    /** One battle per map load: set by the contact that starts it. */
    private static boolean engaged;
    /** Set by an exit: the monsters of the map it leads to come back. */
    static boolean respawn;

    private Monster(MapScene scene, int x, int y, int flagIndex, int[] enemyIds, int[] levels) {
        super(scene, MathUtil.loadImage("/res/npc/monster.png"), 24, 24);
        this.setPosition(x, y);
        this.flagIndex = flagIndex;
        this.enemyIds = enemyIds;
        this.levels = levels;
        this.step = 3;
    }

    /**
     * Null when the map has no monster file.
     */
    public static Monster[] loadMonsters(MapScene scene, int mapId) {
        ResourceLoader table = ResourceLoader.open("/res/data/monster/" + mapId + ".txt");
        if (table == null) {
            return null;
        }
        engaged = false;
        Monster[] monsters = new Monster[table.getInt("count")];
        for (int i = 0; i < monsters.length; ++i) {
            String[] r = table.getRow("" + i);
            monsters[i] = new Monster(scene, MathUtil.parseInt(r[0]), MathUtil.parseInt(r[1]), MathUtil.parseInt(r[2]),
                    (int[]) MathUtil.parseArray(r[3]), (int[]) MathUtil.parseArray(r[4]));
            if (respawn) {
                Game.flags[monsters[i].flagIndex] = 0;
            }
        }
        respawn = false;
        table.close();
        return monsters;
    }

    public final void onDirectionPressed(int dir) {
        moveDirection(dir, (byte) 1);
    }

    /**
     * Every 16 ticks it picks a new direction or stands still; walls stop it.
     */
    final void onUpdate() {
        if ((++this.ticks & 15) == 0) {
            int dir = MathUtil.randomInt(5);
            if (dir == 4) {
                setState((byte) 4);
            } else {
                this.direction = dir;
                setState((byte) 5);
            }
        }
        if (getState() == 5) {
            tryMoveAtDirection(this.direction);
            if ((this.ticks & 3) == 0) {
                nextFrame();
            }
        }
        Context p = this.map.playerAvatar;
        if (!engaged && !MapScene.menuOpen && isShown()
                && rectsOverlap(getX(0), getY(0), getWidth(0), getHeight(0), p.getX(0), p.getY(0), p.getWidth(0), p.getHeight(0))) {
            engaged = true;
            for (int i = 0; i < this.enemyIds.length; ++i) {
                BattleScene.addMonster(this.enemyIds[i], this.levels[i]);
            }
            Game.flags[this.flagIndex] = 1;
            Game.start();
        }
    }

    final int[] getCollisionBox() {
        return findCollidingTile(this.map.map.tiles, 0);
    }
}
