/*
 * Models a fixed 12-byte header: a 16-bit size, a 16-bit count, a 32-bit expiry and a 32-bit
 * creation time, in that order. serialize and parse use the same layout and offsets. The
 * three-argument constructor sets the creation time to 0.
 */
package media.icelink;

class SctpCookieHeader
{
    private long _createdAt;
    public long getCreatedAt()
    {
        return _createdAt;
    }

    private int _count;
    public int getCount()
    {
        return _count;
    }

    private int _size;
    public int getSize()
    {
        return _size;
    }

    private long _expiry;
    public long getExpiry()
    {
        return _expiry;
    }

    public SctpCookieHeader(int size, int count, long expiry)
    {
        setSize(size);
        setCount(count);
        setExpiry(expiry);
        setCreatedAt(0);
    }

    public byte[] toBytes()
    {
        return SctpCookieHeader.serialize(this);
    }

    public static byte[] serialize(SctpCookieHeader cookieHeader)
    {
        ByteBuilder builder = new ByteBuilder();
        // Offsets 0, 2, 4 and 8, matching what parse reads.
        builder.append(BitSerializer.writeUInt16(cookieHeader.getSize(), false));
        builder.append(BitSerializer.writeUInt16(cookieHeader.getCount(), false));
        builder.append(BitSerializer.writeUInt32(cookieHeader.getExpiry(), false));
        builder.append(BitSerializer.writeUInt32(cookieHeader.getCreatedAt(), false));

        return builder.toArray();
    }

    public static SctpCookieHeader parse(byte[] data, IntWriter bytesParsed)
    {
        try
        {
            // Only the first 12 bytes are read, and any bytes after them are left alone.
            int size = BitSerializer.readUInt16(data, 0, false);
            int count = BitSerializer.readUInt16(data, 2, false);
            long expiry = BitSerializer.readUInt32(data, 4, false);
            long createdAt = BitSerializer.readUInt32(data, 8, false);

            // On success the caller is told exactly 12 bytes were consumed.
            bytesParsed.write(12);
            return(new SctpCookieHeader(size, count, expiry, createdAt));
        }
        catch(Exception ex)
        {
            // If any read throws, the caller sees 0 bytes parsed and a null header.
            bytesParsed.write(0);
            return null;
        }

    }

    public void setCreatedAt(long createdAt)
    {
        _createdAt = createdAt;
    }

    public void setCount(int count)
    {
        _count = count;
    }

    public void setSize(int size)
    {
        _size = size;
    }

    public void setExpiry(long expiry)
    {
        _expiry = expiry;
    }

    public SctpCookieHeader(int size, int count, long expiry, long createdAt)
    {
        setSize(size);
        setCount(count);
        setExpiry(expiry);
        setCreatedAt(createdAt);
    }
}
