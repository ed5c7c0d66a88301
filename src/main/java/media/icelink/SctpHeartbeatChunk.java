/*
 * Encodes and decodes a heartbeat chunk with no body: serialize emits the type, a zero flags byte
 * and a length of 4, while parse ignores the input and always returns a new chunk with 4 bytes
 * read.
 */
package media.icelink;

class SctpHeartbeatChunk extends SctpChunk {
    public SctpHeartbeatChunk() {
        super.setSkipIfUnrecognized(false);
        super.setType(ByteCodes.getHeartbeat());
        super.setReportIfUnrecognized(false);
    }

    @Override
    public byte[] toBytes() {
        return serialize(this);
    }

    public static byte[] serialize(SctpHeartbeatChunk chunk) {
        ByteBuilder data = new ByteBuilder();

        data.writeByte((byte) chunk.getType());
        data.writeByte((byte) 0);
        data.insertBytes(2, BitSerializer.writeUInt16(4, false));

        return data.toArray();
    }

    public static SctpHeartbeatChunk parse(byte[] data, IntWriter chunkReadLength) {
        chunkReadLength.setValue(4);
        return new SctpHeartbeatChunk();
    }
}
