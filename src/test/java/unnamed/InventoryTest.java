/*
 * Builds the bag of a fresh Game for each case. The cases check stack limits, the named copies
 * that listItems returns, an equipment lookup in an empty kind, and a save written with writeState
 * and read back with readState.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bag: stacks, the copies the lists show, and its part of the save. */
public class InventoryTest {

	@BeforeClass
	public static void boot() {
		// Harness.init boots the emulator only once, and any later call returns at once.
		Harness.init();
	}

	@Test
	public void stacksStopAt99AndListedCopiesKeepTheirText() {
		Inventory bag = new Game().getInventory();
		assertTrue(bag.addItemOfType(3, 0, 98));
		assertFalse(bag.addItemOfType(3, 0, 2));
		// getCount takes the type first and the id second. addItemOfType takes the id, then the
		// type, then the count. The 2 that would make 100 were refused, so the count stays 98.
		assertEquals(98, bag.getCount(0, 3));
		bag.addItemOfType(2, 2, 1);
		bag.addItemOfType(2, 3, 4);
		// The listed copy's name ends in X and the count, while its description matches the
		// catalog entry from getItem.
		assertEquals("狼牙X1", bag.listItems(2)[0].getName());
		assertEquals(Inventory.getItem(2, 2).description, bag.listItems(2)[0].description);
		assertEquals("皮革X4", bag.listItems(3)[0].getName());
		assertEquals(Inventory.getItem(3, 2).description, bag.listItems(3)[0].description);
	}

	@Test
	public void anEmptySlotKindHoldsNoEquipment() {
		assertNull(new Game().getInventory().findEquipment(2, 10, 0, 0, 0, 0));
	}

	@Test
	public void aCatalogWithoutAccessoriesStillSavesTheBag() {
		Inventory bag = new Game().getInventory();
		bag.addEquipment(10, 2, 0, 1, 0, 0);
		bag.addPoints(50);
		// The catalog is cut to its first entry only after the piece is in the bag. The round trip
		// must still restore both the points and the piece.
		Inventory.equipments = new Equipment[] { Inventory.equipments[0] };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Inventory.writeState(new DataOutputStream(bytes), bag);
		Inventory loaded = new Game().getInventory();
		Inventory.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), loaded);
		assertEquals(50, loaded.getPoints());
		assertEquals(1, loaded.countEquipment(10, 2, 0, 1, 0, 0));
	}
}
