/*
 * Plays films through the whole game loop. newGame chooses a new game on the main menu, endFilm
 * unbinds whatever film runs, and onMap4 binds a chosen film, sets the payment answer and places
 * the player on map 4. Context.current, Game.lastCount and the paid setting are static, so each
 * test sets them first, and the paid test puts paid back to false in finally. The last two tests
 * call ScrollingText and ScriptRunner steps directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.GameMode;

/** Films (ScriptRunner, started by GameManager), message dialogs and the paid-chapter prompt. */
public class FilmTest {

    /** A new game chosen on the main menu; film 1 starts on the first map tick. */
    static MapScene newGame() {
        MainMenu menu = Harness.toMainMenu();
        // Key 14 moves the selection until the first entry, new game, is chosen.
        while (((Integer) Harness.get(menu, "selected")).intValue() != 0) {
            Harness.key(14);
        }
        Harness.key(19);
        Harness.untilMode(2, 5);
        return scene();
    }

    static MapScene scene() {
        // Read afresh each time, since onMap4 reads the scene again after a mode switch.
        return (MapScene) Harness.get(Harness.canvas(), "map");
    }

    /** Ends the running film, as its last command would, and leaves no film bound. */
    static void endFilm(MapScene scene) {
        scene.destroyFilmManager();
        Context.current = null;
    }

    @Test
    public void newGamePlaysFilmOneUpToTheBossBattle() {
        MapScene scene = newGame();
        // State 3: a film is playing; state 1 below is a map with no film running.
        assertEquals(3, scene.state);
        boolean sawTip = false, sawTalk = false;
        // Paints and presses 19 each frame, up to 400 times, until a battle (mode 3) is pending;
        // inDialog and inTalk record that a tip box and a talk both showed.
        for (int i = 0; i < 400 && ((Integer) Harness.get(GameMode.class, "pendingMode")).intValue() != 3; i++) {
            sawTip |= scene.inDialog;
            sawTalk |= scene.inTalk;
            Harness.frame();
            Harness.key(19);
        }
        assertTrue(sawTip && sawTalk);
        Game game = scene.game;
        // Film 1's results: a stock of 2 for item (0, 1), the sword, member 20 in the party, task
        // 30 in state 3, and the bound film waiting on map 4 with the boss script.
        assertEquals(2, Inventory.getItem(0, 1).stock);
        // the hunter's sword carries an affix (吸血 10), so 炼化 is offered for it
        assertEquals(1, scene.game.getInventory().countEquipment(10, 2, 0, 0, 4, 10));
        assertTrue(game.party.getMemberIds().length == 2 && game.party.getMemberIds()[1] == 20);
        assertEquals(3, game.taskManager.getState(30));
        assertEquals(4, Context.current.targetMapId);
        assertEquals("/res/boss1.txt", BattleScene.scriptPath);
        Harness.tick();
        // The pending battle starts on the next tick.
        assertEquals(3, GameMode.mode);
    }

    @Test
    public void messageDialogShowsOneLinePerKey19() {
        MapScene scene = newGame();
        endFilm(scene);
        scene.openDialog(new String[] {"一", "二"});
        Harness.frame();
        Harness.key(19);
        // After the first 19 the box is still open on its second line; the second 19 closes it.
        assertTrue(scene.inDialog);
        Harness.frame();
        Harness.key(19);
        assertFalse(scene.inDialog);
    }

    /** Map 4 with the given film bound, the payment stand-in answering paid or not, and the player at x,y. */
    static MapScene onMap4(int film, boolean paid, int x, int y) {
        MapScene scene = newGame();
        endFilm(scene);
        // Harness.setPaid decides the answer to the payment prompt.
        Harness.setPaid(paid);
        Context.current = SpriteDefinition.load(film);
        MapScene.mapId = 4;
        GameMode.setMode(2);
        Harness.tick();
        // Read again after the mode switch before the player is moved.
        scene = scene();
        scene.playerAvatar.setPosition(x, y);
        // This tick checks whether the bound film may start at the player's position.
        Harness.tick();
        return scene;
    }

    @Test
    public void filmTwoPlaysInItsAreaThenThePaidChapterUnpaidReturnsToTheMenu() {
        MapScene scene = onMap4(2, false, 100, 150);
        assertEquals("outside the area no film starts", 1, scene.state);
        scene.playerAvatar.setPosition(400, 280);
        Harness.tick();
        assertEquals(3, scene.state);
        // Plays until the game leaves the map.
        for (int i = 0; i < 100 && GameMode.mode == 2; i++) {
            Harness.frame();
            Harness.key(19);
        }
        // Film 2 leaves a film with script 3 bound; unpaid, the game goes to the main menu without
        // the intro, and lastCount stays 0.
        assertEquals(3, Context.current.spriteData);
        assertEquals(1, GameMode.mode);
        assertEquals("no intro on the way back", 1, MainMenu.state);
        assertEquals(0, Game.lastCount);
    }

    @Test
    public void paidChapterPlaysAndUnbindsItself() {
        try {
            MapScene scene = onMap4(3, true, 100, 150);
            // Paid: after two ticks the map stays, and lastCount and counter are both 1.
            Harness.tick(2);
            assertEquals(2, GameMode.mode);
            assertEquals(1, Game.lastCount);
            assertEquals(1, Game.counter);
            assertTrue(scene.inDialog);
            Harness.key(19);
            // Presses on until the film unbinds itself (Context.current null), at most 50 frames.
            for (int i = 0; i < 50 && Context.current != null; i++) {
                Harness.frame();
                Harness.key(19);
            }
            assertEquals(null, Context.current);
            Harness.tick(2);
            // With no film bound the map is back in state 1.
            assertEquals(1, scene.state);
        } finally {
            // Other tests expect unpaid, so paid is reset even when an assertion fails.
            Harness.setPaid(false);
        }
    }

    /** The interlude's text box (set_interluder) keeps a line for every break. */
    @Test
    public void manyShortLinesAllGetALine() {
        // Only the harness is set up; the box is laid out without any game.
        Harness.init();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 15; i++) {
            text.append("一\n");
        }
        ScrollingText box = new ScrollingText();
        box.layout(text.toString(), MathUtil.font, 40, 100, 240, 200);
        // 15 breaks, 15 lines.
        assertEquals(15, box.lineCount);
    }

    /** add_fellow and remove_fellow: a role leaving frees its slot for the next one. */
    @Test
    public void fellowsLeaveAndJoinWithoutRunningOutOfSlots() {
        MapScene scene = newGame();
        endFilm(scene);
        // A runner for script 1 on a scene whose own film was ended, so only these steps change
        // its roles.
        ScriptRunner film = new ScriptRunner(scene, 1);
        fellow(film, "addActor", 20);
        fellow(film, "addActor", 23);
        fellow(film, "addActor", 10);
        fellow(film, "removeActor", 20);
        fellow(film, "removeActor", 23);
        fellow(film, "addActor", 20);
        fellow(film, "addActor", 23);
        // Three added, two removed, two added again: roleCount ends at 3, so freed slots are
        // reused.
        assertEquals(3, ((Integer) Harness.get(film, "roleCount")).intValue());
    }

    /** Runs the command's own step: addActor(id, 100, 100, action 0) or removeActor(id). */
    private static void fellow(ScriptRunner film, String step, int id) {
        // Harness.invoke reaches the private steps reflectively, so the int arguments are passed
        // boxed, with int.class as their types.
        Integer i = Integer.valueOf(id);
        if (step.equals("addActor")) {
            Integer at = Integer.valueOf(100);
            Harness.invoke(film, step, new Class[] {int.class, int.class, int.class, int.class},
                    new Object[] {i, at, at, Integer.valueOf(0)});
        } else {
            Harness.invoke(film, step, new Class[] {int.class}, new Object[] {i});
        }
    }
}
