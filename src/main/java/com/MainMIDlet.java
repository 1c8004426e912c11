package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/**
 * The MIDlet: loads the settings record and shows the game canvas, which starts on the splash.
 */
public final class MainMIDlet extends MIDlet {
    public static MainMIDlet midlet;
    // one page per entry of MainMenu's game list
    public static String[] url = {"http://games.example/gamecms/go/jxqy", "http://games.example/gamecms/go/sdsxs",
            "http://games.example/gamecms/go/ajjh", "http://games.example/gamecms/go/tkjdzs",
            "http://games.example/gamecms/go/sdszl"};
    private GameMode canvas;

    protected final void startApp() {
        if (this.canvas != null) {
            return;
        }
        midlet = this;
        Game.load();
        this.canvas = new GameMode();
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected final void pauseApp() {
        Game.save();
    }

    protected final void destroyApp(boolean unconditional) {
        Game.save();
    }
}
