/*
 * Enum of packet kinds with integer codes (Rtp 1, Rtcp 2); a static block fills a code-to-kind map
 * when the class loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PacketKind
{
    Rtp(1),
    Rtcp(2);

    private final int code;

    private PacketKind(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

    private static final Map<Integer, PacketKind> byCode = new HashMap<Integer, PacketKind>();

    static
    {
        for (PacketKind record : EnumSet.allOf(PacketKind.class))
        {
            byCode.put(record.getCode(), record);
        }
    }
}
