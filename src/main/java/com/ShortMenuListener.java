package com;

import javax.microedition.lcdui.Graphics;

/**
 * What GameMode calls on the map scene (mode 2).
 */
public interface ShortMenuListener {
    boolean enterState(int step);

    void update2();

    void render(Graphics g);

    boolean onKeyPressed(int key);

    boolean onKeyReleased(int key);

    void release();

    void onPause();
}
