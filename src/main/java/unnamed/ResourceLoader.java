package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A text resource, and the key=value table it holds. Every text table the game reads has
 * this one format:
 * <ul>
 * <li>UTF-8 text, one <code>key=value</code> per line; lines end in LF, CR or CRLF.</li>
 * <li>A line starting with <code>#</code> is a comment. Lines without <code>=</code> are
 * skipped. The key ends at the first <code>=</code>; key and value are trimmed.</li>
 * <li>A row table has <code>count=N</code> and the rows under the keys <code>0</code> to
 * <code>N-1</code>. getRow splits a value into columns at the commas outside <code>{}</code>
 * and <code>()</code>, so a column may hold <code>{1,2}</code> or <code>random(1,5)</code>;
 * text columns use the full-width comma "，".</li>
 * <li>getInts reads each column of a value as an int.</li>
 * <li>An absent list is written as the literal <code>false</code>.</li>
 * </ul>
 * Files read as plain lines (content) have no keys; their lines end in CRLF.
 */
public class ResourceLoader {

	/** The whole text of the resource. */
	public String content;

	private Hashtable values = new Hashtable();

	/**
	 * Reads the resource at path; null when it is missing.
	 */
	public static ResourceLoader open(String path) {
		byte[] data = readAll(ResourceLoader.class.getResourceAsStream(path));
		if (data == null) {
			return null;
		}
		ResourceLoader loader = new ResourceLoader();
		try {
			loader.content = new String(data, "UTF-8");
		} catch (Exception e) {
			loader.content = new String(data);
		}
		String text = loader.content;
		int start = 0;
		int length = text.length();
		while (start < length) {
			int end = start;
			while (end < length && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
				end++;
			}
			String line = text.substring(start, end);
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#")) {
				loader.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			start = end + 1;
		}
		return loader;
	}

	/** All the bytes of in, or null when in is null or cannot be read. */
	static byte[] readAll(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The value under key, or null if absent. */
	public String getString(String key) {
		return (String) values.get(key);
	}

	public int getInt(String key) {
		return Integer.parseInt(getString(key));
	}

	/** The columns of the value (see getRow) read as ints. */
	public int[] getInts(String key) {
		String[] row = getRow(key);
		int[] ints = new int[row.length];
		for (int i = 0; i < row.length; i++) {
			ints[i] = Integer.parseInt(row[i]);
		}
		return ints;
	}

	/** The value split into columns at the commas outside {} and (). */
	public String[] getRow(String key) {
		String value = getString(key);
		Vector columns = new Vector();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '{' || c == '(') {
				depth++;
			} else if (c == '}' || c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				columns.addElement(value.substring(start, i).trim());
				start = i + 1;
			}
		}
		columns.addElement(value.substring(start).trim());
		String[] row = new String[columns.size()];
		columns.copyInto(row);
		return row;
	}

	public void close() {
		content = null;
		values = null;
	}
}
