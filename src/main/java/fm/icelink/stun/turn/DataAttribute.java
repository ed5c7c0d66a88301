package fm.icelink.stun.turn;

import media.icelink.IntegerFormatter;
import media.icelink.DataBuffer2;
import media.icelink.Strings;
import fm.icelink.stun.StunAttribute;

/**
 * Indicates a TURN DATA attribute.
 */
public class DataAttribute extends StunAttribute
{
    /**
     * Creates a TURN DATA attribute.
     */
    private DataAttribute()
    {
    
    }

    /**
     * Parses a TURN DATA attribute.
     * @param buffer The buffer.
     * @param offset The offset at which to start parsing.
     * @param length The length.
     * @return The DATA attribute.
     */
    public static DataAttribute parse(DataBuffer2 buffer, int offset, int length)
    {
        DataAttribute attribute = new DataAttribute();
        // The caller supplies length; exactly length bytes from offset become the attribute data.
        attribute.setData(buffer.slice(offset, length));
        return attribute;
    }

    @Override
    protected int getValueLength()
    {
        // The value length follows the data length, so data must be set before the attribute is
        // sized or written.
        return getData().getLength();
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        // The whole data is written at offset; the target must already have getValueLength bytes
        // of room from there.
        buffer.copyFrom(getData(), offset);
    }

    /* Data */

    private DataBuffer2 data;

    /**
     * Gets the data.
     * @return The data.
     */
    public DataBuffer2 getData()
    {
        return this.data;
    }

    /* Data */

    /**
     * Sets the data.
     * @param value The data.
     */
    public void setData(DataBuffer2 value)
    {
        this.data = value;
    }

    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        return Strings.format(
            "DATA ({0} bytes)",
            IntegerFormatter.format(getData().getLength()));
    }

    /**
     * Gets the attribute type.
     * @return The attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getDataType();
    }

    /**
     * Creates a TURN DATA attribute.
     * @param data The data.
     */
    public DataAttribute(DataBuffer2 data)
    {
        setData(data);
    }
}
