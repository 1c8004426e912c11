/*
 * A treasure chest sprite on the map that opens once and grants rewards read from a data file.
 * Opened chests are tracked in the static openedBoxes array, indexed by kind - 1, and save, load
 * and reset persist that array. activate sets state 1 and deactivate sets state 0. In state 1,
 * handleKey opens the chest into state 2. The next update in state 2 reads a reward line, grants
 * it, shows a dialog and moves to state 3. In states 0 and 3, update calls setMoving(false) on the
 * Mover listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Treasure extends ImageSprite {

	/**
	 * One entry per chest kind, set to 1 once opened, so kind must be between 1 and 44.
	 */
	public static int[] openedBoxes = new int[44];

	private int state;

	private Mover listener;

	private MapScene scene;

	/**
	 * Three rows, one per reward field, each holding a type code and an amount.
	 */
	private int[][] rewards = new int[3][3];

	/**
	 * Index of the reward line that was used. Row 41 adds an extra message in buildRewardMessages.
	 */
	private int rewardRow;

	public Treasure(MapScene scene, Image image, int x, int y, int id) {
		super(image, 16, 16, x, y, id);
		this.scene = scene;
		// Chests already marked opened start on frame 1 in state 3, where handleKey ignores input.
		switch (openedBoxes[(this.kind - 1)]) {
		case 0:
			this.setFrame(0);
			break;
		case 1:
			this.state = 3;
			this.setFrame(1);
		}
		this.setBounds(0, 5, 16, 6);
	}

	public final void setListener(Mover l) {
		this.listener = l;
	}

	/**
	 * Only key 19 in state 1 is consumed. A chest already marked opened shows a dialog and goes to
	 * state 3. Otherwise it switches to frame 1, marks itself opened and waits in state 2 for
	 * update. In state 2, any key moves it to state 3 and returns false.
	 */
	public final boolean handleKey(int key) {
		switch (this.state) {
		case 1:
			Game.log("555511111111111");
			switch (key) {
			case 19:
				if (openedBoxes[(this.kind - 1)] == 1) {
					Game.log("5555");
					this.scene
							.openDialog(new String[] { "\u6b64\u5b9d\u7bb1\u5df2\u6253\u5f00" });
					this.state = 3;
					return true;
				}
				this.setFrame(1);
				this.state = 2;
				openedBoxes[(this.kind - 1)] = 1;

				return true;
			}
			break;
		case 2:
			this.state = 3;
		}

		return false;
	}

	public final void update() {
		switch (this.state) {
		case 0:
			this.listener.setMoving(false);
			break;
		case 1:
			break;
		case 2:
			int k = 0;
			// Counts all opened chests, this one included, so the reward line depends on how many
			// are open rather than on which chest this is. For example, the third chest opened
			// uses line index 2.
			for (int i = 0; i < openedBoxes.length; i++) {
				if (openedBoxes[i] == 1) {
					k++;
				}
			}

			Game.log(new StringBuffer().append("index").append(k).toString());

			int kIndex = k - 1;
			// Loads the whole reward file, keeps only the chosen line and drops the rest before
			// parsing.
			ResourceLoader dsr = ResourceLoader.open("/res/data/b.txt");
			String res = dsr.content.toString().trim();
			String[] line = MathUtil.split(res, "\r\n");
			dsr.close();

			String levelString = line[kIndex];
			res = null;
			line = null;
			System.gc();

			parseRewards(levelString);

			this.rewardRow = (k - 1);

			// buildRewardMessages grants the rewards while it builds the text, so it must run only
			// once per opening.
			Settings dialog;
			(dialog = new Settings())
					.setLabels(buildRewardMessages());
			dialog.scale = 1;
			this.scene.openDialog(dialog);
			if (k - 1 == 41) {
				Skill newSk = Inventory.findRecord(16)
						.withLevel(0);
				this.scene.playerAvatar.role.addSkill(newSk);
			}

			// There is no break here, so after opening, update also calls
			// listener.setMoving(false) in the same call.
			this.state = 3;
		case 3:
			this.listener.setMoving(false);
		}
	}

	public final void activate() {
		this.state = 1;
	}

	public final void deactivate() {
		this.state = 0;
	}

	/**
	 * Reads fields 1 to 3 of an &-separated line, each a comma list of type code, amount and flag,
	 * and each field needs at least three numbers. When MathUtil.isEnabled accepts the flag, the
	 * amount is kept. Otherwise the amount is 0 and that row grants nothing. For example, field
	 * 0,100,f becomes row [0, 100] or [0, 0].
	 */
	private void parseRewards(String dat) {
		String[] rewardStrings = MathUtil.split(dat, "&");
		String[] lines;
		int[] gold_aval = new int[(lines = MathUtil.split(rewardStrings[1],
				",")).length];

		for (int i = 0; i < lines.length; i++) {
			gold_aval[i] = Integer.parseInt(lines[i]);
		}
		String[] exp = MathUtil.split(rewardStrings[2], ",");
		int[] exp_aval = new int[exp.length];
		for (int i = 0; i < exp.length; i++) {
			exp_aval[i] = Integer.parseInt(exp[i]);
		}
		rewardStrings = MathUtil.split(rewardStrings[3], ",");
		int[] item_aval = new int[rewardStrings.length];
		for (int i = 0; i < rewardStrings.length; i++) {
			item_aval[i] = Integer.parseInt(rewardStrings[i]);
		}
		if (MathUtil.isEnabled(gold_aval[2])) {
			this.rewards[0][0] = gold_aval[0];
			this.rewards[0][1] = gold_aval[1];
		} else {
			this.rewards[0][0] = gold_aval[0];
			this.rewards[0][1] = 0;
		}
		if (MathUtil.isEnabled(exp_aval[2])) {
			this.rewards[1][0] = exp_aval[0];
			this.rewards[1][1] = exp_aval[1];
		} else {
			this.rewards[1][0] = exp_aval[0];
			this.rewards[1][1] = 0;
		}
		if (MathUtil.isEnabled(item_aval[2])) {
			this.rewards[2][0] = item_aval[0];
			this.rewards[2][1] = item_aval[1];
		} else {
			this.rewards[2][0] = item_aval[0];
			this.rewards[2][1] = 0;
		}
	}

	/**
	 * For each row with a positive amount, grants the reward and adds a message. Type 0 adds
	 * inventory points and type 1 gives the party leader experience. Types 4 and 5 give medicine
	 * items 3 and 6, with a count from MathUtil.randomInt(1, amount). Type 6 gives one equipment
	 * whose id is the amount. Type 7 gives a leveled item with a random id 1 to 3 and a random
	 * count. Types 2 and 3 grant nothing.
	 */
	private String[] buildRewardMessages() {
		Vector temp = new Vector();
		for (int i = 0; i < rewards.length; i++) {
			if (rewards[i][1] > 0) {
				switch (rewards[i][0]) {
				case 0:
					temp.addElement(new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1")
							.append(this.rewards[i][1]).toString());
					this.scene.game.getInventory().addPoints(this.rewards[i][1]);
					break;
				case 1:
					temp.addElement(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c")
							.append(this.rewards[i][1]).toString());
					this.scene.game.party
							.getAvatar(this.scene.game.party.getLeaderId())
							.addExp(this.rewards[i][1]);
					break;
				case 4:
					Medicine drug1 = (Medicine) Inventory.getItem(
							0, 3);
					int num1 = MathUtil.randomInt(1, this.rewards[i][1]);

					temp.addElement(new StringBuffer().append("\u83b7\u5f97")
							.append(drug1.name).append(num1).append("\u4e2a")
							.toString());
					this.scene.game.getInventory().addItem(drug1, num1);
					break;
				case 5:
					Medicine drug = (Medicine) Inventory.getItem(0,
							6);
					int num = MathUtil.randomInt(1, this.rewards[i][1]);

					temp.addElement(new StringBuffer().append("\u83b7\u5f97")
							.append(drug.name).append(num).append("\u4e2a")
							.toString());
					this.scene.game.getInventory().addItem(drug, num);
					break;
				case 6:
					Equipment e1 = (Equipment) Inventory
							.getItem(1, this.rewards[i][1]);

					temp.addElement(new StringBuffer().append("\u83b7\u5f97")
							.append(e1.name).append("X1").toString());
					this.scene.game.getInventory().addItem(
							(Equipment) Inventory.getItem(
									1, this.rewards[i][1]), 1);
					break;
				case 7:
					LeveledItem ll = (LeveledItem) Inventory
							.getItem(3, MathUtil.randomInt(1,
									3));

					int numX = MathUtil.randomInt(1, this.rewards[i][1]);
					temp.addElement(new StringBuffer().append("\u83b7\u5f97")
							.append(ll.name).append(numX).append("\u4e2a")
							.toString());
					this.scene.game.getInventory().addItem(ll, numX);
					break;
				case 2:
				case 3:
				}
			}
		}
		if (this.rewardRow == 41) {
			temp.addElement("\u6cd5\u5b9d\u5168\u90e8\u96c6\u9f50\uff0c\u4f60\u5b66\u4f1a\u4e86\u4e00\u4e2a\u65b0\u6280\u80fd");
		}

		// Returns null, not an empty array, when there is no message.
		if (temp.size() > 0) {
			String[] result = new String[temp.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ((String) temp.elementAt(i));
			}
			return result;
		}
		return null;
	}

	public static void reset() {
		// Replaces the array with a fresh one, so every chest counts as unopened.
		openedBoxes = new int[44];
	}

	/**
	 * Replaces openedBoxes with the array read through ArrayIO. save writes it the same way, so
	 * the stored layout of the two must match.
	 */
	public static final void load(DataInputStream input) {
		openedBoxes = ArrayIO.readIntArray(input);
	}

	public static final void save(DataOutputStream output) {
		ArrayIO.writeIntArray(output, openedBoxes);
	}
}
