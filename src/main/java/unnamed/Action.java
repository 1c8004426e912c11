package unnamed;

import java.util.Vector;

/**
 * A table of script functions. names[i] is the function that execute runs for index i; the
 * arguments come in order and are taken with ScriptEngine.popArg. A function without a value
 * returns null.
 */
public abstract class Action {
    public String[] names;

    public abstract Result execute(Vector args, int index);
}
