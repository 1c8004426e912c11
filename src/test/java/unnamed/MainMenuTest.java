/*
 * Drives the main menu from a fresh start with Harness keys and ticks, reading MainMenu.state,
 * GameMode.mode and private fields by reflection. Every test begins with start or toMainMenu,
 * which put the statics of the game's classes back at their boot values. Changes such as
 * Config.helpText and Game.flags therefore do not carry into the next test. The restart tests rely
 * on start(true) keeping the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.Config;
import com.GameMode;
import com.MainMIDlet;

/** The main menu's jobs (issue 4), each from the start. */
public class MainMenuTest {

    /**
     * The cursor index is a private field, so it is read by reflection.
     */
    private static int selected(MainMenu menu) {
        return ((Integer) Harness.get(menu, "selected")).intValue();
    }

    /** Moves the cursor to the entry and opens it. */
    private static void open(MainMenu menu, int entry) {
        // Steps down one entry per key until the cursor is on the entry. Because the list wraps,
        // any of the seven entries is reached.
        while (selected(menu) != entry) {
            Harness.key(14);
        }
        Harness.key(19);
        // Paints one frame so that the opened screen's paint also runs.
        Harness.frame();
    }

    @Test
    public void introOnFirstEntryEndsOnAKey() {
        // Key 18 on the splash turns the sound off, and then the intro (state 8) shows on the
        // first entry.
        Harness.start();
        Harness.key(18);
        Harness.untilMode(1, 300);
        assertEquals(8, MainMenu.state);
        Harness.tick(20);
        Harness.frame();
        // The first fire completes the story, and the menu stays in state 8.
        Harness.key(19);
        assertEquals("the first key shows the whole story", 8, MainMenu.state);
        // The second fire ends the intro, and one more tick reaches the entries.
        Harness.key(19);
        Harness.tick();
        assertEquals(1, MainMenu.state);
    }

    @Test
    public void sevenEntriesWrapBothWays() {
        MainMenu menu = Harness.toMainMenu();
        // Up from entry 0 wraps to the last entry, 6.
        Harness.key(13);
        assertEquals(6, selected(menu));
        // With seven entries, seven steps right make a full lap back to 6.
        for (int i = 0; i < 7; i++) {
            Harness.key(16);
            Harness.frame();
        }
        assertEquals(6, selected(menu));
        Harness.key(14);
        assertEquals(0, selected(menu));
    }

    @Test
    public void optionsToggleMusicAndWeatherAndKeepThemAfterARestart() {
        MainMenu menu = Harness.toMainMenu();
        // Entry 4 is options, state 5.
        open(menu, 4);
        assertEquals(5, MainMenu.state);
        // Music starts off after the splash, so left turns it on. Down then moves to the weather
        // row, where right turns weather off.
        Harness.key(15);
        assertTrue(Game.musicOn);
        Harness.key(14);
        Harness.key(16);
        assertFalse(Game.weatherOn);
        Harness.frame();
        Harness.key(18);
        assertEquals(1, MainMenu.state);
        // start(true) resets every game static, including Game.musicOn and Game.weatherOn. These
        // values can only come back from the kept record store.
        Harness.start(true);
        assertTrue(Game.musicOn);
        assertFalse(Game.weatherOn);
    }

    @Test
    public void helpAndAboutScrollAndPage() {
        MainMenu menu = Harness.toMainMenu();
        // Entry 2 opens help in state 4, and entry 5 later opens about in state 3 on the same
        // HelpPage.
        open(menu, 2);
        assertEquals(4, MainMenu.state);
        HelpPage help = (HelpPage) Harness.get(menu, "help");
        Harness.key(14);
        assertEquals(1, ((Integer) Harness.get(help, "scrollIndex")).intValue());
        Harness.key(16);
        Harness.frame();
        assertEquals(1, ((Integer) Harness.get(help, "pageIndex")).intValue());
        // From page 1, left goes to 0 and then wraps to the last page, 5.
        Harness.key(15);
        Harness.key(15);
        assertEquals("paging back from the first page wraps to the last", 5,
                ((Integer) Harness.get(help, "pageIndex")).intValue());
        Harness.key(18);
        assertEquals(1, MainMenu.state);
        open(menu, 5);
        assertEquals(3, MainMenu.state);
        Harness.key(14);
        assertEquals(1, ((Integer) Harness.get(help, "scrollIndex")).intValue());
        Harness.key(18);
        assertEquals(1, MainMenu.state);
    }

    /** An about text longer than a page pages on within its one section. */
    @Test
    public void aLongAboutTextPagesOn() {
        MainMenu menu = Harness.toMainMenu();
        // Two hundred lines are more than one page holds, so the single about section splits into
        // two pages. The text is set after reaching the menu and before opening it; the next start
        // restores it.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 200; i++) {
            text.append("行\r\n");
        }
        Config.helpText = text.toString();
        open(menu, 5);
        HelpPage help = (HelpPage) Harness.get(menu, "help");
        assertEquals(2, ((Integer) Harness.get(help, "pageCount")).intValue());
        Harness.key(16);
        Harness.frame();
        assertEquals(1, ((Integer) Harness.get(help, "pageIndex")).intValue());
    }

    @Test
    public void exitAsksThenShowsMoreGamesThenQuits() {
        MainMenu menu = Harness.toMainMenu();
        // Entry 6 asks before exit, in state 10.
        open(menu, 6);
        assertEquals(10, MainMenu.state);
        Harness.key(18);
        // The right soft key answers no; the left soft key answers yes and goes to state 11.
        assertEquals("18 answers no", 1, MainMenu.state);
        open(menu, 6);
        Harness.key(17);
        assertEquals(11, MainMenu.state);
        Harness.frame();
        // Leaving state 11 stops the canvas loop and ends the MIDlet.
        Harness.key(18);
        assertFalse(((Boolean) Harness.get(GameMode.class, "running")).booleanValue());
        // After the quit, the emulator's current MIDlet is no longer the one that started.
        assertNotSame("the MIDlet has ended", MainMIDlet.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitAndGoOnlineAsksThenQuits() {
        MainMenu menu = Harness.toMainMenu();
        // Entry 3 asks in state 12, and yes quits without a further screen.
        open(menu, 3);
        assertEquals(12, MainMenu.state);
        Harness.key(18);
        assertEquals(1, MainMenu.state);
        open(menu, 3);
        Harness.key(17);
        assertNotSame(MainMIDlet.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameReachesTheFirstMap() {
        MainMenu menu = Harness.toMainMenu();
        // A flag is set before the new game so that its reset can be seen.
        Game.flags[3] = 1;
        open(menu, 0);
        Harness.untilMode(2, 5);
        assertEquals("flags are cleared", 0, Game.flags[3]);
        assertEquals(5, MapScene.mapId);
        assertTrue(GameMode.helpData.party.getLeader() != null);
        Harness.frame();
    }

    @Test
    public void continueListsTheSlotsAndLoadsTheGameWhereItWasSaved() {
        // The leader is moved 48 pixels right and 16 down and then saved in slot 1. The load can
        // only match if the saved position came back.
        open(Harness.toMainMenu(), 0);
        Harness.untilMode(2, 5);
        Context leader = GameMode.helpData.party.getLeader();
        int x = leader.getPosX() + 48;
        int y = leader.getPosY() + 16;
        leader.setPosition(x, y);
        GameMode.helpData.saveSlot(1);

        // The restart keeps the record store, so slot 1 survives while the statics are reset.
        MainMenu menu = Harness.toMainMenu(true);
        open(menu, 1);
        assertEquals(6, MainMenu.state);
        // The cursor starts on an empty slot, and fire there stays in mode 1.
        Harness.key(19);
        assertEquals("an empty slot loads nothing", 1, GameMode.mode);
        // Down moves to slot 1, whose load leads to mode 2.
        Harness.key(14);
        Harness.key(19);
        Harness.untilMode(2, 5);
        leader = GameMode.helpData.party.getLeader();
        assertEquals(x, leader.getPosX());
        assertEquals(y, leader.getPosY());
    }
}
