package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the possible formats that may be used for encoding a timestamp.
 */
enum TimestampFormat {
    /**
     * The format is UTC.
     */
    Utc(1),
    /**
     * The format is generalized.
     */
    Generalized(2);

    private static final Map<Integer, TimestampFormat> valuesByCode = new HashMap<Integer, TimestampFormat>();

    static {
        for (TimestampFormat value : java.util.EnumSet.allOf(TimestampFormat.class))
            valuesByCode.put(value.getCode(), value);
    }

    private final int code;

    private TimestampFormat(int code) {
        this.code = code;
    }

    public int getCode()    
    {     
        return code;     
    }
}
