package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.GameMode;

/** The start (issue 2): splash, its sound question, the logo animation, then the main menu. */
public class StartTest {

    @Test
    public void splashAsksForSoundThenAnimatesIntoTheMainMenu() {
        Harness.start();
        assertEquals(0, GameMode.mode);
        Harness.tick(5);
        Harness.frame();
        assertEquals("the logo waits for the sound answer", 0, GameMode.mode);
        Harness.key(18);
        assertFalse(Game.musicOn);
        Harness.untilMode(1, 300);
        Harness.frame();
    }
}
