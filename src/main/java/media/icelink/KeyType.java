/*
 * Gives each key algorithm a numeric code, Rsa 1 and Ecdsa 2; a static block, run after the
 * constants exist, indexes them by code in valueMap.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum KeyType {
	Rsa(0x01),
	Ecdsa(0x02);

	private final int value;
	private static final Map<Integer,KeyType> valueMap = new HashMap<Integer,KeyType>();

	KeyType(int value){
		this.value = value;
	}

	static {
		for (KeyType type : EnumSet.allOf(KeyType.class)){
			valueMap.put(type.getValue(), type);
		}
	}

	public int getValue() {
		return this.value;
	}
}
