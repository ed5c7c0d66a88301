/*
 * SCTP parameter that carries a list of 16-bit HMAC algorithm identifiers; encode and parse
 * convert between the object and its byte form, and toBytes calls encode.
 */
package media.icelink;

class RequestedHmacAlgorithmParameter extends SctpParameter {

    public RequestedHmacAlgorithmParameter(int[] hmacAlgorithms) {

        super.setFlags(32772);

        setHmacAlgorithms(hmacAlgorithms);
    }

    public static byte[] encode(RequestedHmacAlgorithmParameter parameter) {

        ByteBuilder builder = new ByteBuilder();
        builder.writeBytes(BitSerializer.writeUInt16(parameter.getFlags(), false));
        // Length counts the 4-byte header plus 2 bytes per algorithm; for 3 algorithms it is 10,
        // and the padding added afterwards is not counted in it.
        builder.writeBytes(BitSerializer.writeUInt16((2 * ArrayLengths.intArrayLength(parameter.getHmacAlgorithms())) + 4, false));

        for (int hmacAlgorithm : parameter.getHmacAlgorithms()) {
            builder.writeBytes(BitSerializer.writeUInt16(hmacAlgorithm, false));
        }

        SctpPacket2.padPacket(builder);

        return builder.toArray();
    }

    /**
     * Reads the length at offset 2 and derives the count as (length - 4) / 2, so length 10 gives
     * three values at offsets 4, 6 and 8. Any exception sets bytesRead to 0, logs, and returns
     * null.
     */
    public static RequestedHmacAlgorithmParameter parse(byte[] buffer, IntWriter bytesRead) {

        try {

            //Length
            int length = BitSerializer.readUInt16(buffer, 2, false);

            //HMAC Algorithms
            int[] hmacAlgorithms = new int[(length - 4) / 2];
            for (int i = 0; i < ArrayLengths.intArrayLength(hmacAlgorithms); i++) {
                int v = BitSerializer.readUInt16(buffer, 4 + (i * 2), false);
                hmacAlgorithms[i] = v;
            }

            // The bytes consumed include the padding, so the caller moves to the next parameter
            // boundary.
            bytesRead.setValue(length + SctpPacket2.paddingFor(length));

            return new RequestedHmacAlgorithmParameter(hmacAlgorithms);

        } catch (Exception ex) {
        }

        bytesRead.setValue(0);
        Log.debug("Could not read RequestedHMACAlgorithmChunkParameter.");
        return null;
    }

    @Override
    public byte[] toBytes() {

        return encode(this);
    }

    private int[] hmacAlgorithms;

    public int[] getHmacAlgorithms() {
        return hmacAlgorithms;
    }

    public void setHmacAlgorithms(int[] value) {
        hmacAlgorithms = value;
    }
}
