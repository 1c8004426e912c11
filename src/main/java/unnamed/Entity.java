/*
 * Entity holds the position, size, z-order index, layer, and visibility and active flags shared by
 * drawable objects. Width, height, index and layer have no setters here and are package-visible,
 * while subclasses and callers read them through the getters.
 */
package unnamed;

public abstract class Entity
        implements Drawable {
    int posX = 0;
    int posY = 0;
    int width = 0;
    int height = 0;
    /**
     * Starts at -1 and is what getZOrder reports.
     */
    int index = -1;
    byte layer = 0;
    protected boolean visible = true;
    boolean active = true;

    /**
     * Package-private, so only classes in this package can extend Entity.
     */
    Entity() {
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public final int getZOrder() {
        return this.index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isShown() {
        return this.visible;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isVisible() {
        return false;
    }
}
