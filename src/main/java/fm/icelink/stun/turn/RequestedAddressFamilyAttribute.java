package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.IntWriter;
import media.icelink.IntegerFormatter;
import fm.icelink.stun.StunAttribute;

/**
 *  TURN REQUESTED-ADDRESS-FAMILY attribute.
 *    0                   1                   2                   3
 *    0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *   |      REQUESTED-ADDRESS-FAMILY Type            |    Length     |
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *   | Family  |           RFFU                                      |
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

public class RequestedAddressFamilyAttribute extends StunAttribute {
    /**
     * Gets address family.
     */
    public int getAddressFamily() {
        return addressFamily;
    }

    private int addressFamily;

    /**
     * Sets address family.
     */
    public void setAddressFamily(int value) {
        this.addressFamily = value;
    }

    @Override
    public String toString() {
        return Format.format("REQUESTED-ADDRESS-FAMILY {0}", IntegerFormatter.format(getAddressFamily()));
    }

    /**
     * Gets the attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getRequestedAddressFamilyAttributeType();
    }

    /**
     * Gets the length of the attribute.
     */
    @Override
    protected int getValueLength() {
        // Four bytes: the family in the first byte, then RFFU, per the layout above.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        // The first call records in check where it stopped; the second call passes 0 at that
        // position to cover the rest of the value.
        final IntWriter check = new IntWriter(offset);
        buffer.writeByteChecked(getAddressFamily(), offset, check);
        buffer.writeMediumAt(0, check.getLength());
    }

    // Private constructor
    private RequestedAddressFamilyAttribute() {
    }

    /**
     * The family is stored as given, with no range check.
     */
    public RequestedAddressFamilyAttribute(int addressFamily){
        setAddressFamily(addressFamily);
    }

    /**
     *  Reads an attribute from a buffer.
     * @param buffer The buffer to read.
     * @param offset The offset in the buffer.
     * @return The attribute.
     */
    public static RequestedAddressFamilyAttribute read(DataBuffer2 buffer, int offset) {
        final RequestedAddressFamilyAttribute result = new RequestedAddressFamilyAttribute();
        // Only the first byte is read, unsigned, so the family is in 0..255; the RFFU bytes are
        // ignored.
        result.setAddressFamily(buffer.readUnsignedByte(offset));
        return result;
    }
}
