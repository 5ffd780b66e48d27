/*
 * Checks the Options screen and the Settings record store behind it. Slot 1 holds the vibration
 * flag and slot 2 the sound flag, each a record reading T for on or F for off. Each toggle through
 * a toggle list rewrites only its own slot. The private readFlag and writeFlag, called by
 * reflection, refuse any other slot.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class OptionsTest extends MidletHost {

    static String stored(int slot) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        try {
            // The whole record is decoded as US-ASCII, so a flag matches only if its record is
            // exactly the one letter.
            return new String(store.getRecord(slot), "US-ASCII");
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void soundAndVibrationToggleAndAreStored() throws Exception {
        toMenu();
        choose("Options");
        waitShown(OptionsList.class);
        // Both flags default to on.
        assertEquals(0, indexOf("Sound On"));
        assertEquals(1, indexOf("Vibration On"));
        assertEquals("T", stored(1));
        assertEquals("T", stored(2));

        toggle("Vibration On", "Off", "Vibration Off");
        assertEquals("F", stored(1));
        assertEquals("T", stored(2));
        toggle("Sound On", "Off", "Sound Off");
        assertEquals("F", stored(2));
        assertFalse(SettingsStore.getSoundFlag());
        // Each toggle relabels its own item, so the next choice must use the new label, such as
        // Sound Off.
        toggle("Sound Off", "On", "Sound On");
        toggle("Vibration Off", "On", "Vibration On");
        assertEquals("T", stored(1));
        assertEquals("T", stored(2));

        // Back on a toggle list changes nothing; Back on the options list shows the menu.
        choose("Sound On");
        waitShown(ToggleList.class);
        command("Back");
        waitShown(OptionsList.class);
        toMenu();
        assertTrue(SettingsStore.isSoundEnabled());
    }

    @Test
    public void aSlotOtherThanOneOrTwoIsRefused() throws Exception {
        Method read = SettingsStore.class.getDeclaredMethod("readFlag", int.class);
        Method write = SettingsStore.class.getDeclaredMethod("writeFlag", int.class, boolean.class);
        read.setAccessible(true);
        write.setAccessible(true);
        try {
            // Reflection wraps what the method throws, so the check looks at the cause.
            read.invoke(null, 3);
            fail("read a bad slot");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        // The read closes the store before it throws.
        assertNull(get(SettingsStore.class, "store"));
        try {
            // Slot 0 is refused as well, on the write side.
            write.invoke(null, 0, true);
            fail("wrote a bad slot");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
