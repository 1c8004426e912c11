/*
 * Wraps one MMAPI Player built from a class resource: the constructor realizes it and sets its
 * loop count, play and stop start and halt it, and close releases it. Once an exception nulls the
 * player, later calls do nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a sound resource through MMAPI, loops times (-1 for ever). A sound that cannot be played
 * stays silent.
 */
public final class MusicPlayer {
    private Player player;
    public final String path;

    public MusicPlayer(String path, String mime, int loops) {
        this.path = path;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(in, mime);
            this.player.realize();
            this.player.setLoopCount(loops);
        } catch (Exception e) {
            this.player = null;
        }
    }

    public final void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
            // A failed start drops the player for good, so the sound stays silent from then on.
            this.player = null;
        }
    }

    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            this.player = null;
        }
    }

    public final void close() {
        if (this.player != null) {
            this.player.close();
            // Clearing the field lets close run twice without a second Player.close.
            this.player = null;
        }
    }
}
