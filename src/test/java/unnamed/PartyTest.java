/*
 * Checks the party's member list and formation as members are added and the leader is removed.
 * getMemberIds keeps joining order, while getFormation places the leader between the others.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Members joining and leaving the party, and the battle formation they take. */
public class PartyTest {

	/**
	 * Builds a member context with a role freshly made from the same id.
	 */
	private static Context member(MapScene scene, int id) {
		Context c = new Context(scene, id);
		c.role = Role.createById(id);
		return c;
	}

	@Test
	public void joiningMembersFillTheFormationWithTheLeaderInTheMiddle() {
		MapScene scene = FilmTest.newGame();
		FilmTest.endFilm(scene);
		Party party = scene.game.party;
		party.addMember(member(scene, 20));
		// A second add of an id already in the party is ignored.
		party.addMember(member(scene, 20));
		assertArrayEquals(new int[] { 10, 20 }, party.getMemberIds());
		party.addMember(member(scene, 23));
		assertArrayEquals(new int[] { 10, 20, 23 }, party.getMemberIds());
		// With three members the leader, 10, sits in the middle slot.
		assertArrayEquals(new int[] { 20, 10, 23 }, party.getFormation());
		assertEquals(23, party.getAvatar(23).id);

		party.removeMember(10);
		// Removing the leader passes the lead to the next member in joining order.
		assertEquals(20, party.getLeaderId());
		assertEquals(2, party.getMemberCount());
		assertArrayEquals(new int[] { 20, 23 }, party.getFormation());
		// the ids a save writes
		assertArrayEquals(new int[] { 20, 23 }, party.getMemberIds());
	}
}
