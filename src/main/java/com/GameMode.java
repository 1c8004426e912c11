package com;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BattleScene;
import unnamed.Context;
import unnamed.Game;
import unnamed.Listener2;
import unnamed.MainMenu;
import unnamed.MapScene;
import unnamed.MusicPlayer;
import unnamed.Owner;
import unnamed.SplashScreen;

/**
 * The game canvas and its loop. mode is 0 splash, 1 main menu, 2 map, 3 battle. setMode takes
 * effect at the start of the next tick, after the old screen is released. Phone keys are mapped to
 * the game's codes: 13 up, 14 down, 15 left, 16 right, 17 left soft, 18 right soft, 19 fire,
 * 11 #, 12 *.
 */
public final class GameMode extends Canvas implements Runnable {
    public static int mode;
    // what the next mode is entered for: 1 a new game, 2 a return from a game
    public static int nextMode;
    // the game session; HelpPage is handed it
    public static Game helpData;
    private static int pendingMode = -1;
    private static MusicPlayer music;
    private static boolean running;

    private SplashScreen splash;
    private MainMenu menu;
    private ShortMenuListener map;
    private BattleScene battle;
    // key events waiting for the next tick: {code, 1 pressed or 0 released}
    private final Vector keys = new Vector();
    private int heldKey;

    // data only: the screens set these, nothing gates on them
    private static boolean busy;
    private static boolean locked;
    private static boolean inputEnabled;
    private static boolean refresh;
    private static boolean blocking;
    private static boolean paused;
    private static boolean hudEnabled;
    private static boolean softKeys;
    private static boolean backVisible;

    public GameMode() {
        setFullScreenMode(true);
        mode = 0;
        this.splash = new SplashScreen();
    }

    public static final void setMode(int m) {
        pendingMode = m;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long left = 70 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * One loop step: the pending mode switch, the queued keys up to and including the first
     * press, the screen's update and, on the map, the held-key hook.
     */
    public final synchronized void tick() {
        if (pendingMode >= 0) {
            changeMode();
        }
        while (this.keys.size() > 0) {
            int[] event = (int[]) this.keys.elementAt(0);
            this.keys.removeElementAt(0);
            if (event[1] == 1) {
                press(event[0]);
                // the screen updates once before the press's release is handled
                break;
            } else {
                release(event[0]);
            }
        }
        switch (mode) {
            case 0:
                this.splash.advanceFrame();
                if (this.splash.animationDone) {
                    setMode(1);
                }
                break;
            case 1:
                this.menu.update();
                break;
            case 2:
                this.map.update2();
                if (this.heldKey != 0) {
                    this.map.onKeyReleased(this.heldKey);
                }
                break;
            case 3:
                this.battle.update();
                break;
        }
    }

    private void changeMode() {
        int next = pendingMode;
        pendingMode = -1;
        switch (mode) {
            case 0:
                this.splash = null;
                break;
            case 1:
                this.menu.dispose();
                this.menu = null;
                break;
            case 2:
                this.map.release();
                this.map = null;
                break;
            case 3:
                this.battle.release();
                this.battle = null;
                break;
        }
        mode = next;
        int step = 0;
        switch (mode) {
            case 1:
                this.menu = new MainMenu();
                while (!this.menu.load(step++)) {
                }
                break;
            case 2:
                if (nextMode == 1) {
                    helpData = Game.newGame();
                } else if (Game.loadPending) {
                    helpData = new Game();
                }
                this.map = new MapScene(helpData);
                while (!this.map.enterState(step++)) {
                }
                break;
            case 3:
                this.battle = new BattleScene(helpData);
                while (!this.battle.loadStep(step++)) {
                }
                break;
        }
        nextMode = 0;
    }

    private void press(int key) {
        this.heldKey = key;
        switch (mode) {
            case 0:
                if (key == 17 || key == 18) {
                    this.splash.handleCommand(key);
                }
                break;
            case 1:
                this.menu.keyPressed(key);
                break;
            case 2:
                MapScene scene = (MapScene) this.map;
                // a press that a message, a talk or a film takes starts no walk
                if (scene.inDialog || scene.inTalk || scene.state == 3) {
                    this.heldKey = 0;
                }
                this.map.onKeyPressed(key);
                break;
            case 3:
                if (!this.battle.shouldIgnoreKey(key)) {
                    this.battle.handleKey(key);
                }
                break;
        }
    }

    private void release(int key) {
        if (key == this.heldKey) {
            this.heldKey = 0;
        }
        switch (mode) {
            case 1:
                this.menu.keyReleased(key);
                break;
            case 2:
                this.map.onKeyPressed(-2);
                // the walk stops on a release, whatever took it
                Context player = ((MapScene) this.map).playerAvatar;
                if (player.getState() == 5) {
                    player.setState((byte) 4);
                }
                break;
        }
    }

    protected final synchronized void paint(Graphics g) {
        switch (mode) {
            case 0:
                this.splash.render(g);
                break;
            case 1:
                this.menu.paint(g);
                break;
            case 2:
                this.map.render(g);
                break;
            case 3:
                this.battle.render(g);
                break;
        }
    }

    protected final void keyPressed(int keyCode) {
        int key = toGameKey(keyCode);
        if (key != 0) {
            this.keys.addElement(new int[] {key, 1});
        }
    }

    protected final void keyReleased(int keyCode) {
        int key = toGameKey(keyCode);
        if (key != 0) {
            this.keys.addElement(new int[] {key, 0});
        }
    }

    protected final void hideNotify() {
        if (mode == 2 && this.map != null) {
            this.map.onPause();
        }
    }

    private int toGameKey(int keyCode) {
        switch (keyCode) {
            case -6:
                return 17;
            case -7:
                return 18;
            case KEY_NUM2:
                return 13;
            case KEY_NUM8:
                return 14;
            case KEY_NUM4:
                return 15;
            case KEY_NUM6:
                return 16;
            case KEY_NUM5:
                return 19;
            case KEY_POUND:
                return 11;
            case KEY_STAR:
                return 12;
        }
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 13;
                case DOWN:
                    return 14;
                case LEFT:
                    return 15;
                case RIGHT:
                    return 16;
                case FIRE:
                    return 19;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    /**
     * Loops the MIDI file while music is on; the same file already playing goes on.
     */
    public static final void playMusic(String path) {
        if (!Game.musicOn) {
            return;
        }
        if (music != null && music.path.equals(path)) {
            music.play();
            return;
        }
        release();
        music = new MusicPlayer(path, "audio/midi", -1);
        music.play();
    }

    public static final void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    public static final void release() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }
    }

    public static final void quit() {
        running = false;
        release();
        Game.save();
        MainMIDlet.midlet.notifyDestroyed();
    }

    /**
     * The payment prompt: asks the payment service for the item code. The listener hears
     * onItemChanged and onItemSelected when it is paid, onCancel when not.
     */
    public static final void enter(Listener2 listener, int code, int count) {
        new Owner(listener).request(code, count);
    }

    public static final void setBusy(boolean b) {
        busy = b;
    }

    public static final void setLocked(boolean b) {
        locked = b;
    }

    public static final void setInputEnabled(boolean b) {
        inputEnabled = b;
    }

    public static final void setRefresh(boolean b) {
        refresh = b;
    }

    public static final void setBlocking(boolean b) {
        blocking = b;
    }

    public static final void setPaused(boolean b) {
        paused = b;
    }

    public static final void setHudEnabled(boolean b) {
        hudEnabled = b;
    }

    public static final void setSoftKeys(boolean b) {
        softKeys = b;
    }

    public static final void setBackVisible(boolean b) {
        backVisible = b;
    }
}
