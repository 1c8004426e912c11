/*
 * Checks that TaskManager.save and TaskManager.load carry the mission table across a byte stream.
 * roundTrip writes one manager into a byte buffer and reads it into a fresh manager, and the tests
 * compare stored states and a reset manager's null fields.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ArrayIOTest {

	private static TaskManager roundTrip(TaskManager saved) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TaskManager.save(new DataOutputStream(bytes), saved);
		// The loaded manager starts from new TaskManager(null), so every value it ends up with
		// came from the bytes.
		TaskManager loaded = new TaskManager(null);
		TaskManager.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), loaded);
		return loaded;
	}

	@Test
	public void missionStatesSurviveASaveAndLoad() {
		TaskManager saved = new TaskManager(null);
		TaskManager.storeState(saved.getTaskTable(), 30, 2);
		TaskManager.storeState(saved.getTaskTable(), 31, 5);
		TaskManager loaded = roundTrip(saved);
		assertEquals(2, loaded.getState(30));
		assertEquals(5, loaded.getState(31));
		// Only missions 30 and 31 were set, yet the table comes back with all 100 entries.
		assertEquals(100, loaded.getTaskTable().length);
	}

	@Test
	public void aResetManagerSavesAndLoadsAsNull() {
		TaskManager saved = new TaskManager(null);
		saved.reset();
		TaskManager loaded = roundTrip(saved);
		assertNull(loaded.getTaskTable());
		assertNull(loaded.getCurrentTask());
	}
}
