/*
 * Lists the curves, each tied to a fixed integer code, and fills a static map from code to
 * constant when the enum loads.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Elliptic curve.
 */
public enum EllipticCurve {
	/**
	 * P256.
	 */
	P256(1),
	/**
	 * P384.
	 */
	P384(2),
	/**
	 * P521.
	 */
	P521(3);

    /**
     * Keyed by getValue; the codes 1 to 3 are distinct, so no entry replaces another.
     */
    private static final Map<Integer, EllipticCurve> valueMap = new HashMap<Integer, EllipticCurve>();
    private final int value;

    static {
        // Runs after every constant has been constructed, so each value is already set when the
        // map is filled.
        for (EllipticCurve ellipticCurve : EnumSet.allOf(EllipticCurve.class)) {
            valueMap.put(ellipticCurve.getValue(), ellipticCurve);
        }
    }

    private EllipticCurve(int value) {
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
