package media.icelink;

/**
 * Short formatter.
 */
public class ShortFormatter {

    /**
     * Gets a short as a string.
     *
     * @param value The value.
     * @return A string representation of the short.
     */
    public static String format(Short value) {
        // A null value throws NullPointerException.
        return value.toString();
    }
}
