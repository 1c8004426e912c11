package unnamed;

/**
 * 16.16 fixed-point numbers in an int: the high 16 bits hold the integer part, the low 16 bits
 * the fraction (fromInt(1) is 65536).
 */
public final class FixedMath {

	private static final int ONE = 1 << 16;

	/** Pi, 3.14159. */
	public static final int PI = 205887;

	public static int fromInt(int value) {
		return value << 16;
	}

	/** The integer part, rounded toward zero. */
	public static int toInt(int value) {
		return value / ONE;
	}

	public static int mul(int a, int b) {
		return (int) ((long) a * b >> 16);
	}

	public static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/** A decimal such as "0.2", "1.5" or "-3". */
	public static int parse(String text) {
		text = text.trim();
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		int value = fromInt(Integer.parseInt(dot < 0 ? text : text.substring(0, dot)));
		if (dot >= 0 && dot < text.length() - 1) {
			String digits = text.substring(dot + 1);
			long scale = 1;
			for (int i = 0; i < digits.length(); i++) {
				scale *= 10;
			}
			// Rounded up, so that whole multiples come out whole: 50 * 0.2 is 10, not 9.
			value += (int) ((Long.parseLong(digits) * ONE + scale - 1) / scale);
		}
		return negative ? -value : value;
	}

	public static int sqrt(int value) {
		return (int) (Math.sqrt(value / (double) ONE) * ONE);
	}

	/** The sine of an angle in radians. */
	public static int sin(int radians) {
		return (int) (Math.sin(radians / (double) ONE) * ONE);
	}

	/** The cosine of an angle in radians. */
	public static int cos(int radians) {
		return (int) (Math.cos(radians / (double) ONE) * ONE);
	}
}
