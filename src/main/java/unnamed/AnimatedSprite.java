package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated map element (GameMap type 1); kind is its index in the element name table, which
 * MapScene reads to hide some kinds in bad weather.
 */
public class AnimatedSprite extends Sprite {
    public int kind;

    public AnimatedSprite(String animPath, Image image) {
        super(animPath, image);
    }
}
