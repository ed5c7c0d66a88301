package fm.icelink.stun.ice;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import media.icelink.LongStrings;
import fm.icelink.stun.StunAttribute;

/**
 *  PRIORITY Attribute.
 *   0                   1                   2                   3
 *   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |             Type              |        Length (0x0004)        |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |                       Priority (32 bits)                      |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */

public class PriorityAttribute extends StunAttribute {
    /**
     *  Gets the priority.
     */
    public long getPriority() {
        return priority;
    }

    private long priority;

    /**
     *  Sets the priority.
     */
    public void setPriority(long value) {
        this.priority = value;
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getPriorityAttributeType();
    }

    @Override
    protected int getValueLength() {
        // Four bytes, the 32-bit Priority field; the priority is held in a long but written into
        // this 4-byte field, so it should fit in 32 bits.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset) {
        // Paired with readLongAt in read so a written priority reads back unchanged.
        buffer.writeLongAt(getPriority(), offset);
    }

    /**
     * Used only by read, which sets the priority straight after construction.
     */
    private PriorityAttribute() {
    }

    /**
     *  Creates a new instance of type "PriorityAttribute".
     * @param priority The priority.
     */
    public PriorityAttribute(long priority) {
        setPriority(priority);
    }

    /**
     * Reads a priority from a buffer.
     * @param buffer The buffer to read from.
     * @param offset The offset in the buffer.
     * @return The priority attribute.
     */
    public static PriorityAttribute read(DataBuffer2 buffer, int offset) {
        final PriorityAttribute result = new PriorityAttribute();
        // The buffer must hold at least 4 bytes from offset.
        result.setPriority(buffer.readLongAt(offset));
        return result;
    }

    /**
     * Writes the string representation of this PRIORITY
     * attribute's value to a string.
     */
    @Override
    public String toString() {
        return Format.format("PRIORITY {0}", LongStrings.toText(getPriority()));
    }
}
