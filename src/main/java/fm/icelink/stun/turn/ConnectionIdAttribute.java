package fm.icelink.stun.turn;

import media.icelink.LongStrings;
import media.icelink.DataBuffer2;
import media.icelink.Strings;
import fm.icelink.stun.StunAttribute;

/**
 * Indicates a connection ID attribute.
 */
public class ConnectionIdAttribute extends StunAttribute
{
    /**
     * Creates a connection ID attribute.
     */
    private ConnectionIdAttribute()
    {
    
    }

    /**
     * Parse a connection ID attribute.
     * @param buffer The buffer.
     * @param offset The offset at which to start parsing.
     * @return The connection ID attribute.
     */
    public static ConnectionIdAttribute parse(DataBuffer2 buffer, int offset)
    {
        ConnectionIdAttribute attribute = new ConnectionIdAttribute();
        // The value is read from the first byte of the attribute value, with no length taken from
        // the caller.
        attribute.setConnectionId(buffer.readLongAt(offset));
        return attribute;
    }

    @Override
    protected int getValueLength()
    {
        // A fixed value length is reported to the base class, whatever connection ID is held.
        return 4;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        buffer.writeLongAt(getConnectionId(), offset);
    }

    /* ConnectionId */

    private long connectionId;

    /**
     * Gets the connection ID.
     * @return The connection ID.
     */
    public long getConnectionId()
    {
        return this.connectionId;
    }

    /* ConnectionId */

    /**
     * Sets the connection ID.
     * @param value The connection ID.
     */
    public void setConnectionId(long value)
    {
        this.connectionId = value;
    }

    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        // The ID is rendered through LongStrings.toText for the CONNECTION-ID text form.
        return Strings.format(
            "CONNECTION-ID {0}",
            LongStrings.toText(getConnectionId()));
    }

    /**
     * Gets the attribute type.
     * @return The attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getConnectionIdType();
    }
}
