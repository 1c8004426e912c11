/*
 * MissionTask builds a task from one key-value resource file per task id. loadTask reads the
 * scalar fields, NPC coordinates for non-zero levels, four optional item lists packed as triples,
 * and one key chosen by the mission type. Item lists whose key reads "false" stay null. next
 * returns the same object, so a mission never hands over to another task.
 */
package unnamed;

public final class MissionTask
        extends Task {
    public int exp;
    public int money;
    public int[][] taskGoods;
    public int[][] needGoods;
    public int[][] prizeGoods;
    private int[][] needEquipment;
    public int talkNpcId;
    public int loop;
    public int missType;
    public int npcX;
    public int npcY;

    public static MissionTask loadTask(int taskId) {
        ResourceLoader rl = ResourceLoader.open("/res/data/mission/task" + taskId + ".txt");
        MissionTask mt = new MissionTask();
        // The file's type key becomes level, and level decides below whether npc coordinates are
        // read.
        mt.level = rl.getInt("type");
        mt.missType = rl.getInt("missType");
        // The name row gives the title first and the description second, so it needs at least two
        // cells.
        String[] titles = rl.getRow("name");
        mt.name = titles[0];
        mt.description = titles[1];
        mt.id = rl.getInt("id");
        rl.getInt("talk");
        mt.exp = rl.getInt("exp");
        mt.money = rl.getInt("money");
        mt.loop = rl.getInt("loop");
        if (mt.level == 0) {
            rl.getInt("filmID");
            rl.getInt("taskID");
        } else {
            // Only non-zero levels read npc, and its first two values become x and y.
            int[] NPCs = rl.getInts("npc");
            mt.npcX = NPCs[0];
            mt.npcY = NPCs[1];
        }
        int[] arrg;
        // A value of "false" marks an absent list and leaves the field null. Otherwise the flat
        // ints are cut into rows of three: 1,5,2,3,1,4 gives {1,5,2} and {3,1,4}, and integer
        // division drops one or two trailing values.
        if (!rl.getString("taskGoods").equals("false")) {
            arrg = rl.getInts("taskGoods");
            mt.taskGoods = new int[arrg.length / 3][3];
            for (int i = 0; i < mt.taskGoods.length; ++i) {
                mt.taskGoods[i][0] = arrg[i * 3];
                mt.taskGoods[i][1] = arrg[i * 3 + 1];
                mt.taskGoods[i][2] = arrg[i * 3 + 2];
            }
        }
        if (!rl.getString("needGoods").equals("false")) {
            arrg = rl.getInts("needGoods");
            mt.needGoods = new int[arrg.length / 3][3];
            for (int i = 0; i < mt.needGoods.length; ++i) {
                mt.needGoods[i][0] = arrg[i * 3];
                mt.needGoods[i][1] = arrg[i * 3 + 1];
                mt.needGoods[i][2] = arrg[i * 3 + 2];
            }
        }
        if (!rl.getString("needEQMent").equals("false")) {
            arrg = rl.getInts("needEQMent");
            mt.needEquipment = new int[arrg.length / 3][3];
            for (int i = 0; i < mt.needEquipment.length; ++i) {
                mt.needEquipment[i][0] = arrg[i * 3];
                mt.needEquipment[i][1] = arrg[i * 3 + 1];
                mt.needEquipment[i][2] = arrg[i * 3 + 2];
            }
        }
        if (!rl.getString("prizeGoods").equals("false")) {
            arrg = rl.getInts("prizeGoods");
            mt.prizeGoods = new int[arrg.length / 3][3];
            for (int i = 0; i < mt.prizeGoods.length; ++i) {
                mt.prizeGoods[i][0] = arrg[i * 3];
                mt.prizeGoods[i][1] = arrg[i * 3 + 1];
                mt.prizeGoods[i][2] = arrg[i * 3 + 2];
            }
        }
        // Only missType 0 keeps its extra key, as talkNpcId. The other listed types still read
        // their key, and an unlisted type reads nothing more.
        switch (mt.missType) {
            case 0: {
                mt.talkNpcId = rl.getInt("talkNpcId");
                break;
            }
            case 5: {
                rl.getInt("bossId");
                break;
            }
            case 6: {
                rl.getInt("foundNpcID");
                break;
            }
            case 7: {
                rl.getInt("screenId");
                break;
            }
            case 8: {
                rl.getInts("dressEQMent");
                break;
            }
            case 10: {
                rl.getInts("skill");
                break;
            }
        }
        return mt;
    }

    public final String getName() {
        return this.name;
    }

    public final Task next(int taskId) {
        return this;
    }
}
