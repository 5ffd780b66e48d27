/*
 * Drives the main menu's text items and checks the forms they show, each reduced by form() to its
 * title and first string item joined by a bar. It also walks the Details carousel on the play
 * canvas with the 5 key, and reads the midlet's text table by id, where -1 and 30 must throw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FormsTest extends MidletHost {

    /** Chooses a menu item and returns the title and text of the form it shows. */
    static String form(String item) {
        toMenu();
        choose(item);
        waitShown(MessageForm.class);
        Form form = (Form) current();
        return form.getTitle() + "|" + ((StringItem) form.get(0)).getText();
    }

    @Test
    public void highScoreTable() {
        assertEquals("High Scores|1st\nPlayer: SAM\nScore: 7000\n\n2nd\nPlayer: AAB\nScore: 5000\n\n"
                + "3rd\nPlayer: ACH\nScore: 3000\n\n", form("High Scores"));
    }

    @Test
    public void detailsAndItsCarousel() {
        String details = form("Details");
        assertTrue(details, details.startsWith("Details|How to play\n"));
        assertTrue(details.contains("80 hits"));
        MessageForm shown = (MessageForm) current();

        // The Details command opens the play canvas at page 0; each 5 key turns one page, and the
        // key after page 3 returns to the very same form instance while pageIndex stays at 3.
        command("Details");
        waitShown(PlayCanvas.class);
        assertEquals(0, midlet.pageIndex);
        for (int page = 1; page <= 3; page++) {
            host.keyPressed(Canvas.KEY_NUM5);
            // An effectively final copy, since the lambda cannot capture the changing loop
            // variable.
            int expected = page;
            waitFor("page " + page, () -> midlet.pageIndex == expected);
        }
        host.keyPressed(Canvas.KEY_NUM5);
        waitFor("the details form", () -> current() == shown);
        assertEquals(3, midlet.pageIndex);
    }

    @Test
    public void storyline() {
        assertTrue(form("Storyline").startsWith("Storyline|Mischievous faces"));
    }

    @Test
    public void aboutShowsTheSuiteAttributes() {
        assertEquals("About|TH\nVersion 1.0\nTH", form("About"));
    }

    @Test
    public void textIds() {
        TextResources texts = (TextResources) get(midlet, "texts");
        assertEquals("About", texts.getString(0));
        assertEquals("Round clear", texts.getString(27));
        assertTrue(texts.getString(28).startsWith("How to play"));
        assertTrue(texts.getString(29).startsWith("Mischievous"));
        // These are the neighbours of the tested range, one below id 0 and one above id 29, and
        // each must raise IllegalArgumentException.
        for (int id : new int[] {-1, 30}) {
            try {
                texts.getString(id);
                fail("id " + id);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
