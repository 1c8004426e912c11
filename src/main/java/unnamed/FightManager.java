/*
 * Runs a turn-based battle between a party side (1) and a monster side (2). Both sides are spawned
 * into one shared fighters array, and getSideFighters caches a per-side view of it. Each round,
 * nextActor builds actionPlan, a list ordered by speed, and runBattleLoop walks it one entry at a
 * time until one side has no fighter outside phase 4. It then shows either a victory screen, with
 * script-driven rewards and drops, or a defeat screen. Both sides must be spawned before the first
 * getSideFighters call, because each side's cache is filled only once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import com.GameMode;

public final class FightManager {
	/**
	 * One row per fighter, {side, total speed, group, 0}, sorted from highest to lowest speed;
	 * actionIndex walks it during a round.
	 */
	private int[][] actionPlan;
	Fighter[] fighters;
	/**
	 * When false, victory shows a single line and skips the reward script and the drops.
	 */
	boolean rewardEnabled = true;
	/** Cached player-side fighters */
	private Fighter[] playerFighters;
	/** Cached enemy-side fighters */
	private Fighter[] enemyFighters;
	BattleScene game;
	/**
	 * Starts at 1 and goes up in nextRound and on defeat; monster scripts see it as "count".
	 */
	private int round = 1;
	/**
	 * On defeat, picks pendingAction 3 when true, otherwise 2.
	 */
	boolean canRetreat;
	/**
	 * Monster scripts see it as "jieduan"; startTurn resets it to 0 before running a script.
	 */
	int stage;
	private int actionIndex;
	/**
	 * Created lazily by setExtra; its keys are lowercased and copied into the monster script's
	 * variables.
	 */
	private Hashtable extras;
	/**
	 * Create the management class with the game.
	 * 
	 * @param g
	 *            The game.
	 */
	FightManager(BattleScene g) {
		game = g;
	}
	/**
	 * Prepare fighters.
	 * 
	 * @param side
	 *            The side code (see {@linkplain Fighter})
	 * @param roles
	 *            An array contains ids of roles. A monster include role and level.
	 */
	final void spawnFighters(byte side, int[][] roles) {
		// Offset where the new batch starts: 0 on the first call, otherwise the old length. For
		// example, 3 party fighters followed by 2 monsters give an array of 5, with the monsters
		// at 3 and 4.
		int modifier = 0;
		if (fighters == null) {
			fighters = new Fighter[roles[0].length];
		} else {
			Fighter[] temp = new Fighter[fighters.length + roles[0].length];
			modifier = fighters.length;
			System.arraycopy(fighters, 0, temp, 0, fighters.length);
			fighters = temp;
		}
		// Party fighters take stats from the party avatar; monsters are read from the monster
		// table, with their level taken from roles[1], which must be at least as long as roles[0].
		if (side == 1) {
			for (int i = 0; i < roles[0].length; i++) {
				fighters[i + modifier] = new Fighter(game, roles[0][i]);
				fighters[i + modifier].stats = game.game.party.getAvatar(roles[0][i]);
				fighters[i + modifier].addStatusEffects();
				fighters[i + modifier].updatePhase();
				fighters[i + modifier].setPosition(BattleScene.scorePositions[0], 0);
			}
		} else {
			for (int i = 0; i < roles[0].length; i++) {
				fighters[i + modifier] = loadFighter(roles[0][i], roles[1][i]);
				fighters[i + modifier].setPosition(BattleScene.scorePositions[1], 0);
			}
		}
		// A single fighter goes to bar position 1; two or three get bar positions and groups
		// 0..n-1; any other count keeps y at 0. Every fighter in the batch uses the first one's x.
		switch (roles[0].length) {
		case 1:
			fighters[modifier].setPosition(fighters[modifier].getX(), BattleScene.barPositions[1]);
			break;
		case 2:
		case 3:
			for (int i = 0; i < roles[0].length; i++) {
				fighters[i + modifier].setPosition(fighters[modifier].getX(), BattleScene.barPositions[i]);
				fighters[i + modifier].group = i;
			}
		}
	}
	/**
	 * Analyze a monster script and prepare actions.
	 */
	private final void runMonsterScript() {
		ScriptEngine parser = new ScriptEngine();
		Hashtable vars = new Hashtable();
		vars.put("jieduan", new IntValue(stage));
		vars.put("count", new IntValue(round));
		// Extras are put after "jieduan" and "count", so an extra with the same lowercased name
		// replaces them.
		if (extras != null && extras.size() != 0) {
			Enumeration keys = extras.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = extras.get(key);
				vars.put(((String) key).toLowerCase(), value);
			}
		}
		parser.load(BattleScene.scriptPath);
		// CommandHandler2 is given this manager, so script commands can act on the battle.
		parser.setHandler(new CommandHandler2(this));
		parser.setVariables(vars);
		vars.clear();
	}
	/**
	 * Adds an extra script variable.
	 * 
	 * @param key
	 *            The variable name.
	 * @param value
	 *            The variable value.
	 */
	final void setExtra(String key, Object value) {
		if (extras == null) {
			extras = new Hashtable();
		}
		extras.put(key, value);
	}
	/**
	 * Replaces only a value whose key already exists; does nothing if the map was never created or
	 * the key is absent.
	 */
	final void updateExtra(String key, Object value) {
		if (extras == null) {
			return;
		}
		Object o = extras.get(key);
		if (o != null) {
			extras.remove(key);
			extras.put(key, value);
		}
	}
	/**
	 * Spawns the fighters of the given side.
	 * 
	 * @param type
	 *            The side code (1 - party, 2 - monsters).
	 */
	final void startTurn(byte type) {
		if (type == 2) {
			if (BattleScene.scriptPath != null) {
				stage = 0;
				runMonsterScript();
			} else {
				// monsterGroup is cleared after use, so one group is spawned only once.
				spawnFighters(type, BattleScene.monsterGroup);
				BattleScene.monsterGroup = null;
			}
		} else {
			// The party formation becomes roles[0]; side 1 never reads roles[1].
			spawnFighters(type, new int[][] { game.game.party.getFormation() });
		}
	}
	/**
	 * Gets the fighters of a side.
	 * 
	 * @param side
	 *            The side (1 - left, 2 - right).
	 */
	final Fighter[] getSideFighters(int side) {
		// Cached results are returned directly, so fighters added after the first call never reach
		// that side's view.
		if (playerFighters != null && side == 1) {
			return playerFighters;
		}
		if (enemyFighters != null && side == 2) {
			return enemyFighters;
		}
		int[] found = null;
		// Collects matching indices in array order. At least one fighter must have this side, or
		// found stays null before found.length is read.
		for (int i = 0; i < fighters.length; i++) {
			if (fighters[i].side == side) {
				if (found == null) {
					found = new int[] { i };
				} else {
					found = MathUtil.growArray(found, 1);
					found[found.length - 1] = i;
				}
			}
		}
		Fighter[] result = new Fighter[found.length];
		for (int i = 0; i < found.length; i++) {
			result[i] = fighters[found[i]];
		}
		if (playerFighters == null && side == 1) {
			playerFighters = result;
		}
		if (enemyFighters == null && side == 2) {
			enemyFighters = result;
		}
		return result;
	}
	/**
	 * Finds target fighters for a certain attacker. This method does not check if fighters are dead.
	 * 
	 * @param side
	 *            The side of attacker (1 - attacker is on the left, 2 - or the right).
	 * @param type
	 *            The type of attack (1 - enemy, 2 - friend).
	 */
	final Fighter[] getTargetFighters(int side, int type) {
		// Type 2 means the attacker's own side, and any other type means the opposite side; any
		// side other than 1 is treated as side 2.
		Fighter[] targets;
		if (type == 2) {
			if (side == 1) {
				targets = getSideFighters(1);
			} else {
				targets = getSideFighters(2);
			}
		} else {
			if (side == 1) {
				targets = getSideFighters(2);
			} else {
				targets = getSideFighters(1);
			}
		}
		return targets;
	}
	/**
	 * Find the target fighters who are alive.
	 * 
	 * @param side
	 *            The side of attacker.
	 * @param type
	 *            The type of attack (1 - enemy, 2 - friend).
	 * @return The living targets, or null if there are none.
	 */
	final Fighter[] getLivingFighters(int side, int type) {
		Fighter[] targets = getTargetFighters(side, type);
		Fighter[] valid = null;
		int[] indices = null;
		for (int i = 0; i < targets.length; i++) {
			// Phase 4 marks a dead fighter, which is left out. When every target is dead the
			// result is null, not an empty array.
			if (targets[i].phase != 4) {
				if (indices == null) {
					indices = new int[] { i };
				} else {
					indices = MathUtil.growArray(indices, 1);
					indices[indices.length - 1] = i;
				}
			}
		}
		if (indices != null) {
			valid = new Fighter[indices.length];
			for (int i = 0; i < valid.length; i++) {
				valid[i] = targets[indices[i]];
			}
		}
		return valid;
	}
	/**
	 * Finds a fighter of a side by its group.
	 * 
	 * @param side
	 *            The side
	 * @param group
	 *            The group (see {@code Fighters:group}).
	 */
	final Fighter findFighter(int side, int group) {
		// Type 2 gives the fighter's own side; the first fighter with a matching group is
		// returned, or null if none matches.
		Fighter[] sideFighters = getTargetFighters(side, 2);
		for (int i = 0; i < sideFighters.length; i++) {
			if (sideFighters[i].group == group) {
				return sideFighters[i];
			}
		}
		return null;
	}
	/**
	 * Select some fighters on fighter's action.
	 * 
	 * @param side
	 *            Action's attacker's side.
	 * @param select
	 *            Action's select method (1 - enemy, 2 - friend).
	 * @param targetGroup
	 *            Action's preferred target group.
	 * @param range
	 *            Action's range (1 - single, 2 - multi, 3 - full).
	 */
	final Fighter[] selectTargets(int side, int select, int targetGroup, int range) {
		// At least one living target must exist, since a null array is indexed below.
		Fighter[] fighters = getLivingFighters(side, select);
		switch (range) {
		// Single range: the last living fighter with the preferred group wins, and if none matches
		// a random living fighter is picked.
		case 1:
			Fighter[] result = new Fighter[1];
			for (int i = 0; i < fighters.length; i++) {
				if (fighters[i].group == targetGroup) {
					result[0] = fighters[i];
				}
			}
			if (result[0] != null) {
				return result;
			} else {
				result[0] = fighters[MathUtil.randomInt(0, fighters.length - 1)];
				return result;
			}
		case 2:
			// With three or more living targets, targetGroup is used as an array index, and a
			// second index from 0..2 is redrawn until it differs. For example, targetGroup 1 keeps
			// drawing until 0 or 2 comes up. With two or fewer, all of them are returned.
			if (fighters.length > 2) {
				result = new Fighter[2];
				result[0] = fighters[targetGroup];
				int group;
				while ((group = MathUtil.randomInt(0, 2)) == targetGroup) {
				}
				result[1] = fighters[group];
				return result;
			} else {
				return fighters;
			}
		case 3:
			return fighters;
		}
		// Any unknown range returns null.
		return null;
	}
	/**
	 * Updates each fighters' state every time.
	 */
	final void runBattleLoop() {
		// Runs only while game.active is false. Each pass ends in a break, except when skipping a
		// dead actor, so each call performs at most one live action.
		Fighters: while (!game.active) {
			// Both calls use attacker side 1: type 2 gives the party, and type 1 gives the
			// monsters.
			Fighter[] party = getLivingFighters(1, 2);
			Fighter[] enemy = getLivingFighters(1, 1);
			if (party == null || enemy == null) {
				// The menu check stops the result screen from being built again while one is
				// already shown.
				if (game.menu == null) {
					if (enemy == null) {
						// Victory sets pendingAction to 3.
						game.pendingAction = 3;
						// Items held in heldItem are handed back to the inventory before the
						// rewards.
						for (int i = 0; i < fighters.length; i++) {
							if (fighters[i].heldItem != null) {
								game.game.getInventory().addItem(fighters[i].heldItem, 1);
								fighters[i].heldItem = null;
							}
						}
						if (!rewardEnabled) {
							game.showMenu(new String[] { "战斗胜利" });
							game.active = true;
						} else {
							Vector content = new Vector(4, 1);
							content.addElement("战斗胜利！");
							// mt starts as the first enemy's turnCount and is replaced whenever an
							// enemy's turnCount is higher than the previous one; mg is the
							// matching level. Once best is nonzero, mg is also raised on a level
							// increase between neighbours. For turnCounts 2, 5, 3, mt ends as 5.
							int mg = 0, mt = 0;
							{
								ScriptEngine parser = new ScriptEngine();
								Fighter[] enemies = getSideFighters(2);
								int best = 0;
								mg = enemies[0].stats.getLevel();
								{
									mt = enemies[0].turnCount;
								}
								for (int i = 0; i < enemies.length - 1; i++) {
									if (enemies[i].turnCount < enemies[i + 1].turnCount) {
										best = i + 1;
										mt = enemies[i + 1].turnCount;
										mg = enemies[i + 1].stats.getLevel();
									}
									if (best != 0 && enemies[i].stats.getLevel() < enemies[i + 1].stats.getLevel()) {
										mg = enemies[i + 1].stats.getLevel();
									}
								}
								Hashtable vars = new Hashtable();
								vars.put("mg", new IntValue(mg));
								vars.put("mt", new IntValue(mt));
								vars.put("mn", new IntValue(enemies.length));
								vars.put("exptime", new IntValue(Game.exptime));
								vars.put("equtime", new IntValue(Game.equipDropRate));
								vars.put("moneytime", new IntValue(Game.moneyTime));
								vars.put("fmtime", new IntValue(Game.fmtime));
								parser.load("/res/hort.txt");
								// CommandHandler receives the content vector, so the reward script
								// can append its own lines to the victory text.
								parser.setHandler(new CommandHandler(this, content));
								parser.setVariables(vars);
								vars.clear();
							}
							// 计算装备掉落
							int[] ids = new int[enemyFighters.length];
							for (int i = 0; i < ids.length; i++) {
								ids[i] = enemyFighters[i].stats.id;
							}
							Task[] rewards = game.game.taskManager.rollDropRewards(ids);
							if (rewards != null) {
								for (int i = 0; i < rewards.length; i++) {
									game.game.getInventory().addItem(rewards[i], 1);
									content.addElement(new StringBuffer().append("获得")
											.append(rewards[i].name)
											.append("X")
											.append(1)
											.toString());
								}
							}
							// Every entry in content must be a String, including the lines the
							// reward script appends.
							String[] str = new String[content.size()];
							for (int i = 0; i < str.length; i++) {
								str[i] = (String) content.elementAt(i);
							}
							game.showMenu(str);
							game.active = true;
						}
						// Each return array holds the map id, x and y, which MapScene restores.
						if (BattleScene.victoryReturn != null) {
							MapScene.mapId = BattleScene.victoryReturn[0];
							MapScene.restoredX = BattleScene.victoryReturn[1];
							MapScene.restoredY = BattleScene.victoryReturn[2];
						}
					} else {
						// Defeat also moves the round counter forward.
						round++;
						game.pendingAction = canRetreat ? 3 : 2;
						game.showMenu(new String[] { "战斗失败！" });
						if (BattleScene.defeatReturn != null) {
							MapScene.mapId = BattleScene.defeatReturn[0];
							MapScene.restoredX = BattleScene.defeatReturn[1];
							MapScene.restoredY = BattleScene.defeatReturn[2];
						}
					}
				}
				break Fighters;
			}
			// Once every plan entry has been used, the next round starts, but only when no menu is
			// open.
			if (actionIndex >= actionPlan.length) {
				if (game.menu == null) {
					nextRound();
				}
				break Fighters;
			} else {
				// The plan row gives the side and group, and a fighter matching them must exist.
				// Dead fighters are skipped with continue, so the next entry is tried in the same
				// call.
				Fighter f = findFighter(actionPlan[actionIndex][0], actionPlan[actionIndex][2]);
				if (f.phase == 4) {
					actionIndex++;
					game.active = false;
					continue;
				}
				// Returns true when the fighter's action has finished. actionState[1] of -1 keeps
				// the loop inactive so the next entry runs; any other value sets game.active to
				// true, which stops the loop.
				if (f.update()) {
					actionIndex++;
					if (f.actionState[1] == -1) {
						game.active = false;
						break Fighters;
					} else {
						game.active = true;
						break Fighters;
					}
				}
			}
			break;
		}
	}
	/**
	 * Enter the next round.
	 */
	final void nextRound() {
		// Move to the next round
		actionIndex = 0;
		round++;
		// Held items go back to the inventory, and stun is cleared for the party only.
		for (int i = 0; i < playerFighters.length; i++) {
			if (playerFighters[i].heldItem != null) {
				game.game.getInventory().addItem(playerFighters[i].heldItem, 1);
			}
			playerFighters[i].heldItem = null;
			playerFighters[i].stunned = false;
		}
		// Every fighter, dead or alive, gets its action state reset and its effects ticked.
		for (int i = 0; i < fighters.length; i++) {
			fighters[i].resetActionState();
			fighters[i].tickEffects();
		}
		game.startRound(10, 0);
		// Starting from -1 selects the first party fighter that is not dead.
		game.effects.selectedIndex = nextActor(playerFighters, -1);
		Fighter f = playerFighters[game.effects.selectedIndex];
		int first = 0;
		// The first slot comes from element 1 of the first filteredList entry, and defaults to 0.
		if (f.filteredList != null && f.filteredList.size() > 0) {
			first = ((int[]) f.filteredList.elementAt(0))[1];
		}
		game.effects.setSlot(first);
		game.setShowEffect(false);
		GameMode.setRefresh(true);
	}
	/**
	 * Gets the next fighter who should act.
	 */
	final int nextActor(Fighter[] fighters, int current) {
		// The next fighter
		int next = current + 1;
		// The next index skips dead fighters; past the end, it is clamped to the last index.
		if (next < fighters.length)
			next = skipDeadIndex(fighters, next);
		else
			next = fighters.length - 1;
		// Every fighter has an action: plan the turn order
		if (fighters[next].actionState != null && fighters[next].actionState[3] > 0 || next >= fighters.length) {
			game.effects.reset();
			game.state = 0;
			game.setShowEffect(true);
			next = -1;
			if (BattleScene.scriptPath != null) {
				runMonsterScript();
			} else {
				{
					// Without a script, each monster picks an action with a 50% chance of using a
					// skill.
					for (int i = 0; i < enemyFighters.length; i++) {
						performAction(enemyFighters[i], null, 50);
					}
				}
			}
			if (actionPlan == null) {
				// The plan array is sized once, so later rounds assume the fighter count has not
				// grown.
				actionPlan = new int[this.fighters.length][];
				for (int i = 0; i < this.fighters.length; i++) {
					actionPlan[i] = new int[] { this.fighters[i].side,
							this.fighters[i].stats.getSpeedTotal(),
							this.fighters[i].group,
							0,
							};
				}
				for (int i = 0; i < actionPlan.length; i++) {
					for (int j = actionPlan.length - 1; j > i; j--) {
						if (actionPlan[i][1] < actionPlan[j][1]) {
							int[] swap = actionPlan[i];
							actionPlan[i] = actionPlan[j];
							actionPlan[j] = swap;
						}
					}
				}
			} else {
				for (int i = 0; i < this.fighters.length; i++) {
					actionPlan[i] = new int[] { this.fighters[i].side, this.fighters[i].stats.getSpeedTotal(), this.fighters[i].group, 0,
								};
				}
			}
			// Swaps pairs so higher speed comes first. For speeds 3, 7, 5: i=0, j=2 gives 5,7,3,
			// then j=1 gives 7,5,3.
			for (int i = 0; i < actionPlan.length; i++) {
				for (int j = actionPlan.length - 1; j > i; j--) {
					if (actionPlan[i][1] < actionPlan[j][1]) {
						int[] swap = actionPlan[i];
						actionPlan[i] = actionPlan[j];
						actionPlan[j] = swap;
					}
				}
			}
		}
		return next;
	}
	/**
	 * Helper for dead fighters checking.
	 */
	static int skipDeadIndex(Fighter[] fighters, int current) {
		// Moves past phase-4 fighters and wraps to 0 at the end. For alive, alive, dead, starting
		// at 2 returns 0. A start at or beyond the length comes back unchanged.
		while (current < fighters.length && fighters[current].phase == 4) {
			current = (current + 1) % fighters.length;
		}
		return current;
	}
	/**
	 * Engine of dead fighters skipping.
	 */
	final int pickNextAlive(Fighter[] fighters, int n, int dir) {
		// Recurses one step at a time until it lands on a fighter outside phase 4, so at least one
		// such fighter must exist.
		n = MathUtil.wrapIndex(n, fighters.length, dir);
		if (fighters[n].phase == 4) n = pickNextAlive(fighters, n, dir);
		return n;
	}
	/**
	 * Performs a monster action, when it have no term in the script.
	 */
	final void performAction(Fighter actor, int[] trigger, int rate) {
		// The default target is a random index among the party fighters, including dead ones.
		int target = MathUtil.randomInt(0, getTargetFighters(2, 1).length - 1);
		if (actor.stats.skills != null && MathUtil.chance(rate)) {
			Skill s;
			if (trigger == null) {
				int index = MathUtil.randomInt(0, actor.stats.skills.length - 1);
				s = actor.stats.skills[index];
			} else {
				// With a trigger, the skill id is drawn from the trigger's ids and looked up by
				// id.
				int skillId = MathUtil.randomFrom(trigger);
				s = actor.stats.findSkill(skillId);
			}
			// Level-2 skills aim at a random index on the monster side instead.
			if (s.level == 2) {
				target = MathUtil.randomInt(0, getSideFighters(2).length - 1);
			}
			actor.setActionState(target, s.level, s.id);
		} else {
			actor.setActionState(target, 0, 0);
		}
	}
	private final Fighter loadFighter(int roleId, int level) {
		// Rows are keyed "0".."count-1". The first row whose column 0 equals roleId is used; the
		// result is null if no row matches.
		ResourceLoader table = ResourceLoader.open("/res/fight/monster.txt");
		int count = table.getInt("count");
		Fighter product = null;
		for (int i = 0; i < count; i++) {
			String[] roleInfo = table.getRow(Integer.toString(i));
			if (Integer.parseInt(roleInfo[0]) == roleId) {
				product = new Fighter(game, roleInfo[2], roleInfo[1], Integer.parseInt(roleInfo[3]) == 1);
				product.turnCount = Integer.parseInt(roleInfo[12]);
				product.stats = Role.create(roleId, roleInfo[4], level, (int[]) MathUtil.parseArray(roleInfo[6]));
				product.element = Integer.parseInt(roleInfo[5]);
				// Columns 7 to 11 are expressions that use g as the level and set stats 1, 2, 5, 3
				// and 4. If any of them fails, the remaining stats keep the values Role.create
				// gave them.
				try {
					ScriptEngine engine = new ScriptEngine();
					Hashtable vars = new Hashtable();
					vars.put("g", new IntValue(level));
					product.stats.setStat(1, 0, ((IntValue) engine.run(roleInfo[7], vars)).getValue());
					product.stats.setStat(2, 0, ((IntValue) engine.run(roleInfo[8], vars)).getValue());
					product.stats.setStat(5, 0, ((IntValue) engine.run(roleInfo[9], vars)).getValue());
					product.stats.setStat(3, 0, ((IntValue) engine.run(roleInfo[10], vars)).getValue());
					product.stats.setStat(4, 0, ((IntValue) engine.run(roleInfo[11], vars)).getValue());
					product.stats.clampResources();
					vars.clear();
				} catch (Exception e) {
					// JUST IGNORE IT
				}
				break;
			}
		}
		return product;
	}
	/**
	 * Player fighters with 0 HP get 1 HP back. Side-1 fighters then lose effects and bonuses,
	 * and every skill with a nextSkill is replaced, along with its matching skill slot (counters).
	 */
	final void prepareFighters() {
		// Needs the playerFighters cache to be filled already.
		for (int i = 0; i < playerFighters.length; i++) {
			if (playerFighters[i].stats.getHp() == 0) {
				playerFighters[i].stats.changeHp(1);
			}
		}
		Fighter[] fs = getSideFighters(1);
		for (int i = 0; i < fs.length; i++) {
			fs[i].clearEffects();
			fs[i].stats.attackBonus = fs[i].stats.defenseBonus = fs[i].stats.dodgeBonus = fs[i].stats.critBonus = 0;
			Skill[] skills = fs[i].stats.skills;
			if (skills != null) {
				for (int j = 0; j < skills.length; j++) {
					Skill advanced;
					if ((advanced = skills[j].nextSkill()) != null) {
						// Counter entries that hold the old skill id are switched to the advanced
						// id before the skill itself is replaced.
						for (int k = 0; k < fs[i].stats.counters.length; k++) {
							if (fs[i].stats.counters[k] == skills[j].id) {
								fs[i].stats.counters[k] = advanced.id;
							}
						}
						skills[j] = null;
						skills[j] = advanced;
					}
				}
			}
		}
	}
	/**
	 * Clears game as well, so the manager cannot be used after this call.
	 */
	final void release() {
		fighters = null;
		playerFighters = null;
		enemyFighters = null;
		actionPlan = null;
		game = null;
		System.gc();
	}
}
