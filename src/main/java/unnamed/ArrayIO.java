package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes int arrays, int matrices and item lists on data streams, null included.
 * Format: an int[] is its int length (-1 for null) and the ints; an int[][] is its int row
 * count (-1 for null) and each row as an int[]; an item list is a short count (0 for null) and
 * a short id and short stock per item. A failed read or write is printed; a read then gives
 * null (or no items).
 */
public final class ArrayIO {

	public static int[] readIntArray(DataInputStream in) {
		try {
			int length = in.readInt();
			if (length < 0) {
				return null;
			}
			int[] array = new int[length];
			for (int i = 0; i < length; i++) {
				array[i] = in.readInt();
			}
			return array;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeIntArray(DataOutputStream out, int[] array) {
		try {
			if (array == null) {
				out.writeInt(-1);
				return;
			}
			out.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				out.writeInt(array[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int[][] readIntMatrix(DataInputStream in) {
		try {
			int rows = in.readInt();
			if (rows < 0) {
				return null;
			}
			int[][] matrix = new int[rows][];
			for (int i = 0; i < rows; i++) {
				matrix[i] = readIntArray(in);
			}
			return matrix;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeIntMatrix(DataOutputStream out, int[][] matrix) {
		try {
			if (matrix == null) {
				out.writeInt(-1);
				return;
			}
			out.writeInt(matrix.length);
			for (int i = 0; i < matrix.length; i++) {
				writeIntArray(out, matrix[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Gives each item read back to the inventory as type, with its stock. */
	public static void readItems(DataInputStream in, int type, Inventory inventory) {
		try {
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				int id = in.readShort();
				inventory.addItemOfType(id, type, in.readShort());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeItems(DataOutputStream out, Task[] items) {
		try {
			if (items == null) {
				out.writeShort(0);
				return;
			}
			out.writeShort(items.length);
			for (int i = 0; i < items.length; i++) {
				out.writeShort(items[i].id);
				out.writeShort(items[i].stock);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
