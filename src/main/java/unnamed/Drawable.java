/*
 * Contract for things painted on an LCDUI Graphics, with a Z order and a visibility flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

    int getZOrder();

    boolean isVisible();

    void draw(Graphics g);

}
