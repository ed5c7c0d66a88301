/*
 * Lists five SCTP payload kinds with their numeric codes.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum SctpPayloadType
{ 
	WebRtcDcep(50), 
    WebRtcString(51), 
    WebRtcBinary(53), 
    WebRtcEmptyString(56),
    WebRtcEmptyBinary(57);

    private final int code;

	private static final Map<Integer, SctpPayloadType> byCode = new HashMap<Integer, SctpPayloadType>();

	static {
		// Runs once at class load; the five codes differ, so each put adds its own key.
		for (SctpPayloadType type: EnumSet.allOf(SctpPayloadType.class)) {
			byCode.put(type.getCode(), type);
		}
	}
	
    private SctpPayloadType(int code) {
        this.code = code;
    }

	public int getCode() {
        return code;
    }
	
}
