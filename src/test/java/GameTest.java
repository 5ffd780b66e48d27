/*
 * Plays a live game through the host. Key presses on the nine panels score only on good faces at
 * their peak. The menu soft key, the Resume item and the host's pauseApp and startApp each pause
 * or resume the same GameScreen. Faces are read from the game's private state, kinds and active
 * arrays, which the test polls while the game thread keeps changing them.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameTest extends MidletHost {

    static boolean paused(GameScreen game) {
        return GameScreen.isPaused(game);
    }

    @Test
    public void keysHitFacesAtTheirPeak() {
        GameScreen game = newGame();
        assertFalse((Boolean) get(game, "introPhase"));
        assertFalse((Boolean) get(game, "readyPhase"));
        int[] state = (int[]) get(game, "state");
        int[] kinds = (int[]) get(game, "kinds");
        boolean[] active = (boolean[]) get(game, "active");

        // A key on a panel with no face up scores nothing.
        waitFor("an empty panel", () -> !active[0]);
        host.keyPressed(Canvas.KEY_NUM1);
        pause(200);
        assertEquals(0, GameScreen.score);
        assertEquals(0, get(game, "hits"));

        // A key on a good face at its peak counts its hits and ten points a hit.
        for (int tries = 0; tries < 100 && (Integer) get(game, "hits") == 0; tries++) {
            for (int slot = 0; slot < 9; slot++) {
                if (active[slot] && state[slot] == 2 && kinds[slot] >= 1 && kinds[slot] <= 3) {
                    // The key is KEY_NUM1 plus the slot index, so slot 4 is pressed with KEY_NUM5.
                    host.keyPressed(Canvas.KEY_NUM1 + slot);
                    break;
                }
            }
            pause(150);
        }
        int hits = (Integer) get(game, "hits");
        // A single press counts from one to three hits at ten points each, so 2 hits must give a
        // score of 20.
        assertTrue(hits >= 1 && hits <= 3);
        assertEquals(hits * 10, GameScreen.score);
    }

    @Test
    public void softKeyMenuResumeAndHostPause() {
        GameScreen game = newGame();
        host.keyPressed(-7);
        waitShown(MainMenu.class);
        assertTrue(paused(game));
        MainMenu menu = (MainMenu) current();
        assertEquals("Resume Game", menu.getString(menu.getSelectedIndex()));
        assertEquals(0, menu.getSelectedIndex());

        choose("Resume Game");
        waitShown(GameScreen.class);
        // Resume shows the game again but still paused; only a key in the game unpauses it.
        assertTrue(paused(game));
        host.keyPressed(Canvas.KEY_NUM5);
        waitFor("resumed", () -> !paused(game));

        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        assertTrue(paused(game));
        try {
            access.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertSame(game, current());
        // This host may pause the game again just after startApp (HOST.md); a key continues it.
        pause(500);
        host.keyPressed(Canvas.KEY_NUM5);
        waitFor("resumed", () -> !paused(game));
    }
}
