import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: starts THMIDlet once a JVM in MicroEmulator's headless host, from the suite's
 * attributes file, and drives it as the phone does: keys and commands through the host.
 */
abstract class MidletHost {

    static THMIDlet midlet;
    static DisplayAccess host;

    @BeforeClass
    public static void startHost() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", System.getProperty("suite.attributes"), "THMIDlet"});
        midlet = (THMIDlet) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ", shown: " + current());
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the splash: waits for the title, then a key shows the main menu. */
    static MainMenu passSplash() {
        waitFor("the splash", () -> current() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) current();
        waitFor("the title", () -> SplashCanvas.getFrameCount(splash) == 1);
        host.keyPressed(-6);
        waitFor("the menu", () -> current() instanceof MainMenu);
        return (MainMenu) current();
    }

    /** Chooses the item with this label in the IMPLICIT list that is shown. */
    static void choose(String label) {
        waitFor("a list with " + label, () -> indexOf(label) >= 0);
        List list = (List) current();
        list.setSelectedIndex(indexOf(label), true);
        host.commandAction(List.SELECT_COMMAND, list);
    }

    static int indexOf(String label) {
        if (current() instanceof List) {
            List list = (List) current();
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).equals(label)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Sends the command with this label on the displayable that is shown. */
    static void command(String label) {
        Displayable shown = current();
        try {
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            for (Object c : (Vector<?>) getCommands.invoke(shown)) {
                if (((Command) c).getLabel().equals(label)) {
                    host.commandAction((Command) c, shown);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        fail("no command " + label + " on " + shown);
    }

    /** Goes back to the main menu: from the splash, a game (soft key), a form or Options (Back). */
    static void toMenu() {
        if (current() instanceof GameScreen) {
            host.keyPressed(-7);
        } else if (current() instanceof MessageForm || current() instanceof OptionsList) {
            command("Back");
        } else if (!(current() instanceof MainMenu)) {
            passSplash();
        }
        waitShown(MainMenu.class);
    }

    /** In Options: sets an item through its toggle list; the alert confirms, then Options shows. */
    static void toggle(String item, String choice, String expected) {
        choose(item);
        choose(choice);
        waitShown(Alert.class);
        assertEquals(expected, ((Alert) current()).getString());
        waitFor("the options", () -> indexOf(expected) >= 0);
    }

    /** Starts a new game from the main menu and waits for play. */
    static GameScreen newGame() {
        toMenu();
        choose("New Game");
        waitFor("the game", () -> current() instanceof GameScreen);
        GameScreen game = (GameScreen) current();
        waitFor("play", () -> !(Boolean) get(game, "overlay"));
        return game;
    }

    static Object get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(Object owner, String name) {
        try {
            Method m = owner.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitShown(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()));
    }
}
