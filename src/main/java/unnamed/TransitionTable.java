/*
 * TransitionTable loads rows of weighted entries from a resource file in one of three forms. Kinds
 * 0 and 1 parse identically, taking the row count from the count key plus an optional toState
 * list, while kind 2 has exactly six rows and also reads message ids. Each entry carries a target
 * id, a min value, a max value, a weight and a text, stored in parallel arrays indexed by row and
 * entry. Only the quest form sets the message ids; the other two forms leave mid at 0 and the
 * others at -1.
 */
package unnamed;

public final class TransitionTable {
    public static int instanceCount;
    public int kind;
    public int count;
    /** The row a normal or alternate talk plays. */
    public int stateIndex;
    /**
     * Null unless the file has a toState value other than "false"; loadQuest never sets it.
     */
    public int[] toStates;
    /**
     * Parallel arrays: for row i and entry j, targetIds, minValues, maxValues, weights and texts
     * each hold one cell of that entry.
     */
    public int[][] targetIds;
    public int[][] minValues;
    public int[][] maxValues;
    public int[][] weights;
    public String[][] texts;
    private int mid;
    /**
     * Stays -1 when the quest file marks the key "false", and for tables built by the other
     * loaders.
     */
    private int completeMid = -1;
    private int receiveMid = -1;

    public final int getMid() {
        return this.mid;
    }

    public final int getCompleteMid() {
        return this.completeMid;
    }

    public final int getReceiveMid() {
        return this.receiveMid;
    }

    public static final TransitionTable loadNormal(ResourceLoader rl) {
        int count = rl.getInt("count");
        TransitionTable tt = new TransitionTable();
        tt.kind = 0;
        tt.count = count;
        tt.targetIds = new int[count][];
        tt.minValues = new int[count][];
        tt.maxValues = new int[count][];
        tt.weights = new int[count][];
        tt.texts = new String[count][];
        if (!rl.getString("toState").equals("false")) {
            tt.toStates = rl.getInts("toState");
        }
        int i = 0;
        while (i < count) {
            // Row i's entry count comes from the key t followed by the row number, such as t0 or
            // t1.
            int num = rl.getInt("t" + i);
            tt.targetIds[i] = new int[num];
            tt.targetIds[i] = new int[num];
            tt.minValues[i] = new int[num];
            tt.maxValues[i] = new int[num];
            tt.weights[i] = new int[num];
            tt.texts[i] = new String[num];
            int j = 0;
            while (j < num) {
                // The entry key joins the two indices as text, so row 1 entry 2 reads key 12. Keys
                // stay distinct while row indices are below 10; from row 10 on, row 1 entry 12 and
                // row 11 entry 2 both read 112. Each row needs five cells, and the first four must
                // parse as integers or parseInt throws NumberFormatException.
                String[] items = rl.getRow("" + i + j);
                tt.targetIds[i][j] = Integer.parseInt(items[0]);
                tt.minValues[i][j] = Integer.parseInt(items[1]);
                tt.maxValues[i][j] = Integer.parseInt(items[2]);
                tt.weights[i][j] = Integer.parseInt(items[3]);
                tt.texts[i][j] = items[4];
                ++j;
            }
            ++i;
        }
        return tt;
    }

    /**
     * Same parsing as loadNormal; only kind differs, set to 1.
     */
    public static final TransitionTable loadAlternate(ResourceLoader rl) {
        int count = rl.getInt("count");
        TransitionTable tt = new TransitionTable();
        tt.kind = 1;
        tt.count = count;
        tt.targetIds = new int[count][];
        tt.minValues = new int[count][];
        tt.maxValues = new int[count][];
        tt.weights = new int[count][];
        tt.texts = new String[count][];
        if (!rl.getString("toState").equals("false")) {
            tt.toStates = rl.getInts("toState");
        }
        int i = 0;
        while (i < count) {
            int num = rl.getInt("t" + i);
            tt.targetIds[i] = new int[num];
            tt.targetIds[i] = new int[num];
            tt.minValues[i] = new int[num];
            tt.maxValues[i] = new int[num];
            tt.weights[i] = new int[num];
            tt.texts[i] = new String[num];
            int j = 0;
            while (j < num) {
                String[] items = rl.getRow("" + i + j);
                tt.targetIds[i][j] = Integer.parseInt(items[0]);
                tt.minValues[i][j] = Integer.parseInt(items[1]);
                tt.maxValues[i][j] = Integer.parseInt(items[2]);
                tt.weights[i][j] = Integer.parseInt(items[3]);
                tt.texts[i][j] = items[4];
                ++j;
            }
            ++i;
        }
        return tt;
    }

    public static final TransitionTable loadQuest(ResourceLoader rl) {
        TransitionTable tt = new TransitionTable();
        // mID must be present; completeMID and getMID are read only when their value is not
        // "false".
        tt.mid = rl.getInt("mID");
        if (!rl.getString("completeMID").equals("false")) {
            tt.completeMid = rl.getInt("completeMID");
        }
        if (!rl.getString("getMID").equals("false")) {
            tt.receiveMid = rl.getInt("getMID");
        }
        tt.kind = 2;
        // The quest form always has six rows, t0 to t5, and no toState list.
        tt.count = 6;
        tt.targetIds = new int[6][];
        tt.minValues = new int[6][];
        tt.maxValues = new int[6][];
        tt.weights = new int[6][];
        tt.texts = new String[6][];
        int i = 0;
        while (i < 6) {
            int num = rl.getInt("t" + i);
            tt.targetIds[i] = new int[num];
            tt.targetIds[i] = new int[num];
            tt.minValues[i] = new int[num];
            tt.maxValues[i] = new int[num];
            tt.weights[i] = new int[num];
            tt.texts[i] = new String[num];
            int j = 0;
            while (j < num) {
                String[] items = rl.getRow("" + i + j);
                tt.targetIds[i][j] = Integer.parseInt(items[0]);
                tt.minValues[i][j] = Integer.parseInt(items[1]);
                tt.maxValues[i][j] = Integer.parseInt(items[2]);
                tt.weights[i][j] = Integer.parseInt(items[3]);
                tt.texts[i][j] = items[4];
                ++j;
            }
            ++i;
        }
        return tt;
    }
}
