/*
 * Supplies the lowercase transport names tcp and udp.
 */
package fm.icelink.sdp.ice;

public abstract class TransportProtocol {
	public static String getTcpName() {
		return "tcp";
	}
	
	public static String getUdpName() {
		return "udp";
	}
}
