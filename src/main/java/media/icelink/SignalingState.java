package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Signaling state.
 */
public enum SignalingState {
	/**
	 * No media.
	 */
	New(1),
	/**
	 * Local media has been described by an SDP offer.
	 */
	HaveLocalOffer(2),
	/**
	 * Remote media has been described by an SDP offer.
	 */
	HaveRemoteOffer(3),
	/**
	 * Negotiation complete.
	 */
	Stable(4);

    /**
     * Filled once when the enum class loads. Each constant's numeric value must stay unique, or a
     * later constant replaces an earlier one under the same key.
     */
    private static final Map<Integer, SignalingState> valueMap = new HashMap<Integer, SignalingState>();
    private final int value;

    static {
        for (SignalingState signalingState : EnumSet.allOf(SignalingState.class)) {
            valueMap.put(signalingState.getValue(), signalingState);
        }
    }

    /**
     * The values 1 to 4 are the numbers other code sees through getValue, so changing them changes
     * that number.
     */
    private SignalingState(int value) {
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
