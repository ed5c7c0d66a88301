/*
 * Holds one RTCP SDES item as a DataBuffer2, either wrapping an existing payload or building one
 * laid out as a type byte, a length byte, then the UTF-8 text.
 */
package media.icelink;

public class SdesChunkItem
{

    public SdesChunkItem(DataBuffer2 value)
    {
        setPayload(value);
    }

    private DataBuffer2 payload;

    private void setPayload(DataBuffer2 value) {
        payload = value;
    }

    public DataBuffer2 getPayload()
    {
        return payload;
    }

    public SdesChunkItem(int type, String text)
    {

        if (text == null) {
            throw new RuntimeException(new Exception("SDES item text cannot be null."));
        }

        byte[] textBytes = Utf8Codec.encode(text);
        int textLength = ArrayLengths.byteArrayLength(textBytes);
        // The limit applies to encoded bytes, not characters, because the length must fit in one
        // byte; for example héllo encodes to 6 bytes and yields an 8-byte payload.
        if (textLength > 255) {
            throw new RuntimeException(new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text. Text string too long."));
        }

        this.setPayload(DataBuffer2.allocate(textLength + 2));
        this.getPayload().writeByteAt(type, 0);
        this.getPayload().writeByteAt(textLength, 1);
        this.getPayload().write(textBytes, 2);
    }
}
