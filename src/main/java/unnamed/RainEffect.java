package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rain over the 320x240 screen: slanted streaks falling and wrapping at the bottom. Heavy rain
 * draws every drop, light rain every other one; the intensity is added to the fall per frame.
 */
public final class RainEffect {
    private int[] xs;
    private int[] ys;
    private int[] speeds;
    private boolean heavy;
    private int intensity;

    public final void start() {
        int count = 80;
        this.xs = new int[count];
        this.ys = new int[count];
        this.speeds = new int[count];
        for (int i = 0; i < count; i++) {
            this.xs[i] = MathUtil.randomInt(320);
            this.ys[i] = MathUtil.randomInt(240);
            this.speeds[i] = 8 + MathUtil.randomInt(6);
        }
    }

    public final void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    public final void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public final void render(Graphics g) {
        g.setColor(0xA0B4C8);
        for (int i = 0; i < this.xs.length; i += this.heavy ? 1 : 2) {
            int fall = this.speeds[i] + this.intensity;
            this.ys[i] += fall;
            this.xs[i] -= fall >> 2;
            if (this.ys[i] >= 240) {
                this.ys[i] = 0;
                this.xs[i] = MathUtil.randomInt(360);
            }
            g.drawLine(this.xs[i], this.ys[i], this.xs[i] + (fall >> 2), this.ys[i] - fall);
        }
    }
}
