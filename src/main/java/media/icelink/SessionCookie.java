/*
 * Serializes session counters and identifiers into a signed binary cookie and checks the signature
 * when the cookie is read back. encode writes 27 bytes of fields followed by an HMAC-SHA1 over
 * them, using the cookie's key. decode reads the fields, recomputes the MAC with the given key and
 * rejects the cookie if the stored MAC differs.
 */
package media.icelink;

class SessionCookie {

	public SessionCookie(long sessionId, long receiveCount, long sendCount, long sourceId, int version, long timestamp, DataBuffer2 key, boolean isFinal) {
		setSessionId(sessionId);
		setReceiveCount(receiveCount);
		setSendCount(sendCount);
		setSourceId(sourceId);
		setVersion(version);
		setTimestamp(timestamp);
		setKey(key);
		setFinal(isFinal);
	}

	private long sourceId;
	private long sessionId;
	private int version;
	private boolean isFinal;
	private long sendCount;
	private long receiveCount;
	private DataBuffer2 key;
	private long timestamp;

	public static byte[] encode(SessionCookie cookie) {
		ByteBuilder writer = new ByteBuilder();
		// Layout: timestamp at 0 (8 bytes); session id at 8, receive count at 12, send count at 16
		// and source id at 20 (4 bytes each); version at 24 (2 bytes); final flag at 26.
		writer.append(BitSerializer.writeUInt64(cookie.getTimestamp(), false));
		writer.append(BitSerializer.writeUInt32(cookie.getSessionId(), false));
		writer.append(BitSerializer.writeUInt32(cookie.getReceiveCount(), false));
		writer.append(BitSerializer.writeUInt32(cookie.getSendCount(), false));
		writer.append(BitSerializer.writeUInt32(cookie.getSourceId(), false));
		writer.append(BitSerializer.writeUInt16(cookie.getVersion(), false));
		if (cookie.isFinal()) {
			writer.append(BitSerializer.writeByte(1));
		}
		else {
			writer.append(BitSerializer.writeByte(0));
		}
		// The MAC covers every byte written so far and is appended last, so a change to any field
		// makes decode fail.
		writer.append(new HmacAlgorithm(MacAlgorithm.HmacSha1, cookie.getKey()).computeMac(DataBuffer2.wrap(writer.toBytes())).toArray());
		return writer.toBytes();
	}

	public static SessionCookie decode (byte[] bytes, IntWriter bytesReadWriter, DataBuffer2 key) {

		// Fields are read before the MAC check but only used once it passes.
		long timestamp = BitSerializer.readUInt64(bytes, 0, false);
		long sessionId = BitSerializer.readUInt32(bytes, 8, false);
		long receiveCount = BitSerializer.readUInt32(bytes, 12, false);
		long sendCount = BitSerializer.readUInt32(bytes, 16, false);
		long sourceId = BitSerializer.readUInt32(bytes, 20, false);
		int version = BitSerializer.readUInt16(bytes, 24, false);
		boolean isFinal = false;
		if (BitSerializer.readByte(bytes, 26) != 0)	{
			isFinal = true;
		}

		byte[] payload = new byte[27];
		ByteUtils.copy(bytes, 0, payload, 0, ArrayLengths.byteArrayLength(payload));
		// The MAC is always computed over the fixed first 27 bytes, matching encode.
		DataBuffer2 digest = new HmacAlgorithm(MacAlgorithm.HmacSha1, key).computeMac(DataBuffer2.wrap(payload));
		byte[] sig = digest.toArray();
		byte[] readSig = new byte[ArrayLengths.byteArrayLength(sig)];
		// The stored MAC is taken from the bytes after the 27 field bytes, with the same length as
		// the computed one.
		ByteUtils.copy(bytes, payload.length, readSig, 0, ArrayLengths.byteArrayLength(readSig));

		if (!ByteUtils.arraysEqualAllElements(readSig, sig)) {
			// A mismatch reports zero bytes read and gives null.
			bytesReadWriter.setValue(0);
			return null;
		}

		// Bytes consumed are 27 plus the MAC length; HMAC-SHA1 gives 20, so a valid cookie reads
		// 47 bytes.
		bytesReadWriter.setValue(ArrayLengths.byteArrayLength(sig) + payload.length);
		return new SessionCookie(sessionId, receiveCount, sendCount, sourceId, version, timestamp, key, isFinal);
	}

	public byte[] toBytes() {
		return SessionCookie.encode(this);
	}

	public long getSourceId() {
		return sourceId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getVersion() {
		return version;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public long getSendCount() {
		return sendCount;
	}

	public long getReceiveCount() {
		return receiveCount;
	}

	public DataBuffer2 getKey() {
		return key;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public void setSendCount(long sendCount) {
		this.sendCount = sendCount;
	}

	public void setReceiveCount(long receiveCount) {
		this.receiveCount = receiveCount;
	}

	public void setKey(DataBuffer2 key) {
		this.key = key;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
