package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.GameMode;

/** NPC talks played by ActionMenu from the talk files. */
public class TalkTest {

    /** Stands the player on the NPC with this id and presses 19 at it. */
    static void talkTo(MapScene scene, int npcId) {
        Npc npc = scene.getNpc(npcId);
        scene.playerAvatar.setPosition(npc.getX(), npc.getY());
        Harness.key(19);
    }

    static void keys19(int n) {
        for (int i = 0; i < n; i++) {
            Harness.frame();
            Harness.key(19);
        }
    }

    @Test
    public void eldersQuestTalkAcceptsThenCompletesTheSideMission() {
        MapScene scene = FilmTest.newGame();
        FilmTest.endFilm(scene);
        TaskManager tasks = scene.game.taskManager;
        talkTo(scene, 5);
        assertTrue(scene.inTalk);
        keys19(2);
        assertFalse(scene.inTalk);
        assertEquals(3, tasks.getState(31));

        talkTo(scene, 5);
        keys19(1);
        assertEquals(3, tasks.getState(31));

        // the goal: the snake gall (mission good 3) reaches the bag
        scene.game.getInventory().addItemOfType(3, 2, 1);
        assertEquals(4, tasks.getState(31));
        keys19(1); // closes the "mission can be completed" message
        int money = scene.game.getInventory().getPoints();
        talkTo(scene, 5);
        keys19(2);
        assertEquals(5, tasks.getState(31));
        assertEquals(money + 500, scene.game.getInventory().getPoints());
        assertEquals(1, scene.state);
    }

    @Test
    public void merchantsTalkOpensTheShop() {
        MapScene scene = FilmTest.newGame();
        FilmTest.endFilm(scene);
        MapScene.mapId = 4;
        GameMode.setMode(2);
        Harness.tick();
        scene = FilmTest.scene();
        talkTo(scene, 6);
        keys19(2);
        assertFalse(scene.inTalk);
        assertEquals(2, scene.state);
        assertEquals(7, Harness.get(Harness.get(scene, "sceneMenu"), "state"));
    }
}
