/*
 * Plays MIDI resources from the jar through one static Player shared by every instance. playTrack
 * replaces that reference without closing the old player, so callers call releasePlayer first, as
 * the lost-life path in PlayerSprite does. Title and intro tracks loop with count -1; the
 * lost-life tune plays once.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

    public RescueCanvas game;
    public static Player player;

    public MusicPlayer(RescueCanvas game) {
        this.game = game;
    }

    /**
     * Nulling after close makes repeated calls do nothing.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    public void playTitleMusic() {
        System.out.println("PLAYING1");
        this.playTrack("/Audio/Title.mid", -1);
        System.out.println("PLAYING2");
    }

    public void playLostLifeMusic() {
        this.playTrack("/Audio/lostLife.mid", 1);
    }
    
    public void playIntroMusic() {
        this.playTrack("/Audio/intro.mid", -1);
    }

    public void playTrack(String filePath, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(filePath), "audio/midi");
            if (player.getState() != Player.REALIZED) {
                player.realize();
            }
            player.setLoopCount(loopCount);
            player.prefetch();
            player.start();
        } catch (Exception e) {
            System.out.println(">**>:" + e);
        }
    }
}
