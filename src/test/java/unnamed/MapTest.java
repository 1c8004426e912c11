package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.GameMode;

/**
 * The map jobs of issue 5, driven through GameMode tick by tick on the shipped data.
 */
public class MapTest {

    /** The map scene GameMode built for the given map, for a session with no film bound. */
    private static MapScene enter(int mapId) {
        Harness.start();
        MapScene.mapId = mapId;
        GameMode.helpData = new Game();
        GameMode.setMode(2);
        Harness.tick();
        return scene();
    }

    private static MapScene scene() {
        return (MapScene) Harness.get(Harness.canvas(), "map");
    }

    /** Holds the key for n ticks, then lets go. */
    private static void hold(int key, int n) {
        Harness.down(key);
        Harness.tick(n);
        Harness.up(key);
        Harness.tick();
    }

    /** Press, a tick, release, a tick: as a key is pressed on the phone. */
    private static void fire() {
        Harness.down(19);
        Harness.tick();
        Harness.up(19);
        Harness.tick();
    }

    @Test
    public void newGameShowsMap5() {
        Harness.start();
        GameMode.setMode(1);
        Harness.tick();
        GameMode.nextMode = 1;
        GameMode.setMode(2);
        Harness.untilMode(2, 5);
        assertEquals(5, MapScene.mapId);
        assertEquals("后山", scene().map.getName());
        assertNotNull(Harness.frame());
    }

    @Test
    public void wallsStopThePlayerAndTheViewFollows() {
        MapScene s = enter(5);
        hold(13, 30);
        // box 0 is 8 pixels above the feet; it stops 1 pixel below the top wall row
        assertEquals(16 + 1 + 8, s.playerAvatar.getPosY());
        hold(16, 10);
        assertEquals(104 + 60, s.playerAvatar.getPosX());
        assertEquals(s.playerAvatar.getPosX() - 160, MapScene.cameraX);
    }

    @Test
    public void fireBesideTheElderStartsHisTalk() {
        MapScene s = enter(5);
        Harness.key(19);
        assertFalse(s.inTalk);
        s.playerAvatar.setPosition(240, 130);
        hold(13, 10);
        Harness.key(19);
        assertTrue(s.inTalk);
    }

    @Test
    public void chestOpensOnce() {
        MapScene s = enter(5);
        int money = s.game.getInventory().getPoints();
        s.playerAvatar.setPosition(168, 100);
        hold(13, 10);
        // a quick tap: press and release within one tick
        Harness.key(19);
        Harness.tick();
        assertTrue(s.inDialog);
        assertEquals(1, Treasure.openedBoxes[0]);
        int gained = s.game.getInventory().getPoints();
        assertTrue(gained > money);
        for (int i = 0; i < 10 && s.inDialog; i++) {
            fire();
        }
        assertFalse(s.inDialog);
        hold(14, 2);
        hold(13, 5);
        fire();
        assertTrue(s.inDialog);
        assertEquals(gained, s.game.getInventory().getPoints());
    }

    @Test
    public void aDirectionUnderAMessageLeavesThePlayerWhereItStood() {
        MapScene s = enter(5);
        Harness.down(16);
        Harness.tick(2);
        // a message opens during the walk: its release still stops the walk
        s.openDialog(new String[] {"获得经验30"});
        Harness.up(16);
        Harness.tick();
        int x = s.playerAvatar.getPosX();
        hold(16, 5);
        Harness.tick(5);
        assertEquals(x, s.playerAvatar.getPosX());
    }

    @Test
    public void exitLoadsMap4AndBack() {
        MapScene s = enter(5);
        s.playerAvatar.setPosition(430, 152);
        hold(16, 2);
        assertEquals(4, MapScene.mapId);
        assertEquals(44, scene().playerAvatar.getPosX());
        assertEquals(152, scene().playerAvatar.getPosY());
        hold(15, 2);
        assertEquals(5, MapScene.mapId);
        assertEquals(424, scene().playerAvatar.getPosX());
    }

    @Test
    public void map4SnowsOnlyWithWeatherOn() {
        Harness.start();
        Harness.set(MapScene.class, "weatherRoll", new Integer(1));
        // a seed whose first roll keeps the weather roll
        Harness.set(MathUtil.class, "random", new Random(3));
        Game.weatherOn = true;
        MapScene.mapId = 4;
        GameMode.helpData = new Game();
        GameMode.setMode(2);
        Harness.tick();
        assertNotNull(scene().weather.snow);
        Game.weatherOn = false;
        GameMode.setMode(2);
        Harness.tick();
        assertNull(scene().weather);
    }

    @Test
    public void monsterContactStartsABattleAndTheMapResumes() {
        MapScene s = enter(4);
        Monster m = ((Monster[]) Harness.get(s, "monsters"))[0];
        s.playerAvatar.setPosition(m.getPosX() + 12, m.getPosY() + 20);
        Harness.tick();
        assertEquals(108, BattleScene.monsterGroup[0][0]);
        Harness.untilMode(3, 5);
        Game.exitBattle();
        Harness.untilMode(2, 5);
        assertEquals(4, MapScene.mapId);
        assertEquals(m.getPosX() + 12, scene().playerAvatar.getPosX());
        assertFalse(((Monster[]) Harness.get(scene(), "monsters"))[0].isShown());
        // out through the exit and back: the monster is there again
        scene().playerAvatar.setPosition(20, 152);
        hold(15, 2);
        scene().playerAvatar.setPosition(430, 152);
        hold(16, 2);
        assertEquals(4, MapScene.mapId);
        assertTrue(((Monster[]) Harness.get(scene(), "monsters"))[0].isShown());
    }

    @Test
    public void hashDoesNothingUnpaid() {
        MapScene s = enter(5);
        Harness.key(11);
        assertFalse(MapScene.menuOpen);
        Game.enableMounts = true;
        Harness.key(11);
        assertTrue(MapScene.menuOpen);
        assertFalse(s.playerAvatar.isShown());
    }
}
