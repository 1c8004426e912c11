/*
 * Pairs a Sprite entry with a ready flag, and the constructor leaves both at their defaults.
 */
package unnamed;

final class EntrySlot {

	Sprite entry;

	boolean ready;

	EntrySlot(Layer layer) {
	}
}
