/*
 * Builds and reads a chunk of type 7 that carries only a header: the type, then a length of 4,
 * each written with writeUInt16.
 */
package media.icelink;

class SctpShutdownChunk extends RtcpPacket {

	public SctpShutdownChunk() {
		super();
		setType(7);
	}

	public static byte[] encode(SctpShutdownChunk packet) {
		ByteBuilder builder = new ByteBuilder();

		byte[] packetType = BitSerializer.writeUInt16(packet.getType(), false);
		builder.append(packetType);

		byte[] packetLength = BitSerializer.writeUInt16(4, false);
		builder.append(packetLength);

		return builder.toArray();
	}

	public static SctpShutdownChunk parse(byte[] data, IntWriter bytesParsed) {
		// Parsing reports exactly 4 bytes consumed, does not read the data array, and always
		// returns a new chunk.
		bytesParsed.setValue(4);
		Log.debug("SCTP Error: invalid mandatory parameter.");
		SctpShutdownChunk errorChunk = new SctpShutdownChunk();
		return errorChunk;
	}

	@Override
	public byte[] toBytes() {
		return SctpShutdownChunk.encode(this);
	}
}
