package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A message authentication code algorithm.
 *
 */
public enum MacAlgorithm {

    /** 	The MAC in an HMAC with MD5. */
    HmacMd5(1),
    /** 	The MAC in an HMAC with SHA1. */
    HmacSha1(2),
    /** 	The MAC in an HMAC with SHA256. */
    HmacSha256(3);

    /**
     * Maps numeric values to constants. A duplicate value would overwrite the earlier entry.
     */
    private static final Map<Integer, MacAlgorithm> byValue = new HashMap<Integer, MacAlgorithm>();

    static {
        for (MacAlgorithm value : EnumSet.allOf(MacAlgorithm.class)) {
            byValue.put(value.getValue(), value);
        }
    }

    private final int value;

    MacAlgorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
