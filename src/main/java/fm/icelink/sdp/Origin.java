package fm.icelink.sdp;

import media.icelink.Strings;

/**
 * The "o=" line: user name, session id and version, network type, address type and address.
 * [[parse]] takes the text after "o=", and [[toString]] gives it back without the prefix.
 */
public class Origin {
	private String username;
	private long sessionId;
	private long sessionVersion;
	private String networkType;
	private String addressType;
	private String unicastAddress;

	public Origin(String username, long sessionId, long sessionVersion, String networkType, String addressType, String unicastAddress) {
		this.username = username;
		this.sessionId = sessionId;
		this.sessionVersion = sessionVersion;
		this.networkType = networkType;
		this.addressType = addressType;
		this.unicastAddress = unicastAddress;
	}

	public static Origin parse(String value) {
		String[] parts = Strings.split(value, new char[] {});
		return new Origin(parts[0], Long.parseLong(parts[1]), Long.parseLong(parts[2]), parts[3], parts[4], parts[5]);
	}

	public String getUsername() {
		return username;
	}

	public long getSessionId() {
		return sessionId;
	}

	public long getSessionVersion() {
		return sessionVersion;
	}

	public String getUnicastAddress() {
		return unicastAddress;
	}

	@Override
	public String toString() {
		return username + " " + sessionId + " " + sessionVersion + " " + networkType + " " + addressType + " " + unicastAddress;
	}
}
