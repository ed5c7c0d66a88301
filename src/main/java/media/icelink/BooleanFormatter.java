package media.icelink;

/**
 * Boolean formatter.
 */
public class BooleanFormatter {

    /**
     * Gets a boolean as "true" or "false".
     */
    public static String format(Boolean value) {
        return value.toString();
    }
}
