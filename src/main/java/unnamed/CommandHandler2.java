/*
 * Runs script commands against a fight: execute takes a command number and the script's argument
 * vector, pops that command's arguments in a fixed order, and applies them to fighters, effects,
 * stats or flags on the FightManager. Fighters are found through findBySlot, which searches the
 * slots array taken from game.fighters in the constructor and taken again after enemies are
 * spawned. Only the two query commands return a value; the rest return null. The constructor's
 * names array lists one script word per command constant, in the same order as the numbers 0 to
 * 25.
 */
package unnamed;

import java.util.Vector;

public final class CommandHandler2 extends Action
{
	/*
	 * Constants that represents commands
	 */
	static final int HAS_ZHOU = 0;
	static final int ADD_MP = 1;
	static final int ADD_HP = 2;
	static final int SET_ACT = 3;
	static final int SET_DEFENSE= 4;
	static final int SET_SPEED = 5;
	static final int SET_CRITICAL = 6;
	static final int SET_DODGE = 7;
	static final int GET_HP = 8;
	static final int RANDOM_COUNTER = 9;
	static final int ADD_ZHOU = 10;
	static final int SPAWN_ENEMY = 11;
	static final int SET_STAGE = 12;
	static final int SET_STATE = 13;
	static final int SHOW_STATE = 14;
	static final int SHOW_ALL_STATE = 15;
	static final int REMOVE_ZHOU = 16;
	static final int SET_VISIBLE = 17;
	static final int SET_REWARD = 18;// 奖励的开关
	static final int SET_REPEAT = 19;// 罢手的开关
	static final int SET_EXTRA = 20;
	static final int ADD_HP_PERCENTAGE = 21;// 血量百分分比
	static final int UPDATE_EXTRA = 22;
	static final int SET_MP = 23;// 设置怒气
	static final int SET_SPEED_S = 24;// 设置速度加成
	static final int REGISTER_BOSS_ZHOU = 25;

	/* Gathers the sides from the game
	 * 
	 */
	private Fighter[] slots;
	private FightManager game;

	/**
	 * Keeps references to the fight and its current fighters array without copying, so changes
	 * inside that array are seen here, but a replaced array is only seen after SPAWN_ENEMY
	 * reassigns slots.
	 */
	CommandHandler2(FightManager game)
	{
		/*
		 * The correspoding commands to the values
		 * 
		 */
		names = new String[] 
		{
			"getBuff", "setmp", "sethp", "setact", "setdefan", "setspeed",
			"setcrit", "setdodge", "gethp", "setcontor", "addBuff", "addHero",
			"setJD", "setTalk", "randomContor", "randomAllContor", "removeBuff",
			"setVisble", "setHortation", "setIsFail", "addPath", "reLife", "setPath",
			"setelf", "setsf", "setPos"
		};
		slots = game.fighters;
		this.game = game;
	}

	/**
	 * Each case pops its arguments with successive popArg calls and casts them to the expected
	 * value type, so a script must pass them in the order read in that case, and a value of
	 * another type fails the cast. Returns a BoolValue for HAS_ZHOU, an IntValue for GET_HP, and
	 * null otherwise.
	 */
	public final Result execute(Vector args, int command)
	{
		switch(command)
		{
			case HAS_ZHOU:
			{
				// int position, int skillId
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int skillId = ((IntValue) ScriptEngine.popArg(args)).getValue();
				// True when the fighter in the slot has an effect with this id.
				if(findBySlot(position).findEffect(skillId) == null)
				{
					return new BoolValue(false);
				}
				else
				{
					return new BoolValue(true);
				}
			}
			case ADD_MP:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);
				// Writes amount to stat (2,3) and zero to (2,4) before changeMp applies the same
				// amount; ADD_HP follows the same pattern with group 1 and changeHp.
				fighter.stats.setStat(2, 3, amount);
				fighter.stats.setStat(2, 4, 0);
				fighter.stats.changeMp(amount);
				break;
			}
			case ADD_HP:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);
				fighter.stats.setStat(1, 3, amount);
				fighter.stats.setStat(1, 4, 0);
				fighter.stats.changeHp(amount);
				break;
			}
			case SET_ACT:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				findBySlot(position).stats.setStat(3, 2, amount);
				break;
			}
			case SET_DEFENSE:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				findBySlot(position).stats.setStat(4, 2, amount);
				break;
			}
			case SET_SPEED:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				findBySlot(position).stats.setStat(5, 6, amount);
				break;
			}
			case SET_CRITICAL:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				findBySlot(position).stats.setStat(5, 2, amount);
				break;
			}
			case SET_DODGE:
			{
				// int position, int amount
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				findBySlot(position).stats.setStat(5, 4, amount);
				break;
			}
			case GET_HP:
			{
				// int position
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				return new IntValue(findBySlot(position).stats.getHp());
			}
			case RANDOM_COUNTER:
			{
				// Arguments are slot, target id and targeting mode, plus a fourth, skillLevel,
				// read only when the mode is 1.
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int skillId = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int targetingMode = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);
				int skillLevel = 0;
				if (targetingMode == 1) 
				{
					skillLevel = ((IntValue) ScriptEngine.popArg(args)).getValue();
					
					// With mode 1 the mode is replaced by the found skill's range, so the later
					// checks and the stored action use the range rather than 1.
					Skill skill = fighter.stats.findSkill(skillLevel);
					targetingMode = skill.range;
					
					// A target of -1 becomes the group of a random fighter: range 1 draws from
					// side 1 and range 2 from side 2, both only when the acting fighter is on side
					// 2; otherwise it stays -1.
					if(skillId == -1) // in case of random target
					{
						if(targetingMode == 1)
						{
							if(fighter.side == 2)
							skillId = game.getSideFighters(1)
										[MathUtil.randomInt(0, game.getSideFighters(1).length - 1)].group;
						}
						else if(targetingMode == 2)
						{
							if(fighter.side == 2)
							skillId = game.getSideFighters(2)
										[MathUtil.randomInt(0, game.getSideFighters(2).length - 1)].group;
						}
					}
				}
				// Mode 0 with target -1, including a skill whose range is 0, also draws a random
				// side-1 group. Example: side 1 has three fighters, randomInt(0, 2) gives 1, and
				// the fighter at index 1 supplies the group.
				if(targetingMode == 0 && skillId == -1)
				{
					skillId = game.getSideFighters(1)
								[MathUtil.randomInt(0, game.getSideFighters(1).length - 1)].group;
				}
				// The stored action is [target, mode, skillLevel, 0]; an existing array is
				// overwritten in place rather than replaced, and skillLevel stays 0 when the mode
				// was not 1.
				if (fighter.actionState == null) 
				{
					fighter.actionState = new int[] {skillId, targetingMode, skillLevel, 0};
				} 
				else 
				{
					fighter.actionState[0] = skillId;
					fighter.actionState[1] = targetingMode;
					fighter.actionState[2] = skillLevel;
					fighter.actionState[3] = 0;
				}
				break;
			}
			case ADD_ZHOU:
			{
				// opcode targetId bossId level count
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int bossId = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int level = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int count = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter;
				// An empty slot ends the command early with null, so no buff is looked up.
				if((fighter = findBySlot(position)) == null)
					return null;
				
				// The buff template found by id is instantiated with level and count before being
				// attached to the fighter.
				fighter.addEffect(BattleScene.findBuff(bossId).instantiate(level, count));
				break;
			}
			case SPAWN_ENEMY:
			{
				// The single argument is an array of integer arrays, converted row by row into an
				// int matrix with the same ragged shape and spawned on side 2.
				ArrayValue rows
						= (ArrayValue) ScriptEngine.popArg(args);

				int[][] list = new int[rows.elements.length][];
				for (int i = 0; i < list.length; i++) {
					ArrayValue array = (ArrayValue) rows.elements[i];
					list[i] = new int[array.elements.length];
					for (int j = 0; j < list[i].length; j++) {
						list[i][j] = ((IntValue) array.elements[j]).getValue();
					}
				}
				game.spawnFighters((byte) 2, list);
				slots = game.fighters;
				break;
			}
			case SET_STAGE:
			{
				// int stage
				int stage = ((IntValue) ScriptEngine.popArg(args)).getValue();
				game.stage = stage;
				break;
			}
			
			case SET_STATE:
			{
				// int target, array of texts
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				ArrayValue array = (ArrayValue) ScriptEngine.popArg(args);
				
				String[] names = new String[array.elements.length];
				for(int i = 0; i < names.length; i++)
					names[i] = ((TextEntry)array.elements[i]).getText();

				Fighter fighter = findBySlot(position);
				// Builds a one-row transition table whose columns are the given texts; every
				// column gets the fighter's stats id minus 40 as target, min 1, max 0 and weight
				// -1, and toStates stays null. The loop over i runs once, for row 0.
				TransitionTable transitionTable = new TransitionTable();
				// Setting up table
				transitionTable.stateIndex = 0;
				transitionTable.count = 1;
				transitionTable.targetIds = new int[1][];
				transitionTable.minValues = new int[1][];
				transitionTable.maxValues = new int[1][];
				transitionTable.weights = new int[1][];
				transitionTable.texts = new String[1][];
				transitionTable.toStates = null;

				for (int i = 0; i <= 0; i++)
				{
					int len = names.length;
					transitionTable.targetIds[i] = new int[len];
					transitionTable.minValues[i] = new int[len];
					transitionTable.maxValues[i] = new int[len];
					transitionTable.weights[i] = new int[len];
					transitionTable.texts[i] = new String[len];

					for (int j = 0; j < len; j++)
					{
						transitionTable.targetIds[i][j] = fighter.stats.id - 40;
						transitionTable.minValues[i][j] = 1;
						transitionTable.maxValues[i][j] = 0;
						transitionTable.weights[i][j] = -1;
						transitionTable.texts[i][j] = names[j];
					}
				}

				fighter.setAction(transitionTable);
				break;
			}
			case SHOW_STATE:
			{
				// int position Array targets
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Object value;
				// The second argument is optional: a non-null array of target ids is sent with
				// 100, while a null value sends no targets with 60.
				if((value = ScriptEngine.popArg(args)) != null)
				{
					ArrayValue array = (ArrayValue)value;
					int[] targetIds = new int[array.elements.length];
					for (int i = 0; i < targetIds.length; i++) 
					{
						targetIds[i] = ((IntValue) array.elements[i]).getValue();
					}
					game.performAction(findBySlot(position), targetIds, 100);
				}
				else
					game.performAction(findBySlot(position), null, 60);
				
				break;
			}
			case SHOW_ALL_STATE:
			{
				// Every side-2 fighter gets the same no-target call that SHOW_STATE makes for a
				// null argument.
				Fighter[] list = game.getSideFighters(2);
				for (int i = 0; i < list.length; i++)
				{
					game.performAction(list[i], null, 60);
				}
				break;
			}
			case REMOVE_ZHOU:
			{
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int bossId = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);

				// Removal happens only when the effect exists, so an absent id changes nothing.
				if(fighter.findEffect(bossId) != null)
				{
						fighter.removeEffect(fighter.findEffect(bossId));
				}
				break;
			}
			case SET_VISIBLE:
			{
				// int position, bool visible
				final int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				final boolean visible = ((BoolValue) ScriptEngine.popArg(args)).asBoolean();
	
				findBySlot(position).setVisible(visible);
				break;
			}
			case SET_REWARD:
			{
				// bool enabled
				final boolean rewardEnabled = ((BoolValue) ScriptEngine.popArg(args)).asBoolean();
	
				game.rewardEnabled = rewardEnabled;
				break;
			}
			case SET_REPEAT:
			{
				final boolean canRetreat = ((BoolValue) ScriptEngine.popArg(args)).asBoolean();
	
				game.canRetreat = canRetreat;
				break;
			}
			case SET_EXTRA:
			{
				// The key is text; the second argument is passed on as popped, without conversion.
				// UPDATE_EXTRA uses the same shape.
				final String ex = ((TextEntry) ScriptEngine.popArg(args)).getText();
				game.setExtra(ex, ScriptEngine.popArg(args));
				break;
			}
			case ADD_HP_PERCENTAGE:
			{
				int target = ((IntValue)ScriptEngine.popArg(args)).getValue();
				int percentage = ((IntValue)ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(target);
				// The percentage is passed through unchanged; how it is applied is up to
				// changeHealthAndReset.
				fighter.changeHealthAndReset(percentage);
				break;
			}
			case UPDATE_EXTRA:
			{
				final String ex = ((TextEntry) ScriptEngine.popArg(args)).getText();
				game.updateExtra(ex, ScriptEngine.popArg(args));
				break;
			}
			case SET_MP:
			{
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);
				// Unlike ADD_MP, this writes only stat (2,0) and does not call changeMp;
				// SET_SPEED_S does the same with stat (5,0).
				fighter.stats.setStat(2, 0, amount);
				break;
			}
			case SET_SPEED_S:
			{
				int position = ((IntValue) ScriptEngine.popArg(args)).getValue();
				int amount = ((IntValue) ScriptEngine.popArg(args)).getValue();
				Fighter fighter = findBySlot(position);
				fighter.stats.setStat(5, 0, amount);
				break;
			}
			// int template, int weapon, int mapId, int x, int y
			case REGISTER_BOSS_ZHOU:
			{
				// Arguments are template, an item id, then a map id and the x, y position stored
				// as the return point.
				int template = ((IntValue)ScriptEngine.popArg(args)).getValue();
				int weapon = ((IntValue)ScriptEngine.popArg(args)).getValue();
				int mapId =  ((IntValue)ScriptEngine.popArg(args)).getValue();
				int x =  ((IntValue)ScriptEngine.popArg(args)).getValue();
				int y =  ((IntValue)ScriptEngine.popArg(args)).getValue();
				switch(template)
				{
					// Template 0 sets the victory return only when the inventory count for (2,
					// weapon) is above zero; otherwise the field keeps its previous value. Any
					// other template sets the defeat return unconditionally.
					case 0:
						if(game.game.game.getInventory().getCount(2, weapon) > 0)
						{
							System.out.println("fsdlfldskfjsldfjlksdfjlksdfjlksdjflksdjflksdjf");
							BattleScene.victoryReturn = new int[]{mapId, x, y};
						}
						break;
					default:
						BattleScene.defeatReturn = new int[]{mapId, x, y};
						break;
				}
				break;
			}
		}
		
		return null;
	}

	/** Returns the fighter that is in that slot
	 * 
	 * @param slot target slot
	 * @return null if slot is invalid!
	 */
	private final Fighter findBySlot(int slot)
	{
		// Slots 1 to 3 map to side 1 groups 0 to 2, and slots 4 and above to side 2 group slot
		// minus 4; for example, slot 2 finds side 1 group 1 and slot 5 finds side 2 group 1. Slot
		// 0 or below asks for a negative side-1 group. The first match in array order wins, and no
		// match gives null.
		for (int i = 0; i < slots.length; i++) 
		{
			if(slot>3)
			{
				if (slots[i].side == 2 && slots[i].group == slot - 4)
				{
					return slots[i];
				}
			}
			else
			{
				if (slots[i].side == 1 && slots[i].group == slot - 1)
				{
					return slots[i];
				}
			}
			
		}
		return null;
	}
}
