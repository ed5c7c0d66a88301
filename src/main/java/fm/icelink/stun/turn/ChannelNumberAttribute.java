package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.IntWriter;
import media.icelink.IntegerFormatter;
import fm.icelink.stun.StunAttribute;

/**
 *  TURN CHANNEL-NUMBER attribute.
 *  0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |        Channel Number         |         RFFU     \             \
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

public class ChannelNumberAttribute extends StunAttribute {
    /**
     * Gets the channel number.
     */
    public int getChannelNumber() {
        return channelNumber;
    }

    private int channelNumber;

    /**
     * Sets the channel number.
     */
    public void setChannelNumber(int value) {
        this.channelNumber = value;
    }

    @Override
    public String toString() {
        return Format.format("CHANNEL-NUMBER {0}", IntegerFormatter.format(getChannelNumber()));
    }

    /**
     * Gets the attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getChannelNumberAttributeType();
    }

    /**
     * Gets the length of the attribute.
     */
    @Override
    protected int getValueLength() {
        // Four bytes: the 16-bit channel number followed by 16 RFFU bits, per the layout above.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        // The first call records in check where it stopped; the second call passes 0 at that
        // position to cover the rest of the value.
        final IntWriter check = new IntWriter(offset);
        buffer.writeShortAtChecked(getChannelNumber(), offset, check);
        buffer.writeShortAt(0, check.getLength());
    }

    // Private constructor
    private ChannelNumberAttribute() {
    }

    /**
     *  Reads an attribute from a buffer.
     * @param buffer The buffer to read.
     * @param offset The offset in the buffer.
     * @return The attribute.
     */
    public static ChannelNumberAttribute read(DataBuffer2 buffer, int offset) {
        // The private constructor leaves the channel number at 0 until it is set from the buffer.
        final ChannelNumberAttribute result = new ChannelNumberAttribute();
        // Only the first two bytes are read; the RFFU half of the value is ignored.
        result.setChannelNumber(buffer.readShort(offset));
        return result;
    }
}
