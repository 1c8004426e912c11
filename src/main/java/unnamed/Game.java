package unnamed;

import com.GameMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The static settings and paid flags, kept in the "settings" record by save and load, and the game
 * session: party, inventory, tasks and the map scene. GameMode builds a session for a new game or
 * a load; a slot save writes it to the record "slot" + n.
 */
public final class Game {

    public static boolean musicOn;
    public static boolean weatherOn = true;
    public static FrameRenderer frameRenderer;
    // story flags; a monster whose flag is 1 stays hidden
    public static int[] flags = new int[100];
    // set by a slot load: the next map entry reads slot instead of starting fresh
    public static boolean loadPending;
    public static int slot;
    // true while the map keeps the player's position across a battle
    public static boolean restored;

    // paid flags and purchase counters, at their unpaid values
    public static byte lastCount;
    public static int counter;
    public static int purchaseCount;
    public static int[] claimed = new int[5];
    public static int exptime = 1;
    public static int fmtime = 1;
    public static int equipDropRate = 1;
    public static int moneyTime = 1;
    public static int levelCap = 28;
    public static int unlevelCount;
    public static int extraAttribPoints;
    public static int bonusPoints;
    public static boolean enableMounts;
    public static int portableCraftOpen;
    public static int exptimeCount;
    public static int moneytimeCount;
    public static int equtimeCount;
    public static int fmtimeCount;
    public static int enableMountsCount;
    public static int maxGradeCount;
    public static int unlevequCount;
    public static int sealCount;
    public static int levelUpCount;
    public static int attribCount;

    public Party party;
    public TaskManager taskManager;
    public MapScene scene;
    private Inventory inventory;

    public Game() {
        this.party = new Party();
        this.inventory = new Inventory(this);
        this.taskManager = new TaskManager(this);
    }

    public final Inventory getInventory() {
        return this.inventory;
    }

    /**
     * A map is entered: the first time the leader is created, after that the members are rebuilt.
     */
    public final void enterScene(MapScene mapScene) {
        this.scene = mapScene;
        if (this.party.getMemberIds() == null) {
            this.party.createLeader(mapScene);
        } else {
            this.party.restoreMembers(mapScene);
        }
        restored = true;
    }

    /**
     * Reads the slot back in the order saveSlot writes it.
     */
    public final void resumeScene(MapScene mapScene) {
        this.scene = mapScene;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("slot" + slot)));
            MapScene.mapId = in.readInt();
            Party.load(mapScene, in, this.party);
            Inventory.readState(in, this.inventory);
            TaskManager.load(in, this.taskManager);
            Treasure.load(in);
            flags = ArrayIO.readIntArray(in);
            Context.chapter = in.readInt();
            int film = in.readInt();
            Context.current = film == 0 ? null : SpriteDefinition.load(film);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void saveSlot(int n) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MapScene.mapId);
            Party.save(out, this.party);
            Inventory.writeState(out, this.inventory);
            TaskManager.save(out, this.taskManager);
            Treasure.save(out);
            ArrayIO.writeIntArray(out, flags);
            out.writeInt(Context.chapter);
            out.writeInt(Context.current == null ? 0 : Context.current.id);
            writeRecord("slot" + n, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new game starts on the start map with no restore point and binds the first film.
     */
    public static final Game newGame() {
        MapScene.mapId = 5;
        MapScene.restoredX = 0;
        MapScene.restoredY = 0;
        restored = false;
        // no chest opened yet: one entry per chest line of /res/data/b.txt
        Treasure.openedBoxes = new int[44];
        Context.chapter = 0;
        Context.current = SpriteDefinition.load(1);
        return new Game();
    }

    public static final void log(String text) {
        System.out.println(text);
    }

    public static final void showMessage(String text) {
        log(text);
    }

    public static final void start() {
        GameMode.setMode(3);
    }

    public static final void exitBattle() {
        GameMode.setMode(2);
    }

    // The next map entry uses the default spawn (MapScene.release clears the position).
    public static final void reset() {
        restored = false;
    }

    /**
     * Writes the settings record: sound, weather, the paid flags and the purchase counters.
     */
    public static final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicOn);
            out.writeBoolean(weatherOn);
            out.writeByte(lastCount);
            out.writeBoolean(enableMounts);
            int[] values = {counter, purchaseCount, exptime, fmtime, equipDropRate, moneyTime, levelCap,
                    unlevelCount, extraAttribPoints, bonusPoints, portableCraftOpen, exptimeCount,
                    moneytimeCount, equtimeCount, fmtimeCount, enableMountsCount, maxGradeCount,
                    unlevequCount, sealCount, levelUpCount, attribCount};
            ArrayIO.writeIntArray(out, values);
            ArrayIO.writeIntArray(out, claimed);
            writeRecord("settings", bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void load() {
        byte[] data = readRecord("settings");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            musicOn = in.readBoolean();
            weatherOn = in.readBoolean();
            lastCount = in.readByte();
            enableMounts = in.readBoolean();
            int[] v = ArrayIO.readIntArray(in);
            counter = v[0];
            purchaseCount = v[1];
            exptime = v[2];
            fmtime = v[3];
            equipDropRate = v[4];
            moneyTime = v[5];
            levelCap = v[6];
            unlevelCount = v[7];
            extraAttribPoints = v[8];
            bonusPoints = v[9];
            portableCraftOpen = v[10];
            exptimeCount = v[11];
            moneytimeCount = v[12];
            equtimeCount = v[13];
            fmtimeCount = v[14];
            enableMountsCount = v[15];
            maxGradeCount = v[16];
            unlevequCount = v[17];
            sealCount = v[18];
            levelUpCount = v[19];
            attribCount = v[20];
            claimed = ArrayIO.readIntArray(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one record of the record store name, or null when there is none.
     */
    public static final byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
