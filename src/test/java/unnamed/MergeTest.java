/*
 * Exercises the merge rules on a fresh game's inventory. A row of three equal affix stones becomes
 * the next stone, three meteorites become the orb, and two matching stones raise an equipment
 * affix. Each success charges the bag's points.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The merge and forge rules the crafting screens do not reach with ores and spirit stones. */
public class MergeTest {

	/**
	 * Runs once for the class, before any test touches items or equipment.
	 */
	@BeforeClass
	public static void boot() {
		Harness.init();
	}

	@Test
	public void affixStonesMergeInARowAndMeteoritesMakeTheOrb() {
		Inventory bag = new Game().getInventory();
		bag.addPoints(1000);
		Task stone = Inventory.getItem(3, 11).next(1);
		Task ore = Inventory.getItem(3, 1).next(1);
		// A row must hold three of the same item, so one ore among the stones yields null.
		assertNull(MergeRules.tryMergeRow(new Task[] { stone, stone, ore }, bag));
		// Three id-11 stones give the id-12 stone, and the bag then holds exactly one of it.
		assertEquals(12, MergeRules.tryMergeRow(new Task[] { stone, stone, stone }, bag).id);
		assertEquals(1, bag.getCount(3, 12));
		Task meteor = Inventory.getItem(3, 10).next(1);
		// Only a full row of meteorites counts: a stone, a null cell or a null row all yield null.
		assertNull(MergeRules.tryCreateSpecial(new Task[] { meteor, stone, meteor }, bag));
		assertNull(MergeRules.tryCreateSpecial(new Task[] { meteor, null, meteor }, bag));
		assertNull(MergeRules.tryCreateSpecial(null, bag));
		assertEquals(1, MergeRules.tryCreateSpecial(new Task[] { meteor, meteor, meteor }, bag).id);
		assertEquals(1, bag.getCount(2, 1));
		// The two successful merges together use up the 1000 points added above.
		assertEquals(0, bag.getPoints());
	}

	@Test
	public void stonesMatchingTheAffixRaiseIt() {
		Inventory bag = new Game().getInventory();
		MergeRules rules = new MergeRules();
		Equipment sword = Equipment.createEquipment(10, 2, 0, 0, 1, 3);
		Task stone = Inventory.getItem(3, 11).next(1);
		Task stone2 = Inventory.getItem(3, 12).next(1);
		// Stones of id 12 do not match this sword's affix, so no upgrade is made.
		assertNull(rules.tryUpgradeCell(sword, stone2, stone2, bag));
		Equipment better = (Equipment) rules.tryUpgradeCell(sword, stone, stone, bag);
		assertEquals(2, better.attr3);
		assertEquals(2, better.effectId);
		assertEquals(3, better.effectValue);
		// The fifth creation argument goes from 1 to 2 while the others stay the same, and the bag
		// now holds that raised copy.
		assertEquals(1, bag.countEquipment(10, 2, 0, 0, 2, 3));
		// A new bag starts at 0, so the 500-point charge is taken even with no points to cover it.
		assertEquals(-500, bag.getPoints());
	}
}
