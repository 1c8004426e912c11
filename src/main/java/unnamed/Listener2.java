/*
 * Three callbacks: two receive a focus index, one reports cancellation.
 */
package unnamed;

public interface Listener2 {
    void onItemSelected(int focusIndex);

    void onItemChanged(int focusIndex);

    void onCancel();
}
