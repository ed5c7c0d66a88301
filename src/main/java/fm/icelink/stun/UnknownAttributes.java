/*
 * Carries a list of 16-bit attribute type numbers, read two bytes at a time from the value and
 * written back in the same order. When the count is odd, writeAttribute adds padding.
 */
package fm.icelink.stun;

import media.icelink.ArrayLengths;
import media.icelink.DataBuffer2;
import media.icelink.IntWriter;

public class UnknownAttributes extends StunAttribute
{
	public static UnknownAttributes read(
		DataBuffer2 buffer, 
		int offset, 
		int length)
	{
		// length / 2 drops an odd trailing byte; a length of 6 yields three types.
		int[] attributeTypes = new int[length / 2];
		for (int i = 0; i < ArrayLengths.intArrayLength(attributeTypes); i++)
		{
			IntWriter writer = new IntWriter(offset);
			// The checked read reports the position after the two bytes through the writer, and
			// that position becomes the next offset.
			int attributeType = buffer.readShortChecked(offset, writer);
			offset = writer.getValue();
			attributeTypes[i] = attributeType;	
		}

		UnknownAttributes unknownAttributes = new UnknownAttributes();
		unknownAttributes.setAttributeTypes(attributeTypes);
		return unknownAttributes;
	}

	@Override
	protected int getValueLength()
	{
		// Three types give 6 bytes, so writeAttribute adds 2 padding bytes.
		return ArrayLengths.intArrayLength(getAttributeTypes()) * 2;
	}

	@Override
	protected void writeValue(
		DataBuffer2 buffer, 
		int offset)
	{
		for (int attributeType : getAttributeTypes())
		{
			IntWriter writer = new IntWriter(offset);
			buffer.writeShortAtChecked(attributeType, offset, writer);
			offset = writer.getValue();
		}
	}

	private int[] attributeTypes;

	public int[] getAttributeTypes()
	{
		return this.attributeTypes;
	}

	public void setAttributeTypes(
		int[] value)
	{
		this.attributeTypes = value;
	}

	@Override
	public int getAttributeType()
	{
		return getUnknownAttributesType();
	}
}
