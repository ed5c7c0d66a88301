package media.icelink;

/**
 * Passes key and value straight to HashAlgorithm and adds no state.
 */
public class KeyValueEntry extends HashAlgorithm
{
    /** Creates a new KeyValueEntry.
     */
    public KeyValueEntry(String key, String value)
    {
        super(key, value);
    }
}
