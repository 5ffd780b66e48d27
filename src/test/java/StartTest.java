/*
 * Follows the MIDlet's start. The splash ignores keys until its title frame, every title repaint
 * shows the placeholder colour 64 pixels right of and below the splash origin, and a key then
 * brings up the main menu with its seven items.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends MidletHost {

    @Test
    public void splashThenTitleThenMenuOnAKey() {
        waitShown(SplashCanvas.class);
        SplashCanvas splash = (SplashCanvas) current();
        // Before the title a key is ignored.
        host.keyPressed(Canvas.KEY_NUM5);
        // The wait gives the canvas time to act on the key before the check that it is still
        // shown.
        pause(300);
        assertSame(splash, current());

        waitFor("the title", () -> SplashCanvas.getFrameCount(splash) == 1);
        // Every repaint in the title phase draws the title placeholder (flat 0x1e6e82).
        for (int i = 0; i < 2; i++) {
            Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
            splash.paint(screen.getGraphics());
            // The mask drops the alpha byte that getRGB returns with each pixel.
            int[] pixel = new int[1];
            screen.getRGB(pixel, 0, 1, SplashCanvas.splashX + 64, SplashCanvas.splashY + 64, 1, 1);
            assertEquals(0x1e6e82, pixel[0] & 0xffffff);
        }

        MainMenu menu = passSplash();
        assertEquals("TH", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertArrayEquals(new String[] {"New Game", "Options", "High Scores", "Storyline",
                "Details", "About", "Exit"}, items);
    }
}
