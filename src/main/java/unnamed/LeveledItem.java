/*
 * Inventory item of type 3 whose display name shows its stock count.
 */
package unnamed;

public final class LeveledItem extends Task {

	public int count;

	public int maxLevel;

	public LeveledItem() {
		this.type = 3;
	}

	/**
	 * Appends X and the stock when the stock is positive. For example, stock 5 gives name + "X5".
	 */
	public final String getName() {
		return name
				+ (this.stock > 0 ? new StringBuffer().append("X")
						.append(this.stock).toString() : "");
	}

	/**
	 * Returns a new item with this item's fields copied over and its stock set to lvl.
	 */
	public final Task next(int lvl) {
		LeveledItem l = new LeveledItem();

		l.id = this.id;
		l.kind = this.kind;
		l.stock = lvl;
		l.name = this.name;
		l.mode = this.mode;
		l.stage = this.stage;
		l.progress = this.progress;
		l.total = this.total;
		l.color = 0xFFFFFF;
		l.description = this.description;
		l.count = this.count;
		return l;
	}
}
