/*
 * Holds the weather effect for a scene. setMode creates and starts the effect objects for one mode
 * code, and render draws the ones that code selects on each call. setParameter forwards a value to
 * the rain intensity or the snow windSpeed. Effects built for an earlier mode stay referenced but
 * are not drawn once the mode changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 环境效果管理器
 */
public final class EffectManager {
    public static final int RAIN = 1001;
    public static final int RAIN_THUNDER = 1002;
    public static final int THUNDER = 1003;
    public static final int SNOW = 1004;
    public static final int SNOW_DENSE = 1005;

    private int mode;
    private RainEffect rain = null;
    public SnowEffect snow = null;
    private LightningEffect lightning = null;

    public final void setMode(int mode) {
        switch (mode) {
            case RAIN:
                rain = new RainEffect();
                rain.start();
                break;
            case RAIN_THUNDER:
                rain = new RainEffect();
                rain.start();
                rain.setHeavy(true);
                lightning = new LightningEffect();
                lightning.start();
                break;
            case THUNDER:
                lightning = new LightningEffect();
                lightning.start();
                break;
            case SNOW:
                snow = new SnowEffect();
                snow.initParticles();
                break;
            case SNOW_DENSE:
                snow = new SnowEffect();
                snow.initParticles();
                snow.enableDense(true);
                break;
        }
        // A code outside 1001 to 1005 creates nothing but is still stored, so render then draws
        // nothing.
        this.mode = mode;
    }

    public final void render(Graphics g) {
        switch (mode) {
            case RAIN:
                if (rain != null) {
                    rain.render(g);
                } else {
                    Game.log("出错，你可能没有加载雨资源");
                }
                break;
            case RAIN_THUNDER:
                if (rain != null && lightning != null) {
                    // Lightning is drawn first, so the rain appears over it.
                    lightning.render(g);
                    rain.render(g);
                } else {
                    Game.log("出错，你可能没有加载闪电资源或者雨资源");
                }
                break;
            case THUNDER:
                if (lightning != null) {
                    lightning.render(g);
                } else {
                    Game.log("出错，你可能没有加载闪电资源");
                }
                break;
            case SNOW:
            case SNOW_DENSE:
                if (snow != null) {
                    snow.render(g);
                } else {
                    Game.log("出错，你可能没有加载雪花资源");
                }
                break;
        }
    }

    public final int getMode() {
        return mode;
    }

    public final void setParameter(int target, int value) {
        // Switches on target, not on the current mode. The matching rain or snow object must
        // already exist, because it is used without a null check.
        switch (target) {
            case RAIN:
            case RAIN_THUNDER:
                rain.setIntensity(value);
                break;
            case SNOW:
            case SNOW_DENSE:
                snow.windSpeed = value;
                break;
        }
    }
}
