/*
 * Puts two of medicine 1 and one of medicine 8 in a fresh bag. getMedicines returns only medicine
 * 1, named with its count of 2.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Medicines are listed for battle by where they work. */
public class MedicineTest {

	@Test
	public void theBattleListLeavesOutMedicineForTheMapOnly() {
		Harness.init();
		Inventory bag = new Game().getInventory();
		bag.addItemOfType(1, 0, 2);
		bag.addItemOfType(8, 0, 1);
		Medicine[] usable = bag.getMedicines();
		assertEquals(1, usable.length);
		assertEquals(1, usable[0].id);
		assertEquals("止血散X2", usable[0].getName());
	}
}
