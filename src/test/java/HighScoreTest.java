import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;

public class HighScoreTest extends MidletHost {

    /** The table as record store TH_HScor holds it: name and score of records 1 to 3. */
    static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("TH_HScor", false);
        StringBuilder table = new StringBuilder();
        for (int id = 1; id <= store.getNumRecords(); id++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            table.append(in.readUTF()).append(' ').append(in.readInt()).append(' ');
        }
        store.closeRecordStore();
        return table.toString().trim();
    }

    /** Plays a game to its game over with this score; the key after it leaves the game. */
    static void gameOverWith(int score) {
        GameScreen game = newGame();
        GameScreen.score = score;
        set(game, "lives", -1);
        waitFor("game over", () -> (Boolean) get(game, "exitReady"));
        host.keyPressed(Canvas.KEY_NUM5);
    }

    @Test
    public void aNewHighScoreAsksForANameAndIsStoredAtItsRank() throws Exception {
        gameOverWith(6000);
        waitFor("the name box", () -> current() == THMIDlet.nameBox);

        command("Done");
        pause(300);
        assertSame(THMIDlet.nameBox, current());
        assertEquals("SAM 7000 AAB 5000 ACH 3000", stored());

        THMIDlet.nameBox.setString("BOB");
        command("Done");
        waitShown(MessageForm.class);
        assertEquals("High Scores", current().getTitle());
        assertEquals("SAM 7000 BOB 6000 AAB 5000", stored());
        assertArrayEquals(new String[] {"SAM", "BOB", "AAB"}, THMIDlet.playerNames);
        assertArrayEquals(new int[] {7000, 6000, 5000}, THMIDlet.scores);
    }

    @Test
    public void anEqualScoreRanksBelow() throws Exception {
        // Equal to the lowest: no new high score, the menu follows the game over.
        gameOverWith(THMIDlet.scores[2]);
        waitShown(MainMenu.class);
        assertFalse(GameScreen.newHighScore);

        // Equal to the highest: second; above all: first; the lowest drops out.
        String[] names = {"EQ", "TOP"};
        int[] scores = {THMIDlet.scores[0], THMIDlet.scores[0] + 1};
        String before = THMIDlet.playerNames[0] + " " + THMIDlet.scores[0];
        for (int i = 0; i < 2; i++) {
            GameScreen.score = scores[i];
            THMIDlet.nameBox.setString(names[i]);
            midlet.showDisplayable(THMIDlet.nameBox);
            waitFor("the name box", () -> current() == THMIDlet.nameBox);
            command("Done");
            waitShown(MessageForm.class);
        }
        assertEquals("TOP " + scores[1] + " " + before + " EQ " + scores[0], stored());
    }
}
