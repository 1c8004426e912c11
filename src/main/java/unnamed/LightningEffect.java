package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lightning: after a random wait the screen flashes white for two frames, then the wait starts
 * again.
 */
public final class LightningEffect {
    private int wait;
    private int flash;

    public final void start() {
        this.wait = MathUtil.randomInt(20, 80);
        this.flash = 0;
    }

    public final void render(Graphics g) {
        if (this.flash > 0) {
            --this.flash;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 320, 240);
            if (this.flash == 0) {
                this.start();
            }
        } else if (--this.wait <= 0) {
            this.flash = 2;
        }
    }
}
