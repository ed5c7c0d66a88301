/*
 * Writes a pair of values relative to a TSN delta as two 16-bit unsigned fields, four bytes in
 * all, and reads them back. encode subtracts tsnDelta from each value before writing. decode
 * starts at an offset, adds tsnDelta back and reports the bytes consumed through an IntWriter.
 */
package media.icelink;

class TimestampPair
{
    public TimestampPair(long secondTime, long firstTime)
    {
        setSecondTime(secondTime);
        setFirstTime(firstTime);
    }

    public static byte[] encode(TimestampPair pair, long tsnDelta)
    {
        // length: 4
        ByteBuilder writer = new ByteBuilder();

        long secondTime = SctpDataChunk.subtractTsn(pair.getSecondTime(), tsnDelta);
        long firstTime = SctpDataChunk.subtractTsn(pair.getFirstTime(), tsnDelta);
        // The second value goes at offset 0 and the first at offset 2, matching the order decode
        // reads them in.
        writer.append(BitSerializer.writeUInt16((int)secondTime, false));
        writer.append(BitSerializer.writeUInt16((int)firstTime, false));

        return writer.toByteArray();
    }

    public static TimestampPair decode(byte[] bytes, int multiplexedBlockLength, long tsnDelta, IntWriter bytesRead)
    {
        try
        {
            // Copies everything after multiplexedBlockLength. An offset larger than the array
            // gives a negative array size, which is caught below.
            byte[] referencedBytes = new byte[ArrayLengths.byteArrayLength(bytes) - multiplexedBlockLength]; ByteUtils.copy(bytes, multiplexedBlockLength, referencedBytes, 0, ArrayLengths.byteArrayLength(referencedBytes));

            // length: 4
            long sinceFirstTime = BitSerializer.readUInt16(referencedBytes, 0, false);
            long sinceLastTime = BitSerializer.readUInt16(referencedBytes, 2, false);
            long secondTime = SctpDataChunk.addTsn(sinceFirstTime, tsnDelta);
            long firstTime = SctpDataChunk.addTsn(sinceLastTime, tsnDelta);

            // Reports 4 on success. On any exception it reports 0 and returns null, so callers
            // must check for null.
            bytesRead.write(4);
            return new TimestampPair(secondTime, firstTime);
        }
        catch (Exception unusedEx)
        {
            // Error.                
            bytesRead.write(0);
            return null;
        }
    }

    private long firstTime;
    public long getFirstTime() { return firstTime; }

    private long secondTime;
    public long getSecondTime() { return secondTime; }

    public byte[] toBytes(long tsnDelta)
    {
        return TimestampPair.encode(
            this, 
            tsnDelta);
    }

    public void setFirstTime(long value) { firstTime = value; }
    public void setSecondTime(long value) { secondTime = value; }
}
