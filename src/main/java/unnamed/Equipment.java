package unnamed;

/**
 * A piece of equipment. Inventory keeps the catalog rows (equipment.txt) and stores owned pieces
 * as keys {id, attr1, attr2, attr3, attr4}; createVariant turns a catalog row and a key back into
 * a piece. attr1 is the upgrade level (0-5), attr2 the grade (-1 shop copy, 0-5, 6 and up a suit
 * piece), attr3 the affix id and attr4 the affix value. total is the slot: 0 head, 1 body,
 * 2 weapon, 3 wrist, 4 shoes, 5 accessory.
 */
public final class Equipment extends Task {
	public int roleId;
	public int requiredLevel;
	public int attack;
	public int defense;
	public int speed;
	public int aptitude;
	public int spirit;
	public int strength;
	public int rootBone;
	public int agility;
	public int bonusHp;
	public int bonusMp;
	public int dodge;
	public int crit;
	public int potential;
	public int usage;
	public int luck;
	public int effectId;
	public int effectValue;
	public int effectTarget;
	public byte suit = -1;
	public int attr1;
	public int attr2;
	public int attr3;
	public int attr4;
	public boolean inUse;
	public String[] descLines;
	public int[] lineColors;

	/** Text colours of grades 0 to 5; suit pieces use the last one. */
	private static final int[] GRADE_COLORS = { 0xFFFFFF, 0x00FF00, 0x3399FF, 0xCC66FF,
			0xFF9900, 0xFFFF00 };

	public Equipment() {
		this.type = 1;
	}

	public static int calcAttack(Equipment e) {
		return e.total == 2 ? 8 + e.requiredLevel * 3 : e.total == 3 ? 2 + e.requiredLevel : 0;
	}

	public static int calcDefense(Equipment e) {
		return e.total == 1 ? 6 + e.requiredLevel * 2 : e.total == 0 || e.total == 4 ? 3 + e.requiredLevel : 0;
	}

	public static int calcSpeed(Equipment e) {
		return e.total == 4 ? 2 + e.requiredLevel / 2 : 0;
	}

	public static int calcAptitude(Equipment e) {
		return e.total == 3 ? 1 + e.requiredLevel / 4 : 0;
	}

	public static int calcSpirit(Equipment e) {
		return e.total == 0 ? 1 + e.requiredLevel / 4 : 0;
	}

	public static int calcDodge(Equipment e) {
		return e.total == 4 ? 1 + e.requiredLevel / 10 : 0;
	}

	public static int calcCrit(Equipment e) {
		return e.total == 2 ? 1 + e.requiredLevel / 10 : 0;
	}

	public static int calcPotential(Equipment e) {
		return e.requiredLevel / 10;
	}

	/**
	 * The catalog piece with this id, given the attributes. The slot argument is not needed: the
	 * catalog row holds it.
	 */
	public static Equipment createEquipment(int id, int total, int attr1, int attr2, int attr3,
			int attr4) {
		return ((Equipment) Inventory.getItem(1, id)).createVariant(attr1, attr2, attr3, attr4);
	}

	/**
	 * A copy of this piece's catalog row with the attributes set. Each upgrade level adds a fifth
	 * of the base attack and defense, and each grade 10 HP and 5 MP (a suit piece counts as grade
	 * 5). On pieces other than accessories the affix is the buff (effectId, effectValue).
	 */
	public final Equipment createVariant(int attr1, int attr2, int attr3, int attr4) {
		Equipment c = (Equipment) Inventory.getItem(1, this.id);
		Equipment e = new Equipment();
		e.id = c.id;
		e.name = c.name;
		e.description = c.description;
		e.kind = c.kind;
		e.color = c.color;
		e.total = c.total;
		e.progress = c.progress;
		e.mode = c.mode;
		e.roleId = c.roleId;
		e.requiredLevel = c.requiredLevel;
		e.attack = c.attack + c.attack * attr1 / 5;
		e.defense = c.defense + c.defense * attr1 / 5;
		e.speed = c.speed;
		e.aptitude = c.aptitude;
		e.spirit = c.spirit;
		e.strength = c.strength;
		e.rootBone = c.rootBone;
		e.agility = c.agility;
		e.dodge = c.dodge;
		e.crit = c.crit;
		e.potential = c.potential;
		e.usage = c.usage;
		e.luck = c.luck;
		e.effectTarget = c.effectTarget;
		e.effectId = c.total == 5 ? c.effectId : attr3;
		e.effectValue = c.total == 5 ? c.effectValue : attr4;
		e.attr1 = attr1;
		e.attr2 = attr2;
		e.attr3 = attr3;
		e.attr4 = attr4;
		e.suit = (byte) (attr2 >= 6 ? attr2 - 6 : -1);
		int grade = attr2 >= 6 ? 5 : attr2 < 0 ? 0 : attr2;
		e.bonusHp = c.bonusHp + grade * 10;
		e.bonusMp = c.bonusMp + grade * 5;
		e.stage = (c.requiredLevel + 1) * 50 * (attr1 + 1) + grade * 100;
		e.describe();
		return e;
	}

	/** Fills descLines and lineColors: the name in its grade colour, the stats, then the text. */
	private void describe() {
		int[] values = { requiredLevel, attack, defense, speed, aptitude, spirit, bonusHp,
				bonusMp, effectValue };
		String[] labels = { "需要等级:", "攻击:+", "防御:+", "速度:+", "资质:+", "灵力:+", "气血:+",
				"法力:+", "附加效果:+" };
		String[] lines = new String[values.length + 3];
		int[] colors = new int[lines.length];
		int n = 0;
		colors[n] = GRADE_COLORS[suit >= 0 ? 5 : attr2 <= 0 ? 0 : attr2];
		lines[n++] = getName();
		for (int i = 0; i < values.length; i++) {
			if (values[i] > 0) {
				colors[n] = i == 8 ? 0x00FF00 : 0xFFFFFF;
				lines[n++] = labels[i] + values[i];
			}
		}
		if (suit >= 0) {
			colors[n] = GRADE_COLORS[5];
			lines[n++] = "套装部件";
		}
		colors[n] = 0xFFFFFF;
		lines[n++] = description;
		descLines = new String[n];
		lineColors = new int[n];
		System.arraycopy(lines, 0, descLines, 0, n);
		System.arraycopy(colors, 0, lineColors, 0, n);
	}

	/** A copy with the same attributes holding n pieces. */
	public final Task next(int n) {
		Equipment e = createVariant(attr1, attr2, attr3, attr4);
		e.stock = n;
		return e;
	}

	/** The name, with "+level" once upgraded. */
	public final String getName() {
		return attr1 > 0 ? name + "+" + attr1 : name;
	}
}
