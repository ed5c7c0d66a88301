/*
 * Enumerates video event types. Each type carries an integer code exposed by getCode and indexed
 * in a static map from code to constant.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the possible types of video events.
 */
enum VideoEventType {
    /**
     * A frame has been decoded.
     */
    FrameDecoded(1);

    /**
     * Filled once at class load, keyed by each constant's code.
     */
    private static final Map<Integer, VideoEventType> valuesByCode = new HashMap<Integer, VideoEventType>();

    static {
        for (VideoEventType value : java.util.EnumSet.allOf(VideoEventType.class))
            valuesByCode.put(value.getCode(), value);
    }

    private final int code;

    private VideoEventType(int code) {
        this.code = code;
    }

    public int getCode()    
    {     
        return code;     
    }
}
