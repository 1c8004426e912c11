/*
 * Holds one int, fixed at construction, as a Result; getValue returns it unchanged and
 * toDisplayString gives its decimal text.
 */
package unnamed;

/**
 * An int of the expression scripts.
 */
public final class IntValue extends Result {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final String toDisplayString() {
        return Integer.toString(this.value);
    }
}
