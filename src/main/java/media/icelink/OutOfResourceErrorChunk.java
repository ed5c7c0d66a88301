/*
 * Represents an error cause with type 4 and no body. encode writes the type as a 16-bit cause code
 * followed by a 16-bit length of 4, and logs a debug message. parse reads nothing and reports 4
 * bytes consumed.
 */
package media.icelink;

class OutOfResourceErrorChunk extends RtcpPacket {

	public OutOfResourceErrorChunk() {
		super();
	
		super.setType(4);
	}
	
	@Override
	public byte[] toBytes() {
		return OutOfResourceErrorChunk.encode(this);
	}	

	public static byte[] encode(OutOfResourceErrorChunk outOfResourceChunk) {
		ByteBuilder chunkOutput = new ByteBuilder();

		// embed error cause	
		chunkOutput.appendBytes(BitSerializer.writeUInt16(outOfResourceChunk.getType(), false));

		// embed error chunk length
		chunkOutput.appendBytes(BitSerializer.writeUInt16(4, false));

		Log.debug("SCTP Error: out of resource.");

		return chunkOutput.toArray();
	}
	public static OutOfResourceErrorChunk parse(byte[] chunkArray, IntWriter totalLengthParsed) {
		totalLengthParsed.setValue(4);
		return new OutOfResourceErrorChunk();
	}	
}
