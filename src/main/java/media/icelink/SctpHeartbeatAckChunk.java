/*
 * Builds and parses an SCTP heartbeat acknowledgement chunk that carries one parameter.
 * Serialization writes the type, a zero flags byte and the parameter bytes, then inserts the
 * 16-bit length at offset 2. Parsing reads that length, decodes the parameter at offset 4, and
 * reports through chunkReadLength how many bytes it consumed.
 */
package media.icelink;

class SctpHeartbeatAckChunk extends SctpChunk {

    private SctpParameter parameter;

    public SctpParameter getParameter() {
        return parameter;
    }

    public void setParameter(SctpParameter parameter) {
        this.parameter = parameter;
    }

    public SctpHeartbeatAckChunk(SctpParameter parameter) {
        super.setType(ByteCodes.getHeartbeatAck());
        this.setParameter(parameter);
        super.setSkipIfUnrecognized(false);
        super.setReportIfUnrecognized(false);
    }

    @Override
    public byte[] toBytes() {
        return serialize(this);
    }

    public static byte[] serialize(SctpHeartbeatAckChunk chunk) {
        ByteBuilder data = new ByteBuilder();

        data.writeByte((byte) chunk.getType());
        data.writeByte((byte) 0);

        SctpParameter parameter = chunk.getParameter();
        if (parameter == null)
        {
            // Without a parameter nothing is serialized and null comes back, so toBytes callers
            // must handle null.
            return null;
        }

        data.writeBytes(parameter.toBytes());

        // The length counts the 2 inserted bytes too: with an 8-byte parameter, data holds 10
        // bytes and 12 is written.
        data.insertBytes(2, BitSerializer.writeUInt16(data.getLength() + 2, false));

        return data.toArray();
    }

    public static SctpHeartbeatAckChunk parse(byte[] data, IntWriter chunkReadLength) {
        SctpHeartbeatAckChunk chunk = null;

        try
        {
            int len = (int)BitSerializer.readUInt16(data, 2, false); 
            int index = 4;

            if (len >= 4)
            {
                // Extract the parameter
                HeartbeatInfoParameter param = (HeartbeatInfoParameter)SctpParameter.parseParameter(data, index, chunkReadLength);
                // Adds the 4-byte chunk header to the parameter length reported by the parse.
                chunkReadLength.setValue(chunkReadLength.getValue() + 4);

                chunk = new SctpHeartbeatAckChunk(param);
            }
            else
            {
                chunkReadLength.setValue(4);

                Log.debug("SCTP received improperly formatted Heartbeat Ack chunk");
            }
        }
        catch (Exception ex)
        {
            // Zero bytes consumed and a null chunk on failure, which includes a parameter of
            // another type failing the cast.
            chunkReadLength.setValue(0);

            Log.warn("Could not process SCTP Heartbeat Ack chunk");
        }

        return chunk;
    }
}
