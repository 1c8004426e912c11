package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a scene through a camera: the layer, then the added drawables in their order, then the
 * roof sprites over everything, all moved by the camera; the cloud image drifts on top in screen
 * space.
 */
public final class MapView {
    private Layer layer;
    private Vector drawables = new Vector();
    private Vector roofs = new Vector();
    private Image cloud;
    private int cloudX;
    private int cameraX;
    private int cameraY;

    public final void setLayer(Layer layer) {
        this.layer = layer;
    }

    public final void addSprite(Sprite roof) {
        this.roofs.addElement(roof);
    }

    /**
     * The cloud layer: the bytes of an image.
     */
    public final void addLayer(byte[] data) {
        this.cloud = Image.createImage(data, 0, data.length);
    }

    public final void add(Drawable d) {
        this.drawables.addElement(d);
    }

    public final void remove(Drawable d) {
        this.drawables.removeElement(d);
    }

    public final void insert(Drawable d, int index) {
        this.drawables.insertElementAt(d, index);
    }

    public final int indexOf(Drawable d) {
        return this.drawables.indexOf(d);
    }

    public final void setCamera(int x, int y) {
        this.cameraX = x;
        this.cameraY = y;
    }

    public final void draw(Graphics g) {
        g.translate(-this.cameraX, -this.cameraY);
        if (this.layer != null) {
            this.layer.draw(g);
        }
        for (int i = 0; i < this.drawables.size(); ++i) {
            ((Drawable) this.drawables.elementAt(i)).draw(g);
        }
        for (int i = 0; i < this.roofs.size(); ++i) {
            ((Drawable) this.roofs.elementAt(i)).draw(g);
        }
        g.translate(this.cameraX, this.cameraY);
        if (this.cloud != null) {
            this.cloudX = (this.cloudX + 1) % this.cloud.getWidth();
            for (int x = -this.cloudX; x < 320; x += this.cloud.getWidth()) {
                g.drawImage(this.cloud, x, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
