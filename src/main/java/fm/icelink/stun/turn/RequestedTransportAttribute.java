package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.IntWriter;
import media.icelink.IntegerFormatter;
import fm.icelink.stun.StunAttribute;

/**
 *  TURN REQUESTED-TRANSPORT attribute.
 *
 *  0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |    REQUESTED-TRANSPORT Type   |     Length (0x0004)           |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * | Protocol      |    RFFU (0)                                   |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */

public class RequestedTransportAttribute extends StunAttribute {
    /**
     * Transport protocol.
     */
    private static int transportProtocol = 17;

    /**
     * Gets the transport.
     */
    public static int getTransportProtocol() {
        // Class-wide value, unrelated to any instance's transport.
        return transportProtocol;
    }

    /**
     * Gets the transport.
     */
    public int getTransport() {
        return transport;
    }

    private int transport;

    /**
     * Sets the transport.
     */
    public void setTransport(int value) {
        this.transport = value;
    }

    @Override
    public String toString() {
        return Format.format("REQUESTED-TRANSPORT {0}", IntegerFormatter.format(getTransport()));
    }

    /**
     * Gets the attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getRequestedTransportAttributeType();
    }

    /**
     * Gets the length of the attribute.
     */
    @Override
    protected int getValueLength() {
        // Four bytes: the protocol in the first byte, then RFFU, per the layout above.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        final IntWriter check = new IntWriter(offset);
        // The first call records in check where it stopped; the second call passes 0 at that
        // position to cover the rest of the value.
        buffer.writeByteChecked(getTransport(), offset, check);
        buffer.writeMediumAt(0, check.getLength());
    }

    /**
     * The transport is stored as given, with no range check.
     */
    public RequestedTransportAttribute(int transport) {
        setTransport(transport);
    }

    /**
     *  Reads an attribute from a buffer.
     * @param buffer The buffer to read.
     * @param offset The offset in the buffer.
     * @return The attribute.
     */
    public static RequestedTransportAttribute read(DataBuffer2 buffer, int offset) {
        // Reads the protocol byte unsigned, 0..255, and ignores the RFFU bytes.
        return new RequestedTransportAttribute(buffer.readUnsignedByte(offset));
    }
}
