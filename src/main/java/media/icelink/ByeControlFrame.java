/*
 * Wraps a byte buffer as a frame whose fixed header is followed by a list of 32-bit source
 * identifiers. The no-argument constructor allocates a header-sized buffer with no body, and the
 * buffer constructor wraps existing data after checking its length. parseSources walks the
 * identifiers that follow the header, and getSourceCount says how many there are.
 */
package media.icelink;

public class ByeControlFrame extends DataBuffer
{
    public ByeControlFrame()
    {
        // The body length is zero, so the allocation is exactly the minimum header length.
        super(DataBuffer2.allocate(DataBuffer.getMinLength() + getFixedBodyLength()));
        super.setLength(getFixedBodyLength());
        super.setSize(getPacketType());
    }

    public int getSourceCount()
    {
        return super.getLength();
    }

    public long[] parseSources()
    {
        int index = getHeaderLength();
        boolean success = true;
        // getSourceCount returns the base length value, which fixes how many identifiers are read.
        long[] sources = new long[getSourceCount()];
        for (int x = 0; x < ArrayLengths.longArrayLength(sources); x++)
        {
            LongHolder longHolder = new LongHolder(0);
            // Each read fills a LongHolder at the current offset, and the offset then moves on by
            // 4 bytes. The first failed read makes the whole call return null rather than a
            // partial array.
            success = super.getBufferRef().readObject(index, longHolder);
            long source = longHolder.getValue();
            if (success)
            {
                index += 4;
                sources[x] = source;
            }
            else return null;
        }
        return sources;
    }

    public int getHeaderLength()
    {
        return DataBuffer.getMinLength();
    }

    public ByeControlFrame(DataBuffer2 buffer)
    {
        super(buffer);
        // Rejects any buffer shorter than the header plus the zero-length fixed body.
        if (buffer.getLength() < DataBuffer.getMinLength() + ByeControlFrame.getFixedBodyLength())
        {
            throw new RuntimeException(new Exception(Strings.concat("ByeControlFrame requires a Databuffer of minimum length ", IntegerFormatter.format(DataBuffer.getMinLength() + ByeControlFrame.getFixedBodyLength()))));
        }
    }

    public static int getFixedBodyLength()
    {
        return 0;
    }

    public static int getPacketType()
    {
        return 203; // RTCP packet type for BYE
    }

}
