import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The midlet owns the screens, the high score table and the details carousel, and listens for Done
 * on the name entry box.
 */
public class THMIDlet extends MIDlet
        implements CommandListener {
    /**
     * Application-level text resources
     */
    private final TextResources texts;

    /**
     * Main menu list
     */
    private final MainMenu mainMenu;

    /**
     * The current play screen. null if no game started
     */
    private GameScreen gameScreen = null;

    /**
     * Options list for the settings. Created on demand.
     */
    private OptionsList optionsList = null;

    /**
     * Music player shared by the screens
     */
    private final MusicPlayer music;

    /**
     * Each panel strip image holds up to five 30-pixel-wide panels. Panel n is in image n/5 at x
     * offset 30*(n%5); for example, panel 12 is in image 2 at offset 60.
     */
    public static Image [] panelImages = new Image[4];
    public static int [] panelOffsetX = new int[5];
    public static int [] panelOffsetY = new int[5];
    public static Image numberImage;
    /**
     * Digit d starts at x = 5*d in number.png, so digit 7 starts at 35.
     */
    public static int [] digitOffsetX = new int[10];
    public static int [] digitOffsetY = new int[10];

    /**
     * One try covers every load. If an image fails, every step after it is skipped, leaving later
     * images null and later offsets at 0.
     */
    private static void loadImages() {
        try {
            for (int i=0; i<4; ++i) {
                panelImages[i] = Image.createImage("/panel"+(i+1)+".png");
            }
            for (int i=0; i<5; ++i) {
                panelOffsetX[i]=30*i;
                panelOffsetY[i]=0;
            }
        
            numberImage = Image.createImage("/number.png");
            for (int i=0; i<10; ++i) {
                digitOffsetX[i]=5*i;
                digitOffsetY[i]=0;
            }
        } catch(IOException e) {

        }
    }
    
    /**
     * The record store for reading and writing the high scores
     */
    private static RecordStore recordStore = null;

    /**
     * user stored high scores
     */
    public static String[] playerNames = new String[]{"SAM", "AAB", "ACH"};
    /**
     * Parallel to playerNames and kept highest first; slot i corresponds to record id i+1 in the
     * store.
     */
    public static int[]     scores = new int[]{7000, 5000, 3000};

    /**
     * Open the high score record store. Create it if necessary.
     * If it is new, populate it with default values
     *
     * @throws RecordStoreException
     */
    private static void openRecords()
            throws RecordStoreException {
        // The store stays open between calls until closeRecords; passing true creates it if it
        // does not exist.
        if (recordStore == null) {
            recordStore = RecordStore.openRecordStore("TH_HScor", true);
        }
        // A new store gets the three default entries as records 1 to 3, so later setRecord calls
        // on ids 1 to 3 find existing records.
        if (recordStore.getNumRecords() == 0) {
            writeRecords(playerNames, scores, true, 0);
        }
    }
    //~ end method openRecords

    /**
     * Close the open record store
     *
     * @throws RecordStoreException
     */
    private static void closeRecords()
            throws RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            recordStore = null;
        }
    }
    //~ end method closeRecords

    /**
     * Write player names and scores to the record store, either adding
     * new records or replacing the record at the given index
     */
    private static void writeRecords(String[] player, int[] score, boolean add, int index) {
        try {
            final ByteArrayOutputStream bas = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bas);

            // each record holds one name and its score
            for (int i=0; i< score.length; i++){
                dos.writeUTF(player[i]);
                dos.writeInt(score[i]);

                // Flush so every byte written through dos is in bas before the array is taken.
                dos.flush();
                final byte[] b = bas.toByteArray();
                // Add mode stores each pair as a new record. Replace mode writes only player[0]
                // and score[0] to record id index and then stops.
                if (add){
                    recordStore.addRecord(b, 0, b.length);
                    // Reset so the next record holds only its own pair and not the earlier ones.
                    bas.reset();
                } else {
                    recordStore.setRecord(index, b, 0, b.length);
                    break;
                }
            }
            bas.close();
            dos.close();
        } catch (Exception ex) {
            // just ignore any errors
            return;
        }
    }

    private static void readRecords() {
        try {
            // One record is a UTF name (2-byte length plus its bytes) followed by a 4-byte int, so
            // a three-character ASCII name takes 9 bytes. A record longer than 20 bytes makes
            // getRecord throw, and reading ends with the earlier slots already filled.
            final byte[] b = new byte[20];
            final ByteArrayInputStream bas = new ByteArrayInputStream(b);
            final DataInputStream dis = new DataInputStream(bas);

            // Record ids start at 1, so record i fills slot i-1.
            for (int i=1; i <= recordStore.getNumRecords(); i++){
                recordStore.getRecord(i, b, 0);
                playerNames[i - 1] = dis.readUTF();
                scores[i - 1] = dis.readInt();
                // Rewind to the start of the buffer, which getRecord refills for the next record.
                bas.reset();
            }
            bas.close();
            dis.close();
        } catch (Exception ex) {
            // just ignore any errors
            return;
        }
    }

    private Command doneCommand;
    /**
     * Names are limited to three characters, like the default entries.
     */
    public static TextBox nameBox = new TextBox("Enter Name:", "", 3, TextField.ANY);
    public final void commandAction(Command c, Displayable d) {
        if (c == doneCommand) {
            // With an empty name the box stays up and nothing is saved.
            if(nameBox.size() ==0) return;
            // The new score takes the first rank it beats, and lower entries shift down one with
            // the last dropped. For example, 6000 against 7000, 5000, 3000 gives 7000, 6000, 5000.
            // A score only equal to an entry ranks below it.
            for(int i=0; i<3; i++) {
                if(GameScreen.score > scores[i]) {
                    for (int k = 2; k >= i+1; k--) {
                        playerNames[k] = playerNames[k - 1];
                        scores[k] = scores[k - 1];
                    }
                    playerNames[i] = nameBox.getString();
                    scores[i] = GameScreen.score;
                    break;
                }
            }
            try {
                final String[] n = new String[1];
                final int[] s = new int[1];

                THMIDlet.openRecords();

                // All three records are rewritten in place with one-element arrays, because
                // replace mode writes only the first pair.
                for(int i = 0; i < 3; i++) {
                    n[0] = playerNames[i];
                    s[0] = scores[i];
                    THMIDlet.writeRecords(n, s, false, i + 1);
                }
                // Read back so the arrays match what the store now holds.
                THMIDlet.readRecords();
                THMIDlet.closeRecords();
            } catch(Exception e) {
            }


            showHighScores();
        }
    }

    /**
     * Images and stored scores are loaded before any screen is built. Record errors leave the
     * default table in place.
     */
    public THMIDlet() {
        loadImages();

        doneCommand = new Command("Done", Command.OK, 1);
        nameBox.addCommand(doneCommand);
        nameBox.setCommandListener(this);
        try {
            THMIDlet.openRecords();
            THMIDlet.readRecords();
            THMIDlet.closeRecords();
        }  catch(Exception e) { }

        System.getProperty("microedition.locale");
        System.getProperty("microedition.encoding");

        // The text resources must exist before MainMenu is built, because the menu labels come
        // from them.
        texts = new TextResources(this);
        music = new MusicPlayer(this);

        mainMenu = new MainMenu(this, texts, music);
    }
    //~ end constructor

    /**
     * Start the application. This will resume the game if it is shown again.
     * otherwise, show the splash screen followed by the main menu
     *
     * @throws MIDletStateChangeException
     */
    public final void startApp()
            throws MIDletStateChangeException {

        // A null current screen means nothing has been shown yet, which tells a first start apart
        // from a return after pause.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            // read the settings the first time the midlet is started
            SettingsStore.isSoundEnabled();
            SettingsStore.isVibrationEnabled();

            final SplashCanvas splash =
                    new SplashCanvas(this, mainMenu, music);
            Display.getDisplay(this).setCurrent(splash);
            splash.startTimer();
        } else {
            Display.getDisplay(this).setCurrent(current);

            // The game resumes only if its canvas was in front when the midlet was paused.
            if (gameScreen!=null) {
                if (current==gameScreen.asCanvas())
                    gameScreen.resume();
            }
        }
    }
    //~ end method startApp

    /**
     * Pause the game in progress if there is one
     */
    public final void pauseApp() {
        if (gameScreen != null) {
            gameScreen.suspend();
        }
    }
    //~ end method pauseApp

    /**
     * Cleanly shut down the midlet.
     *
     * @param unconditional
     */
    public final void destroyApp(boolean unconditional) {

        if (gameScreen != null) {
            gameScreen.stopGame();
        }
    }
    //~ end method destroyApp

    /**
     * Show the main menu. When the game has ended the resume item is removed
     * and a new high score is asked for a name; otherwise the resume item is selected.
     */
    final void showMenu(boolean gameOver) {
        if (gameOver) {
            mainMenu.removeResumeItem();
        } else {
            mainMenu.selectResumeItem();
        }
        // A name is asked for only after a finished game with a new high score. Done on the name
        // box then saves the score and shows the table.
        if (GameScreen.newHighScore && gameOver) {
            nameBox.setString("");
            Display.getDisplay(this).setCurrent(nameBox);
        } else {
            Display.getDisplay(this).setCurrent(mainMenu);
        }
    }
    //~ end method showMenu

    final void resumeGame() {

        Display.getDisplay(this).setCurrent(gameScreen.asCanvas());
    }
    //~ end method resumeGame

    /**
     * Create the game canvas and start the game
     */
    final void startGame() {

        // read the settings before the game starts
        SettingsStore.isSoundEnabled();
        SettingsStore.isVibrationEnabled();

        // The game screen is built once and reused; restart prepares it for each new game.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this, texts, music);
        }
        // run the gc to improve available memory for the new game screen
        System.gc();
        gameScreen.restart();
        gameScreen.startGame();
        Display.getDisplay(this).setCurrent(gameScreen);
        mainMenu.addResumeItem();
    }
    //~ end method startGame

    /**
     * Show the list for toggling the high-level settings
     */
    final void showOptions() {
        // Built on demand, and dropped again in showScreen, so it is rebuilt from the current
        // settings the next time it is shown.
        if (optionsList == null) {
            optionsList = new OptionsList(this, texts, mainMenu);
        }
        Display.getDisplay(this).setCurrent(optionsList);
    }
    //~ end method showOptions

    /**
     * Show high scores
     **/
    final void showHighScores() {
        String[] winDesc = {"1st\n", "2nd\n", "3rd\n"};

        StringBuffer buffer = new StringBuffer();

        for (int i=0; i<3; ++i){
            buffer.append(winDesc[i]);
            buffer.append("Player: " + playerNames[i] + "\n");
            buffer.append("Score: " + scores[i] + "\n\n");
        }
        String title = texts.getString(9);
        String exitCmd = texts.getString(1);
        String message = buffer.toString();
        Displayable dScreen = new MessageForm(this, title, message, exitCmd, null, false);
        Display.getDisplay(this).setCurrent(dScreen);
    }

    /**
     * The details or storyline form currently shown
     **/
    public MessageForm currentForm  = null;
    final void showDetails() {
        String title = texts.getString(4);
        String exitCmd = texts.getString(1);
        String message = texts.getString(28);
        String detail = "Details";
        // Kept so the carousel can return to this form after its last page.
        currentForm = new MessageForm(this, title, message, exitCmd, detail, true);
        Display.getDisplay(this).setCurrent(currentForm);
    }
    
    final void showStoryline() {
        String title = "Storyline";
        String exitCmd = texts.getString(1);
        String message = texts.getString(29);
        currentForm = new MessageForm(this, title, message, exitCmd, null, false);
        Display.getDisplay(this).setCurrent(currentForm);
    }

    /**
     * Show the display form with midlet attributes
     */
    final void showAbout() {
        String name = getAppProperty("MIDlet-Name");
        String ver = texts.getString(11) + " " +
                getAppProperty("MIDlet-Version");
        String vendor = getAppProperty("MIDlet-Vendor");
        String message = name + "\n" + ver + "\n" + vendor;
        String title = texts.getString(0);
        String exitCmd = texts.getString(1);
        Displayable dScreen = new MessageForm(this, title, message, exitCmd, null, false);

        Display.getDisplay(this).setCurrent(dScreen);
    }
    //~ end method showAbout

    /**
     * Clean up resources and exit the application
     */
    final void quitApp() {
        // The platform does not call destroyApp after notifyDestroyed, so it is called here first.
        destroyApp(false);
        notifyDestroyed();
    }
    //~ end method quitApp

    /**
     * Request to toggle a particular setting
     */
    final void toggleSetting(String name, boolean isEnabled) {
        // We can be naive about determining what setting is being changed.
        // There are only two of them. If others are added, this gets more
        // complicated.
        if (name.equals(texts.getString(12))) {
            SettingsStore.setVibrationEnabled(isEnabled);
            optionsList.refreshVibrationItem();
        } else if (name.equals(texts.getString(10))) {
            SettingsStore.setSoundEnabled(isEnabled);
            optionsList.refreshSoundItem();
        }
        // The alert stays up for 4 seconds and then gives way to the options list rather than the
        // toggle list.
        Alert confirmation = new Alert(
                null, name + " " + optionsList.stateText(isEnabled),
                null, AlertType.CONFIRMATION);
        confirmation.setTimeout(4000);
        Display.getDisplay(this).setCurrent(confirmation, optionsList);
    }
    //~ end method toggleSetting

    final void returnToOptions() {
        SettingsStore.isSoundEnabled();
        SettingsStore.isVibrationEnabled();
        Display.getDisplay(this).setCurrent(optionsList);
    }
    //~ end method returnToOptions

    /*
    **Show the Displayable that got passed to it as param
    */
    final void showScreen(Displayable screen) {
        // Leaving the options list drops it, so the next showOptions builds a fresh one.
        optionsList = null;
        // If we returned to the Game, resume!
        if (gameScreen!=null) {
            // Returning to the game canvas resumes play.
            if (screen==gameScreen.asCanvas())
                gameScreen.resume();
        }
        Display.getDisplay(this).setCurrent(screen);
    }
    //~ end method showScreen

    final void showSelectionList(String itemName,
                                 boolean curSelection) {
        ToggleList toggleList = new ToggleList(this, texts, itemName,
                curSelection);
        Display.getDisplay(this).setCurrent(toggleList);
    }

    final void showDisplayable(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }
    
    final void closeForm() {
        currentForm = null;
        Display.getDisplay(this).setCurrent(mainMenu);
    }
    
    /********************* Carousel for details *******************************/
    public PlayCanvas  canvas = new PlayCanvas(this);
    /**
     * Ranges from 0 to 3 with three panels per page, so panelIndices holds 12 entries and text ids
     * 16+pageIndex*3+i cover 16 to 27.
     */
    public int pageIndex  = 0;
    public int [] panelIndices = new int[] {10, 11, 8, 9, 12, 7, 14, 15, 19, 16, 17, 18};

    public final void advancePage(){
        // On the last page a key press returns to the details form instead of advancing.
        if(pageIndex == 3) {
            Display.getDisplay(this).setCurrent(currentForm);
            return;
        }
        pageIndex++;
        // PlayCanvas.keyPressed repaints only when this flag is set.
        canvas.repaintPending = true;
    }

    public final void resetPage() {
        pageIndex = 0;
        // The carousel always opens at the first page.
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void paintScreen(Graphics g) {
        // clear the whole screen
        g.setColor(0x000000);
        g.fillRect(0,0, canvas.getWidth(), canvas.getHeight());

        // A 16 by 16 checkerboard of 8-pixel squares fills the 128 by 128 area at the splash
        // offset.
        for (int j=0; j<16; ++j) {
            for (int k=0; k<16; ++k) {
                if (((j+k)%2)==0)   {  g.setColor(220, 220, 220);}
                else {g.setColor(250, 250, 250);}
                g.fillRect(SplashCanvas.splashX+k*(8), SplashCanvas.splashY+j*(8), 8, 8);
            }
        }

        g.setColor(0x000000);
        g.setFont(GameScreen.smallFont);
        for(int i=0; i<3; i++) {
            // Clip to one 30 by 30 box so only the chosen panel of the strip shows; row i sits at
            // y = splashY+9+40*i. The strip is then shifted left by that panel's offset, for
            // example 60 for panel 12.
            g.setClip(SplashCanvas.splashX+4, SplashCanvas.splashY+i*40+9, 30, 30);
            g.drawImage(panelImages[panelIndices[pageIndex*3+i]/5], SplashCanvas.splashX+4-panelOffsetX[panelIndices[pageIndex*3+i]%5], SplashCanvas.splashY+i*40+9-panelOffsetY[panelIndices[pageIndex*3+i]%5], Graphics.TOP|Graphics.LEFT);
            // Restore the full clip before drawing the text.
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.drawString("=", SplashCanvas.splashX+37, SplashCanvas.splashY+i*40+20, Graphics.TOP | Graphics.HCENTER);
            // Text id 16+pageIndex*3+i; for example, page 1, row 2 uses id 21.
            g.drawString(texts.getString(16+pageIndex*3+i), SplashCanvas.splashX+43, SplashCanvas.splashY+i*40+20, Graphics.TOP | Graphics.LEFT);
        }
    }
}
