package unnamed;

import com.GameMode;

import javax.microedition.lcdui.Graphics;

/**
 * The save and load screen: three slots in the record store ("slot" + n, written by
 * Game.saveSlot). open(0) saves the running game into the chosen slot, open(1) loads one; an
 * empty slot says so and loads nothing. handleKey returns 1 when the screen closes.
 */
public final class DialogView {
    private static final int SLOTS = 3;
    private Game game;
    private Listener listener;
    private int action;
    private int cursor;
    private String[] labels = new String[SLOTS];
    private String note;

    public DialogView() {
    }

    public DialogView(Game game, Listener listener) {
        this.game = game;
        this.listener = listener;
    }

    public final void open(int action) {
        this.action = action;
        this.note = null;
        for (int i = 0; i < SLOTS; i++) {
            this.labels[i] = "进度" + (i + 1) + (Game.readRecord("slot" + i) == null ? "：空" : "：已存档");
        }
    }

    public final void paint(Graphics g) {
        g.setFont(MathUtil.font);
        g.setColor(0xffffff);
        g.drawString(this.action == 0 ? "保存进度" : "读取进度", 160, 15, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < SLOTS; i++) {
            Game.frameRenderer.drawCornerFrame(g, 40, 45 + i * 50, 240, 36);
            g.setColor(i == this.cursor ? 0xf1de63 : 0xffffff);
            g.drawString(this.labels[i], 160, 55 + i * 50, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.note != null) {
            g.setColor(0xffffff);
            g.drawString(this.note, 160, 200, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final int handleKey(int key) {
        switch (key) {
            case 13:
            case 15:
                this.cursor = MathUtil.wrapIndex(this.cursor, SLOTS, 0);
                this.note = null;
                break;
            case 14:
            case 16:
                this.cursor = MathUtil.wrapIndex(this.cursor, SLOTS, 1);
                this.note = null;
                break;
            case 17:
            case 19:
                if (this.action == 0) {
                    this.game.saveSlot(this.cursor);
                    this.listener.onEvent(new String[] {"存档成功。"}, (byte) 1);
                    return 1;
                }
                if (Game.readRecord("slot" + this.cursor) == null) {
                    this.note = "该进度为空。";
                    break;
                }
                Game.slot = this.cursor;
                Game.loadPending = true;
                // back in the menu's main state, so a return to the menu skips the intro
                MainMenu.state = 1;
                GameMode.setMode(2);
                return 1;
            case 18:
                return 1;
        }
        return 0;
    }

    public final void release() {
        this.game = null;
        this.listener = null;
    }
}
