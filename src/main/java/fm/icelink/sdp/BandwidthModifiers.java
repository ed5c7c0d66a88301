package fm.icelink.sdp;

/**
 * This class defines [[Bandwidth]] modifier values.
 */
public abstract class BandwidthModifiers {
	public static String empty() {
		return "";
	}

	public static String tias() {
		return "TIAS";
	}
}
