package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The interpreter of the expression scripts: the boss scripts (/res/boss&lt;n&gt;.txt, handler
 * CommandHandler2), the victory script (/res/hort.txt, handler CommandHandler) and the monster
 * stat formulas (monster.txt columns 7-11, run with g).
 *
 * <pre>
 * program   = { statement }
 * statement = "if" "(" expr ")" block [ "else" ( block | statement ) ] [";"]
 *           | name "=" expr [";"]
 *           | expr [";"]
 * block     = "{" { statement } "}"
 * expr      = and { "||" and }
 * and       = compare { "&amp;&amp;" compare }
 * compare   = sum [ ( "==" | "!=" | "&lt;=" | "&gt;=" | "&lt;" | "&gt;" ) sum ]
 * sum       = term { ( "+" | "-" ) term }
 * term      = unary { ( "*" | "/" | "%" ) unary }
 * unary     = ( "!" | "-" ) unary | primary
 * primary   = int | "text" | true | false | "[" [ expr { "," expr } ] "]"
 *           | name "(" [ expr { "," expr } ] ")" | name | "(" expr ")"
 * </pre>
 *
 * Statements may stand on one line or on several; ";" is optional. Values: int gives IntValue,
 * "text" TextEntry, true/false BoolValue, [..] ArrayValue (nested to any depth). Arithmetic is
 * on ints; "+" joins texts when either side is a text. Comparisons give BoolValue: ints by value,
 * other values by their text. A condition is true for BoolValue true or a nonzero int. "&amp;&amp;"
 * and "||" evaluate their right side only when needed. Variables live in the table given to run
 * or setVariables; their names are lower-cased. A call evaluates its arguments left to right and
 * runs the first function of that name, ignoring case, in BuiltinFunctions, then in the handler;
 * a name found in neither gives null.
 */
public final class ScriptEngine {
    private String program;
    private Action handler;
    private Action builtins = new BuiltinFunctions();
    private Hashtable vars;
    private String src;
    private int pos;

    /**
     * Removes and returns the first argument; null when none is left.
     */
    public static Object popArg(Vector args) {
        if (args.size() == 0) {
            return null;
        }
        Object arg = args.elementAt(0);
        args.removeElementAt(0);
        return arg;
    }

    public final void load(String res) {
        ResourceLoader loader = ResourceLoader.open(res);
        this.program = loader.content;
        loader.close();
    }

    public final void setHandler(Action handler) {
        this.handler = handler;
    }

    /**
     * Runs the loaded program with these variables.
     */
    public final void setVariables(Hashtable vars) {
        run(this.program, vars);
    }

    /**
     * Runs text and returns the value of its last statement.
     */
    public final Result run(String text, Hashtable vars) {
        this.src = text;
        this.pos = 0;
        this.vars = vars;
        Result last = null;
        while (skip() < this.src.length()) {
            last = statement(true);
        }
        return last;
    }

    private Result statement(boolean on) {
        Result value = null;
        int start = this.pos;
        String name = word();
        if ("if".equals(name)) {
            expect('(');
            boolean taken = on && isTrue(expr(on));
            expect(')');
            block(taken);
            int afterBlock = this.pos;
            if ("else".equals(word())) {
                if (skip() < this.src.length() && this.src.charAt(this.pos) == '{') {
                    block(on && !taken);
                } else {
                    statement(on && !taken);
                }
            } else {
                this.pos = afterBlock;
            }
        } else if (name != null && op("=")) {
            value = expr(on);
            if (on) {
                this.vars.put(name.toLowerCase(), value);
            }
        } else {
            this.pos = start;
            value = expr(on);
        }
        op(";");
        return value;
    }

    private void block(boolean on) {
        expect('{');
        while (skip() < this.src.length() && this.src.charAt(this.pos) != '}') {
            statement(on);
        }
        expect('}');
    }

    private Result expr(boolean on) {
        Result left = and(on);
        while (op("||")) {
            boolean done = on && isTrue(left);
            Result right = and(on && !done);
            if (on) {
                left = new BoolValue(done || isTrue(right));
            }
        }
        return left;
    }

    private Result and(boolean on) {
        Result left = compare(on);
        while (op("&&")) {
            boolean go = on && isTrue(left);
            Result right = compare(go);
            if (on) {
                left = new BoolValue(go && isTrue(right));
            }
        }
        return left;
    }

    private Result compare(boolean on) {
        Result left = sum(on);
        String[] ops = {"==", "!=", "<=", ">=", "<", ">"};
        for (int i = 0; i < ops.length; i++) {
            if (op(ops[i])) {
                Result right = sum(on);
                if (!on) {
                    return null;
                }
                int c;
                if (left instanceof IntValue && right instanceof IntValue) {
                    int a = ((IntValue) left).getValue();
                    int b = ((IntValue) right).getValue();
                    c = a < b ? -1 : (a > b ? 1 : 0);
                } else {
                    c = left.getText().compareTo(right.getText());
                }
                switch (i) {
                    case 0: return new BoolValue(c == 0);
                    case 1: return new BoolValue(c != 0);
                    case 2: return new BoolValue(c <= 0);
                    case 3: return new BoolValue(c >= 0);
                    case 4: return new BoolValue(c < 0);
                    default: return new BoolValue(c > 0);
                }
            }
        }
        return left;
    }

    private Result sum(boolean on) {
        Result left = term(on);
        while (true) {
            boolean plus = op("+");
            if (!plus && !op("-")) {
                return left;
            }
            Result right = term(on);
            if (!on) {
                continue;
            }
            if (plus && (left instanceof TextEntry || right instanceof TextEntry)) {
                left = new TextEntry(left.getText() + right.getText());
            } else {
                int a = ((IntValue) left).getValue();
                int b = ((IntValue) right).getValue();
                left = new IntValue(plus ? a + b : a - b);
            }
        }
    }

    private Result term(boolean on) {
        Result left = unary(on);
        while (true) {
            int kind = op("*") ? 0 : (op("/") ? 1 : (op("%") ? 2 : -1));
            if (kind < 0) {
                return left;
            }
            Result right = unary(on);
            if (on) {
                int a = ((IntValue) left).getValue();
                int b = ((IntValue) right).getValue();
                left = new IntValue(kind == 0 ? a * b : (kind == 1 ? a / b : a % b));
            }
        }
    }

    private Result unary(boolean on) {
        if (op("!")) {
            Result value = unary(on);
            return on ? new BoolValue(!isTrue(value)) : null;
        }
        if (op("-")) {
            Result value = unary(on);
            return on ? new IntValue(-((IntValue) value).getValue()) : null;
        }
        return primary(on);
    }

    private Result primary(boolean on) {
        skip();
        char c = this.src.charAt(this.pos);
        if (c >= '0' && c <= '9') {
            int start = this.pos;
            while (this.pos < this.src.length() && Character.isDigit(this.src.charAt(this.pos))) {
                this.pos++;
            }
            return new IntValue(Integer.parseInt(this.src.substring(start, this.pos)));
        }
        if (c == '"') {
            int end = this.src.indexOf('"', this.pos + 1);
            String text = this.src.substring(this.pos + 1, end);
            this.pos = end + 1;
            return new TextEntry(text);
        }
        if (op("(")) {
            Result value = expr(on);
            expect(')');
            return value;
        }
        if (op("[")) {
            Vector items = list(']', on);
            if (!on) {
                return null;
            }
            ArrayValue array = new ArrayValue(new int[] {items.size()});
            items.copyInto(array.elements);
            return array;
        }
        String name = word();
        if ("true".equals(name) || "false".equals(name)) {
            return new BoolValue(name);
        }
        if (op("(")) {
            Vector args = list(')', on);
            return on ? call(name, args) : null;
        }
        return on ? (Result) this.vars.get(name.toLowerCase()) : null;
    }

    /**
     * The comma-separated expressions up to close, which is consumed.
     */
    private Vector list(char close, boolean on) {
        Vector items = new Vector();
        if (!op(String.valueOf(close))) {
            do {
                items.addElement(expr(on));
            } while (op(","));
            expect(close);
        }
        return items;
    }

    private Result call(String name, Vector args) {
        Action[] tables = {this.builtins, this.handler};
        for (int t = 0; t < tables.length; t++) {
            if (tables[t] != null) {
                for (int i = 0; i < tables[t].names.length; i++) {
                    if (tables[t].names[i].equalsIgnoreCase(name)) {
                        return tables[t].execute(args, i);
                    }
                }
            }
        }
        return null;
    }

    private static boolean isTrue(Result value) {
        if (value instanceof BoolValue) {
            return ((BoolValue) value).asBoolean();
        }
        return ((IntValue) value).getValue() != 0;
    }

    /**
     * Skips blanks and returns the new position.
     */
    private int skip() {
        while (this.pos < this.src.length() && this.src.charAt(this.pos) <= ' ') {
            this.pos++;
        }
        return this.pos;
    }

    /**
     * Consumes the operator s if it comes next. "=" does not match "==", "&lt;" not "&lt;=", and so
     * on.
     */
    private boolean op(String s) {
        skip();
        if (!this.src.startsWith(s, this.pos)) {
            return false;
        }
        int next = this.pos + s.length();
        if (s.length() == 1 && "=<>!".indexOf(s.charAt(0)) >= 0 && next < this.src.length()
                && this.src.charAt(next) == '=') {
            return false;
        }
        this.pos = next;
        return true;
    }

    private void expect(char c) {
        if (!op(String.valueOf(c))) {
            throw new IllegalArgumentException("expected " + c + " at " + this.pos);
        }
    }

    /**
     * Reads a name (letters, digits, '_'); null when none comes next.
     */
    private String word() {
        skip();
        int start = this.pos;
        while (this.pos < this.src.length() && (Character.isDigit(this.src.charAt(this.pos))
                || this.src.charAt(this.pos) == '_' || isLetter(this.src.charAt(this.pos)))) {
            this.pos++;
        }
        return this.pos > start ? this.src.substring(start, this.pos) : null;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
