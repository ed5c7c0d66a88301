package fm.icelink.stun.ice;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.LongStrings;
import fm.icelink.stun.StunAttribute;

/**
 *  ICE-CONTROLLED attribute.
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
public class IceControlledAttribute extends StunAttribute {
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
     *  Writes the string representation of this ICE-CONTROLLED
     *  attribute's value to a string.
     */
    @Override
    public String toString() {
        return Format.format("ICE-CONTROLLED {0}", LongStrings.toText(getTieBreaker()));
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getIceControlledAttributeType();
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
    private IceControlledAttribute() {
    }

    /**
     *  Creates a new instance of type "IceControlledAttribute".
     *  @param tieBreaker Tie breaker.
     */
    public IceControlledAttribute(long tieBreaker) {
        setTieBreaker(tieBreaker);
    }

    /**
     *  Read an ICE-CONTROLLED attribute.
     *  @param buffer The byte array from which to read the ICE-CONTROLLED
     *  attribute.
     *  @param offset The offset within the attributes section of the header
     *  to read from.
     */
    public static IceControlledAttribute read(DataBuffer2 buffer, int offset) {
        // No length check is made here; the buffer must hold at least 8 bytes from offset.
        final IceControlledAttribute result = new IceControlledAttribute();
        result.setTieBreaker(buffer.readUInt64At(offset));

        return result;
    }
}
