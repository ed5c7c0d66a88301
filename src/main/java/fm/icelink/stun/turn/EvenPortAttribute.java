package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import fm.icelink.stun.StunAttribute;

/**
 *  TURN EVEN-PORT attribute.
 *    0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |     Type                      |    Length (0x0001)            |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |R|  RFFU     |                               |                 |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *  The EVEN-PORT attribute allows the client to request that the port
 *  in the relayed transport address be even and, optionally, that the
 *  server reserve the next-higher port number.
 */
public class EvenPortAttribute extends StunAttribute {
    /**
     *  Reserve next higher port.
     */
    public boolean getReserveNextHigher() {
        return reserveNextHigher;
    }

    private boolean reserveNextHigher;

    /**
     *  Reserve next higher port.
     */
    public void setReserveNextHigher(boolean value) {
        this.reserveNextHigher = value;
    }

    /**
     *  Writes the string representation of this EVEN-PORT
     *  attribute's value to a string.
     */
    @Override
    public String toString() {
        // Prints "EVEN-PORT (reserve next higher)" or "EVEN-PORT (don't reserve next higher)".
        return Format.format("EVEN-PORT ({0}reserve next higher)",
                getReserveNextHigher() ? "" : "don't ");
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getEvenPortAttributeType();
    }

    @Override
    protected int getValueLength() {
        // One byte: the top bit is the R flag and the other seven bits are RFFU, per the layout
        // above.
        return 1;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset) {
        // 0x80 sets only the R bit; the RFFU bits are always written as zero.
        buffer.writeByteAt(getReserveNextHigher() ? 0x80 : 0x00, offset);
    }

    /**
     * Used only by read, which sets the flag straight after construction.
     */
    private EvenPortAttribute() {
    }

    /**
     *  Creates a new instance of type "EvenPortAttribute".
     *  @param reserveNextHigher Reserve next higher port.
     */
    public EvenPortAttribute(boolean reserveNextHigher) {
        setReserveNextHigher(reserveNextHigher);
    }

    /**
     *  Read an EVEN-PORT attribute.
     *  @param buffer The byte array from which to read the EVEN-PORT
     *  attribute.
     *  @param offset The offset within the attributes section of the header
     *  to read from.
     */
    public static EvenPortAttribute read(DataBuffer2 buffer, int offset) {
        final EvenPortAttribute result = new EvenPortAttribute();
        // Only the R bit is tested and RFFU bits are ignored, so 0xFF reads as true and 0x7F as
        // false.
        result.setReserveNextHigher((buffer.readUnsignedByte(offset) & 0x80) == 0x80);
        return result;
    }
}
