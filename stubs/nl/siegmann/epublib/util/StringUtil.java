// Stand-in for epublib's StringUtil: the one string helper the reader uses.
package nl.siegmann.epublib.util;

public class StringUtil {

    /** The text before the last separator, or the whole text when it has none. */
    public static String substringBeforeLast(String text, char separator) {
        if (text == null) {
            return null;
        }
        int index = text.lastIndexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }
}
