package media.icelink;

/**
 * RTP packet header. The layout is a 12-byte fixed part, then 4 bytes per contributing source,
 * then an optional extension, and parse and write use the same offsets.
 */
public class RtpHeader
{
    /**
     * Initializes a new instance of the RtpHeader class.
    */
    public RtpHeader()
    {
        // Version starts at 2, and the other fields start at -1, so a field that was never set can
        // be told apart from a real zero.
        this.setVersion(RtpHeader.RtpVersion);
        this.setPayloadType(RtpHeader.InvalidPayloadType);
        this.setSequenceNumber(RtpHeader.InvalidSequenceNumber);
        this.setSsrc(RtpHeader.InvalidSsrc);
        this.setTimestamp(RtpHeader.InvalidTimestamp);
    }

    // MARK: Static

    /**
     * Gets the RTP version number.
     */
    private static final int RtpVersion = 2;

    /**
     * Gets the invalid payload type number.
     */
    private static final int InvalidPayloadType = -1;

    /**
     * Gets the invalid sequence number.
     */
    private static final int InvalidSequenceNumber = -1;

    /**
     * Gets the invalid SSRC number.
     */
    private static final long InvalidSsrc = -1;

    /**
     * Gets the invalid timestamp number.
     */
    private static final long InvalidTimestamp = -1;

    /**
     * Parses the header of the RTP packet from a byte array.
     * @param buf Bytes to parse.
     * @return RtpHeader.
     */
    public static RtpHeader parse(DataBuffer2 buf)
    {
        // Check if the data is valid.
        if (buf.getLength() < RtpHeader.getFixedHeaderLength()) return null;

        // Each length check below returns null rather than a partly filled header.
        RtpHeader result = new RtpHeader();

        // Read the data.
            result.setVersion(buf.get2BitsAt(0, 0));
            result.setPadding(buf.isSet(0, 2));
            result.setHasExtensionFlag(buf.isSet(0, 3));
            // The CSRC count must be read before anything else, because it sets how long the
            // buffer has to be.
            result.setCsrcCount(buf.get4BitsAt(0, 4));

        // Check if the amount is valid.
        int availableData = RtpHeader.getFixedHeaderLength() + (result.getCsrcCount() * 4);
        // Example: with 3 contributing sources the buffer needs 12 + 3 * 4 = 24 bytes.
        if (buf.getLength() < availableData) return null;

            result.setMarker(buf.isSet(1, 0));
            result.setPayloadType(buf.get7BitsAt(1, 1));
            result.setSequenceNumber(buf.readShort(2));
            result.setTimestamp(buf.readLongAt(4));
            result.setSsrc(buf.readLongAt(8));
            if (result.getCsrcCount() > 0)
            {
                result.setContributingSources(new long[result.getCsrcCount()]);
                for (int i = 0; i < result.getCsrcCount(); i++)
                {
                    // Contributing source i sits at byte 12 + 4 * i, just after the fixed part.
                    result.getContributingSources()[i] = buf.readLongAt(12 + (i * 4));
                }
            }
            if (result.hasPadding())
            {
                // When the padding bit is set, the last byte of the buffer is read and handed to
                // ignoreLength, which discards it.
                result.ignoreLength(buf.readUnsignedByte(buf.getLength() - 1));
            }

            if (result.hasExtensionFlag())
            {
                // The extension starts with 4 more bytes after the CSRC list: a 2-byte profile and
                // a 2-byte length.
                if (buf.getLength() < availableData + 4) return null;

                // Profile defined := 2 bytes
                // Extension length := 2 bytes
                //     Extensions length := Extension length * 4 bytes
                int extLength = (buf.readShort(availableData + 2) * 4);
                // The length field counts 4-byte words. Example: a length of 2 with 3 sources
                // needs 24 + 4 + 8 = 36 bytes.
                if (buf.getLength() < availableData + 4 + extLength) return null;
                // The first two extension bytes become the id. setExtension also sets the
                // extension flag.
                result.setExtension(new HeaderExtension(new byte[] {buf.getBuffer()[buf.getOffset() + availableData + 0], buf.getBuffer()[buf.getOffset() + availableData + 1]}, buf.slice(availableData + 4, extLength).toArray()));
            }
        return result;
    }

    private void setHasExtensionFlag(boolean value)
    {
        hasExtensionFlag = value;
    }
    private boolean hasExtensionFlag;

    /**
     * Gets or sets the version.
     * @return The version of the RTP packet.
     */
        public int getVersion()
        {
            return version;
        }
        public void setVersion(int value)
        {
            version = value;
        }
    private int version;

    /**
     * Writes the header as a byte array to a byte buffer region.
     * @param buf The destination buffer to write to.
     * @param offset The offset to start writing from.
     */
    public void write(DataBuffer2 buf, int offset)
    {
            // The writes reach getSize() bytes past offset, so the buffer must have that much
            // room.
            buf.put2BitsAt(getVersion(), offset, 0);
            buf.putBitAt(hasPadding(), offset, 2);
            buf.putBitAt(hasExtensionFlag(), offset, 3);
            buf.put4BitsAt(getCsrcCount(), offset, 4);
            buf.putBitAt(isMarker(), offset + 1, 0);
            buf.put7BitsAt(getPayloadType(), offset + 1, 1);

        buf.writeShortAt(getSequenceNumber(), offset + 2);
        buf.writeLongAt(getTimestamp(), offset + 4);
        buf.writeLongAt(getSsrc(), offset + 8);

        if (getCsrcCount() > 0)
        {
            // A non-zero count needs an array of exactly that length. With a count of zero the
            // array is never read.
            if (getContributingSources() == null || getCsrcCount() != ArrayLengths.longArrayLength(getContributingSources()))
            {
                throw new RuntimeException(new Exception("Contributing sources count has a non-zero value but the contributing sources array is null or contains an invalid count."));
            }
            for (int i = 0; i < getCsrcCount(); i++)
            {
                buf.writeLongAt(getContributingSources()[i], offset + 12 + (i * 4));
            }
        }

        if (hasExtensionFlag())
        {
            // The extension goes straight after the CSRC list, matching parse.
            int extensionOffset = offset + RtpHeader.getFixedHeaderLength() + (getCsrcCount() * 4);
            // Direct array writes must add buf.getOffset(), but the buf calls above take offsets
            // relative to buf.
            buf.getBuffer()[buf.getOffset() + extensionOffset] = getExtension().getId()[0];
            buf.getBuffer()[buf.getOffset() + extensionOffset + 1] = getExtension().getId()[1];
            // This is the length in 4-byte words, the same value getSize multiplies by 4.
            buf.writeShortAt(getExtension().getLength(), extensionOffset + 2);
            getExtension().write(buf, extensionOffset + 4);
        }
    }

    /**
     * Gets the length of the header in bytes.
     * @return The amount of bytes in the header.
     */
    public int getSize()
    {
        // Example: 2 sources and an extension length of 3 give 12 + 8 + 4 + 12 = 36 bytes.
        int length = RtpHeader.getFixedHeaderLength() + (getCsrcCount() * 4);
        if (hasExtensionFlag())
        {
            // Profile defined      := 2 bytes
            // Length of extension  := 2 bytes
            // Extensions payload   := 4 bytes * lengthOfExtension
            length = length + 4 + (getExtension().getLength() * 4);
        }
        return length;
    }

    /**
     * Copies the header to a new instance of the RtpHeader class.
     * @return RtpHeader.
     */
    @Override
    public RtpHeader clone()
    {
        // This is a shallow copy. The extension object and the contributing sources array are
        // shared with the original.
        RtpHeader result = new RtpHeader();

            result.setVersion(getVersion());
            result.setPadding(hasPadding());
            result.setMarker(isMarker());
            result.setHasExtensionFlag(hasExtensionFlag());
            // setExtension replaces the flag copied just above, based on whether the extension is
            // null.
            result.setExtension(getExtension());
            result.setCsrcCount(getCsrcCount());
            result.setPayloadType(getPayloadType());
            result.setSequenceNumber(getSequenceNumber());
            result.setSsrc(getSsrc());
            result.setTimestamp(getTimestamp());
            result.setContributingSources(getContributingSources());
        return result;
    }

    /**
     * Gets or sets the number of contributing sources of this packet;
     * @return The number of contributing sources of this packet.
     */
        public int getCsrcCount()
        {
            return csrcCount;
        }
        public void setCsrcCount(int value)
        {
            csrcCount = value;
        }
    private int csrcCount;

    /**
     * Gets or sets the contributing sources for this packet.
     * @return The contributing sources for this packet.
     */
        public long[] getContributingSources()
        {
            return contributingSources;
        }
        public void setContributingSources(long[] value)
        {
            contributingSources = value;
        }
    private long[] contributingSources;

    /**
     * Gets whether or not this packet has an extension.
     * @return Returns true, if this packet has an extension; otherwise, false.
     */
        public boolean hasExtensionFlag()
        {
            return hasExtensionFlag;
        }

    /**
     * Gets or sets the header extension data.
     * @return The header extension data.
     */
        public FrameFilter getExtension()
        {
            return extension;
        }
        public void setExtension(FrameFilter value)
        {
            // A null extension clears the flag, so write and getSize never dereference a missing
            // extension set through here.
            if (value == null)
            {
                // Defensive coding.
                setHasExtensionFlag(false);
                extension = value;
            }
            else
            {
                extension = value;
                setHasExtensionFlag(true);
            }
        }
    private FrameFilter extension;

    /**
     * Gets or sets a value specifying whether padding is present or not.
     * @return Specifies whether padding is present or not.
     */
        public boolean hasPadding()
        {
            return hasPadding;
        }
        public void setPadding(boolean value)
        {
            hasPadding = value;
        }
    private boolean hasPadding;

    /**
     * Gets or sets a value indicating whether this packet is a marker.
     * @return Whether this packet is a marker.
     */
        public boolean isMarker()
        {
            return marker;
        }
        public void setMarker(boolean value)
        {
            marker = value;
        }
    private boolean marker;

    /**
     * Gets or sets the payload type.
     * @return The payload type.
     */
        public int getPayloadType()
        {
            return payloadType;
        }
        public void setPayloadType(int value)
        {
            payloadType = value;
        }
    private int payloadType;

    /**
     * Gets or sets the sequence number.
     * @return The sequence number.
     */
        public int getSequenceNumber()
        {
            return sequenceNumber;
        }
        public void setSequenceNumber(int value)
        {
            sequenceNumber = value;
        }
    private int sequenceNumber;

    /**
     * Gets or sets the timestamp.
     * @return The timestamp.
     */
        public long getTimestamp()
        {
            return timestamp;
        }
        public void setTimestamp(long value)
        {
            timestamp = value;
        }
    private long timestamp;

    /**
     * Gets or sets the SSRC.
     * @return The SSRC.
     */
        public long getSsrc()
        {
            return ssrc;
        }
        public void setSsrc(long value)
        {
            ssrc = value;
        }
    private long ssrc;

    /**
     * Gets the fixed header length.
     * @return The fixed length of the header. (12 Bytes)
     */
    public static int getFixedHeaderLength()
    {
        return 12;
    }

    /**
     * The argument is discarded.
     */
    private void ignoreLength(int length)
    {
    }
}
