package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The talk box: plays one row of a TransitionTable, an entry per box, for its owner (MapScene or
 * Fighter). An entry is {speaker id (1000 is the player), face, max, value, text}; max is not
 * read. Normal and alternate talks play row stateIndex; a quest talk plays the row of its
 * mission's state (0 new, 3 accepted, 4 ready, 5 done). Key 19 clears the speaker's face and
 * shows the next entry. After the last entry a quest talk accepts its getMID mission from row 0
 * or completes its completeMID mission from row 4, and the owner gets onSceneExit(the state it
 * opened the talk in, the last entry's value).
 */
public final class ActionMenu {
    private Game game;
    private TalkHandler owner;
    private TransitionTable table;
    private int ownerState;
    private int row;
    private int entry;
    private int tick;

    public ActionMenu(Game game) {
        this.game = game;
    }

    public final void attach(TalkHandler owner) {
        this.owner = owner;
    }

    public final void open(TransitionTable table, int state, int talkId) {
        Game.log("talk" + talkId);
        this.table = table;
        this.ownerState = state;
        this.row = table.kind == 2 ? this.game.taskManager.getState(table.getMid()) : table.stateIndex;
        this.entry = 0;
        showEntry();
    }

    /**
     * The face mode is the talk type (TransitionTable.instanceCount): 3 and 4 are film talks.
     */
    private void showEntry() {
        this.owner.triggerNpcEvent(this.table.targetIds[this.row][this.entry],
                this.table.minValues[this.row][this.entry], TransitionTable.instanceCount);
    }

    public final boolean handleKey(int key) {
        if (key == 19) {
            this.owner.showNpcFace(this.table.targetIds[this.row][this.entry]);
            if (++this.entry < this.table.texts[this.row].length) {
                showEntry();
            } else {
                finish();
            }
        }
        return true;
    }

    private void finish() {
        int value = this.table.weights[this.row][this.entry - 1];
        if (this.table.kind == 2) {
            if (this.row == 0 && this.table.getReceiveMid() != -1) {
                this.game.taskManager.acceptTask(this.table.getReceiveMid());
            } else if (this.row == 4 && this.table.getCompleteMid() != -1) {
                this.game.taskManager.completeTask(this.table.getCompleteMid());
            }
        }
        this.owner.onSceneExit(this.ownerState, value);
    }

    /**
     * Counts the ticks that blink the "more" mark.
     */
    public final void update() {
        this.tick++;
    }

    public final void render(Graphics g) {
        Game.frameRenderer.drawWrappedText(g, this.table.texts[this.row][this.entry], 0, 170, 320, 70,
                0xFFFFFF, 0);
        if ((this.tick & 4) == 0) {
            g.setColor(0xFFFFFF);
            g.fillTriangle(304, 228, 312, 228, 308, 233);
        }
    }

    public final void release() {
        this.table = null;
        this.owner = null;
    }
}
