/*
 * Holds the three fields of a c= line, read from the text after the two-character prefix and
 * written back joined by single spaces.
 */
package fm.icelink.sdp;

import media.icelink.Strings;

/**
 * The "c=" line: network type, address type and connection address.
 */
public class ConnectionData {
	private String networkType;
	private String addressType;
	private String connectionAddress;

	public ConnectionData(String networkType, String addressType, String connectionAddress) {
		this.networkType = networkType;
		this.addressType = addressType;
		this.connectionAddress = connectionAddress;
	}

	public static ConnectionData parse(String line) {
		// Parts beyond the third are ignored; fewer than three throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = Strings.split(line.substring(2), new char[] {});
		return new ConnectionData(parts[0], parts[1], parts[2]);
	}

	public String getConnectionAddress() {
		return connectionAddress;
	}

	@Override
	public String toString() {
		return "c=" + networkType + " " + addressType + " " + connectionAddress;
	}
}
