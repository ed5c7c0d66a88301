/*
 * Carries a NONCE text attribute of at most 127 characters, decoded from and encoded to UTF-8.
 * parse builds it from a byte range inside the buffer, and getValueLength and writeValue both work
 * from the UTF-8 encoding of the same value, so the declared length matches the bytes written.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.Strings;
import media.icelink.Utf8Codec;

public class Nonce extends StunAttribute
{
	// public static methods
	public static Nonce parse(DataBuffer2 buffer, int offset, int length)
	{
		// Offsets are relative to the buffer's own start, so the range begins at
		// buffer.getOffset() plus offset; trailing whitespace and NUL padding are removed before
		// the value is stored.
		String value = Utf8Codec.decodeRange(buffer.getBuffer(), buffer.getOffset() + offset, length).trim();
		while (value.endsWith("\000"))
		{
			value = Strings.substring(value, 0, Strings.getLength(value) - (1));
		}
		Nonce result = new Nonce();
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
	private Nonce()
	{
	}

	// public constructors
	public Nonce(String value)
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
		// The limit counts characters, not bytes: 127 two-byte characters pass but encode to 254
		// bytes. A parsed value over the limit makes parse throw.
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
		return Strings.format("NONCE {0}", this.getValue());
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType21();
	}
}
