/*
 * Checks how Inventory moves equipment between the bag and a Role: a worn piece leaves the bag,
 * adds its attack and turns its affix into an entry of the role's buffs, and taking it off
 * reverses each step. An accessory instead stays in the bag, marked in use, and lends a skill.
 * Harness.init runs once before the tests, and each test builds its own Game and role 10.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EquipTest {

	@BeforeClass
	public static void boot() {
		Harness.init();
	}

	@Test
	public void equipAndTakeOffMoveThePieceBetweenBagAndRole() {
		Game game = new Game();
		Inventory bag = game.getInventory();
		Role hero = Role.createById(10);
		int attack = hero.getAttack();
		bag.addEquipment(10, 2, 1, 2, 3, 4);
		Equipment sword = bag.getEquipmentsAt(2)[0];
		// useEquipment returns 2 here; once its only piece is worn, the bag's list for slot 2
		// becomes null, not an empty array.
		assertEquals(2, bag.useEquipment(sword, 0, 2, hero));
		assertNull(bag.getEquipmentsAt(2));
		assertSame(sword, hero.getEquipSlots()[2]);
		assertEquals(attack + sword.attack, hero.getAttack());
		// the affix of a weapon is a buff {id, value, pieces}
		assertArrayEquals(new int[] { 3, 4, 1 }, (int[]) hero.buffs.elementAt(0));

		assertTrue(bag.takeOffEquipment(2, 2, hero));
		assertEquals(attack, hero.getAttack());
		assertNull(hero.getEquipSlots()[2]);
		// The piece goes back with all its values, counted by the same six arguments it was added
		// with.
		assertEquals(1, bag.countEquipment(10, 2, 1, 2, 3, 4));
		// buffs stays in place, now empty.
		assertEquals(0, hero.buffs.size());
	}

	@Test
	public void twoPiecesWithOneAffixStackInOneBuff() {
		Game game = new Game();
		Inventory bag = game.getInventory();
		Role hero = Role.createById(10);
		bag.addEquipment(10, 2, 0, 0, 3, 4);
		bag.addEquipment(21, 0, 0, 0, 3, 4);
		bag.useEquipment(bag.getEquipmentsAt(2)[0], 0, 2, hero);
		assertEquals(2, bag.useEquipment(bag.getEquipmentsAt(0)[0], 0, 0, hero));
		// Both pieces carry affix 3, so one entry holds 4 + 4 = 8 and a count of 2 pieces.
		assertArrayEquals(new int[] { 3, 8, 2 }, (int[]) hero.buffs.elementAt(0));
	}

	@Test
	public void anAccessoryStaysInTheBagAndItsSkillComesAndGoes() {
		Game game = new Game();
		Inventory bag = game.getInventory();
		Role hero = Role.createById(10);
		bag.addEquipment(85, 5, 0, 0, 0, 0);
		Equipment seal = bag.getEquipmentsAt(5)[0];
		assertEquals(2, bag.useEquipment(seal, 0, 0, hero));
		assertTrue(seal.inUse);
		assertNotNull(hero.findSkill(16));
		// buffs was never created, since the seal has no affix.
		assertNull(hero.buffs);
		// The seal is still listed in the bag.
		assertEquals(1, bag.getEquipmentsAt(5).length);
		bag.takeOffEquipment(5, 0, hero);
		assertNull(hero.findSkill(16));
	}
}
