package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game introduction shown on the first entry to the main menu: HelpPage's background story,
 * one more line about every second. A key shows the whole story; a key after that ends it.
 */
public final class IntroScreen {
    public boolean finished;
    private String[] story;
    private int shown = 1;
    private int ticks;

    public IntroScreen() {
        HelpPage page = new HelpPage(null);
        page.loadSection(1);
        this.story = page.introText;
    }

    public final void update() {
        if (this.shown < this.story.length && ++this.ticks % 15 == 0) {
            this.shown++;
        }
    }

    public final void paint(Graphics g) {
        MathUtil.clearScreen(g, 0);
        String[] lines = new String[this.shown];
        int[] colors = new int[this.shown];
        for (int i = 0; i < this.shown; i++) {
            lines[i] = this.story[i];
            colors[i] = 0xffffff;
        }
        MathUtil.drawWrappedLines(g, lines, 20, 20, 280, 200, colors, 0);
    }

    public final void handleKey(int key) {
        if (this.shown < this.story.length) {
            this.shown = this.story.length;
        } else {
            this.finished = true;
        }
    }
}
