package media.icelink;

/**
 * A provider of strings.
 */
public interface StringsProvider
{
    /**
     * Gets the strings.
     * @return  The strings.
     */
    String[] getStrings();
}
