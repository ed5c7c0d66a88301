/*
 * Enumerates the two ICE option kinds, Unknown as 1 and Trickle as 2; a static block maps each
 * integer returned by getValue back to its constant.
 */
package fm.icelink.sdp.ice;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IceOptionType {
	Unknown(1),
	Trickle(2);
	
	private final int _value;
	
	private static final Map<Integer, IceOptionType> lookup = new HashMap<Integer, IceOptionType>();
	
	static {
		for (IceOptionType s : EnumSet.allOf(IceOptionType.class))
			lookup.put(s.getValue(), s);
	}
	
	private IceOptionType(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return _value;
	}
}
