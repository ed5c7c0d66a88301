/*
 * Builds and reads a COOKIE_ACK chunk that has no body. encode writes the type byte, a zero flags
 * byte and a 16-bit length of 4. parse ignores its input, reports 4 bytes consumed and returns a
 * fresh chunk.
 */
package media.icelink;

class CookieAckChunk extends ToggleableBase {

	public CookieAckChunk() {
		super();

		super.setEnabled(true);
		super.setType(ByteCodes.getCookieAck());
		super.setComplete(false);
	}
	
	@Override
	public byte[] toBytes() {
		return CookieAckChunk.encode(this);
	}

	public static byte[] encode(CookieAckChunk cookieAckChunk) {
		// Header only: one type byte, one flags byte and two length bytes.
		final int COOKIE_ACK_SIZE = 4;

		ByteBuilder outputByteBuilder = new ByteBuilder();

		// chunk type
		outputByteBuilder.append((byte)cookieAckChunk.getType());

		// chunk flags
		outputByteBuilder.append((byte)0);

		// size of chunk
		outputByteBuilder.insert(2, BitSerializer.writeUInt16(COOKIE_ACK_SIZE, false));

		// return output array
		return outputByteBuilder.toArray();
	}
	public static CookieAckChunk parse(byte[] chunkArray, IntWriter totalLengthParsed) {
		Log.debug("SCTP manager received COOKIE_ACK chunk from the other party");
		// The whole chunk is its 4-byte header, so the consumed length never depends on
		// chunkArray.
		totalLengthParsed.setValue(4);
		return new CookieAckChunk();
	}	
}
