package fm.icelink.sdp;

import media.icelink.StringBuilderUtil;

import java.net.URI;

/**
 * This class represents an encryption key ("k=") with a URI
 * value.
 */
public class UriEncryptionKey extends EncryptionKey {
	private URI uri;

	/**
	 * Creates an instance.
	 *
	 * @param uri The key as a URI value.
	 * @throws RuntimeException <code>uri</code> is <code>null</code>.
	 */
	public UriEncryptionKey(URI uri) {
		if (uri == null) throw new RuntimeException(new Exception("uri cannot be null."));

		setUri(uri);
	}

	private void setUri(URI value) {
		uri = value;
	}

	@Override
	String getEncodingString() {
		StringBuilder encoding = new StringBuilder();
		StringBuilderUtil.append(encoding, "uri:");
		StringBuilderUtil.append(encoding, getUri().toString());
		return encoding.toString();
	}

	/**
	 * Gets the key as a URI.
	 *
	 * @return The key as a URI.
	 */
	public URI getUri() {
		return uri;
	}
}
