package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries a distinct integer from 1 to 5.
 */
public enum MediaKind
{
    /**
    * Identifies audio stream properties.
    */
    Audio(1),

    /**
    * Identifies video stream properties.
    */
    Video(2),

    /**
    * Identifies application stream properties.
    */
    Application(3),

    /**
    * Identifies message stream properties.
    */
    Message(4),

    /**
    * Identifies text stream properties.
    */
    Text(5);

    private final int value;
    public final int getValue()
    {
        return value;
    }
    
    private static final Map<Integer, MediaKind> byValue = new HashMap<Integer, MediaKind>();

    /**
     * Runs after all constants are built, so every value is registered once.
     */
    static
    {
        for (MediaKind type : EnumSet.allOf(MediaKind.class))
        {
            byValue.put(type.getValue(), type);
        }
    }
	
    MediaKind(int value)
    {
        this.value = value;
    }
}
