/*
 * Plays a bundled sound resource in an endless loop through a MIDP media Player and can stop it
 * again. The constructor opens the resource and picks a content type from its second argument;
 * only "MIDI" and "AMR" create a player, and any other type or a creation failure leaves the
 * player null, so start and stop then do nothing. The public started flag makes start run only
 * when stopped and stop only when started.
 */
package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioPlayer {

    private String mediaType = "";
    private InputStream is;
    private Player player = null;
    public boolean started = false;

    public AudioPlayer() {
    }

    /**
     * Exceptions from creating the player are swallowed, so a missing resource or unsupported type
     * simply yields no sound.
     */
    public AudioPlayer(String fileName, String fileCodeType) {

        is = this.getClass().getResourceAsStream(fileName);
        mediaType = fileCodeType;
        try {
            if (mediaType.equals("MIDI")) {
                player = Manager.createPlayer(is, "audio/midi");
            }

            if (mediaType.equals("AMR")) {
                player = Manager.createPlayer(is, "audio/amr");
            }
        } catch (Exception e) {
        }
    }

    public final void start() {
        if (player != null) {
            try {
                if (!started) {
                    // A loop count of -1 makes the player repeat until stop is called.
                    player.setLoopCount(-1);
                    player.start();
                    started = true;
                }
            } catch (Exception ex) {
                System.out.println("player Player error!");
                ex.printStackTrace();
            }
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                if (started) {
                    player.stop();
                    started = false;
                }
            } catch (Exception ex) {
                System.out.println("stop Player error!");
                ex.printStackTrace();
            }
        }

    }
}
