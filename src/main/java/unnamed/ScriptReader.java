package unnamed;

/**
 * The commands of a film script, /res/data/film/film&lt;id&gt;.txt: count=N and the rows 0 to N-1,
 * each "command,arg,arg..." (columns as ResourceLoader.getRow splits them).
 */
public final class ScriptReader {
    private ResourceLoader loader;
    private int count;
    private int next;
    private String command;
    private String[] args;

    public ScriptReader(int id) {
        this.loader = ResourceLoader.open("/res/data/film/film" + id + ".txt");
        this.count = this.loader.getInt("count");
    }

    public final boolean hasNext() {
        return this.next < this.count;
    }

    /**
     * Moves to the next command.
     */
    public final void advance() {
        String[] row = this.loader.getRow(Integer.toString(this.next++));
        this.command = row[0];
        this.args = new String[row.length - 1];
        System.arraycopy(row, 1, this.args, 0, this.args.length);
    }

    /** The current command's name. */
    public final String readString() {
        return this.command;
    }

    /** The current command's arguments; empty when it has none. */
    public final String[] readArgs() {
        return this.args;
    }

    /**
     * Called once the last command has run: drops the script.
     */
    public final void parse() {
        this.loader.close();
        this.args = null;
    }
}
