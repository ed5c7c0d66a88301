package fm.icelink.stun.ice;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.LongStrings;
import fm.icelink.stun.StunAttribute;

/**
 *  ICE-CONTROLLING attribute.
 *   0                   1                   2                   3
 *   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |             Type              |        Length (0x0008)        |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |                      Tie Breaker (64 bits)                    |
 *  |                                                               |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */
public class IceControllingAttribute extends StunAttribute {
    /**
     *  Gets the tie breaker value.
     */
    public long getTieBreaker() {
        return tieBreaker;
    }

    private long tieBreaker;

    /**
     *  Sets the tie breaker value.
     */
    public void setTieBreaker(long value) {
        this.tieBreaker = value;
    }

    /**
     *  Writes the string representation of this ICE-CONTROLLING
     *  attribute's value to a string.
     */
    @Override
    public String toString() {
        return Format.format("ICE-CONTROLLING {0}", LongStrings.toText(getTieBreaker()));
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getIceControllingAttributeType();
    }

    @Override
    protected int getValueLength() {
        // Fixed at 8 bytes, the 64-bit Tie Breaker in the layout above; getValueLength, writeValue
        // and read must all agree on it.
        return 8;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset) {
        // Paired with readUInt64At in read; change one without the other and a tie breaker no longer
        // reads back as written.
        buffer.writeUInt64At(getTieBreaker(), offset);
    }

    /**
     * Used only by read, which sets the tie breaker straight after construction.
     */
    private IceControllingAttribute() {
    }

    /**
     *  Creates a new instance of type "IceControllingAttribute".
     *  @param tieBreaker Tie breaker.
     */
    public IceControllingAttribute(long tieBreaker) {
        setTieBreaker(tieBreaker);
    }

    /**
     *  Read an ICE-CONTROLLING attribute.
     *  @param buffer The byte array from which to read the ICE-CONTROLLING
     *  attribute.
     *  @param offset The offset within the attributes section of the header
     *  to read from.
     */
    public static IceControllingAttribute read(DataBuffer2 buffer, int offset) {
        // No length check is made here; the buffer must hold at least 8 bytes from offset.
        final IceControllingAttribute result = new IceControllingAttribute();
        result.setTieBreaker(buffer.readUInt64At(offset));

        return result;
    }
}
