package media.icelink;

/**
 * Integer parsing.
 */
public class Integers {

    /**
     * Parses the text as an integer in the given radix.
     *
     * @throws NumberFormatException if the text is no integer in that radix.
     */
    public static int parseInt(String s, int radix) {
        return Integer.parseInt(s, radix);
    }
}
