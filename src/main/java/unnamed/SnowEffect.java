/*
 * Animates snowflakes over a fixed 320 by 240 area, using per-flake position, drift and colour
 * arrays that initParticles fills and that must exist before render. Each render call both moves
 * and draws the flakes, so drawing is also the update step. Even indexes are single pixels and odd
 * indexes 3 by 3 squares.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 雪花粒子效果
 */
public final class SnowEffect {
    private int width;
    private int height;
    private int particleCount; /* 雪花粒子个数 */
    int windSpeed;
    private int maxDrift; /* 水平随机偏移范围 */
    private int[] xs; /* x坐标 */
    private int[] ys; /* y坐标 */
    private int[] drift; /* 水平移动偏移 */
    private int[] colors; /* 颜色 */
    private boolean dense;

    public SnowEffect() {
        this.dense = false;

        this.width = 320;
        this.height = 240;
    }

    final void initParticles() {
        // 320 >> 1 gives 160 flakes.
        particleCount = width >> 1; /* 雪花数量 = 可视宽度 / 2 */
        maxDrift = 2;

        xs = new int[particleCount];
        drift = new int[particleCount];
        ys = new int[particleCount];
        colors = new int[particleCount];
        for (int i = 0; i < particleCount; i++) {
            // maxDrift << 1 | 1 is 5, so drift starts as randomInt(5) minus 2.
            drift[i] = MathUtil.randomInt(maxDrift << 1 | 1) - maxDrift;
            xs[i] = MathUtil.randomInt(width);
            ys[i] = MathUtil.randomInt(height);
            colors[i] = 0xff000000 | (154 + MathUtil.randomInt(100)) * 65793;
        }
    }

    /* 雪花密度 */
    public final void enableDense(boolean dense) {
        this.dense = dense;
    }

    /* 雪花绘制 */
    public final void render(Graphics g) {
        final boolean dense = this.dense;
        final int width = this.width;
        final int height = this.height;
        final int particleCount = this.particleCount;
        final int windSpeed = this.windSpeed;
        final int maxDrift = this.maxDrift;
        final int[] xs = this.xs;
        final int[] ys = this.ys;
        final int[] drift = this.drift;
        final int[] colors = this.colors;
        // Dense mode visits every particle. Otherwise the stride of 4 skips every other pixel
        // flake and every other square, so only 80 of the 160 are moved and drawn.
        final int len = dense ? 2 : 4;

        //绘制单像素雪花
        for (int i = 0; i < particleCount; i += len) {
            int value = MathUtil.randomInt(3) - MathUtil.randomInt(3);
            drift[i] += value;
            // Drift gets a random jitter each frame and is clamped to plus or minus maxDrift.
            if (drift[i] > maxDrift) {
                drift[i] = maxDrift;
            } else if (drift[i] < -maxDrift) {
                drift[i] = -maxDrift;
            }
            if (xs != null) {
                xs[i] += drift[i]; //X自增
            }
            // Adding width before the modulo keeps x in range after a step past the left edge: x
            // of -2 becomes 318.
            xs[i] = (xs[i] + width) % width;  // x超出屏幕时回绕
            ys[i] = ys[i] + 1 + MathUtil.randomInt(maxDrift) - MathUtil.randomInt(maxDrift); //y自增
            if (ys[i] >= height) {  // 当y坐标大于等于屏幕高度时，修正y为0，水平移动向量反转
                ys[i] = 0;
                drift[i] = -drift[i];
            }
            g.setColor(colors[i]);
            g.drawLine(xs[i], ys[i], xs[i], ys[i]);
        }

        //绘制方型雪花
        for (int i = 1; i < particleCount; i += len) {
            int value = MathUtil.randomInt(3) - MathUtil.randomInt(3);
            drift[i] += value;
            if (drift[i] > maxDrift) {
                drift[i] = maxDrift;
            } else if (drift[i] < -maxDrift) {
                drift[i] = -maxDrift;
            }
            if (xs != null) {
                xs[i] += drift[i]; //X自增
            }
            // Squares fall 1 + windSpeed pixels per frame; windSpeed is read nowhere else in this
            // class.
            ys[i] = ys[i] + 1 + windSpeed;
            if (ys[i] >= height) {
                ys[i] = 0;
                drift[i] = -drift[i];
            }
            g.setColor(colors[i]);
            g.fillRect(xs[i], ys[i], 3, 3);
        }
    }

    public final void setWindSpeed(int speed) {
        windSpeed = speed;
    }
}
