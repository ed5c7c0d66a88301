package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.LongStrings;
import fm.icelink.stun.StunAttribute;

/**
 *  LIFETIME attribute.
 *   0                   1                   2                   3
 *   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |      LIFETIME Type            |      Length (0x0004)          |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |                             TIME                              |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */
public class LifetimeAttribute extends StunAttribute {
    /**
     *  Gets the lifetime of the allocation.
     */
    public long getLifetime() {
        return lifetime;
    }

    private long lifetime;

    /**
     *  Sets the lifetime of the allocation.
     */
    public void setLifetime(long value) {
        this.lifetime = value;
    }

    /**
     *  Writes the string representation of this LIFETIME
     *  attribute's value to a string.
     */
    @Override
    public String toString() {
        return Format.format("LIFETIME {0}", LongStrings.toText(getLifetime()));
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getLifetimeAttributeType();
    }

    @Override
    protected int getValueLength() {
        // Four bytes, the TIME field; the lifetime is held in a long but written into this 4-byte
        // field, so it should fit in 32 bits.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset) {
        // Paired with readLongAt in read so a written lifetime reads back unchanged.
        buffer.writeLongAt(getLifetime(), offset);
    }

    /**
     * Used only by read, which sets the lifetime straight after construction.
     */
    private LifetimeAttribute() {
    }

    /**
     *  Creates a new instance of type "LifetimeAttribute".
     *  @param lifetime LIFETIME.
     */
    public LifetimeAttribute(long lifetime) {
        setLifetime(lifetime);
    }

    /**
     *  Read an LIFETIME attribute.
     *  @param buffer The byte array from which to read the LIFETIME
     *  attribute.
     *  @param offset The offset within the attributes section of the header
     *  to read from.
     */
    public static LifetimeAttribute read(DataBuffer2 buffer, int offset) {
        final LifetimeAttribute result = new LifetimeAttribute();
        // The buffer must hold at least 4 bytes from offset.
        result.setLifetime(buffer.readLongAt(offset));
        return result;
    }
}
