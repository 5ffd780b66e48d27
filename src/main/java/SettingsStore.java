import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SettingsStore
{
	// Flag byte values: index 0 is 'T' (true), index 1 is 'F' (false)
	private static final byte flagBytes[] = { 84, 70 };
	
	// Set to true when the record store is first created, and updated
	// with the stored value whenever the sound flag is read
	private static boolean soundFlag = false;
	
	// The settings record store. It is only opened and closed here,
	// using the openStore and closeStore methods.
	private static RecordStore store = null;
	
	/** Private constructor, do not use */
	private SettingsStore()
	{
		
	}
	
	/** Opens the record store. If the entries are not there yet, two new
	entries set to 'true' are created. This happens the first time the
	record store is ever opened. */
	private static void openStore() throws RecordStoreException
	{
		if (store == null)
		{
			store = RecordStore.openRecordStore("Settings", true);
		}
		// Only an empty store gets defaults; the two adds take record ids 1 and 2 in order, which
		// are the slot numbers readFlag and writeFlag use.
		if (store.getNumRecords() == 0)
		{
			// We write two 'true' values to mark the defaults
			store.addRecord(flagBytes, 0, 1);
			store.addRecord(flagBytes, 0, 1);
			
			// Save this information, it can be used from
			// anywhere using getSoundFlag
			soundFlag = true;
		}
	}
	
	/** Closes the record store */
	private static void closeStore() throws RecordStoreException
	{
		if(store != null)
		{
			store.closeRecordStore();
			// Cleared so the next openStore reopens the store instead of reusing a closed handle.
			store = null;
		}
	}
	
	/** Returns true if the record store was created during this run,
	or the last value read for the sound flag */
	static boolean getSoundFlag()
	{
		return soundFlag;
	}
	
	/** Get the state of the vibration enable flag */
	static boolean isVibrationEnabled()
	{
		try
		{
			return readFlag(1);
		}
		catch(Exception e)
		{
			// Any failure, such as a store that cannot open or a missing record, reads as
			// disabled.
			return false;
		}
	}
	
	/** Get the state of the sound enable flag */
	static boolean isSoundEnabled()
	{
		try
		{
			return readFlag(2);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/** Set the state of the vibration enable flag */
	static void setVibrationEnabled(boolean en)
	{
		try
		{
			writeFlag(1, en);
		}
		catch(Exception e)
		{
			// Failures are dropped, so the caller cannot tell the flag was not stored.
			return;
		}
	}
	
	/** Set the state of the sound enable flag */
	static void setSoundEnabled(boolean en)
	{
		try
		{
			writeFlag(2, en);
		}
		catch(Exception e)
		{
			return;
		}
	}
	
	/** Set the state of one of the two setting or enable
	flags. The slot number is the id of the record store
	entry to set. The state to set it to is the second argument.
	An example would be writeFlag(1, true) */
	private static void writeFlag(int slot, boolean state) throws RecordStoreException
	{
		openStore();
		if (slot != 1 && slot != 2)
		{
			throw new IllegalArgumentException(
			"Settings.set - invalid id: " + slot);
		}
		
		if (state)
		{
			// Write entry with the 'T' byte
			store.setRecord(slot, flagBytes, 0, 1);
		}
		else
		{
			// Write entry with the 'F' byte
			store.setRecord(slot, flagBytes, 1, 1);
		}
		closeStore();
	}
	
	/** Read the state of one of the two setting or enable
	flags. The slot number is the id of the record store
	entry to read. If the record store entry contains
	exactly one byte and it is the 'T' byte, then we return
	true on this call, otherwise we return false. */
	private static boolean readFlag(int slot) throws RecordStoreException
	{
		openStore();
		boolean result = false;
		byte data[] = null;
		if (slot != 1 && slot != 2)
		{
			// The store is already open here, so it is closed before throwing to keep each open
			// paired with a close.
			closeStore();
			throw new IllegalArgumentException(
			"Settings.get - invalid id: " + slot);
		}
		
		data = store.getRecord(slot);
		// An empty record, or one of any other length, reads as false, the same as 'F'.
		if(data != null && data.length == 1)
		{
			result =
			(data[0] == flagBytes[0] ? true : false);
		}
		
		closeStore();
		
		// Only a read of slot 2 refreshes the cached value; writing slot 2 leaves it as it was.
		if (slot == 2)
		{
			soundFlag = result;
		}
		
		return(result);
	}
}
