/*
 * Holds one payment answer until flush applies it to its Owner.
 */
package unnamed;

final class Notifier {

	private String name;

	private String label;

	private Owner owner;

	private boolean pending;

	private boolean finished;

	private boolean active;

	private int count;

	Notifier(Owner aOwner) {
		this.owner = aOwner;
	}

	/**
	 * Does nothing unless answer ran first. A paid answer increments owner.count and
	 * Game.purchaseCount and sets the code as current. An unpaid answer sets -1. All flags then
	 * clear, so each answer applies only once.
	 */
	final void flush() {
		if (this.active && this.pending) {
			if (!this.finished) {
				owner.count++;
				Game.purchaseCount++;
				owner.setCurrent(this.count);
			} else {
				owner.setCurrent(-1);
			}
			this.pending = false;
			this.finished = false;
			this.active = false;
		}
	}

	/**
	 * Takes the payment service's answer for the item code: paid counts it, unpaid reports -1.
	 */
	final void answer(int code, boolean paid) {
		this.count = code;
		this.active = true;
		this.pending = true;
		this.finished = !paid;
	}

	final void setName(String text) {
		this.name = text;
	}

	final void setLabel(String text) {
		this.label = text;
	}
}
