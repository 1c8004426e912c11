/*
 * Tracks task progress as integer states. Level-0 tasks use the single currentTask slot, and all
 * other tasks live in taskTable rows of [id, state], where 0 means no record. getTaskInfo loads
 * MissionTask definitions on demand and caches them in activeTasks. Accepting writes state 3 and
 * grants the task's items, markReady writes 4, and completeTask pays rewards, removes task items,
 * writes 5 (or 0 for a looping task) and opens a message dialog. save and load persist only
 * currentTask and taskTable, and activeTasks refills as getTaskInfo is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class TaskManager implements Listener {

	/**
	 * Holds 100 rows of [task id, state]. A row whose id is 0 is free, and storeState fills free
	 * rows from the top.
	 */
	private int[][] taskTable;

	/**
	 * Holds [task id, state] for the level-0 task, where id 0 means none. getState and setState
	 * check it before taskTable.
	 */
	private int[] currentTask;

	/**
	 * Cache of loaded definitions with no duplicate ids. It is null when empty.
	 */
	private MissionTask[] activeTasks;

	private Game game;

	public TaskManager(Game g) {
		this.game = g;
		this.currentTask = new int[2];
		this.taskTable = new int[100][2];
	}

	/**
	 * Id 108 feeds task 30 and id 106 feeds task 31. While that task is accepted, each matching id
	 * adds at most one needGoods item, since the inner loop breaks after the first add. The method
	 * returns null rather than an empty array when nothing is added.
	 */
	public final Task[] rollDropRewards(int[] monsterIds) {
		if (monsterIds == null) {
			return null;
		}
		MissionTask info = null;
		Vector loot = new Vector();
		for (int i = 0; i < monsterIds.length; i++) {
			Game.log(monsterIds[i] + "aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			if (monsterIds[i] == 108) {
				if (isAccepted(30)
						&& (info = getTaskInfo(30)).needGoods != null) {
					for (int j = 0; j < info.needGoods.length; j++) {
						if (MathUtil.randomInt(0, 100) <= 100) {
							// Inventory.getItem takes columns 0 and 1 in that order, while
							// addItemOfType and removeItemOfType take column 1 first, then column
							// 0, then column 2.
							loot.addElement(Inventory.getItem(
									info.needGoods[j][0], info.needGoods[j][1]));
							break;
						}
					}
				}
			} else if (monsterIds[i] == 106 && isAccepted(31)
					&& (info = getTaskInfo(31)).needGoods != null) {
				for (int j = 0; j < info.needGoods.length; j++) {
					if (MathUtil.randomInt(0, 100) <= 100) {
						loot.addElement(Inventory.getItem(
								info.needGoods[j][0], info.needGoods[j][1]));
						break;
					}
				}
			}
		}

		Task[] result = null;
		if (loot.size() > 0) {
			result = new Task[loot.size()];
			for (int i = 0; i < loot.size(); i++) {
				Game.log("掉任务物品"
						+ ((Task) loot.elementAt(i)).name);
				result[i] = (Task) loot.elementAt(i);
			}
		}
		return result;
	}

	/**
	 * Ignores an id that is already cached. Otherwise it copies into an array one longer and
	 * appends.
	 */
	private void addActiveTask(MissionTask tk) {
		if (hasActiveTask(tk.id)) {
			return;
		}
		MissionTask[] tmp = new MissionTask[(this.activeTasks == null ? 0
				: this.activeTasks.length) + 1];
		int i = 0;
		for (i = 0; i < tmp.length - 1; i++) {
			tmp[i] = this.activeTasks[i];
		}
		tmp[i] = tk;
		this.activeTasks = null;
		this.activeTasks = tmp;
	}

	/**
	 * After this, getState, setState and the other lookups throw on the null arrays until load
	 * supplies new ones.
	 */
	public final void reset() {
		this.taskTable = null;
		this.currentTask = null;
		this.activeTasks = null;
	}

	/**
	 * Rebuilds the array without the id. A one-element cache becomes null, which hasActiveTask and
	 * getTaskInfo treat as empty.
	 */
	private void removeActiveTask(int taskId) {
		if (!hasActiveTask(taskId)) {
			return;
		}
		if (this.activeTasks.length == 1) {
			this.activeTasks = null;
			return;
		}
		MissionTask[] tmp = new MissionTask[this.activeTasks.length - 1];
		int pos = 0;
		for (int i = 0; i < this.activeTasks.length; i++) {
			if (this.activeTasks[i].id == taskId) {
				continue;
			}
			tmp[pos] = this.activeTasks[i];
			pos++;
		}
		this.activeTasks = null;
		this.activeTasks = tmp;
	}

	private boolean hasActiveTask(int taskId) {
		if (this.activeTasks == null) {
			return false;
		}
		for (int i = 0; i < this.activeTasks.length; i++) {
			if (this.activeTasks[i].id == taskId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes to currentTask when it holds the id. Otherwise it writes to taskTable, which may
	 * claim a free row.
	 */
	private void setState(int taskId, int state) {
		if (this.currentTask[0] == taskId) {
			this.currentTask[1] = state;
			return;
		}
		storeState(this.taskTable, taskId, state);
	}

	public final int getState(int taskId) {
		if (this.currentTask[0] == taskId) {
			return this.currentTask[1];
		}
		return TaskManager.findState(this.taskTable, taskId);
	}

	/**
	 * Linear search that returns 0 when no row has the id, which isAccepted reads as not accepted.
	 */
	private static int findState(int[][] table, int missionId) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == missionId) {
				return table[i][1];
			}
		}
		return 0;
	}

	/**
	 * No method here clears a row, so the first row with id 0 ends the used rows, and update and
	 * insert share one scan. It returns false when all rows hold other ids.
	 */
	public static boolean storeState(int[][] table, int missionId, int state) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == 0) {
				table[i][0] = missionId;
				table[i][1] = state;
				return true;
			}
			if (table[i][0] == missionId) {
				table[i][1] = state;
				return true;
			}
		}
		Game.log("没有这个任务");
		return false;
	}

	/**
	 * Unlike isAccepted, this looks only at taskTable and accepts any nonzero state.
	 */
	public final boolean isActive(int taskId, int state) {
		if (TaskManager.findState(this.taskTable, taskId) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isAccepted(int taskId) {
		if (this.currentTask[0] == taskId && this.currentTask[1] != 0) {
			return true;
		}
		if (TaskManager.findState(this.taskTable, taskId) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets Context.currentTaskId and takes over currentTask whatever the task's level. The
	 * previous id is evicted from the cache, and the new state is 3. checkTasks runs before
	 * taskGoods are granted (skipped for missType 11), whereas acceptTask calls it afterwards.
	 */
	public final void beginTask(int taskId, int npcId) {
		Context.currentTaskId = taskId;
		if (this.currentTask[0] != 0) {
			removeActiveTask(this.currentTask[0]);
		}
		this.currentTask[0] = taskId;
		this.currentTask[1] = 3;
		MissionTask tmp = getTaskInfo(taskId);
		this.game.getInventory().checkTasks();
		if (tmp.missType != 11 && tmp.taskGoods != null) {
			for (int i = 0; i < tmp.taskGoods.length; i++) {
				this.game.getInventory()
						.addItemOfType(tmp.taskGoods[i][1],
								tmp.taskGoods[i][0], tmp.taskGoods[i][2]);
			}
		}
	}

	/**
	 * A level-0 task takes over currentTask and evicts the previous id from the cache. Other
	 * levels go to taskTable and are cached only if storeState found a row. Both branches grant
	 * taskGoods unless missType is 11.
	 */
	public final void acceptTask(int taskId) {
		MissionTask tmp = this.getTaskInfo(taskId);
		if (tmp.level == 0) {
			if (this.currentTask[0] != 0) {
				removeActiveTask(this.currentTask[0]);
			}
			this.currentTask[0] = taskId;
			this.currentTask[1] = 3;
			addActiveTask(tmp);
			if (tmp.missType != 11 && tmp.taskGoods != null) {
				for (int i = 0; i < tmp.taskGoods.length; i++) {
					this.game.getInventory()
							.addItemOfType(tmp.taskGoods[i][1],
									tmp.taskGoods[i][0], tmp.taskGoods[i][2]);
				}
			}
		} else {
			if (storeState(this.taskTable, taskId, 3)) {
				addActiveTask(tmp);
			}
			if (tmp.missType != 11 && tmp.taskGoods != null) {
				for (int i = 0; i < tmp.taskGoods.length; i++) {
					this.game.getInventory()
							.addItemOfType(tmp.taskGoods[i][1],
									tmp.taskGoods[i][0], tmp.taskGoods[i][2]);
				}
			}
		}
		this.game.getInventory().checkTasks();
	}

	/**
	 * Splits by level like acceptTask, but writes state 4 and adds needGoods unless missType is 2.
	 * For higher levels, the goods are added only when storeState found a row.
	 */
	public final void markReady(int taskId) {
		MissionTask tmp = this.getTaskInfo(taskId);
		if (tmp.level == 0) {
			if (this.currentTask[0] != 0) {
				removeActiveTask(this.currentTask[0]);
			}
			this.currentTask[0] = taskId;
			this.currentTask[1] = 4;
			if (tmp.missType != 2 && tmp.needGoods != null) {
				for (int i = 0; i < tmp.needGoods.length; i++) {
					this.game.getInventory()
							.addItemOfType(tmp.needGoods[i][1],
									tmp.needGoods[i][0], tmp.needGoods[i][2]);
				}
			}
		} else if (storeState(this.taskTable, taskId, 4)) {
			if (tmp.missType != 2 && tmp.needGoods != null) {
				for (int i = 0; i < tmp.needGoods.length; i++) {
					this.game.getInventory()
							.addItemOfType(tmp.needGoods[i][1],
									tmp.needGoods[i][0], tmp.needGoods[i][2]);
				}
			}
		}
	}

	/**
	 * Checks taskTable only, for state 5.
	 */
	private boolean hasFinished(int taskId, int state) {
		if (TaskManager.findState(this.taskTable, taskId) == 5) {
			return true;
		}
		return false;
	}

	/**
	 * When currentTask holds the id, its state alone decides, and taskTable is not consulted.
	 */
	public final boolean isFinished(int missionId) {
		if (this.currentTask[0] == missionId) {
			if (this.currentTask[1] == 5) {
				return true;
			}
			return false;
		}
		if (TaskManager.findState(this.taskTable, missionId) == 5) {
			return true;
		}
		return false;
	}

	public final boolean isReady(int missionId) {
		if (this.currentTask[0] == missionId) {
			if (this.currentTask[1] == 4) {
				return true;
			}
			return false;
		}
		if (TaskManager.findState(this.taskTable, missionId) == 4) {
			return true;
		}
		return false;
	}

	/**
	 * A cache hit returns the stored definition. If that definition has a null name, a freshly
	 * loaded copy is returned instead and the cached one stays. A miss loads the definition and
	 * caches it.
	 */
	public final MissionTask getTaskInfo(int missionId) {
		for (int i = 0; i < (this.activeTasks == null ? 0
				: this.activeTasks.length); i++) {
			if (this.activeTasks[i].id == missionId) {
				if (this.activeTasks[i].name == null) {
					Game.log("读取任务出错 ");
					return MissionTask.loadTask(missionId);
				}
				return this.activeTasks[i];
			}
		}
		MissionTask tk = MissionTask.loadTask(missionId);
		addActiveTask(tk);
		return tk;
	}

	/**
	 * Type 0 returns the current task alone, or null if its id is not positive. Type 1 counts rows
	 * with a positive id and a state other than 0 and 5, then fills an array of that size in a
	 * second identical pass. For example, rows [30,3] and [31,5] give only task 30. Other types
	 * return null.
	 */
	public final MissionTask[] getTasksByType(int type) {
		MissionTask[] result = null;
		int count = 0;
		switch (type) {
		case 0:
			if (this.currentTask[0] > 0) {
				return new MissionTask[] { getTaskInfo(this.currentTask[0]) };
			}
			break;
		case 1:
			for (int i = 0; i < this.taskTable.length; i++) {
				if (this.taskTable[i][0] > 0
						&& isActive(this.taskTable[i][0], 1)
						&& !hasFinished(this.taskTable[i][0], 1)) {
					count++;
				}
			}
			if (count <= 0) {
				result = null;
			} else {
				result = new MissionTask[count];
				for (int i = 0, j = 0; i < this.taskTable.length; i++) {
					if (this.taskTable[i][0] > 0
							&& isActive(this.taskTable[i][0], 1)
							&& !hasFinished(this.taskTable[i][0], 1)) {
						result[j] = getTaskInfo(this.taskTable[i][0]);
						j++;
					}
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	public final int[][] getTaskTable() {
		return this.taskTable;
	}

	public final int[] getCurrentTask() {
		return this.currentTask;
	}

	/**
	 * Builds the messages while paying money, experience and prizeGoods. It then removes taskGoods
	 * and needGoods, sets the state, drops the id from the cache, and opens the dialog only when a
	 * scene exists.
	 */
	public final void completeTask(int taskId) {
		MissionTask tk = getTaskInfo(taskId);
		Vector msgs = new Vector();
		msgs.addElement("恭喜完成任务:" + tk.name);
		if (tk.money > 0) {
			msgs.addElement("奖励金钱:" + tk.money);
			this.game.getInventory().addPoints(tk.money);
		}
		if (tk.exp > 0) {
			// Experience goes to the avatar whose id equals the party's leaderId.
			this.game.party.getAvatar(this.game.party.getLeaderId()).addExp(
					tk.exp);
			msgs.addElement("奖励经验:" + tk.exp);
		}
		if (tk.prizeGoods != null) {
			for (int i = 0; i < tk.prizeGoods.length; i++) {
				msgs.addElement("奖励物品:"
						+ Inventory.getItem(tk.prizeGoods[i][0],
								tk.prizeGoods[i][1]).name
						+ "X" + tk.prizeGoods[i][2]);
				this.game.getInventory().addItemOfType(tk.prizeGoods[i][1],
						tk.prizeGoods[i][0], tk.prizeGoods[i][2]);
			}
		}
		if (tk.taskGoods != null) {
			for (int i = 0; i < tk.taskGoods.length; i++) {
				this.game.getInventory()
						.removeItemOfType(tk.taskGoods[i][1],
								tk.taskGoods[i][0], tk.taskGoods[i][2]);
			}
		}
		if (tk.needGoods != null) {
			for (int i = 0; i < tk.needGoods.length; i++) {
				this.game.getInventory().removeItemOfType(tk.needGoods[i][1],
						tk.needGoods[i][0], tk.needGoods[i][2]);
			}
		}
		String[] lines = new String[msgs.size()];
		for (int i = 0; i < msgs.size(); i++) {
			lines[i] = (String) msgs.elementAt(i);
		}
		// Loop 0 stores 5. Any other loop value stores 0, so isAccepted and isFinished both report
		// false afterwards.
		if (tk.loop == 0) {
			this.game.taskManager.setState(taskId, 5);
		} else {
			this.game.taskManager.setState(taskId, 0);
		}
		removeActiveTask(taskId);
		Settings dialog = new Settings();
		dialog.setLabels(lines);
		dialog.scale = 1;
		dialog.setLevel((byte) 2);
		if (this.game.scene != null) {
			this.game.scene.openDialog(dialog);
		}
	}

	/**
	 * The Listener callbacks do nothing in this class.
	 */
	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onSelect(int option) {
		
	}

	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onEvent(String[] params, byte eventId) {
		
	}

	/**
	 * Reads in save's order: currentTask, then taskTable. If the matrix read fails, the new
	 * currentTask stays alongside the old table, and activeTasks is left untouched.
	 */
	public static final void load(DataInputStream is, TaskManager manager) {
		try {
			manager.currentTask = ArrayIO.readIntArray(is);
			manager.taskTable = ArrayIO.readIntMatrix(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final void save(DataOutputStream os, TaskManager manager) {
		try {
			ArrayIO.writeIntArray(os, manager.currentTask);
			ArrayIO.writeIntMatrix(os, manager.taskTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
