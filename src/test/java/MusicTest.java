/*
 * Follows the music player's private player and currentTrack through the splash, a game, the menu
 * and the Sound option, checking which tune is loaded and whether it plays. state() yields -1
 * unless the named track is current. So waitStarted needs that track to be at least REALIZED, as
 * well as in or out of STARTED.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;

public class MusicTest extends MidletHost {

    static MusicPlayer music() {
        return (MusicPlayer) get(midlet, "music");
    }

    static int state(String track) {
        Player player = (Player) get(music(), "player");
        return player == null || !track.equals(get(music(), "currentTrack")) ? -1 : player.getState();
    }

    static void waitStarted(String track, boolean started) {
        waitFor(track + (started ? " started" : " stopped"),
                () -> (state(track) == Player.STARTED) == started && state(track) >= Player.REALIZED);
    }

    @Test
    public void tunesFollowTheGameAndTheSoundSetting() {
        waitShown(SplashCanvas.class);
        waitStarted("/start.mid", true);

        newGame();
        waitStarted("/gloop.mid", true);
        host.keyPressed(-6);
        waitStarted("/gloop.mid", false);
        choose("Resume Game");
        waitShown(GameScreen.class);
        host.keyPressed(Canvas.KEY_NUM5);
        waitStarted("/gloop.mid", true);

        toMenu();
        choose("Options");
        toggle("Sound On", "Off", "Sound Off");

        newGame();
        waitStarted("/gloop.mid", false);
        pause(500);
        // The extra wait shows that the tune stays unstarted rather than starting late.
        assertNotEquals(Player.STARTED, state("/gloop.mid"));

        // The splash's own task, with Sound off, realizes its tune without starting it.
        SplashCanvas splash = new SplashCanvas(midlet, current(), music());
        splash.startTimer();
        waitFor("the title", () -> SplashCanvas.getFrameCount(splash) == 1);
        SplashCanvas.getTimer(splash).cancel();
        waitStarted("/start.mid", false);
        pause(500);
        assertNotEquals(Player.STARTED, state("/start.mid"));
    }
}
