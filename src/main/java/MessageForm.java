/*
 * Shows a titled message with a back command that returns to the main menu through the midlet, and
 * optionally a detail command that restarts the details carousel at its first page via resetPage.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class MessageForm
        extends Form
        implements CommandListener {

    //member attributes
    private final THMIDlet midlet;
    private Command okCommand=null;
    private Command detailCommand=null;

    MessageForm(THMIDlet midlet, String title, String message, String exitCmd, String detailCmd, boolean showDetail) {
        super(title);

        this.midlet = midlet;
        if(showDetail) {
            detailCommand = new Command(detailCmd, Command.SCREEN, 0);
            addCommand(detailCommand);
        }
        append(message);
        okCommand = new Command(exitCmd, Command.BACK, 1);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Without showDetail, detailCommand stays null, so this test never matches a delivered
        // command and only okCommand is handled.
        if(c==detailCommand) {
            midlet.resetPage();
            return;
        }
        if (c == okCommand) {
            midlet.closeForm();
        }
    }

}
