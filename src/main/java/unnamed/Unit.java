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
        // With count 3 the name gets the suffix X3; a count of zero or less leaves the name
        // unchanged.
        return name + (count > 0 ? "X" + count : "");
    }

    /**
     * The copy keeps every field but count, and type stays at the constructor's value.
     */
    public final Task next(int count)
    {
        // 复制当前对象，仅替换数量
        final Unit retval = new Unit();
        retval.index = index;
        retval.count  = count;
        retval.name   = name;
        retval.stage  = stage;
        retval.icon   = icon;
        retval.progress = progress;
        retval.flags  = flags;
        return retval;
    }
}
