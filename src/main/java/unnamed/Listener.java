/*
 * Callbacks for opening, selecting an index, closing, and receiving text events.
 */
package unnamed;

public interface Listener {
    public void onOpen();

    public void onSelect(int index);

    public void onClose();

    public void onEvent(String[] lines, byte kind);
}
