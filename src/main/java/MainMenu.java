import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Main menu. Actions are chosen by comparing the selected label with the text resources, because
 * positions shift when the resume item is inserted.
 */
final class MainMenu
        extends List
        implements CommandListener {

    /**
     * The midlet of which this screen is a part
     */
    private final THMIDlet midlet;

    /**
     * The application wide resources
     */
    private final TextResources texts;

    /**
     * record whether the resume game item is in the menu
     **/
    private boolean hasResume = false;

    /**
     * Instantiate the menu on startup. The parent is used notify events based on
     * user's menu selection. The text strings are passed as well.
     *
     * @param parentMidlet the midlet of which this class is a part.
     * @param t            the texts for menu items
     * @param s            the music player
     */
    MainMenu(THMIDlet parentMidlet, TextResources t, MusicPlayer s) {

        super(parentMidlet.getAppProperty("MIDlet-Name"), Choice.IMPLICIT);

        midlet = parentMidlet;
        texts = t;

        // load menu items
        append(texts.getString(5), null);
        // The options item is added only when music can play or resume.
        if (MusicPlayer.canPlay() || MusicPlayer.canResume()) {
            append(texts.getString(8), null);
        }
        append(texts.getString(9), null);
        append("Storyline", null);
        append(texts.getString(4), null);
        append(texts.getString(0), null);
        append("Exit", null);
        setCommandListener(this);
    }
 //~ end MainMenu constructor

    /**
     * Add the menu item that allows the game to be resumed.
     */
    final void addResumeItem() {
        if (!hasResume) {
            // The resume item always sits at index 0, which removeResumeItem and selectResumeItem
            // rely on; hasResume keeps it from being added twice.
            insert(0, texts.getString(2), null);
            hasResume = true;
        }
    }
 //~ end method addResumeItem

    /**
     * Remove the resume menu item. If it was already removed, nothing happens.
     */
    final void removeResumeItem() {
        if (hasResume) {
            delete(0);
            hasResume = false;
        }
    }
 //~ end method removeResumeItem

    /**
     * Select the resume item if it is in the menu.
     */
    final void selectResumeItem() {
        if (hasResume) {
            setSelectedIndex(0, true);
        }
    }
 //~ end method selectResumeItem

    /**
     * React to menu selections. This is a bit inefficient looking up string
     * resources instead of indices.
     *
     * @param c the command activated
     * @param d the current displayable (not used here)
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // Matching is by label, so "Storyline" and "Exit" must equal the literals appended in
            // the constructor. If two items had the same label, the first matching branch would
            // win.
            String s = getString(getSelectedIndex());

            // Resume is checked first.
            if (s.equals(texts.getString(2))) {
                // resume clicked
                midlet.resumeGame();
            } else if (s.equals(texts.getString(5))) {
                // play clicked
                midlet.startGame();
            } else if (s.equals(texts.getString(8))) {
                // options clicked
                midlet.showOptions();
            } else if (s.equals(texts.getString(0))) {
                // about clicked
                midlet.showAbout();
            } else if (s.equals("Storyline")) {
                // storyline clicked
                midlet.showStoryline();
            } else if (s.equals(texts.getString(4))) {
                // details clicked
                midlet.showDetails();
            } else if (s.equals(texts.getString(9))) {
                // highscore clicked
                midlet.showHighScores();
            } else if (s.equals("Exit")) {
                // quit clicked
                midlet.quitApp();
            }
        }
    }
 //~ end method commandAction
}
