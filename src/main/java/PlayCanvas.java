import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas for the details carousel; drawing and paging are handed to the midlet.
 */
final class PlayCanvas
        extends GameCanvas {

    /**
     * Reference to parent
     */
    private THMIDlet midlet;

    /**
     * Indicates whether or not the state of this canvas changed since last update.
     */
    public boolean repaintPending = false;

    public PlayCanvas() {

        super(false);
        // set full screen mode
        setFullScreenMode(true);

    }

    public PlayCanvas(THMIDlet parent) {

        super(false);
        // set full screen mode
        setFullScreenMode(true);

        midlet = parent;
    }

    /**
     * Every key advances the page. The canvas is repainted directly only while shown and after the
     * page changed. On the last page advancePage switches screens and the flag stays false.
     */
    public final void keyPressed(int keyCode) {
        midlet.advancePage();
        if (isShown() && repaintPending) {
            paint(getGraphics());
            flushGraphics();
        }
        // Cleared in every case so a stale flag cannot cause a later repaint.
        repaintPending = false;
    }

    public final void paint(Graphics g) {
        midlet.paintScreen(g);
        repaintPending = false;
    }
}
