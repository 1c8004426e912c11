/*
 * Contract for objects that report active, done, visible and blocked state, accept a position and
 * advance through update.
 */
package unnamed;

public interface Actor {
    boolean isActive();

    boolean isDone();

    boolean isVisible();

    boolean isBlocked();

    void setPosition(int x, int y);

    void update();
}
