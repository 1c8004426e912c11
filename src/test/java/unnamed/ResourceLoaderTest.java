/*
 * Reads game data files: a mission file's keys, rows and lists, a skill file whose brace lists
 * stay whole inside one column, and a missing path.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceLoaderTest {

	@Test
	public void aMissionFileGivesItsKeysRowsAndLists() {
		MissionTask task = MissionTask.loadTask(30);
		assertEquals("狼患", task.getName());
		// the row splits at "," only; the text keeps its full-width comma
		assertEquals("山狼伤人，收集两颗狼牙证明除害。", task.description);
		assertEquals(100, task.exp);
		// The file has no task goods, so that list is null rather than empty.
		assertNull(task.taskGoods);
		assertArrayEquals(new int[] {2, 2, 2}, task.needGoods[0]);
		assertArrayEquals(new int[] {0, 1, 2}, task.prizeGoods[0]);
	}

	@Test
	public void aBraceListStaysOneColumnOfASkillRow() {
		Harness.init();
		Skill[] skills = GameManager.loadTicks();
		assertEquals(1, skills[0].cooldown);
		// The first table row holds the five numbers of one brace list.
		assertArrayEquals(new int[] {5, 1, 3, 8, 100}, skills[0].table[0]);
		// A skill without a table keeps it null.
		assertNull(skills[1].table);
	}

	@Test
	public void aMissingResourceOpensAsNull() {
		// A missing resource gives null instead of throwing.
		assertNull(ResourceLoader.open("/res/data/mission/task999.txt"));
	}
}
