package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the desired negotiation mode.
 */
public enum NegotiationMode2 {
	/**
	 * ICE remote candidates must be succesfully negotiated to establish connectivity, i.e. full ICE support is required.
	 */
	Required(1),
	/**
	 * ICE remote candidates will not be negotiated, i.e. all traffic will be sent to the STUN/TURN server.
	 */
	Disabled(2),
	/**
	 * ICE remote candidates will be negotiated to establish connectivity if succesful, otherwise traffic will be sent to the STUN/TURN server.
	 */
	Negotiated(3);

    /**
     * Filled once at class load. The values 1 to 3 must stay distinct, or a later constant
     * replaces an earlier one under the same key.
     */
    private static final Map<Integer, NegotiationMode2> valueMap = new HashMap<Integer, NegotiationMode2>();
    private final int value;

    static {
        for (NegotiationMode2 negotiationMode : EnumSet.allOf(NegotiationMode2.class)) {
            valueMap.put(negotiationMode.getValue(), negotiationMode);
        }
    }

    /**
     * getValue exposes these numbers, so renumbering changes what other code reads.
     */
    private NegotiationMode2(int value) {
        this.value = value;
    }

    /**
     * Get the value.
     *
     * @return the value.
     */
    public int getValue() {
        return this.value;
    }
}
