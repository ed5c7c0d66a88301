package media.icelink;

/**
 * Chunk of type 13 carrying optional raw cause bytes. It is encoded as a 2-byte type, a 2-byte
 * length, then the data.
 */
class ProtocolViolationChunk extends RtcpPacket
{
    /**
     * Creates a new instance of the ProtocolViolationChunk class.
     */
    public ProtocolViolationChunk(byte[] data)
    {
        super.setType(13);

        // Initialize members.
        setData(data);
    }

    /**
     * Serializes the provided SCTP packet.
     * @param packet .
     * @return byte[].
     */
    public static byte[] encode(ProtocolViolationChunk packet)
    {
        ByteBuilder b = new ByteBuilder();

        b.append(BitSerializer.writeUInt16(packet.getType(), false));
        if (packet.getData() != null)
        {
            b.append(packet.getData());
        }

        // Write the chunk length.
        b.insert(2, BitSerializer.writeUInt16(b.getLength() + 2, false));

        return b.toArray();
    }

    /**
     * Deserializes a chunk from the given buffer
     * and updates the given IntWriter with the number of bytes read.
     * @param buf The buffer to deserialize from.
     * @param nBytesRead Returns the number of bytes read.
     * @return ProtocolViolationChunk.
     */
    public static ProtocolViolationChunk decode(byte[] buf, IntWriter nBytesRead)
    {

        try
        {
            // Read the chunk parameter length (includes 4 byte header).
            int len = BitSerializer.readUInt16(buf, 2, false);

            // Read the cause string if present.
            byte[] data = null;
            String msg = "";
            // A length of 4 or less is a bare header, so data stays null.
            if (len > 4)
            {
                data = new byte[len - 4];
                ByteUtils.copy(buf, 4, data, 0, ArrayLengths.byteArrayLength(data));

                try
                {
                    // A decoding failure leaves msg empty, which only affects the log line.
                    msg = Utf8Codec2.create().decode(data, 0, ArrayLengths.byteArrayLength(data));
                }
                catch (Exception ex)
                {
                // Parsing error do not include string.
                }

            }

            Log.debug(Strings.format("SCTP Error: SCTP protocol violation. {0}", msg));

            // This reports the declared length, not the bytes present. Any exception reports 0 and
            // returns null.
            nBytesRead.setValue(len);
            return new ProtocolViolationChunk(data);
        }
        catch (Exception ex)
        {
            Log.warn("Could not parse ProtocolViolation");

            nBytesRead.setValue(0);
            return null;
        }
    }

    /**
     * Serializes the chunk into its equivalent byte representation.
     * @return byte[].
     */
    @Override
    public byte[] toBytes()
    {
        return ProtocolViolationChunk.encode(this);
    }

    /**
     * Gets or sets the additional data value.
     * @return The additional data value.
     */
        public byte[] getData()
        {
            return data;
        }
        public void setData(byte[] value)
        {
            data = value;
        }
    private byte[] data;
}
