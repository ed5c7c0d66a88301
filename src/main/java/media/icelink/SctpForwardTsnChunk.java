/*
 * Builds, encodes and decodes SCTP Forward TSN chunks, which carry a cumulative TSN plus optional
 * pairs of 16-bit stream values. The layout is a type byte, a zero flags byte, a 16-bit total
 * length, the TSN at offset 4, and then 4 bytes per pair from offset 8. serialize and parse are
 * static, and toBytes applies the class-wide maxChunkSize.
 */
package media.icelink;

class SctpForwardTsnChunk extends SctpChunk
{
    /**
     * A value of -1 disables the size check in serialize; any other value is the largest chunk
     * size allowed.
     */
    public static int maxChunkSize = -1;

    private long cumulativeTsn;

    /**
     * Each entry holds two values that are written as consecutive 16-bit fields; null means no
     * pairs.
     */
    private int[][] streams;

    public SctpForwardTsnChunk(long tsn)
    {
        this(tsn, null);
    }

    /**
     * Size is 8 plus 4 per pair, so three pairs give 20. A size above the limit throws a
     * RuntimeException, and the pooled buffer is released after being copied to an array.
     */
    public static byte[] serialize(SctpForwardTsnChunk chunk, int chunkSize)
    {
        int[][] streams = chunk.getStreams();
        int streamsLength = (streams == null) ? 0 : ArrayLengths.objectArrayLength(streams);
        int size = 8 + (4 * streamsLength);

        if (chunkSize != -1 && size > chunkSize)
        {
            try
            {
                throw new Exception("SCTP chunk limit is set too low and prevents SCTP Forward TSN chunk dispatching.");
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }

        DataBuffer2 data = ContextProvider.getInstance().take(size);
        data.writeByteAt((byte) chunk.getType(), 0);
        data.writeByteAt((byte) 0, 1);
        data.writeShortAt(size, 2);
        data.writeLongAt(chunk.getCumulativeTsn(), 4);

        int currentIndex = 8;
        if (streams != null)
        {
            for (int[] sid : streams)
            {
                data.writeShortAt(sid[0], currentIndex);
                data.writeShortAt(sid[1], currentIndex + 2);
                currentIndex += 4;
            }
        }

        byte[] result = data.toArray();
        data.release();
        return result;
    }

    public static SctpForwardTsnChunk parse(byte[] bytes, IntWriter index)
    {
        try
        {
            // The pair count comes from the length field, so a length of 20 gives 3 pairs. With no
            // pairs, streams stays null.
            int length = BitSerializer.readUInt16(bytes, 2, false);
            long tsn = BitSerializer.readUInt32(bytes, 4, false);
            int currentIndex = 8;
            int streamsLength = (length - 8) / 4;

            SctpForwardTsnChunk chunk = new SctpForwardTsnChunk(tsn);
            if (streamsLength > 0)
            {
                int[][] streams = new int[streamsLength][];
                for (int i = 0; i < streamsLength; i++)
                {
                    int id1 = BitSerializer.readUInt16(bytes, currentIndex, false);
                    currentIndex += 2;

                    int id2 = BitSerializer.readUInt16(bytes, currentIndex, false);
                    currentIndex += 2;

                    streams[i] = new int[] { id1, id2 };
                }
                chunk.setStreams(streams);
            }
            index.setValue(currentIndex);
            return chunk;
        }
        catch (Exception ex)
        {
            index.setValue(0);
            return null;
        }
    }


    @Override
    public byte[] toBytes()
    {
        // Passes the configured maxChunkSize; -1 skips the size check.
        return serialize(this, maxChunkSize);
    }


    public long getCumulativeTsn()
    {
        return cumulativeTsn;
    }

    public int[][] getStreams()
    {
        return streams;
    }

    public void setCumulativeTsn(long value)
    {
        cumulativeTsn = value;
    }

    public void setStreams(int[][] value)
    {
        streams = value;
    }

    /**
     * Unrecognizing receivers are told to skip this chunk without reporting it.
     */
    public SctpForwardTsnChunk(long tsn, int[][] streams)
    {
        super.setType(ByteCodes.getForwardTsn());
        setCumulativeTsn(tsn);
        setStreams(streams);
        super.setSkipIfUnrecognized(true);
        super.setReportIfUnrecognized(false);
    }
}
