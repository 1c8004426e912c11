package unnamed;

public final class MergeRules
{
	/**
	 * Shared price of every successful merge or upgrade, deducted once per result after the item
	 * is added.
	 */
	private static int cost = 500;
	
	public static boolean hasEnoughGold(Inventory inventory)
	{
		// A balance exactly equal to cost is enough; only a smaller one fails.
		if(inventory.getPoints() < cost)
			return false;
		
		return true;
	}
	
	/***
	 * Attempts to merge three items into one based on the rules which are hard coded
	 * @param item1
	 * @param item2
	 * @param item3
	 * @return the resulting item or null if nothing
	 */
	public static Task tryMergeThree(Task item1, Task item2, Task item3, Inventory inventory)
	{
		// No method here checks the balance before deducting; callers use hasEnoughGold for that.
		if(item1 == null || item2 == null || item3 == null)
			return null;
		
		if(item1.type == 3 && item2.type == 3 && item3.type == 3)
		{
			int num = item1.total;
			// All three need x 3, the same total in 0..2, and the same tier below 7.
			if((num == 2 || num == 0 || num == 1) && num == item2.total && num == item3.total)
			{
				int tier = ((LeveledItem)item1).id;
				if(tier < 7)
				{
					if(tier == ((LeveledItem)item2).id && tier == ((LeveledItem)item3).id)
					{
						// The result is three tiers up, e.g. three tier-2 items give tier 5 and
						// tier 6 gives tier 9.
						LeveledItem leveledItem = (LeveledItem)Inventory.getItem(3, tier + 3);

						inventory.addItem(leveledItem, 1);
						inventory.addPoints(-cost);
						return leveledItem;
					}
				}
			}
		}

		return null;
	}

	/***
	 * Attempts to upgrade an equipment item with two materials
	 * @param item1 equipment
	 * @param item2 first material
	 * @param item3 second material
	 * @return the resulting item or null if nothing
	 */
	public final Task tryUpgradeCell(Task item1, Task item2, Task item3, Inventory inventory)
	{
		if(item1 == null || item2 == null || item3 == null)
			return null;

		if (item1.type != 1 || item2.type != 3 || item3.type != 3)
			return null;

		Equipment equipment = (Equipment)item1;
		LeveledItem lItem1 = (LeveledItem)item2;
		LeveledItem lItem2 = (LeveledItem)item3;
		// Both materials at total 4 take the id path, and their count must equal the equipment id.
		if (lItem1.total == 4 && lItem2.total == 4)
		{
			if (equipment.attr3 <= 0 || equipment.attr2 >= 6)
				return null;

			if (equipment.attr3 != lItem1.count || lItem2.count != lItem1.count)
				return null;

			// Id 10 changes only at level 5, with slot shifted by 7 (slot 2 becomes 9); other
			// levels fall through to null. Other ids go up by one, e.g. 4 to 5.
			if (equipment.attr3 == 10)
			{
				if (equipment.attr1 == 5)
				{
					Equipment result = equipment.createVariant(equipment.attr1, equipment.attr2 + 7, equipment.attr3, equipment.attr4);
					inventory.addItem(result, 0);
					inventory.addPoints(-cost);
					return result;
				}
			}
			else
			{
				Equipment result = equipment.createVariant(equipment.attr1, equipment.attr2, equipment.attr3 + 1, equipment.attr4);
				inventory.addPoints(-cost);
				inventory.addItem(result, 0);
				return result;
			}

		}
		else if(lItem1.total == 2) // materials given in swapped order
		{
			return tryForge(equipment, lItem2, lItem1, inventory);
		}
		else // materials given in normal order
		{
			return tryForge(equipment, lItem1, lItem2, inventory);
		}
		return null;
	}

	private static Task tryForge(Equipment equipment, LeveledItem material, LeveledItem catalyst, Inventory inventory)
	{
		// Raises level by one and position by the rounded-down mean of the counts, e.g. counts 3
		// and 4 add 3.
		if (equipment.attr1 < 5 && equipment.attr2 < 6)
		{
			Equipment result;
			if (equipment.total == 2 && material.total == 0 && catalyst.total == 2)
			{
				result = equipment.createVariant(equipment.attr1 + 1, equipment.attr2, equipment.attr3, 
											equipment.attr4 + ((material.count + catalyst.count) >> 1));
			} 
			else if (equipment.total != 2 && material.total == 1 && catalyst.total == 2)
			{
				result = equipment.createVariant(equipment.attr1 + 1, equipment.attr2, equipment.attr3,
											equipment.attr4 + ((material.count + catalyst.count) >> 1));
			} 
			else			
				return null;

			inventory.addItem(result, 0);
			inventory.addPoints(-cost);
			return result;
		}
		return null;
	}

	/***
	 * Attemps to merge row of items into special item
	 * @param items
	 * @param inventory
	 * @return the resulting item or null if nothing
	 */
	public static Task tryCreateSpecial(Task[] items, Inventory inventory)
	{
		// Every item needs x 3, total 3 and tier 10; an empty array passes and still yields the
		// item. A null array or an empty slot gives null, as in tryMergeRow.
		if(items == null)
			return null;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null && items[i].type == 3 && items[i].total == 3)
			{
				if (items[i].id != 10)
					return null;
			} else return null;
		}

		Unit special = (Unit) Inventory.getItem(2, 1);
		inventory.addPoints(-cost);
		inventory.addItem(special, 1);
		return special;
	}
	
	public static Task tryMergeRow(Task[] items, Inventory inventory)
	{
		if(items == null)
			return null;

		for (int i = 0; i < items.length; i++)
		{
			if (items[i] == null || items[i].type != 3 || items[i].total != 4)
			{
				return null;
			}

		}
		// Only the first three tiers are compared; the result is one tier higher.
		if(items[0].id == items[1].id && items[0].id == items[2].id)
		{
			LeveledItem result = (LeveledItem)Inventory.getItem(3, items[0].id + 1);
			inventory.addPoints(-cost);
			inventory.addItem(result, 1);
			return result;
		}
		
		return null;
	}
	
	/**
	 * On the first id match, adds that entry, writes its name to outName[0], and removes the
	 * equipment.
	 */
	public static boolean findNamedEntry(Equipment equipment, Inventory inventory, String[] outName)
	{
		if(equipment == null)
			return false;
		if(equipment.attr2 >= 6 || equipment.attr3 <= 0)
			return false;
		
		for(int i = 0; i < Inventory.comboGoods.length; i++)
		{
			if(Inventory.comboGoods[i].id == equipment.attr3)
			{
				inventory.addItem(Inventory.comboGoods[i], 1);
				outName[0] = Inventory.comboGoods[i].name;
				inventory.removeItem(equipment, 1);
				return true;
			}
		}
		return false;
	}
}
