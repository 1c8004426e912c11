/*
 * Base for screens that keep a stack of (state, data) pairs and step back through them, exiting
 * when only one entry remains.
 */
package unnamed;

import com.Listener;
import java.util.Vector;

public abstract class NavigableScreen implements Listener {

    private int state;

    Game game;

    Inventory resources;

    public int selectedIndex = -1;

    private Vector history;

    /**
     * restoreState runs from this constructor, before subclass field initializers run, so subclass
     * overrides must not rely on their own fields.
     */
    public NavigableScreen(Game game, int initialState) {
        this.state = initialState;
        this.game = game;
        this.resources = game.getInventory();
        restoreState(this.state, 0);
    }

    abstract void restoreState(int state, int data);

    abstract void exit();

    /**
     * The history Vector is created on the first push, so popState needs at least one earlier
     * pushState call.
     */
    final void pushState(int state, int data) {
        if (this.history == null) {
            this.history = new Vector(1, 1);
        }
        this.history.addElement(new int[]{state, data});
    }

    /**
     * Restores the newest entry and then removes it. When exactly one entry is left, it calls exit
     * instead and keeps that entry.
     */
    final void popState() {
        if (this.history.size() > 1) {
            int[] s = (int[]) this.history.elementAt(this.history.size() - 1);
            restoreState(s[0], s[1]);
            this.history.removeElementAt(this.history.size() - 1);
        } else if (this.history.size() == 1) {
            exit();
        }
    }

    public final boolean onKey(int keyCode) {
        return false;
    }

    public final void onIdle() {
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int i) {
        this.state = i;
    }
}
