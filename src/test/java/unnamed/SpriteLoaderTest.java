/*
 * Loads sprites with Sprite, either from an animation file and image or from a grid image. It
 * checks frame size, box positions, drawing and the range of sequence indices.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteLoaderTest {

	@Test
	public void thePlayersSpriteXLoadsItsFrameBoxesAndEightSequences() {
		Harness.init();
		Sprite player = new Sprite("/res/npc/r10.a", "/res/npc/r10.png");
		// A new sprite starts shown.
		assertTrue(player.isShown());
		player.setPosition(100, 100);
		player.setSequenceIndex(7);
		// Sequence 7's frame is 16 by 24 pixels.
		assertEquals(16, player.getWidth());
		assertEquals(24, player.getHeight());
		// box 0, the walking box, starts 8 px left of the feet
		assertEquals(92, player.getX(0));
		// Drawing onto an off-screen 320 by 240 image must not throw.
		player.draw(Image.createImage(320, 240).getGraphics());
		try {
			// Sequences run 0 to 7, so 8 is out of range and throws.
			player.setSequenceIndex(8);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void aGridSpriteCentresOnItsFrame() {
		Harness.init();
		Sprite grid = new Sprite(Image.createImage(32, 16), 16, 16);
		grid.setPosition(10, 20);
		// The 32 by 16 image is cut into 16 by 16 frames, so from x = 10 the frame's centre is 10
		// + 16 / 2 = 18.
		assertEquals(18, grid.getFrameCenterX());
	}
}
