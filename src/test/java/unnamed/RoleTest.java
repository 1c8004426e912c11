/*
 * Checks Role's exp and level rules and its suit rule on roles built by id. A level-up refills HP
 * and adds stat points, and a full set of one suit adds its skill.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoleTest {

	@BeforeClass
	public static void boot() {
		Harness.init();
	}

	@Test
	public void expRaisesLevelsAndGivesStatPoints() {
		new Game();
		Role hero = Role.createById(10);
		hero.changeHp(-5);
		// 80 reaches level 2, the 60 left over is short of level 3's 140
		assertTrue(hero.addExp(140));
		assertEquals(2, hero.getLevel());
		assertEquals(60, hero.getExpCurrent());
		assertEquals(140, hero.getExpToNext());
		// One level gives 4 points, and the level-up refilled the 5 HP lost above.
		assertEquals(4, hero.getPotential());
		assertEquals(hero.getMaxHp(), hero.getHp());
		// several levels in one gain
		hero.addExp(80 + 240 + 60);
		// The 60 carried plus 380 makes 440. Of that, 80 finishes level 3's 140 and 240 finishes
		// level 4, leaving 60. The two new levels bring the points from 4 to 12.
		assertEquals(4, hero.getLevel());
		assertEquals(12, hero.getPotential());
	}

	@Test
	public void aFullFifthSuitTeachesSkill17ToARoleWithSkills() {
		new Game();
		Role hero = Role.createById(10);
		// A first skill is added so the suit's skill joins it, giving two.
		hero.addSkill(Inventory.findRecord(1).withLevel(0));
		for (int i = 0; i < 10; i++) {
			// Ten copies of equipment 21 with 11 as the fourth argument fill the suit.
			hero.equip(Equipment.createEquipment(21, 0, 0, 11, 0, 0));
		}
		assertEquals(5, hero.suitIndex);
		assertEquals(2, hero.skills.length);
		assertNotNull(hero.findSkill(17));
	}
}
