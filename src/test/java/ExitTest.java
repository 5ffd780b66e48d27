/*
 * Checks that choosing Exit on the main menu destroys the MIDlet, so its emulator context clears,
 * and that the game thread a new game started then ends.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotNull;

public class ExitTest extends MidletHost {

    @Test
    public void exitDestroysTheMidletAndStopsTheGame() {
        GameScreen game = newGame();
        Thread loop = (Thread) get(game, "gameThread");
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        toMenu();
        choose("Exit");
        waitFor("the midlet destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
        waitFor("the game thread to end", () -> !loop.isAlive());
    }
}
