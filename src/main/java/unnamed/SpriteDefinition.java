package unnamed;

/**
 * A film (story event): where and when it starts and which script it plays. Read from
 * /res/data/film/def&lt;id&gt;.txt with the keys count, sceneType, map, area ({x0,y0,x1,y1} or
 * false), level, chapter and script. Context.current holds the bound one.
 */
public final class SpriteDefinition {
    /** The film id load read it by (a slot save keeps the bound film by it). */
    public int id;
    /** The paid-chapter number: a film whose count passes Game.lastCount asks for payment first. */
    public int count;
    public int sceneType;
    /** 0 starts on any map. */
    public int targetMapId;
    /** {minX, minY, maxX, maxY} the player must stand inside; null for anywhere. */
    public int[] areaBounds;
    public int requiredLevel;
    public int requiredChapter;
    /** The film script id (ScriptReader). */
    public int spriteData;

    public static SpriteDefinition load(int id) {
        ResourceLoader loader = ResourceLoader.open("/res/data/film/def" + id + ".txt");
        SpriteDefinition film = new SpriteDefinition();
        film.id = id;
        film.count = loader.getInt("count");
        film.sceneType = loader.getInt("sceneType");
        film.targetMapId = loader.getInt("map");
        film.areaBounds = (int[]) MathUtil.parseArray(loader.getString("area"));
        film.requiredLevel = loader.getInt("level");
        film.requiredChapter = loader.getInt("chapter");
        film.spriteData = loader.getInt("script");
        loader.close();
        return film;
    }
}
