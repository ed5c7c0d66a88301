/*
 * Represents a stale-cookie error as an 8-byte record: a two-byte type of 3, a two-byte length of
 * 8 and a four-byte cookie life. The constructor logs each instance it makes. parse builds an
 * instance from the value at offset 4, and encode and toBytes write the same layout back out.
 */
package media.icelink;

class StaleCookieError extends RtcpPacket {
    //region Constructors

    public StaleCookieError(final NullableLong cookieLife) {
        super();
        super.setType(3);
        // A NullableLong with no value becomes a cookie life of 0.
        this.setCookieLife(
            cookieLife.hasValue() ? cookieLife.getValue() : 0);
        Log.debug(
            Strings.format(
                "SCTP Error: stale cookie by {0}",
                cookieLife.toString()));
    }

    //endregion

    //region Functions

    public static byte[] encode(StaleCookieError packet) {
        ByteBuilder buffer = new ByteBuilder();
        buffer.write(
            BitSerializer.writeUInt16(
                packet.getType(), false));
        // The fixed length of 8 equals the bytes written: 2 + 2 + 4.
        buffer.write(
            BitSerializer.writeUInt16(8, false));
        buffer.write(
            BitSerializer.writeUInt32(
                packet.getCookieLife(), false));

        return buffer.toByteArray();
    }

    public static StaleCookieError parse(byte[] data, IntWriter bytesRead) {
        try {
            // This is written before the read, so a failed read must reset it to 0 in the catch
            // block.
            bytesRead.write(8);
            return new StaleCookieError(
                new NullableLong(
                    BitSerializer.readUInt32(
                        data, 4, false)));
        }
        catch (Exception ex) {
            bytesRead.write(0);
        }

        return null;
    }

    @Override
    public byte[] toBytes() {
        return StaleCookieError.encode(this);
    }

    //endregion

    //region Properties

    private long cookieLife;

    public long getCookieLife() {
        return this.cookieLife;
    }

    /**
     * The field is a long, so any four-byte unsigned value read by parse fits without going
     * negative.
     */
    public void setCookieLife(long value) {
        this.cookieLife = value;
    }

    //endregion
}
