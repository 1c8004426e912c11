/*
 * Abstract menu item with task progress fields; subclasses supply the name and the follow-up task.
 */
package unnamed;

public abstract class Task
        extends MenuItem {
    public byte mode = 2;
    public int type;
    public int progress;
    public int total;
    public int stage;

    public abstract Task next(int id);

    public abstract String getName();
}
