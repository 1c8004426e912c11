package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.GameMode;
import com.MainMIDlet;

/**
 * Test helper: boots MicroEmulator headless (in-memory record store, so Image, Graphics and RMS
 * work) and starts com.MainMIDlet, then stops the canvas loop so that a test drives GameMode one
 * tick at a time and sends keys by their game codes (13 up, 14 down, 15 left, 16 right, 17 left
 * soft, 18 right soft, 19 fire, 11 #, 12 *).
 *
 * <pre>
 * Harness.start();                  // fresh start: empty record store, statics as at boot
 * Harness.press(17);                // press and release: handled on the next two ticks
 * Harness.tick();
 * Harness.untilMode(1, 200);        // ticks until GameMode.mode is 1
 * Image shot = Harness.frame();     // paints the current screen into a 320x240 image
 * </pre>
 */
public final class Harness {
    private static boolean booted;
    private static Object[][] statics;
    private static MainMIDlet midlet;

    private Harness() {
    }

    /** Boots the emulator once; later calls do nothing. */
    public static synchronized void init() {
        if (booted) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.MainMIDlet"});
        midlet = MainMIDlet.midlet;
        stopLoop();
        snapshotStatics();
        booted = true;
    }

    /** Starts the game afresh from com.MainMIDlet with an empty record store. */
    public static GameMode start() {
        return start(false);
    }

    /**
     * Starts the game again from com.MainMIDlet (startApp), with every static field of the game's
     * classes back at its boot value. keepRecords restarts as the phone would: the running game
     * is ended (destroyApp) and the record store kept.
     */
    public static synchronized GameMode start(boolean keepRecords) {
        init();
        stopLoop();
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            // the game quit: the emulator launches a new MainMIDlet
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
            midlet = MainMIDlet.midlet;
            stopLoop();
        } else if (keepRecords) {
            invoke(midlet, "destroyApp", new Class[] {boolean.class}, new Object[] {Boolean.TRUE});
        } else {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        restoreStatics();
        set(midlet, "canvas", null);
        invoke(midlet, "startApp", new Class[0], new Object[0]);
        stopLoop();
        return canvas();
    }

    /**
     * Starts afresh and goes through the splash (sound off) and the intro to the main menu's
     * entries (MainMenu state 1).
     */
    public static MainMenu toMainMenu() {
        return toMainMenu(false);
    }

    /** toMainMenu after a restart that keeps the record store (see start(boolean)). */
    public static MainMenu toMainMenu(boolean keepRecords) {
        start(keepRecords);
        key(18);
        untilMode(1, 300);
        key(19);
        key(19);
        tick();
        return (MainMenu) get(canvas(), "menu");
    }

    public static GameMode canvas() {
        return (GameMode) get(MainMIDlet.midlet, "canvas");
    }

    public static void tick() {
        canvas().tick();
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Ticks until GameMode.mode is mode; fails after max ticks. */
    public static void untilMode(int mode, int max) {
        for (int i = 0; i < max && GameMode.mode != mode; i++) {
            tick();
        }
        if (GameMode.mode != mode) {
            throw new AssertionError("mode " + GameMode.mode + " after " + max + " ticks, wanted " + mode);
        }
    }

    /**
     * Queues a press and release of the game key; the next tick handles the press, the one after
     * it the release.
     */
    public static void press(int key) {
        down(key);
        up(key);
    }

    /** Presses the key and runs one tick. */
    public static void key(int key) {
        press(key);
        tick();
    }

    /** Queues a press only: the key stays held (the map's repeat hook runs each tick). */
    public static void down(int key) {
        invoke(canvas(), "keyPressed", new Class[] {int.class}, new Object[] {phoneKey(key)});
    }

    public static void up(int key) {
        invoke(canvas(), "keyReleased", new Class[] {int.class}, new Object[] {phoneKey(key)});
    }

    /** Paints the current screen into a 320x240 image. */
    public static Image frame() {
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        invoke(canvas(), "paint", new Class[] {Graphics.class}, new Object[] {g});
        return image;
    }

    /** The test-only switch of the payment stand-in (com.SmsBilling). */
    public static void setPaid(boolean paid) {
        try {
            Field f = Class.forName("com.SmsBilling").getDeclaredField("paid");
            f.setAccessible(true);
            f.setBoolean(null, paid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The phone key code GameMode maps to the game key. */
    public static int phoneKey(int key) {
        switch (key) {
            case 13: return '2';
            case 14: return '8';
            case 15: return '4';
            case 16: return '6';
            case 19: return '5';
            case 17: return -6;
            case 18: return -7;
            case 11: return '#';
            case 12: return '*';
        }
        throw new IllegalArgumentException("no phone key for " + key);
    }

    public static Object get(Object target, String field) {
        try {
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), field);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String field, Object value) {
        try {
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), field);
            f.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(Object target, String method, Class[] types, Object[] args) {
        try {
            Class c = target.getClass();
            while (true) {
                try {
                    Method m = c.getDeclaredMethod(method, types);
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (NoSuchMethodException e) {
                    c = c.getSuperclass();
                    if (c == null) {
                        throw e;
                    }
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** Ends the canvas thread, so that only the test ticks. */
    private static void stopLoop() {
        set(GameMode.class, "running", Boolean.FALSE);
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals("com.GameMode") && stack[j].getMethodName().equals("run")) {
                    try {
                        threads[i].join(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Records the boot value of every non-final static field of the game's classes (those in the
     * directory that holds com/GameMode.class).
     */
    private static void snapshotStatics() {
        List rows = new ArrayList();
        try {
            File root = new File(GameMode.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            String[] pkgs = {"com", "unnamed"};
            for (int p = 0; p < pkgs.length; p++) {
                String[] files = new File(root, pkgs[p]).list();
                for (int i = 0; files != null && i < files.length; i++) {
                    // the tests' own classes keep their state
                    if (!files[i].endsWith(".class") || files[i].startsWith("Harness") || files[i].indexOf("Test") >= 0) {
                        continue;
                    }
                    Class c;
                    try {
                        c = Class.forName(pkgs[p] + "." + files[i].substring(0, files[i].length() - 6));
                    } catch (Throwable t) {
                        continue;
                    }
                    Field[] fs = c.getDeclaredFields();
                    for (int j = 0; j < fs.length; j++) {
                        int mod = fs[j].getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                            fs[j].setAccessible(true);
                            rows.add(new Object[] {fs[j], copy(fs[j].get(null))});
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        statics = (Object[][]) rows.toArray(new Object[0][]);
    }

    private static void restoreStatics() {
        for (int i = 0; i < statics.length; i++) {
            Field f = (Field) statics[i][0];
            try {
                f.set(null, copy(statics[i][1]));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        set(MainMIDlet.class, "midlet", midlet);
    }

    private static Object copy(Object value) {
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof int[][]) {
            int[][] a = (int[][]) ((int[][]) value).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = a[i] == null ? null : (int[]) a[i].clone();
            }
            return a;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof boolean[]) {
            return ((boolean[]) value).clone();
        }
        return value;
    }
}
