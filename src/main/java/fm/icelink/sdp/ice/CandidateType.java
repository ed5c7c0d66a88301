/*
 * Supplies the ICE candidate type names host and relay, each paired with an empty parameter
 * string.
 */
package fm.icelink.sdp.ice;

public abstract class CandidateType {
	public static String getHostType() {
		return "host";
	}
	
	public static String getHostParams() {
		return "";
	}
	
	public static String getRelayType() {
		return "relay";
	}
	
	public static String getRelayParams() {
		return "";
	}
}
