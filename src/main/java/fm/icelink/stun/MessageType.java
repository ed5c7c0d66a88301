/*
 * Lists the four STUN message classes with integer codes 1 to 4 and, when the enum loads, indexes
 * each constant by its code in a static map.
 */
package fm.icelink.stun;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MessageType
{
	Request(0x01),
	Indication(0x02),
	SuccessResponse(0x03),
	ErrorResponse(0x04);

	private static final Map<Integer, MessageType> valuesByCode = new HashMap<Integer, MessageType>();

	static {
		for (MessageType type : EnumSet.allOf(MessageType.class)) {
			MessageType.valuesByCode.put(type.getCode(), type);
		}
	}

	private final int code;

	MessageType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
