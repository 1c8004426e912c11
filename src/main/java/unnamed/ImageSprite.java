/*
 * An abstract sprite that stores a numeric kind and moves itself to the given position once the
 * superclass is built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ImageSprite
        extends Sprite {
    public int kind;

    public ImageSprite(Image image, int width, int height, int x, int y, int kind) {
        super(image, width, height);
        this.kind = kind;
        this.setPosition(x, y);
    }
}
