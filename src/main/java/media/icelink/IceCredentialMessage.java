/*
 * Builds and reads a data channel credential message: a fixed 12-byte header (channel type 3,
 * identity code, buffer size, nonce, then the two string lengths) followed by the UTF-8 username
 * and realm. serialize writes this layout, and parse2 reads it back at the same offsets.
 */
package media.icelink;

class IceCredentialMessage extends DataChannelBase {
	
	private SctpReliability identity;
	/**
	* Gets the channel identity.
	*/
	public SctpReliability getIdentity() {
		return identity;
	}
	private void setIdentity(SctpReliability value) {
		identity = value;
	}
	
	private String username;
	/**
	* Gets the username.
	*/
	public String getUsername() {
		return username;
	}
	private void setUsername(String value) {
		username = value;
	}
	
	private int bufferSize;
	/**
	* Gets the buffer size.
	*/
	public int getBufferSize() {
		return bufferSize;
	}
	private void setBufferSize(int value) {
		bufferSize = value;
	}
	
	private long nonce;
	/**
	* Gets the nonce.
	*/
	public long getNonce() {
		return nonce;
	}
	private void setNonce(long value) {
		nonce = value;
	}
	
	private String realm;
	/**
	* Gets the realm.
	*/
	public String getRealm() {
		return realm;
	}
	private void setRealm(String value) {
		realm = value;
	}
	
	public IceCredentialMessage(SctpReliability identity, String username, String realm) {
		super();

		setIdentity(identity);
		setRealm(realm);
		super.setChannelType(3);
		setUsername(username);
		// New messages start with a buffer size of 256 and a nonce of 0; parse2 goes through this
		// constructor, so parsed messages carry these defaults, not the values on the wire.
		setBufferSize(256);
		setNonce(0);
	}
	
	/**
	* Generates a byte array.
	*/
	public byte [] toBytes() {
		return IceCredentialMessage.serialize(this);
	}
	
	/**
	* Converts an instance of this class to a byte array.
	*/
	public static byte [] serialize(IceCredentialMessage dcm) {
	
	    ByteBuilder messageBuilder = new ByteBuilder();
	
	    // header
	    messageBuilder.appendByte(ByteUtils.toByte(dcm.getChannelType())); // channel type
	    messageBuilder.appendByte(ByteUtils.toByte(DataChannelBase.toChannelCode(dcm.getIdentity()))); // identity
	    messageBuilder.appendBytes(BitSerializer.writeUInt16(dcm.getBufferSize(), false)); // buffer size
	    messageBuilder.appendBytes(BitSerializer.writeUInt32(dcm.getNonce(), false)); // nonce
	
	    // username/realm
	    byte [] userNameAsUtf8 = Utf8Codec2.create().encode(dcm.getUsername()); // convert username to UTF8 bytes
	    byte [] realmAsUtf8 = Utf8Codec2.create().encode(dcm.getRealm()); // convert realm to UTF8 bytes
	    // Both lengths come before both strings, so a reader finds the realm at 12 plus the
	    // username length; for username "bob" and realm "ex" the message is 12 + 3 + 2 = 17 bytes,
	    // and the realm starts at byte 15.
	    messageBuilder.appendBytes(BitSerializer.writeUInt16(ArrayLengths.byteArrayLength(userNameAsUtf8), false)); // username length
	    messageBuilder.appendBytes(BitSerializer.writeUInt16(ArrayLengths.byteArrayLength(realmAsUtf8), false)); // realm length
	    messageBuilder.appendBytes(userNameAsUtf8); // username
	    messageBuilder.appendBytes(realmAsUtf8); // realm
	
	    return messageBuilder.toArray();
	}
	
	public static IceCredentialMessage parse2(DataBuffer2 source) {
	
	    try {
	
	        // Byte 0 and bytes 2 to 7 are skipped; only the identity and the two lengths are
	        // needed to rebuild the message.
	        SctpReliability identity = DataChannelBase.fromChannelCode(source.readUnsignedByte(1));
	        int usernameLength = source.readShort(8);
	        int realmLength = source.readShort(10);
	
	        String username = source.readStringRange(12, usernameLength);
	        String realm = source.readStringRange(12 + usernameLength, realmLength);
	
	        return new IceCredentialMessage(identity, username, realm);
	    }
	    catch (Exception e) {
	        // Any read failure yields null instead of an exception, so callers must check the
	        // result for null.
	        return null;
	    }
	
	}
}
