/*
 * Drives shop screen 26 and rewards screen 29 through simulated key presses and checks the static
 * Game fields they set. Harness.setPaid decides whether a purchase goes through. The after-hook
 * turns it off again so the next test starts unpaid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.GameMode;

/**
 * The paid features behind the payment prompt (issue 10), each from the start: unpaid with the
 * stand-in as shipped, paid with the stand-in switched by the test.
 */
public class PaymentTest {

    @After
    public void unpaid() {
        Harness.setPaid(false);
    }

    /** Opens a screen of the in-game menu as an NPC's talk does (MapScene.onSceneExit). */
    private static void openShop(MapScene map, int screen) {
        // Leaves the map for the given screen number, then runs one tick and one frame before any
        // key is sent.
        map.onSceneExit(1, screen);
        Harness.tick();
        Harness.frame();
    }

    @Test
    public void shopRowsAskAndGrantNothingUnpaid() {
        MapScene map = FilmTest.newGame();
        openShop(map, 26);
        // Tries each of the ten rows in turn: key 19 on the current row, two ticks and a frame,
        // then key 14 to step to the next row.
        for (int row = 0; row < 10; row++) {
            Harness.key(19);
            Harness.tick(2);
            Harness.frame();
            Harness.key(14);
        }
        // Unpaid, every setting keeps its starting value and no purchase is counted.
        assertEquals(1, Game.exptime);
        assertEquals(1, Game.fmtime);
        assertEquals(28, Game.levelCap);
        assertFalse(Game.enableMounts);
        assertEquals(0, Game.purchaseCount);
    }

    @Test
    public void paidShopRowGrantsTripleExpAndCountsThePurchase() {
        MapScene map = FilmTest.newGame();
        Harness.setPaid(true);
        openShop(map, 26);
        Harness.key(19);
        Harness.tick(2);
        // The first row triples exp and counts one grant and one purchase.
        assertEquals(3, Game.exptime);
        assertEquals(1, Game.exptimeCount);
        assertEquals(1, Game.purchaseCount);
        // Harness.start(true) restarts the application, and the tripled rate survives because it
        // was written to the settings record.
        Harness.start(true);
        assertEquals("kept in the settings record", 3, Game.exptime);
    }

    @Test
    public void rewardsPageShowsNothingSpentAndGrantsNothing() {
        MapScene map = FilmTest.newGame();
        openShop(map, 29);
        Harness.key(19);
        Harness.tick(2);
        Harness.frame();
        assertEquals(0, Game.claimed[0]);
        assertEquals(0, Game.purchaseCount);
    }

    @Test
    public void poundMountsOnlyWhenPaid() {
        MapScene map = FilmTest.newGame();
        Context.current = null;
        // Returns to the map, where the # key (11) is tried before and after paying.
        map.onSceneExit(0, 0);
        Harness.tick();
        Harness.key(11);
        assertFalse("unpaid, # does nothing", MapScene.menuOpen);
        Harness.setPaid(true);
        openShop(map, 26);
        // Seven presses of key 14 move from the first row to the eighth, the row that turns mounts
        // on.
        for (int row = 0; row < 7; row++) {
            Harness.key(14);
        }
        Harness.key(19);
        Harness.tick(2);
        assertTrue(Game.enableMounts);
        map.onSceneExit(0, 0);
        Harness.tick();
        Harness.key(11);
        assertTrue("# mounts", MapScene.menuOpen);
        // Three ticks and a frame pass before # is pressed again to dismount.
        Harness.tick(3);
        Harness.frame();
        Harness.key(11);
        assertFalse("# again dismounts", MapScene.menuOpen);
    }
}
