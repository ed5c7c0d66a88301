/*
 * Enumerates three scale modes, each tied to a fixed integer code from 1 to 3.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a scale mode.
 */
public enum ScaleMode {
	Contain(1),
	
	Cover(2),
	
	Stretch(3);
	
	
	private final int value;
	
	/**
	 * The static block builds this once at class load from getValue, so code 2 resolves to Cover.
	 */
	private static final Map<Integer, ScaleMode> valueLookup = new HashMap<Integer, ScaleMode>();
	
	static {
		for (ScaleMode scaleMode : EnumSet.allOf(ScaleMode.class)) {
			valueLookup.put(scaleMode.getValue(), scaleMode);
		}
	}
	
	ScaleMode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
