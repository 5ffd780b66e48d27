/*
 * Tests a round's scoring and ending rules by calling the game's private resolveHits and
 * checkRoundEnd directly, on a real GameScreen left paused behind the menu. Before each test the
 * phase flags are cleared, every panel is emptied, and hits, misses, lives 2, timeBar 30 and the
 * shared score are reset. face() then places a face of a given kind and state in a slot, pressed
 * or not. Results are read back by reflection from the fields and the messages array.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of a round, on a real game held paused behind the menu. */
public class RulesTest extends MidletHost {

    GameScreen game;

    @Before
    public void pausedGame() {
        game = newGame();
        toMenu();
        for (String flag : new String[] {"overlay", "resultPhase", "advance", "gameOver", "assisted"}) {
            set(game, flag, false);
        }
        // With no panel active, only the faces a test places take part in a frame.
        Arrays.fill((boolean[]) get(game, "active"), false);
        set(game, "hits", 0);
        set(game, "misses", 0);
        set(game, "lives", 2);
        set(game, "timeBar", 30);
        GameScreen.score = 0;
    }

    void face(int slot, int kind, int state, boolean press) {
        ((boolean[]) get(game, "active"))[slot] = true;
        ((int[]) get(game, "state"))[slot] = state;
        ((int[]) get(game, "kinds"))[slot] = kind;
        ((boolean[]) get(game, "pressed"))[slot] = press;
    }

    int value(String name) {
        return (Integer) get(game, name);
    }

    /** hits, score, lives, misses, timeBar after the presses of one frame. */
    int[] hit() {
        call(game, "resolveHits");
        return new int[] {value("hits"), GameScreen.score, value("lives"), value("misses"),
                value("timeBar")};
    }

    void assertMessages(String... lines) {
        String[] messages = (String[]) get(game, "messages");
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], messages[i]);
        }
    }

    @Test
    public void goodAndBadFaces() {
        face(0, 3, 2, true);
        face(1, -2, 2, true);
        face(2, 1, 1, true); // not at its peak
        // The 1 hit, 10 points and 1 miss are the sum of kind 3 and kind -2 at their peaks; the
        // face in state 1 adds nothing, and its press is cleared.
        assertArrayEquals(new int[] {1, 10, 2, 1, 30}, hit());
        // A face that was hit moves from state 2 to state 4.
        assertEquals(4, ((int[]) get(game, "state"))[0]);
        assertFalse(((boolean[]) get(game, "pressed"))[2]);
        face(3, 10, 2, true); // the secret round's good face
        // Kind 10 adds ten hits and 100 points to the 1 hit and 10 points already counted.
        assertArrayEquals(new int[] {11, 110, 2, 1, 30}, hit());
    }

    @Test
    public void facesThatSetOffOthers() {
        face(0, 4, 2, true);
        face(1, 2, 2, false);
        face(2, -3, 2, false);
        // Only kind 4, and then kind 8, is pressed, yet the totals also change through the
        // unpressed faces; the second frame shows hits and score can go below zero, ending at -2
        // and -20.
        assertArrayEquals(new int[] {2, 20, 2, 0, 30}, hit());
        face(3, 8, 2, true);
        face(4, -1, 2, false);
        face(5, 3, 2, false);
        assertArrayEquals(new int[] {-2, -20, 2, 2, 30}, hit());
    }

    @Test
    public void livesTimeAndClear() {
        face(0, 9, 2, true);
        // Kind 9 takes a life and counts a miss, leaving hits and score unchanged.
        assertArrayEquals(new int[] {0, 0, 1, 1, 30}, hit());
        set(game, "lives", 9);
        face(1, 5, 2, true);
        face(2, 6, 2, true);
        // Together, kinds 5 and 6 leave lives at 9 and empty the time bar from 30 to 0.
        assertArrayEquals(new int[] {0, 0, 9, 1, 0}, hit());
        face(3, 7, 2, true);
        hit();
        // A kind 7 press clears the round at once, with Cool Shot! shown before Round Clear!.
        assertTrue((Boolean) get(game, "advance") && (Boolean) get(game, "resultPhase"));
        assertMessages("Cool Shot!", "Round Clear!");
    }

    /**
     * Sets round, hits and misses, raises timeUp, and runs one round-end check that picks the
     * result from them.
     */
    void timeUp(int round, int hits, int misses) {
        set(game, "round", round);
        set(game, "hits", hits);
        set(game, "misses", misses);
        set(game, "timeUp", true);
        call(game, "checkRoundEnd");
    }

    @Test
    public void timeUpWithFewerHits() {
        // With 79 hits, one short of the 80 that clear a round, a life is spent, timeBar refills
        // to 435, and the round continues as assisted.
        timeUp(1, 79, 0);
        assertEquals(1, value("lives"));
        assertEquals(435, value("timeBar"));
        assertMessages("Time Up!", "Keep on...");
        assertTrue((Boolean) get(game, "assisted"));
        // A continued round earns no Perfect.
        timeUp(1, 80, 0);
        assertMessages("Round Clear!", null);
        assertEquals(0, GameScreen.score);

        set(game, "lives", 0);
        // With no lives left, a short round drops lives to -1; game over comes only on the next
        // check.
        timeUp(1, 10, 0);
        assertEquals(-1, value("lives"));
        assertFalse((Boolean) get(game, "gameOver"));
        call(game, "checkRoundEnd");
        assertMessages("Game Over!");
        assertTrue((Boolean) get(game, "gameOver"));
    }

    @Test
    public void clearsPerfectsAndTheSecretRound() {
        // A single miss forfeits the Perfect and its 1500-point bonus.
        timeUp(3, 80, 1);
        assertMessages("Round Clear!", null);
        assertEquals(0, GameScreen.score);
        timeUp(3, 80, 0);
        assertMessages("Perfect!", "Round Clear!", "+1500", "Bonus Points");
        assertEquals(1500, GameScreen.score);
        assertTrue((Boolean) get(game, "advance"));

        // A perfect round 10 advances to secret round 11 with a time limit of 450, while round 10
        // with a miss ends the game as all stages clear.
        timeUp(10, 90, 1);
        assertMessages("All Stage", "CLEAR!");
        assertTrue((Boolean) get(game, "gameOver") && !(Boolean) get(game, "advance"));
        set(game, "gameOver", false);
        timeUp(10, 90, 0);
        assertMessages("Perfect!", "Next...", "Secret...???!!!");
        assertTrue((Boolean) get(game, "advance") && !(Boolean) get(game, "gameOver"));
        call(game, "advanceDifficulty");
        assertEquals(11, value("round"));
        assertEquals(450, value("timeLimit"));

        // Round 11 ends the game with Great Job even with no hits and three misses.
        timeUp(11, 0, 3);
        assertMessages("Great Job!!", "ALL Stage", "CLEAR!!!");
        assertTrue((Boolean) get(game, "gameOver"));
    }

    @Test
    public void aResultPanelIsDrawnWhole() {
        timeUp(3, 80, 0);
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        // The panel's white border, left of the Paused panel, lies evenly about the view's middle.
        int[] column = new int[screen.getHeight()];
        // Samples, top to bottom, the column 40 pixels left of the middle of the first 200 pixels
        // of width.
        screen.getRGB(column, 0, 1, Math.min(game.getWidth(), 200) / 2 - 40, 0, 1, column.length);
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < column.length; y++) {
            if ((column[y] & 0xffffff) == 0xffffff) {
                top = top < 0 ? y : top;
                bottom = y;
            }
        }
        assertTrue(top >= 0);
        // The first and last white rows must sum, within 3, to twice the centre row splashY + 64.
        assertEquals(2 * (SplashCanvas.splashY + 64), top + bottom, 3);
    }
}
