/*
 * Represents a task of type 2 and stage 10 with a stock count, shown after an X in its name, plus
 * a way to copy it with a new count.
 */
package unnamed;

/**
 * 行动
 */
public final class Unit extends Task
{
    public Unit()
    {
        type = 2;
        stage = 10;
    }

    public final String getName()
    {
        // The count is appended only when stock is positive, e.g. stock 3 adds X3.
        return name + (stock > 0 ? "X" + stock : "");
    }

    /**
     * Returns a new Unit with this one's fields and count as its stock.
     */
    public final Task next(int count)
    {
        // 复制当前对象，仅替换数量
        final Unit retval = new Unit();
        retval.id = id;
        retval.stock  = count;
        retval.name   = name;
        retval.stage  = stage;
        retval.kind   = kind;
        retval.description = description;
        retval.progress = progress;
        retval.flags  = flags;
        return retval;
    }
}
