/*
 * Lists kinds of network connection, each with a fixed integer code from 1 to 5; a static map from
 * code to constant is filled when the class loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NetworkType {
    Unknown(1),
    Wired(2),
    Wireless(3),
    Cellular(4),
    Vpn(5);

    private static final Map<Integer, NetworkType> byCode = new HashMap<Integer, NetworkType>();
    static {
        for (NetworkType m : EnumSet.allOf(NetworkType.class)) {
            byCode.put(m.getCode(), m);
        }
    }

    private final int code;
    NetworkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
