/*
 * Holds an array value as a tree of ArrayValue nodes whose leaves are IntValue(0) results, and
 * shows only its top-level length when displayed.
 */
package unnamed;

public final class ArrayValue extends Result {

	byte depth = 0;

	public Result[] elements;

	/**
	 * Recurses on dims without its first entry, so dims {2,3} gives two depth-1 ArrayValue
	 * children, each with three IntValue(0). An empty dims throws at dims[0].
	 */
	public ArrayValue(int[] dims) {
		this.depth = (byte) dims.length;
		int d = dims[0];
		if (this.depth > 1) {
			int[] tmp = new int[this.depth - 1];
			System.arraycopy(dims, 1, tmp, 0, this.depth - 1);
			elements = new ArrayValue[d];
			for (int i = 0; i < this.elements.length; i++) {
				this.elements[i] = new ArrayValue(tmp);
			}
		} else {
			this.elements = new Result[d];
			for (int i = 0; i < d; i++) {
				this.elements[i] = new IntValue(0);
			}
		}
	}

	@Override
	public final String toDisplayString() {
		return new StringBuffer().append("Array[").append(elements.length).append("]").toString();
	}
}
