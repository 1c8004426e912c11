/*
 * Wraps a ScriptRunner built from the scene and the definition's spriteData. update runs the
 * script and, once the runner's done is 1, asks the scene to destroyFilmManager. An IOException is
 * printed, not rethrown, and draw and handleKey only forward to the runner.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteHolder {
    private ScriptRunner sprite;
    private MapScene canvas;

    public SpriteHolder(MapScene scene, SpriteDefinition definition) {
        this.canvas = scene;
        this.sprite = new ScriptRunner(scene, definition.spriteData);
    }

    public final void update() {
        try {
            this.sprite.runScript();
            if (this.sprite.done == 1) {
                this.canvas.destroyFilmManager();
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void dispose() {
        this.sprite.hideAllSprites();
        // After dispose the runner is null, so any later call here throws NullPointerException.
        this.sprite = null;
    }

    public final void draw(Graphics g) {
        this.sprite.paint(g);
    }

    public final ScriptRunner getSprite() {
        return this.sprite;
    }

    public final void handleKey(int keyCode) {
        this.sprite.onKeyPressed(keyCode);
    }


}
