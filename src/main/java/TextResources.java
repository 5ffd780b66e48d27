import java.io.IOException;
import java.io.InputStream;

/**
 * Holds every text of the application by numeric id, loaded once at construction.
 */
final class TextResources {

    /**
     * The set of text strings loaded for the whole application
     */
    private  String[] strings;

    private THMIDlet midlet;

    /**
     * Instantiate the texts with the current midlet values. The array is
     * sized so it can contain all of the strings.
     */
    TextResources(THMIDlet parent) {
        midlet = parent;
        strings = loadStrings();
    }
 //~ end constructor

    /**
     * Load the texts from the file packaged with the application.
     * @return an array of text strings
     */
    private  String[] loadStrings() {
        // There are 30 slots: lines of str.dat fill ids from 0 upward, 28 holds the details text
        // and 29 the storyline. Slots never filled stay null.
        String[] w = new String[30];
        int i=0;

        try {
            InputStream is = midlet.getClass().getResourceAsStream("/str.dat");
             StringBuffer sb = new StringBuffer();
             byte istr[] = new byte[1];
             // The file is read one byte at a time, and each byte becomes its own String in the
             // platform default encoding.
             while (is.read(istr) != -1) {
                 // A line feed (10) ends an entry, while carriage return (13) and 0xa0 are
                 // dropped. A last line without a line feed is not stored.
                 if(istr[0] == 10) {
                     w[i++] = sb.toString();
                     sb.delete(0,sb.length());
                 }
                 else if(istr[0] != 13 && istr[0] != (byte)0xa0) sb.append(new String(istr));
            }
            is.close();
        }
        catch(IOException e){}
        try {
            InputStream is = midlet.getClass().getResourceAsStream("/gins.txt");
             StringBuffer sb = new StringBuffer();
             byte istr[] = new byte[1];
             while (is.read(istr) != -1) {
                 // Here carriage return and 0xa0 become spaces instead of being dropped, line
                 // feeds are kept, and the whole file becomes one string.
                 if(istr[0] != 13 && istr[0] != (byte)0xa0) sb.append(new String(istr));
                 else sb.append(' ');
            }
            w[28] = sb.toString();
            is.close();
        }
        catch(IOException e){}
        try {
            InputStream is = midlet.getClass().getResourceAsStream("/gstory.txt");
             StringBuffer sb = new StringBuffer();
             byte istr[] = new byte[1];
             while (is.read(istr) != -1) {
                 if(istr[0] != 13 && istr[0] != (byte)0xa0) sb.append(new String(istr));
                 else sb.append(' ');
            }
            w[29] = sb.toString();
            is.close();
        }
        catch(IOException e){}

        return w;
    }
 //~ end method loadStrings

    /**
     * Return the string used by the application at the given id.
     *
     * @param id where in the set of loaded strings to index to get the particular text
     * @return  the text for the call's id parameter
     */
     final String getString(int id) {

        // Ids outside 0 to 29 throw. An id in range whose slot was never filled returns null.
        if (id >= 0 && id < strings.length) {
            return  strings[id];
        }
        throw new IllegalArgumentException("id="
                + id +  " is out of bounds. max="
                + strings.length);
    }
 //~ end method getString
}
