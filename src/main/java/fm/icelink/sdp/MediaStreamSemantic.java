package fm.icelink.sdp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum values for expressing media stream semantic.
 */
public enum MediaStreamSemantic {
	/**
	 * Web Media Streams media stream semantic.
	 */
	Wms(1);

	private static final Map<Integer,MediaStreamSemantic> codeMap = new HashMap<Integer,MediaStreamSemantic>();

	static {
		for (MediaStreamSemantic value : EnumSet.allOf(MediaStreamSemantic.class)) {
			codeMap.put(value.getCode(), value);
		}
	}

	private final int code;

	MediaStreamSemantic(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
