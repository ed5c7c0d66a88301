/*
 * Reads and writes an RTP header extension that carries a mid string, in either the one-byte or
 * the two-byte profile. parse builds an instance from a buffer. writeBody and getSize both work
 * from the UTF-8 form of mid, which is encoded once and then cached.
 */
package media.icelink;

class MidExtension extends RtpHeaderExtension
{
    private byte[] cachedBytes;

    public String mid;

    private byte[] getBytes()
    {
        if (cachedBytes == null)
        {
            cachedBytes = Utf8Codec.encode(getMid());
        }
        return cachedBytes;
    }

    /**
     * In the one-byte profile the length nibble holds the string length minus one, so targetLength
     * + 1 bytes are read after the single header byte. The two-byte profile uses an id byte and a
     * full length byte. bufferOffset receives the number of bytes consumed, not an absolute
     * offset: a nibble of 2 reads 3 bytes and reports 4.
     */
    public static MidExtension parse(DataBuffer2 buffer, int offset, IntWriter bufferOffset, HeaderExtensionType profile)
    {
        int elementId = Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte) ? buffer.get4BitsAt(offset, 0) : buffer.readUnsignedByte(offset);

        int targetLength;
        if (Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte))
        {
            targetLength = buffer.get4BitsAt(offset, 4);
        }
        else
        {
            targetLength = buffer.readUnsignedByte(offset + 1);
        }

        String url = Asn1Utils.areEqual(profile, HeaderExtensionType.OneByte) ? buffer.readStringRange(offset + 1, targetLength + 1) : buffer.readStringRange(offset + 2, targetLength);
        // both profiles take two bytes beyond the stored length
        targetLength += 2;

        bufferOffset.setValue(targetLength);

        MidExtension result = new MidExtension(url, profile);
        result.setElementId(elementId);

        return result;
    }

    @Override
    void writeBody(DataBuffer2 buffer, int byteOffset, IntWriter bufferOffset)
    {
        // Mirrors parse. The one-byte form writes the length minus one and reports length + 1; the
        // two-byte form reports length + 2. For mid "abc" that is 4 or 5 bytes, matching getSize.
        int targetLength = ArrayLengths.byteArrayLength(this.getBytes());

        if (Asn1Utils.areEqual(super.getProfile(), HeaderExtensionType.OneByte))
        {
            buffer.put4BitsAt(super.getElementId(), byteOffset, 0);
            buffer.put4BitsAt(targetLength - 1, byteOffset, 4);

            buffer.write(getBytes(), byteOffset + 1);
            targetLength += 1;

            bufferOffset.setValue(targetLength);
        }
        else
        {
            buffer.writeByteAt(super.getElementId(), byteOffset);

            buffer.writeByteAt(targetLength, byteOffset + 1);

            buffer.write(getBytes(), byteOffset + 2);
            targetLength += 2;

            bufferOffset.setValue(targetLength);
        }
    }

    @Override
    public int getSize()
    {
        int size = ArrayLengths.byteArrayLength(this.getBytes()) + 1;
        if (Asn1Utils.areEqual(this.getProfile(), HeaderExtensionType.TwoByte))
        {
            size += 1;
        }
        return size;
    }

    public String getMid()
    {
        return this.mid;
    }

    public MidExtension(String mid)
    {
        this(mid, HeaderExtensionType.OneByte);
    }

    public MidExtension(String mid, HeaderExtensionType profile)
    {
        this(profile);
        this.mid = mid;
    }
    /**
     * The element id stays -1 until setElementId is called.
     */
    private MidExtension(HeaderExtensionType profile)
    {
		super.setElementId(-1);
		super.setElementType(Packet.SdesMid);
        super.setProfile(profile);
    }
}
