/*
 * Runs ScriptEngine on inline sources and on the boss and victory script files, checking
 * arithmetic, conditions, calls and printing. Calls a script makes go to the Action given to
 * setHandler. The Recorder turns each call into a "name(arg,arg)" string so tests can compare
 * order and arguments, and its null return is what run hands back for such a call. The file
 * scripts are loaded first and make their calls once setVariables gives them a variable table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the expression scripts (ScriptEngine) that the boss, victory and monster scripts rest on. */
public class ScriptEngineTest {

    @BeforeClass
    public static void boot() {
        Harness.init(); // MathUtil (random) needs the emulator's fonts
    }

    /** Records every call as "name(arg,arg)"; getOne returns 1. */
    static class Recorder extends Action {
        /**
         * Each formatted call, in the order made.
         */
        Vector calls = new Vector();

        Recorder() {
            // The position in this list is the index execute receives, so getOne is index 6.
            names = new String[] {"addHero", "setJD", "randomAllContor", "addExp", "addJB", "addGoods", "getOne"};
        }

        public Result execute(Vector args, int index) {
            StringBuffer b = new StringBuffer(names[index]).append('(');
            // Pops arguments until popArg returns null, adding the comma only while arguments
            // remain in the vector.
            for (Object a = ScriptEngine.popArg(args); a != null; a = ScriptEngine.popArg(args)) {
                b.append(text((Result) a)).append(args.size() > 0 ? "," : "");
            }
            calls.addElement(b.append(')').toString());
            return index == 6 ? new IntValue(1) : null;
        }

        /**
         * Renders an array as its elements in brackets, recursing so nested arrays keep their
         * shape; any other value uses getText.
         */
        static String text(Result r) {
            if (!(r instanceof ArrayValue)) return r.getText();
            StringBuffer b = new StringBuffer("[");
            Result[] e = ((ArrayValue) r).elements;
            for (int i = 0; i < e.length; i++) b.append(i > 0 ? "," : "").append(text(e[i]));
            return b.append(']').toString();
        }
    }

    private static int eval(String src, Hashtable vars) {
        // The result must be an IntValue, or the cast throws.
        return ((IntValue) new ScriptEngine().run(src, vars)).getValue();
    }

    @Test
    public void arithmeticFollowsPrecedenceAndMonsterFormulasReadG() {
        Hashtable vars = new Hashtable();
        vars.put("g", new IntValue(3));
        // With g = 3, 3 * 2 + 10 = 16.
        assertEquals(16, eval("g*2+10", vars));
        assertEquals(9, eval("(1 + 2) * 3", vars));
        // Unary minus and % bind tighter than +: -5 + (7 % 5) = -5 + 2 = -3.
        assertEquals(-3, eval("-5 + 7 % 5", vars));
        // Subtraction groups from the left: (10 - 4) - 4 = 2, not 10 - 0.
        assertEquals(2, eval("10 - 4 - 4", vars));
        assertEquals(1, eval("random(1, 1)", vars));
    }

    @Test
    public void conditionsBranchAndShortCircuit() {
        Recorder r = new Recorder();
        ScriptEngine e = new ScriptEngine();
        e.setHandler(r);
        Hashtable vars = new Hashtable();
        vars.put("hp", new IntValue(5));
        // HP reads the variable hp, since a call is skipped only if HP > 3 holds, so names match
        // in any case; getone below reaches getOne the same way.
        e.run("if (HP > 3 && !(hp == 4) || getOne() == 1) { a = 1 } else { a = 2 }\n"
                + "if (false && getOne()) { b = 1 } else if (hp != 5 || getone() >= 1) { b = 2 }", vars);
        assertEquals(1, ((IntValue) vars.get("a")).getValue());
        // In the second line false && skips its call and hp != 5 is false, so getone() >= 1 makes
        // the else-if true.
        assertEquals(2, ((IntValue) vars.get("b")).getValue());
        // the first || and the && skip their right sides: only the last getone runs
        assertEquals(1, r.calls.size());
        // A string plus a number concatenates, so "ab" + 1 equals "ab1".
        assertTrue(((BoolValue) e.run("\"ab\" + 1 == \"ab1\"", vars)).asBoolean());
    }

    @Test
    public void callsPassNestedArraysInOrderAndMissingArgsPopNull() {
        Recorder r = new Recorder();
        ScriptEngine e = new ScriptEngine();
        e.setHandler(r);
        Result none = e.run("addhero([[101, 102], [3]], \"x\", true)", new Hashtable());
        // The handler returned null for addHero, and run passes that on.
        assertNull(none);
        assertEquals("addHero([[101,102],[3]],x,true)", r.calls.elementAt(0));
        // An empty argument vector pops null, which is what ends the Recorder's loop.
        assertNull(ScriptEngine.popArg(new Vector()));
    }

    @Test
    public void printWritesItsTextWithoutEndingTheLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures standard output as UTF-8 and restores it in finally even if run throws.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            new ScriptEngine().run("print(\"a\")\nprint([1, 2])\nprintln(\"b\")", new Hashtable());
        } finally {
            System.setOut(out);
        }
        // print adds no line end, an array prints as Array with its length in brackets, and only
        // println ends the line with the platform separator.
        assertEquals("aArray[2]b" + System.getProperty("line.separator"), bytes.toString("UTF-8"));
    }

    @Test
    public void bossScriptSpawnsAtStageZeroThenActs() {
        Recorder r = new Recorder();
        ScriptEngine e = new ScriptEngine();
        e.load("/res/boss1.txt");
        e.setHandler(r);
        Hashtable vars = new Hashtable();
        // The same table drives the script through stage 0 and then stage 1 by two setVariables
        // calls, and the three calls below are what both runs make together, in order.
        vars.put("jieduan", new IntValue(0));
        vars.put("count", new IntValue(0));
        e.setVariables(vars);
        vars.put("jieduan", new IntValue(1));
        e.setVariables(vars);
        assertEquals("[addHero([[2],[1]]), setJD(1), randomAllContor()]", r.calls.toString());
    }

    @Test
    public void victoryScriptGivesExpAndMoneyFromTheVariables() {
        Recorder r = new Recorder();
        ScriptEngine e = new ScriptEngine();
        e.load("/res/hort.txt");
        e.setHandler(r);
        Hashtable vars = new Hashtable();
        // exptime 3 is the tripled exp rate that the paid shop row sets in PaymentTest.
        String[] keys = {"mg", "mt", "mn", "exptime", "equtime", "moneytime", "fmtime"};
        int[] values = {4, 2, 2, 3, 1, 1, 1};
        for (int i = 0; i < keys.length; i++) vars.put(keys[i], new IntValue(values[i]));
        e.setVariables(vars);
        // The first two calls the victory script makes carry the computed exp and money.
        assertEquals("addExp(240)", r.calls.elementAt(0));
        assertEquals("addJB(200)", r.calls.elementAt(1));
    }
}
