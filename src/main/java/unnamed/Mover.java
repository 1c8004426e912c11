package unnamed;

/**
 * What a chest tells the actor that touched it (Treasure.listener): setMoving(false) once the
 * chest no longer holds the actor.
 */
public interface Mover {
    void setMoving(boolean moving);
}
