package media.icelink;

/**
 * Chunk of type 8 holding the SctpParameter list, encoded as type, length, then each parameter.
 */
class UnrecognizedParameterChunk2 extends RtcpPacket
{

    /**
     * Creates a new instance of the UnrecognizedParameterChunk2 class.
     * @param parameters The parameters.
     */
    public UnrecognizedParameterChunk2(SctpParameter[] parameters)
    {
        super.setType(8);

        /*
         *  0                   1                   2                   3
         *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
         * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
         * |  Unrec. Parameter Type  |      Parameter Length               |
         * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
         * |       Unrecognized Parameter Value                            |
         * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
         */

        // Initialize members.
        setParameters(parameters);
    }

    /**
     * Serializes the provided SCTP packet.
     * @param packet .
     * @return byte[].
     */
    public static byte[] encode(UnrecognizedParameterChunk2 packet)
    {
        ByteBuilder b = new ByteBuilder();

        b.append(BitSerializer.writeUInt16(packet.getType(), false));

        // Each parameter's own bytes are appended in array order.
        for (int i = 0; i < ArrayLengths.objectArrayLength(packet.getParameters()); i++)
        {
            b.append(packet.getParameters()[i].toBytes());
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
     * @return UnrecognizedParameterChunk2.
     */
    public static UnrecognizedParameterChunk2 decode(byte[] buf, IntWriter nBytesRead)
    {
        try
        {
            // Read the chunk parameter length (includes 4 byte header).
            int len = BitSerializer.readUInt16(buf, 2, false);
            // Parameters start after the 4-byte chunk header and are read until index reaches the
            // declared length.
            int index = 4;
            java.util.ArrayList<SctpParameter> parameters = new java.util.ArrayList<SctpParameter> ();
            while (index < len)
            {
                // Read the parameter.
                SctpParameter param = SctpParameter.parseParameter(buf, index, nBytesRead);
                Log.debug(Strings.format("SCTP Error: unrecognized parameter {0}", IntegerFormatter.format(param.getFlags())));
                index += nBytesRead.getValue();
                parameters.add(param);
            }

            // The total is the bytes actually consumed, which can be more than len if the last
            // parameter runs past it.
            nBytesRead.setValue(index);
            return new UnrecognizedParameterChunk2(parameters.toArray(new SctpParameter[0]));
        }
        catch (Exception ex)
        {
            // Any exception gives null and 0 bytes read.
            nBytesRead.setValue(0);
            return null;
        }
    }

    /**
     * Serializes the current instance into a byte representation.
     * @return byte[].
     */
    @Override
    public byte[] toBytes()
    {
        return UnrecognizedParameterChunk2.encode(this);
    }

    /**
     * Gets or sets the parameters.
     * @return The parameters.
     */
        public SctpParameter[] getParameters()
        {
            return parameters;
        }
        public void setParameters(SctpParameter[] value)
        {
            parameters = value;
        }
    private SctpParameter[] parameters;
}
