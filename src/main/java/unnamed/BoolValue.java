/*
 * Wraps a boolean result; the string constructor gives true only for "true" in any letter case and
 * false for any other text.
 */
package unnamed;

public final class BoolValue extends Result {
	
	private boolean value;
	
	public BoolValue(String str) {
		this.value = false;
		if (str.toLowerCase().equals("true")) {
			this.value = true;
		} else {
			this.value = false;
		}
	}
	
	public BoolValue(boolean value) {
		this.value = false;
		this.value = value;
	}
	
	public final boolean asBoolean() {
		return this.value;
	}
	
	@Override
	public final String toDisplayString() {
		return (new Boolean(this.value)).toString();
	}
}
