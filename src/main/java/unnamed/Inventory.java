/*
 * Keeps the game's item catalogs and the player's holdings of them. The constructor parses four
 * tables into static arrays shared by every instance. Medicines, mission goods and combo goods are
 * counted through each catalog entry's stock field. Equipment is held as int keys in the buckets.
 * Adding with a positive amount runs checkTasks, which marks missions ready once their goods are
 * held. readState and writeState save and load the same state, field by field, in a fixed order
 * that both must keep.
 */
package unnamed;

import com.GameMode;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory {
	/**
	 * Six vectors indexed by an equipment's total; each element is an int[5] key {id, attr1,
	 * attr2, attr3, attr4}. A slot stays null until its first key is added and is set back to null
	 * when emptied.
	 */
	private Vector[] buckets;

	/**
	 * Equipment catalog, type 1; it is static, so every Inventory shares it, and the total-5
	 * entries also carry their inUse flag here.
	 */
	public static Equipment[] equipments;

	/**
	 * Medicine catalog, type 0; each entry's stock is the held amount.
	 */
	private static Medicine[] medicines;

	/**
	 * Filled from GameManager.loadTicks and searched by findRecord.
	 */
	private static Skill[] records;

	/**
	 * Mission goods catalog, type 2; stock is the held amount.
	 */
	private static Unit[] missionGoods;

	/**
	 * Combo goods catalog, type 3; stock is the held amount.
	 */
	public static LeveledItem[] comboGoods;

	private int points;

	/**
	 * Set only by the one-argument constructor; checkTasks and useEquipment read it.
	 */
	private Game game;

	/**
	 * Creates an inventory
	 */
	public Inventory() {
		loadData();
	}

	/**
	 * Creates an inventory
	 * 
	 * @param game
	 */
	public Inventory(Game game) {
		this.game = game;
		loadData();
	}

	/**
	 * Loads game resources
	 */
	private void loadData() {
		// Each table gives "count" and rows keyed by the row index as a string, "0" to count-1;
		// the columns are read by position.
		records = GameManager.loadTicks();
		ResourceLoader table;
		int i = (table = ResourceLoader.open("/res/data/missiongoods.txt"))
				.getInt("count");
		Unit[] array = new Unit[i];
		i = 0;
		while (i < array.length) {
			String[] row = table.getRow(Integer.toString(i));
			Unit item;
			(item = new Unit()).type = 2;
			item.id = Integer.parseInt(row[0]);
			item.name = row[1];
			item.description = row[2];
			item.progress = Integer.parseInt(row[3]);
			item.kind = Byte.parseByte(row[4]);
			array[i] = item;
			i++;
		}
		table.close();
		// Each table is closed and the GC is asked to run before the next table is opened.
		Runtime.getRuntime().gc();
		missionGoods = array;

		i = (table = ResourceLoader.open("/res/data/medicine.txt"))
				.getInt("count");
		Medicine[] medicines = new Medicine[i];
		i = 0;
		while (i < medicines.length) {
			String[] row = table.getRow(Integer.toString(i));
			Medicine medicine;
			(medicine = new Medicine()).id = Integer.parseInt(row[0]);
			medicine.name = row[1];
			medicine.description = row[2];
			medicine.percent = Integer.parseInt(row[3]);
			medicine.skillId = Integer.parseInt(row[4]);
			medicine.progress = Integer.parseInt(row[5]);
			// Medicines are type 0, the same number used by getItem and getItemsOfType.
			medicine.type = 0;
			medicine.total = Integer.parseInt(row[6]);
			medicine.stage = Integer.parseInt(row[7]);
			medicine.kind = Byte.parseByte(row[8]);
			medicine.mode = Byte.parseByte(row[9]);
			medicine.effect = Integer.parseInt(row[10]);
			medicines[i] = medicine;
			i++;
		}
		table.close();
		Runtime.getRuntime().gc();
		Inventory.medicines = medicines;

		i = (table = ResourceLoader.open("/res/data/combogoods.txt"))
				.getInt("count");
		LeveledItem[] array3 = new LeveledItem[i];
		i = 0;
		while (i < array3.length) {
			String[] row = table.getRow(Integer.toString(i));
			LeveledItem collectable;
			(collectable = new LeveledItem()).type = 3;
			collectable.id = Integer.parseInt(row[0]);
			collectable.name = row[1];
			collectable.description = row[2];
			collectable.total = Integer.parseInt(row[3]);
			// A combo good with total 3 has a shorter row with no count or maxLevel column, so
			// progress and kind shift left by two columns.
			if (collectable.total == 3) {
				collectable.progress = Integer.parseInt(row[4]);
				collectable.kind = Byte.parseByte(row[5]);
			} else {
				collectable.count = Integer.parseInt(row[4]);
				collectable.progress = Integer.parseInt(row[5]);
				collectable.kind = Byte.parseByte(row[6]);
				collectable.maxLevel = Integer.parseInt(row[7]);
			}
			array3[i] = collectable;
			i++;
		}
		table.close();
		Runtime.getRuntime().gc();
		comboGoods = array3;

		i = (table = ResourceLoader.open("/res/data/equipment.txt"))
				.getInt("count");
		Equipment[] equipments = new Equipment[i];
		i = 0;
		while (i < equipments.length) {
			String[] row = table.getRow(Integer.toString(i));
			Equipment equipment;
			(equipment = new Equipment()).type = 1;
			equipment.id = Integer.parseInt(row[0]);
			equipment.name = row[1];
			equipment.description = row[2];
			equipment.roleId = Integer.parseInt(row[3]);
			equipment.total = Integer.parseInt(row[4]);
			// Total-5 equipment lists all its stats in the row. Any other total gives only
			// requiredLevel, and the stats come from the Equipment.calc helpers, which are passed
			// the partly filled object after the fields above are set.
			if (equipment.total == 5) {
				equipment.strength = Integer.parseInt(row[5]);
				equipment.rootBone = Integer.parseInt(row[6]);
				equipment.spirit = Integer.parseInt(row[7]);
				equipment.agility = Integer.parseInt(row[8]);
				equipment.aptitude = Integer.parseInt(row[9]);
				equipment.defense = Integer.parseInt(row[10]);
				equipment.luck = Integer.parseInt(row[11]);
				equipment.effectTarget = Integer.parseInt(row[12]);
				equipment.effectId = Integer.parseInt(row[13]);
			} else {
				equipment.requiredLevel = Integer.parseInt(row[5]);
				equipment.attack = Equipment.calcAttack(equipment);
				equipment.dodge = Equipment.calcDodge(equipment);
				equipment.crit = Equipment.calcCrit(equipment);
				equipment.speed = Equipment.calcSpeed(equipment);
				equipment.aptitude = Equipment.calcAptitude(equipment);
				equipment.defense = Equipment.calcDefense(equipment);
				equipment.potential = Equipment.calcPotential(equipment);
				equipment.spirit = Equipment.calcSpirit(equipment);
				equipment.usage = 0;
			}
			equipments[i] = equipment;
			i++;
		}
		table.close();
		Runtime.getRuntime().gc();
		Inventory.equipments = equipments;
		// Loading also empties the holdings, so building a new Inventory starts with no equipment
		// keys.
		buckets = new Vector[6];
	}

	/**
	 * Adds an item
	 * 
	 * @param item
	 * @param price
	 * @return True if the item is added; otherwise false
	 */
	public final boolean addItem(Task item, int price) {
		// canAddItem returns true when the item would overflow. Example: a medicine with stock 98
		// and price 2 gives 100 > 99, so the add is refused and false is returned.
		if (canAddItem(item, price)) {
			return false;
		}
		// An unknown type changes nothing but still returns true.
		switch (item.type) {
			default:
				break;
			case 0:
				applyCount(Inventory.medicines, item.id, price);
				break;
			case 1:
				Equipment equip = (Equipment) item;
				// Equipment is not counted by stock: each add appends one key, so two identical
				// pieces give two equal keys in the same bucket.
				int[] key = new int[] { equip.id, equip.attr1, equip.attr2,
						equip.attr3, equip.attr4 };
				if (buckets[equip.total] == null) {
					(buckets[equip.total] = new Vector(1, 1))
							.addElement(key);
				} else {
					buckets[equip.total].addElement(key);
				}
				break;
			case 2:
				applyCount(missionGoods, item.id, price);
				break;
			case 3:
				applyCount(comboGoods, item.id, price);
				break;
		}
		return true;
	}

	/**
	 * Adds an item of a given type
	 * 
	 * @param id
	 * @param type The {@link Task} type of the item
	 * @param price
	 * @return True if the item is added; otherwise false
	 */
	public final boolean addItemOfType(int id, int type, int price) {
		return addItem(getItem(type, id), price);
	}

	/**
	 * Adds an equipment with given attributes
	 * 
	 * @param id
	 * @param roleId
	 * @param attr1
	 * @param attr2
	 * @param attr3
	 * @param attr4
	 * @return True if the equipment is added; otherwise false
	 */
	public final boolean addEquipment(int id, int roleId, int attr1, int attr2,
			int attr3, int attr4) {
		// Always adds one piece.
		return addItem(Equipment.createEquipment(id, roleId, attr1, attr2,
				attr3, attr4), 1);
	}

	/**
	 * Linear search of the bucket for equip.total for the first key equal to the equipment's id
	 * and four attributes; returns its index, or -1 when no key matches. That bucket must be
	 * non-null.
	 */
	public final int indexOfEquipment(Equipment equip) {
		int i = 0;
		while (i < buckets[equip.total].size()) {
			int[] elementAt;
			if ((elementAt = (int[]) buckets[equip.total].elementAt(i))[0] == equip.id
					&& elementAt[1] == equip.attr1
					&& elementAt[2] == equip.attr2
					&& elementAt[3] == equip.attr3
					&& elementAt[4] == equip.attr4) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the ids of all equipments whose total is 5, or null if there are none.
	 */
	public static int[] getSpecialEquipmentIds(int index) {
		// Two passes: the first counts the matches so the second can fill an array of exactly that
		// size.
		int count = 0;
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i].total == 5) {
				count++;
			}
		}
		if (count > 0) {
			int[] result = new int[count];
			int j = 0;
			for (int i = 0; i < equipments.length; i++) {
				if (equipments[i].total == 5) {
					result[j] = equipments[i].id;
					j++;
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Removes the amount of item in one inventory item.
	 * 
	 * @param item
	 * @param price
	 * @return True if there is sufficient resource to be consumed; otherwise false
	 */
	public final boolean removeItem(Task item, int price) {
		// Only the stackable types need stock above zero; equipment is checked against its bucket
		// instead.
		if (item.stock <= 0 && item.type != 1) {
			return false;
		}
		switch (item.type) {
			default:
				return false;
			case 0:
				// The amount is subtracted through applyCount; a negative amount never triggers
				// checkTasks.
				applyCount(medicines, item.id, -price);
				return true;
			case 1:
				Equipment equip = (Equipment) item;
				// A bucket holding one key is reset to null, the same state as a bucket never
				// used, without comparing that key.
				if (buckets[equip.total].size() == 1) {
					buckets[equip.total] = null;
				} else {
					int index = indexOfEquipment(equip);
					if (index >= 0) {
						buckets[equip.total].removeElementAt(index);
					} else {
						Game.showMessage("移除装备出错！！！！！");
					}
				}
				return true;
			case 2:
				applyCount(missionGoods, item.id, -price);
				return true;
			case 3:
				applyCount(comboGoods, item.id, -price);
				return true;
		}
	}

	/**
	 * Removes the amount of item of a given type in one inventory item.
	 * 
	 * @param id
	 * @param type
	 * @param price
	 * @return True if there is sufficient resource to be consumed; otherwise false
	 */
	public final boolean removeItemOfType(int id, int type, int price) {
		return removeItem(getItem(type, id), price);
	}

	/**
	 * Adds amount to the stock of every catalog entry whose id matches. Each match with a positive
	 * amount runs checkTasks, which reads game.
	 */
	private final void applyCount(Task[] catalog, int id, int amount) {
		for (int i = 0; i < catalog.length; i++) {
			if (catalog[i].id == id) {
				catalog[i].stock += amount;
				if (amount > 0) {
					checkTasks();
				}
			}
		}
	}

	/**
	 * Counts the keys in bucket index that equal {id, attr1..attr4} exactly; a bucket never used
	 * counts as 0.
	 */
	public final int countEquipment(int id, int index, int attr1, int attr2,
			int attr3, int attr4) {
		Vector vector;
		if ((vector = buckets[index]) == null) {
			return 0;
		}
		int i = 0;
		for (int j = 0; j < vector.size(); j++) {
			int[] elementAt;
			if ((elementAt = (int[]) vector.elementAt(j))[0] == id
					&& elementAt[1] == attr1 && elementAt[2] == attr2
					&& elementAt[3] == attr3 && elementAt[4] == attr4) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Looks up an equipment entry; the first and last attributes are always
	 * matched against zero.
	 */
	public final Equipment findEquipment(int level, int id, int attr1,
			int attr2, int attr3, int attr4) {
		int[] key;
		Vector vector = buckets[level];
		// A bucket never used is null and holds nothing.
		for (int j = 0; vector != null && j < vector.size(); j++) {
			if ((key = (int[]) vector.elementAt(j))[0] == id
					&& key[1] == 0 && key[2] == attr2 && key[3] == attr3
					&& key[4] == 0) {
				// The key only proves the piece is held; the result is a new variant of the first
				// catalog entry with this id.
				for (int k = 0; k < Inventory.equipments.length; k++) {
					if (Inventory.equipments[k].id == id) {
						return Inventory.equipments[k].createVariant(0,
								attr2, attr3, 0);
					}
				}
			}
		}
		// Also reached when no key matches or no catalog entry has the id.
		return null;
	}

	public final int getPoints() {
		return points;
	}

	/**
	 * No bounds check: a negative amount lowers the points.
	 */
	public final void addPoints(int amount) {
		points += amount;
	}

	/**
	 * Equips an item on a role.
	 * 
	 * @return 0 if the role may not use it, 1 if the level is too low and no
	 *         limit removal is left, 2 if equipped
	 */
	public final int useEquipment(Equipment equipment, int index, int slot,
			Role role) {
		// A piece above the role's level can still be equipped by using one of Game.unlevelCount.
		// The role check comes first, so a piece made for another role never uses one. The count
		// is saved before the dialog opens.
		if (equipment.requiredLevel > role.getLevel()) {
			if (Game.unlevelCount > 0) {
				// roleId 0 or below means any role may use the piece.
				if (equipment.roleId > 0 && equipment.roleId != role.id) {
					return 0;
				}
				Game.unlevelCount--;
				Game.save();
				final String[] labels = new String[] { new StringBuffer()
						.append("已使用1次消除装备等级限定，还剩").append(Game.unlevelCount)
						.append("次").toString() };
				final Settings settings;
				(settings = new Settings()).setLabels(labels);
				boolean b = true;
				Settings settings2 = settings;
				settings.scale = (byte) (b ? 1 : 0);
				settings2.setLevel((byte) 2);
				game.scene.openDialog(settings2);
				Equipment unequip;
				// Total-5 pieces go in accessory slots, the rest in equip slots. The setter
				// returns the piece it replaced, or null when the slot was empty.
				if (equipment.total == 5) {
					unequip = role.setAccessorySlot(equipment, slot);
				} else {
					unequip = role.setEquipSlot(equipment, slot);
				}
				if (unequip == null) {
					equipment.inUse = true;
					role.equip(equipment);
					// Only non-accessory pieces move between the buckets and the slots;
					// accessories stay listed and are tracked by inUse alone.
					if (equipment.total != 5) {
						removeItem(equipment, 0);
					}
				} else {
					// The old piece is taken off before the new one is put on, so the role never
					// carries both.
					role.unequip(unequip);
					role.equip(equipment);
					equipment.inUse = true;
					unequip.inUse = false;
					if (equipment.total != 5) {
						removeItem(equipment, 0);
						// The replaced item goes back into its bucket. index is passed as the
						// price, which for equipment only affects the capacity check.
						addItem(unequip, index);
					}
				}
				return 2;
			}
			return 1;
		}
		if (equipment.roleId > 0 && equipment.roleId != role.id) {
			return 0;
		}
		Equipment unequip;
		if (equipment.total == 5) {
			unequip = role.setAccessorySlot(equipment, slot);
		} else {
			unequip = role.setEquipSlot(equipment, slot);
		}
		if (unequip == null) {
			equipment.inUse = true;
			role.equip(equipment);
			if (equipment.total != 5) {
				removeItem(equipment, 0);
			}
		} else {
			role.unequip(unequip);
			role.equip(equipment);
			equipment.inUse = true;
			unequip.inUse = false;
			if (equipment.total != 5) {
				removeItem(equipment, 0);
				addItem(unequip, index);
			}
		}
		return 2;
	}

	/**
	 * Empties the slot and returns its piece to the buckets unless it is an accessory. The slot
	 * must hold a piece, since item is read at once; always returns true.
	 */
	public final boolean takeOffEquipment(int total, int slot, Role role) {
		Equipment item;
		if (total == 5) {
			item = role.setAccessorySlot(null, slot);
		} else {
			item = role.setEquipSlot(null, slot);
		}
		role.unequip(item);
		item.inUse = false;
		if (item.total != 5) {
			addItem(item, 0);
		}
		return true;
	}

	/**
	 * Turns keys into Equipment objects. A total-5 catalog entry is returned as the shared
	 * instance itself; any other entry becomes a new variant built from the key's four attributes.
	 * Keys whose id is not in the catalog are skipped, and null is returned for a null or empty
	 * result.
	 */
	private static Equipment[] toEquipmentArray(Vector keys) {
		Vector vector = new Vector(5, 2);
		if (keys == null) {
			return null;
		}
		for (int i = 0; i < keys.size(); i++) {
			int[] key = (int[]) keys.elementAt(i);
			for (int i2 = 0; i2 < Inventory.equipments.length; i2++) {
				if (key[0] == Inventory.equipments[i2].id) {
					if (Inventory.equipments[i2].total == 5) {
						vector.addElement(Inventory.equipments[i2]);
					} else {
						vector.addElement(Inventory.equipments[i2]
								.createVariant(key[1], key[2], key[3], key[4]));
					}
					break;
				}
			}
		}
		if (vector.size() == 0) {
			return null;
		}
		Equipment[] equipments = new Equipment[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			equipments[i] = (Equipment) vector.elementAt(i);
		}
		return equipments;
	}

	/**
	 * Gets the equipments at the given level
	 * 
	 * @param level
	 * @return
	 */
	public final Equipment[] getEquipmentsAt(int level) {
		return toEquipmentArray(buckets[level]);
	}

	/**
	 * Adds next(stock) of every entry with positive stock to items; entries with zero stock are
	 * left out.
	 */
	private static void collectAvailable(Vector items, Task[] item) {
		for (int j = 0; j < item.length; j++) {
			if (item[j].stock > 0) {
				items.addElement(item[j].next(item[j].stock));
			}
		}
	}

	/**
	 * Returns the medicines in the inventory
	 * 
	 * @return
	 */
	public final Medicine[] getMedicines() {
		Task[] items;
		// Null when no medicine is in stock. When every medicine in stock has mode 0 or 3, an
		// empty array is returned instead.
		if ((items = getItemsOfType(0)) == null) {
			return null;
		}
		Vector vector = new Vector(5, 1);
		for (int i = 0; i < items.length; i++) {
			if (items[i].mode != 0 && items[i].mode != 3) {
				vector.addElement(items[i]);
			}
		}
		Medicine[] medicines = new Medicine[vector.size()];
		for (int i = 0; i < medicines.length; i++) {
			medicines[i] = (Medicine) vector.elementAt(i);
		}
		return medicines;
	}

	/**
	 * Lists the held items of one type: equipment comes from the buckets, the other types from
	 * catalog entries with positive stock. Null when nothing is held or the type is unknown.
	 */
	private final Task[] getItemsOfType(int type) {
		Vector vector = new Vector(5, 2);
		switch (type) {
			default:
				break;
			case 0:
				Inventory.collectAvailable(vector, medicines);
				break;
			case 1:
				return getAllEquipment();
			case 2:
				Inventory.collectAvailable(vector, missionGoods);
				break;
			case 3:
				Inventory.collectAvailable(vector, comboGoods);
				break;
		}
		if (vector.size() == 0) {
			return null;
		}
		Task[] items = new Task[vector.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (Task) vector.elementAt(i);
		}
		return items;
	}

	public final Task[] listItems(int type) {
		return getItemsOfType(type);
	}

	private static final Task findItemById(Task[] item, int id) {
		for (int i = 0; i < item.length; i++) {
			if (item[i].id == id) {
				return item[i];
			}
		}
		return null;
	}

	/**
	 * Looks up the catalog entry, not a held copy, so the result exists whether or not any is
	 * owned; null for an unknown type or id.
	 */
	public static final Task getItem(int type, int id) {
		switch (type) {
			default:
				return null;
			case 0:
				return findItemById(medicines, id);
			case 1:
				return findItemById(equipments, id);
			case 2:
				return findItemById(missionGoods, id);
			case 3:
				return findItemById(comboGoods, id);
		}
	}

	/**
	 * Consumes one unit of the item if its progress is 0, 2, 4 or 6.
	 */
	public final boolean tryUseItem(Task item, int id) {
		// Any other progress leaves the stock as it is and returns false.
		boolean consumable = item.progress == 0 || item.progress == 2
				|| item.progress == 4 || item.progress == 6;
		if (consumable) {
			removeItem(item, 1);
		}
		return consumable;
	}

	/**
	 * Searches only the held items, so an item with zero stock gives null.
	 */
	public final Task findItemOfType(int type, int id) {
		Task[] items;
		if ((items = getItemsOfType(type)) == null) {
			return null;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].id == id) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * Merges the arrays of buckets 0 to 4 in bucket order; bucket 5 is left out. Example: 2 pieces
	 * in bucket 1 and 3 in bucket 4 give 5 items, bucket 1's first.
	 */
	private final Equipment[] getAllEquipment() {
		Equipment[][] equipment = new Equipment[5][];
		int total = 0;
		for (int i = 0; i < equipment.length; i++) {
			equipment[i] = toEquipmentArray(buckets[i]);
			if (equipment[i] != null) {
				total += equipment[i].length;
			}
		}
		if (total == 0) {
			return null;
		}
		Equipment[] items = new Equipment[total];
		int offset = 0;
		for (int i = 0; i < equipment.length; i++) {
			if (equipment[i] != null) {
				for (int j = 0; j < equipment[i].length; j++) {
					items[offset + j] = equipment[i][j];
				}
				offset += equipment[i].length;
			}
		}
		return items;
	}

	/**
	 * Each value in level is a bucket index; the results are joined in the order given, and
	 * repeating an index lists that bucket twice.
	 */
	public final Task[] getItemsInSlots(int[] level) {
		Equipment[][] equipments = new Equipment[level.length][];
		int total = 0;
		for (int i = 0; i < equipments.length; i++) {
			equipments[i] = toEquipmentArray(buckets[level[i]]);
			if (equipments[i] != null) {
				total += equipments[i].length;
			}
		}
		if (total == 0) {
			return null;
		}
		Equipment[] items = new Equipment[total];
		int offset = 0;
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null) {
				for (int j = 0; j < equipments[i].length; j++) {
					items[offset + j] = equipments[i][j];
				}
				offset += equipments[i].length;
			}
		}
		return requireItems(items, null);
	}

	public final Task[] getItemsByTypes(int[] types) {
		Vector vector = new Vector(5, 2);
		// Lists catalog equipment, not held pieces. The inner break adds each entry once even when
		// its total appears more than once in types.
		for (int i = 0; i < Inventory.equipments.length; i++) {
			for (int j = 0; j < types.length; j++) {
				Task item;
				if (Inventory.equipments[i].total == types[j]
						&& ((item = Inventory.equipments[i]).progress == 0
								|| item.progress == 1 || item.progress == 2 || item.progress == 3)) {
					vector
							.addElement(Inventory.equipments[i].createVariant(
									0, -1, 0, 0));
					break;
				}
			}
		}
		if (vector.size() == 0) {
			return null;
		}
		Equipment[] requiredGoods = new Equipment[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			requiredGoods[i] = (Equipment) vector.elementAt(i);
		}
		return requireItems(requiredGoods, null);
	}

	/**
	 * Returns items unchanged; a null array stays null.
	 */
	private static Task[] requireItems(Task[] items, Task[] otherItems) {
		if (items == null) {
			return null;
		}
		if (items == null) {
			return null;
		}
		return items;
	}

	/**
	 * Lists catalog entries whose progress is 0 to 3, whether or not any are held; null for an
	 * unknown kind or when none qualify.
	 */
	public final Task[] getItemsOfKind(int kind) {
		switch (kind) {
			default:
				return null;
			case 0:
				return requireItems(
						copyAvailable(Inventory.medicines), null);
			case 1:
				return copyAvailable(Inventory.equipments);
			case 2:
				return copyAvailable(Inventory.missionGoods);
			case 3:
				return copyAvailable(Inventory.comboGoods);
		}
	}

	private static Task[] copyAvailable(Task[] source) {
		Vector vector = new Vector(6, 1);
		for (int i = 0; i < source.length; i++) {
			switch (source[i].progress) {
				case 0:
				case 1:
				case 2:
				case 3:
					vector.addElement(source[i].next(0));
					break;
			}
		}
		if (vector.size() == 0) {
			return null;
		}
		Task[] array = new Task[vector.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (Task) vector.elementAt(i);
		}
		return array;
	}

	/**
	 * Returns the first record with this id, or null.
	 */
	public static final Skill findRecord(int id) {
		for (int i = 0; i < Inventory.records.length; i++) {
			if (Inventory.records[i].id == id) {
				return Inventory.records[i];
			}
		}
		return null;
	}

	/**
	 * Resets the amounts of all the inventory items.
	 */
	public final void resetCounts() {
		buckets = null;
		buckets = new Vector[6];
		Inventory.clearCounts(Inventory.comboGoods);
		Inventory.clearCounts(Inventory.equipments);
		Inventory.clearCounts(Inventory.medicines);
		Inventory.clearCounts(Inventory.missionGoods);
	}

	private static final void clearCounts(Task[] array) {
		for (int i = 0; i < array.length; i++) {
			array[i].stock = 0;
		}
	}

	/**
	 * Unloads the inventory resource data
	 */
	public final void unload() {
		Inventory.comboGoods = null;
		Inventory.equipments = null;
		Inventory.medicines = null;
		Inventory.missionGoods = null;
		Inventory.records = null;
		int i = 0;
		while (i < buckets.length) {
			if (buckets[i] != null) {
				buckets[i].removeAllElements();
				buckets[i] = null;
			}
			i++;
		}
		buckets = null;
		System.gc();
	}

	/**
	 * Returns true if adding the given amount would exceed the capacity.
	 */
	public final boolean canAddItem(Task item, int value) {
		switch (item.type) {
			default:
				return false;
			case 0:
			case 2:
			case 3:
				// The count is read from the catalog entry, not from the passed object. The limit
				// is 99 per item.
				if (getItem(item.type, item.id).stock + value > 99) {
					return true;
				}
				return false;
			case 1:
				int i = 0;
				for (int n = 0; n < buckets.length; n++) {
					if (buckets[n] != null) {
						i += buckets[n].size();
					}
				}
				// Counts every equipment key in all buckets. Example: 1269 keys plus a value of 1
				// reaches 1270, so it reports full.
				if (i + value < 1270) {
					return false;
				}
				return true;
		}
	}

	/**
	 * Reads what writeState writes, in the same order: six bucket matrices, the count of total-5
	 * pieces as one byte, then a short id and an inUse flag for each, then the held items of types
	 * 0, 3 and 2, then points. An IOException is printed and stops the read, so the state stays
	 * partly read.
	 */
	public static final void readState(DataInputStream stream,
			Inventory array) {
		try {
			for (int i = 0; i < array.buckets.length; i++) {
				Vector[] buckets = array.buckets;
				int n = i;
				int[][] twoByte;
				Vector object;
				// A null matrix restores a never-used bucket as null.
				if ((twoByte = ArrayIO.readIntMatrix(stream)) == null) {
					object = null;
				} else {
					Vector vector = new Vector(5, 1);
					for (int j = 0; j < twoByte.length; j++) {
						vector.addElement(twoByte[j]);
					}
					object = vector;
				}
				buckets[n] = object;
			}
			byte byte1 = stream.readByte();
			for (int i = 0; i < byte1; i++) {
				short id = stream.readShort();
				System.out.println(new StringBuffer().append("id:").append(id)
						.toString());
				((Equipment) getItem(1, id)).inUse = stream.readBoolean();
			}
			ArrayIO.readItems(stream, 0, array);
			ArrayIO.readItems(stream, 3, array);
			ArrayIO.readItems(stream, 2, array);
			int readInt = stream.readInt();
			array.points = readInt;
		}
		catch (IOException ioException4) {
			IOException ex = ioException4;
			ex.printStackTrace();
		}
	}

	/**
	 * Writes buckets, accessory inUse flags, held stackable items and points in the order
	 * readState expects; an IOException is printed and the write stops.
	 */
	public static final void writeState(DataOutputStream stream,
			Inventory array) {
		try {
			for (int n = 0; n < array.buckets.length; n++) {
				Vector vector;
				int[][] array2;
				if ((vector = array.buckets[n]) == null) {
					array2 = null;
				} else {
					int[][] array3 = new int[vector.size()][];
					for (int index = 0; index < vector.size(); index++) {
						array3[index] = (int[]) vector
								.elementAt(index);
					}
					array2 = array3;
				}
				ArrayIO.writeIntMatrix(stream, array2);
			}
			// The ids of all total-5 catalog pieces are saved whether held or not, since their
			// inUse flag lives on the shared catalog entry.
			int[] specialEquipmentIds = getSpecialEquipmentIds(5) == null ? new int[0] : getSpecialEquipmentIds(5);
			stream.writeByte(specialEquipmentIds.length);
			for (int i = 0; i < specialEquipmentIds.length; i++) {
				Equipment equip = (Equipment) getItem(1,
						specialEquipmentIds[i]);
				stream.writeShort(equip.id);
				stream.writeBoolean(equip.inUse);
				System.out.println(new StringBuffer().append("id:")
						.append(equip.id).append("isUse:")
						.append(equip.inUse).toString());
			}
			// Types are written in the order 0, 3, 2, which readState must match.
			ArrayIO.writeItems(stream, array.listItems(0));
			ArrayIO.writeItems(stream, array.listItems(3));
			ArrayIO.writeItems(stream, array.listItems(2));
			stream.writeInt(array.points);
		}
		catch (IOException ioException3) {
			IOException ex = ioException3;
			ex.printStackTrace();
		}
	}

	/**
	 * Gets the item amount by type and id
	 * @param type
	 * @param id
	 * @return
	 */
	public final int getCount(final int type, final int id) {
		final Task item;
		// Zero when the item is not held or the type is unknown.
		return ((item = findItemOfType(type, id)) == null) ? 0 : item.stock;
	}

	/**
	 * Checks the tasks
	 */
	public final void checkTasks() {
		int length;
		MissionTask[] array;
		int i;
		// Each needGoods row is {type, id, required count}. The inner loop stops at the first
		// unmet row, so j reaches the row count only when all are met. Example: {{0, 5, 3}} with 3
		// of medicine 5 held marks the task ready. Tasks already ready or finished are skipped, so
		// each is marked once.
		if ((array = game.taskManager.getTasksByType(0)) != null) {
			i = 0;
			while (i < array.length) {
				if (!game.taskManager.isReady(array[i].id)
						&& !game.taskManager.isFinished(array[i].id)
						&& array[i].needGoods != null) {
					int j = 0;
					while (j < array[i].needGoods.length
							&& getCount(array[i].needGoods[j][0],
									array[i].needGoods[j][1]) >= array[i].needGoods[j][2]) {
						j++;
					}
					if (j >= array[i].needGoods.length) {
						game.taskManager.markReady(array[i].id);
					}
				}
				i++;
			}
		}
		// Type 1 tasks are marked the same way, and each also gets a message line.
		if ((array = game.taskManager.getTasksByType(1)) != null) {
			final Vector vector = new Vector();
			length = 0;
			i = 0;
			while (i < array.length) {
				if (!game.taskManager.isFinished(array[i].id)
						&& array[i].needGoods != null
						&& !game.taskManager.isReady(array[i].id)) {
					int j = 0;
					while (j < array[i].needGoods.length
							&& getCount(array[i].needGoods[j][0],
									array[i].needGoods[j][1]) >= array[i].needGoods[j][2]) {
						j++;
					}
					if (j >= array[i].needGoods.length) {
						vector.addElement(new StringBuffer().append("恭喜可以完成任务：")
								.append(array[i].name).toString());
						game.taskManager.markReady(array[i].id);
						length = length + 1;
					}
				}
				i++;
			}
			if (length > 0) {
				final String[] labels = new String[length];
				int j = 0;
				while (j < labels.length) {
					labels[j] = (String) vector.elementAt(j);
					j++;
				}
				// The messages are shown in one dialog only when GameMode.mode is 2 and a scene
				// exists; otherwise the tasks are still marked ready.
				switch (GameMode.mode) {
					case 2:
						if (game.scene != null) {
							game.scene.openDialog(labels);
						}
						break;
				}
			}
		}
	}
}
