/*
 * Carries a SOFTWARE text attribute of at most 127 characters, decoded from and encoded to UTF-8.
 * With only a private constructor, instances come from parse, which reads a byte range from the
 * buffer.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.Strings;
import media.icelink.Utf8Codec;

public class Software extends StunAttribute
{
	// public static methods
	public static Software parse(DataBuffer2 buffer, int offset, int length)
	{
		// The range starts at buffer.getOffset() plus offset; trailing whitespace and NUL padding
		// are removed before setValue checks the length.
		String value = Utf8Codec.decodeRange(buffer.getBuffer(), buffer.getOffset() + offset, length).trim();
		while (value.endsWith("\000"))
		{
			value = Strings.substring(value, 0, Strings.getLength(value) - 1);
		}
		Software result = new Software();
		result.setValue(value);
		return result;
	}

	@Override
	protected int getValueLength()
	{
		return Utf8Codec.byteLength(this.getValue());
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		buffer.write(Utf8Codec.encode(this.getValue()), offset);
	}

	// private constructors
	private Software()
	{
	}

	// getters and setters
	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		// The limit is in characters, not encoded bytes; a parsed value of 128 or more characters
		// makes parse throw.
		if (Strings.getLength(value) > 127)
		{
			throw new RuntimeException(new Exception("value must have fewer than 128 characters."));
		}
		this.value = value;
	}

	// private properties
	private String value;

	// overriden properties
	@Override
	public String toString()
	{
		return Strings.format("SOFTWARE {0}", this.getValue());
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType32802();
	}
}
