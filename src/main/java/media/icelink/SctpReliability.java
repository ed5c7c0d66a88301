package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Numeric codes run from 1 to 6. byCode is filled once at class load, and a duplicate code would
 * silently replace the earlier entry.
 */
enum SctpReliability {
    Reliable(1),
    ReliableUnordered(2),
    PartialReliableREXMIT(3),
    PartialReliableREXMITUnordered(4),
    PartialReliableTimed(5),
    PartialReliableTimedUnordered(6);

    private static final Map<Integer, SctpReliability> byCode = new HashMap<Integer, SctpReliability>();
    static {
        for (SctpReliability m : EnumSet.allOf(SctpReliability.class)) {
            byCode.put(m.getCode(), m);
        }
    }

    private final int code;
    SctpReliability(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
