/*
 * Enumerates transport protocols, each with a fixed int value, and fills a static map from value
 * to constant when the class loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransportProtocol {
	Udp(1),
	Tcp(2),
	Tls(3),
	Unknown(4);
	
	/**
	 * Filled in the static block from every constant, so each value must stay unique to keep its
	 * constant reachable.
	 */
	private static final Map<Integer,TransportProtocol > valueLookup =
        new HashMap<Integer,TransportProtocol >();
        
    static {
        for (TransportProtocol value : EnumSet.allOf(TransportProtocol.class)) {
            valueLookup.put(value.getValue(), value);
        }
    }
    
    private final int value;

    TransportProtocol(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
