package unnamed;

/**
 * A medicine row of medicine.txt. total is what it restores (0 HP, 1 MP, 3 special), percent the
 * share of the maximum it restores, skillId the item skill (tick.txt, type 3) a battle use plays,
 * effect the special action of total 3 (3 battle only, 4 reset skills, 5 reset attributes).
 */
public final class Medicine extends Task {
	public int percent;
	public int skillId;
	public int effect;

	public Medicine() {
		this.type = 0;
	}

	/** A copy holding n of this medicine. */
	public final Task next(int n) {
		Medicine m = new Medicine();
		m.id = this.id;
		m.name = this.name;
		m.description = this.description;
		m.kind = this.kind;
		m.color = this.color;
		m.progress = this.progress;
		m.total = this.total;
		m.stage = this.stage;
		m.mode = this.mode;
		m.percent = this.percent;
		m.skillId = this.skillId;
		m.effect = this.effect;
		m.stock = n;
		return m;
	}

	/** With 3 held the name gets "X3"; none held leaves the name alone. */
	public final String getName() {
		return name + (stock > 0 ? "X" + stock : "");
	}
}
