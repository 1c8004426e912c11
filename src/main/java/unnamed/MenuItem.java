/*
 * Plain data holder for menu entries; color starts at 16777215 (0xFFFFFF).
 */
package unnamed;

public abstract class MenuItem
{
    public int id;
    public String name;
    public String description;
    public int level;
    public byte kind;
    public int color;
    public int flags;
    public int stock;

    public MenuItem() {
        this.color = 16777215;
    }
}
