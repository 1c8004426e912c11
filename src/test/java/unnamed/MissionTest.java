/*
 * Drives missions 30 and 31 through TaskManager after the opening film. Accepting a mission turns
 * on its monsters' drops, and adding the dropped goods to the inventory moves the mission to
 * ready. Completing it pays its rewards and removes it from the list of its type.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The main mission: accepted, its goods dropped by monster 108, then completed for rewards. */
public class MissionTest {

	@Test
	public void monsterDropsMakeTheMainMissionReadyAndCompletingItPays() {
		MapScene scene = FilmTest.newGame();
		FilmTest.endFilm(scene);
		Game game = scene.game;
		TaskManager tasks = game.taskManager;
		Inventory bag = game.getInventory();
		// Before mission 30 is begun, monster 108 drops nothing, and an empty drop is null rather
		// than an empty array.
		assertNull(tasks.rollDropRewards(new int[] { 108 }));
		tasks.beginTask(30, 0);
		assertEquals(30, tasks.getTasksByType(0)[0].id);
		// monster 106 drops for the side mission only once that is accepted
		Task[] drops = tasks.rollDropRewards(new int[] { 106, 108 });
		assertEquals(1, drops.length);
		bag.addItem(drops[0], 1);
		// Mission 30 needs two of item 2 of type 2 (its file's need row is {2, 2, 2}), so one drop
		// only reaches state 3.
		assertEquals(3, tasks.getState(30));
		bag.addItem(drops[0], 1);
		assertTrue(tasks.isReady(30));

		int money = bag.getPoints();
		tasks.completeTask(30);
		assertTrue(tasks.isFinished(30));
		assertTrue(scene.inDialog);
		// The 100 exp reward takes the leader past the 80 needed for level 2. The prize row {0, 1,
		// 2} gives two of item 1, and the two needed goods are taken from the bag.
		assertEquals(money + 200, bag.getPoints());
		assertEquals(2, game.party.getAvatar(10).getLevel());
		assertEquals(2, bag.getCount(0, 1));
		assertEquals(0, bag.getCount(2, 2));
	}

	@Test
	public void aSideMissionIsListedFromAcceptanceUntilDone() {
		MapScene scene = FilmTest.newGame();
		FilmTest.endFilm(scene);
		TaskManager tasks = scene.game.taskManager;
		Inventory bag = scene.game.getInventory();
		// No type-1 mission is listed before acceptance, and an empty list is null.
		assertNull(tasks.getTasksByType(1));
		tasks.acceptTask(31);
		assertEquals("蛇胆", tasks.getTasksByType(1)[0].getName());
		bag.addItem(tasks.rollDropRewards(new int[] { 106 })[0], 1);
		assertTrue(tasks.isReady(31));
		tasks.completeTask(31);
		assertNull(tasks.getTasksByType(1));
		// The first equipment at bag position 3 is the reward of mission 31.
		assertEquals(43, bag.getEquipmentsAt(3)[0].id);
	}
}
