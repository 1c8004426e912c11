package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a ScriptRunner built from the definition's spriteData and forwards update, draw and key
 * input to it.
 */
public final class SpriteHolder {
    private ScriptRunner sprite;
    private MapScene canvas;

    public SpriteHolder(MapScene var1, SpriteDefinition var2) {
        this.canvas = var1;
        this.sprite = new ScriptRunner(var1, var2.spriteData);
    }

    /**
     * An IOException from the script is printed and not rethrown, so the frame carries on.
     */
    public final void update() {
        try {
            this.sprite.runScript();
            if (this.sprite.busy == 1) {
                this.canvas.destroyFilmManager();
            }
            return;
        } catch (IOException var1) {
            var1.printStackTrace();
        }
    }

    /**
     * After this call the runner is null, so later calls on this holder throw.
     */
    public final void dispose() {
        this.sprite.hideAllSprites();
        this.sprite = null;
    }

    public final void draw(Graphics var1) {
        this.sprite.paint(var1);
    }

    public final ScriptRunner getSprite() {
        return this.sprite;
    }

    public final void handleKey(int var1) {
        this.sprite.onKeyPressed(var1);
    }


}
