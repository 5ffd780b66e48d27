/*
 * Offers the on and off choices for one setting, preselecting the current state. Select reports
 * the choice to the midlet's toggleSetting; Back returns to the options list without changing
 * anything.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class ToggleList
        extends List
        implements CommandListener {

    /**
     * The midlet of which this screen is a part
     */
    private final THMIDlet midlet;

    ToggleList(THMIDlet parent,
               TextResources texts,
               String itemName,
               boolean isOn) {
        // The title is the setting label from OptionsList, and toggleSetting compares it with the
        // label texts to decide which setting to change.
        super(itemName, Choice.IMPLICIT);

        midlet = parent;

        // the enabled state is the first list item
        append(texts.getString(7), null);
        append(texts.getString(6), null);

        if (isOn) {
            setSelectedIndex(0, true);
        } else {
            setSelectedIndex(1, true);
        }
        addCommand(new Command(texts.getString(1), Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // Index 0 is the item built from text 7, which stateText also uses for an enabled
            // state, so selecting it means on.
            boolean on = (getSelectedIndex() == 0);
            midlet.toggleSetting(getTitle(), on);
        } else {
            // cancel
            midlet.returnToOptions();
        }
    }
 //~ end method commandAction
}
