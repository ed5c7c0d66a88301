package fm.icelink.sdp;

import media.icelink.StringBuilderUtil;

/**
 * This class represents an encryption key ("k=") with a
 * base64-encoded value.
 */
public class Base64EncryptionKey extends EncryptionKey {
	private String encodedKey;

	/**
	 * Creates an instance.
	 *
	 * @param encodedKey The base64-encoded key.
	 * @throws RuntimeException <code>encodedKey</code> is <code>null</code>.
	 */
	public Base64EncryptionKey(String encodedKey) {
		if (encodedKey == null) throw new RuntimeException(new Exception("encodedEncryptionKey cannot be null."));

		setEncodedKey(encodedKey);
	}

	private void setEncodedKey(String value) {
		encodedKey = value;
	}

	@Override
	String getEncodingString() {
		StringBuilder encoding = new StringBuilder();
		StringBuilderUtil.append(encoding, "base64:");
		StringBuilderUtil.append(encoding, getEncodedKey());
		return encoding.toString();
	}

	/**
	 * Gets the base64-encoded key.
	 *
	 * @return The base64-encoded key.
	 */
	public String getEncodedKey() {
		return encodedKey;
	}
}
