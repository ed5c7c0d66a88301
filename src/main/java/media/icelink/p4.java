/*
 * Defines five states, New through Failed, each with a fixed integer code from 1 to 5, and builds
 * a static lookup from code to constant.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum p4
{
    New(1),

    Connecting(2),

    Connected(3),

    Closed(4),

    Failed(5);

    private static final Map<Integer,p4> g = new HashMap<Integer,p4>();
    static {
        for (p4 state : EnumSet.allOf(p4.class))
            g.put(state.a(), state);
    }

    private final int a;
    public int a() {
        return this.a;
    }

    private p4(int code) {
        this.a = code;
    }
}
