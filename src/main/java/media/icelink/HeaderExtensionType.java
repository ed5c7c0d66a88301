/*
 * Names the one- and two-byte header-extension formats with codes 1 and 2.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum HeaderExtensionType
{
	OneByte(1),
    TwoByte(2);

	private final int code;

	private static final Map<Integer, HeaderExtensionType> byCode = new HashMap<Integer, HeaderExtensionType>();

	static {
		// Builds the code-to-constant map once, when the class loads.
		for (HeaderExtensionType type: EnumSet.allOf(HeaderExtensionType.class)) {
			byCode.put(type.getCode(), type);
		}
	}

	private HeaderExtensionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
