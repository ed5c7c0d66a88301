package fm.icelink.sdp;

import java.net.URI;

/**
 * A "k=" line. [[parse]] reads the "base64:" and "uri:" methods and gives null for others.
 */
public abstract class EncryptionKey {
	public static EncryptionKey parse(String line) {
		String value = line.substring(2);
		if (value.startsWith("base64:")) {
			return new Base64EncryptionKey(value.substring(7));
		}
		if (value.startsWith("uri:")) {
			return new UriEncryptionKey(URI.create(value.substring(4)));
		}
		return null;
	}

	abstract String getEncodingString();

	@Override
	public String toString() {
		return "k=" + getEncodingString();
	}
}
