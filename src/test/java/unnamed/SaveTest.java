/*
 * Builds up party, equipment, bag, money, mission and chest state, then saves it to slot 0 through
 * the map's system menu by key presses. It restarts the application and loads slot 0 from the main
 * menu, then checks that each part came back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.GameMode;

/** A slot save from the map's system menu and its load from the main menu. */
public class SaveTest {

	@Test
	public void aLoadRestoresPartyLevelsEquipmentBagMoneyMissionsAndChests() {
		MapScene scene = FilmTest.newGame();
		FilmTest.endFilm(scene);
		Game game = scene.game;
		Inventory bag = game.getInventory();
		Context member = new Context(scene, 23);
		member.role = Role.createById(23);
		game.party.addMember(member);
		Role hero = game.party.getAvatar(10);
		// 100 exp takes the leader to level 2.
		hero.addExp(100);
		bag.addEquipment(10, 2, 1, 2, 3, 4);
		// Puts the sword into the leader's equipment slot 2.
		bag.useEquipment(bag.getEquipmentsAt(2)[0], 0, 2, hero);
		bag.addEquipment(85, 5, 0, 0, 0, 0);
		// Puts the accessory into the leader's accessory slot 1.
		bag.useEquipment(bag.getEquipmentsAt(5)[0], 0, 1, hero);
		bag.addEquipment(21, 0, 0, 1, 2, 0);
		// addItemOfType takes the id before the type, so these two are read back below as
		// getCount(0, 3) and getCount(3, 2).
		bag.addItemOfType(3, 0, 4);
		bag.addItemOfType(2, 3, 5);
		bag.addPoints(777);
		// Both missions are taken without their goods, so 30 stays at state 3 after the load and
		// 31 stays listed.
		game.taskManager.beginTask(30, 0);
		game.taskManager.acceptTask(31);
		Treasure.openedBoxes[2] = 1;
		// Recorded after the equipment is on, so a match after the load shows the equipment
		// bonuses came back too.
		int attack = hero.getAttack();

		// map menu, the last wheel entry (system), row 2 (save), slot 0
		Harness.key(17);
		Harness.key(15);
		Harness.tick(10);
		Harness.key(19);
		Harness.key(14);
		Harness.key(14);
		Harness.key(19);
		Harness.frame();
		Harness.key(19);
		// The slot record exists once the last key confirms the save.
		assertNotNull(Game.readRecord("slot0"));

		// the phone application restarts; main menu entry 1 loads slot 0
		Harness.start(true);
		Harness.key(18);
		// Waits until the game reaches mode 1 before the menu keys are sent.
		Harness.untilMode(1, 300);
		Harness.key(19);
		Harness.key(19);
		Harness.key(14);
		Harness.key(19);
		Harness.frame();
		Harness.key(19);
		Harness.untilMode(2, 5);
		// The load builds the game anew, so game, bag and hero are fetched again from the scene
		// now showing.
		game = FilmTest.scene().game;
		bag = game.getInventory();
		hero = game.party.getAvatar(10);
		assertArrayEquals(new int[] { 10, 23 }, game.party.getMemberIds());
		assertEquals(2, hero.getLevel());
		assertEquals(attack, hero.getAttack());
		assertEquals(2, hero.getEquipSlots()[2].attr2);
		assertTrue(hero.getAccessorySlots()[1].inUse);
		assertNotNull(hero.findSkill(16));
		assertEquals(1, bag.countEquipment(21, 0, 0, 1, 2, 0));
		assertEquals(4, bag.getCount(0, 3));
		assertEquals(5, bag.getCount(3, 2));
		assertEquals(777, bag.getPoints());
		assertEquals(3, game.taskManager.getState(30));
		assertEquals(31, game.taskManager.getTasksByType(1)[0].id);
		assertEquals(1, Treasure.openedBoxes[2]);
	}
}
