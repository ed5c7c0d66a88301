/*
 * Reads and writes an SCTP parameter laid out as a 16-bit flags field, then a 16-bit length
 * covering the 4-byte header plus the data, then the data. On output the data is padded with zero
 * bytes to a multiple of 4. parse and fromChunk wrap construction, log any failure and return
 * null.
 */
package media.icelink;

class SupportedExtensionsChunk extends SctpParameter {
    private byte[] data;

    public SupportedExtensionsChunk(byte[] data) {
        super.setFlags(BitSerializer.readUInt16(data, 0, false));

        // The length field includes the 4-byte header; for example, a length of 7 leaves 3 data
        // bytes, copied from offset 4.
        int length = (BitSerializer.readUInt16(data, 2, false)) - 4;

        this.setData(new byte[length]);
        ByteUtils.copy(data, 4, this.getData(), 0, ArrayLengths.byteArrayLength(this.getData()));
    }

    public static byte[] serialize(SupportedExtensionsChunk chunkParam) {
        ByteBuilder bytes = new ByteBuilder();

        bytes.append(BitSerializer.writeUInt16(chunkParam.getFlags(), false));

        int length = 4 + ArrayLengths.byteArrayLength(chunkParam.getData());
        bytes.append(BitSerializer.writeUInt16(length, false));

        bytes.append(chunkParam.getData());

        // The length field excludes padding. For example, 3 data bytes give length 7 and remainder
        // 3, so one zero byte is added for 8 bytes in total.
        int remainder = length % 4;
        if (remainder != 0) {
            int padding = 4 - remainder;
            bytes.append(new byte[padding]);
        }

        return bytes.toArray();
    }

    public static SupportedExtensionsChunk parse(byte[] bytes, IntWriter bytesUsed) {
        SupportedExtensionsChunk result = null;

        try {
            // Reports the length field, padded to a 4-byte boundary, as consumed. On failure it
            // reports 0 and returns null.
            int length = BitSerializer.readUInt16(bytes, 2, false);
            bytesUsed.setValue(length + SctpPacket2.paddingFor(length));
            result = new SupportedExtensionsChunk(bytes);
        }
        catch (Exception ex) {
            Log.debug("Could not read SupportedExtensionsChunkParameter.");
            bytesUsed.setValue(0);
        }

        return result;
    }

    public static SupportedExtensionsChunk fromChunk(SctpParameter parameter) {
        SupportedExtensionsChunk result = null;

        try {
            // Reparses the parameter's own serialized bytes; any read failure is logged and yields
            // null.
            result = new SupportedExtensionsChunk(parameter.toBytes());
        }
        catch (Exception ex) {
            Log.debug("Could not read SupportedExtensionsChunkParameter.");
        }

        return result;
    }

    @Override
    public byte[] toBytes() {
        return SupportedExtensionsChunk.serialize(this);
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }
}
