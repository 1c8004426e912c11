package unnamed;

/**
 * A value of the expression scripts (see ScriptEngine): IntValue, TextEntry, BoolValue or
 * ArrayValue.
 */
public class Result {

    public String getText() {
        return toDisplayString();
    }

    public String toDisplayString() {
        return "";
    }

    public String toString() {
        return getText();
    }
}
