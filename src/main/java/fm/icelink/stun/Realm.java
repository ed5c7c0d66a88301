/*
 * Carries a REALM text attribute of at most 127 characters, decoded from and encoded to UTF-8.
 * parse builds it from a byte range inside the buffer, and StunMessage.getRealm finds it by the
 * type code from StunAttribute.getAttributeType20.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.Strings;
import media.icelink.Utf8Codec;

public class Realm extends StunAttribute
{
	// public static methods
	public static Realm parse(DataBuffer2 buffer, int offset, int length)
	{
		// The range starts at buffer.getOffset() plus offset because offset is relative to the
		// buffer's own start; trailing whitespace and NUL padding are removed.
		String value = Utf8Codec.decodeRange(buffer.getBuffer(), buffer.getOffset() + offset, length).trim();
		while (value.endsWith("\000"))
		{
			value = Strings.substring(value, 0, Strings.getLength(value) - 1);
		}
		Realm result = new Realm();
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
	private Realm()
	{
	}

	// public constructors
	public Realm(String value)
	{
		this.setValue(value);
	}

	// getters and setters
	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		// The check counts characters, while getValueLength counts UTF-8 bytes, so an accepted
		// value can encode to more than 127 bytes. A longer parsed value makes parse throw.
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
		return Strings.format("REALM {0}", this.getValue());
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType20();
	}
}
