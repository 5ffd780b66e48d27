import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class OptionsList
        extends List
        implements CommandListener {

    /**
     * The parent midlet of which this class is a part
     */
    private final THMIDlet midlet;

    /**
     * The application resources
     */
    private final TextResources texts;

    /**
     * The current displayable set when we were shown
     */
    private final Displayable previous;

    /**
     * The labels are kept because ToggleList titles itself with one and toggleSetting matches that
     * title against the texts.
     */
    private final String soundLabel;
    private final String vibrationLabel;

    OptionsList(THMIDlet parent, TextResources texts, Displayable prevScreen) {
        // show a list that won't allow multiple selections
         super(texts.getString(8), Choice.IMPLICIT);
        midlet = parent;
        this.texts = texts;
        previous = prevScreen;

        soundLabel = texts.getString(10);
        // Item 0 is the sound setting; commandAction and refreshSoundItem rely on that index.
        String sound = stateText(SettingsStore.isSoundEnabled());
        append(soundLabel + " " + sound, null);

        vibrationLabel = texts.getString(12);
        String vibration = stateText(SettingsStore.isVibrationEnabled());
        append(vibrationLabel + " " + vibration, null);

        addCommand(new Command(texts.getString(1), Command.BACK, 1));
        setCommandListener(this);
    }
 //~ end constructor

    /**
     * Respond to commands on this class. Only known commands are Select and
     * Back.
     * @param c the command activated
     * @param d the current displayable (not used here)
     */
    public final void commandAction(Command c, Displayable d) {
        // An IMPLICIT list sends SELECT_COMMAND when an item is chosen; any other command here is
        // Back.
        if (c == List.SELECT_COMMAND) {
            // The indices follow the order items are appended in the constructor.
            switch (getSelectedIndex()) {
                case 0: {
                    // show a list of sound options
                    midlet.showSelectionList(soundLabel,
                            SettingsStore.isSoundEnabled());
                    break;
                }
                case 1: {
                    // show a list of vibration options
                    midlet.showSelectionList(vibrationLabel,
                            SettingsStore.isVibrationEnabled());
                    break;
                }

                default: {
                    // got an unhandled selection??
                }
            }
        } else {
            // Back returns to the screen given at construction, and showScreen also drops this
            // list.
            midlet.showScreen(previous);
        }
    }
 //~ end method commandAction

    final void refreshSoundItem() {
        String sound = stateText(SettingsStore.isSoundEnabled());
        set(0, soundLabel + " " + sound, null);
    }
//~ end method refreshSoundItem

    final void refreshVibrationItem() {
        String vibration = stateText(SettingsStore.isVibrationEnabled());
        set(1, vibrationLabel + " " + vibration, null);
    }
 //~ end method refreshVibrationItem

    /**
     * Map states of the option (boolean) to their corresponding text
     * descriptions,
     *
     * @param value the state of the option (on/off)
     * @return the text description of the state the parameter represents
     */
    final String stateText(boolean value) {
        // Text 7 means on and text 6 means off; ToggleList appends the same ids in that order.
        return texts.getString(value ? 7 : 6);
    }
 //~ end method stateText
}
