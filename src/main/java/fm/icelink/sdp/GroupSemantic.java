/*
 * Enumerates the SDP group semantics, each bound to a fixed integer from 1 to 4 that getValue
 * returns; a static block indexes every constant by that integer in a map.
 */
package fm.icelink.sdp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GroupSemantic {
	LipSynchronization(1),
	FlowIdentification(2),
	Bundling(3),
	Unknown(4);

	private final int _value;

	private static final Map<Integer, GroupSemantic> lookup = new HashMap<Integer, GroupSemantic>();

	static {
		for (GroupSemantic s : EnumSet.allOf(GroupSemantic.class))
			lookup.put(s.getValue(), s);
	}

	private GroupSemantic(int value) {
		this._value = value;
	}

	public int getValue() {
		return _value;
	}
}
