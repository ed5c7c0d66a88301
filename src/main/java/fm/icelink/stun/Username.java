/*
 * Wraps a UTF-8 user name value limited to 512 encoded bytes; read, the public constructor and
 * setUsername all pass through that limit check.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.Strings;
import media.icelink.Utf8Codec;

public class Username extends StunAttribute
{
	private Username()
	{
	}

	public static Username read(
		DataBuffer2 buffer, 
		int offset, 
		int length)
	{
		// Decodes straight from the backing array, so the buffer's own start offset is added to
		// the value offset.
		String username = Utf8Codec.decodeRange(buffer.getBuffer(), buffer.getOffset() + offset, length).trim();
		// Trailing NUL characters are removed one at a time after trimming.
		while (username.endsWith("\0"))
		{
			username = Strings.substring(username, 0, Strings.getLength(username) - 1);
		}
		Username userData = new Username();
		userData.setUsername(username);
		return userData;
	}

	@Override
	protected int getValueLength()
	{
		return Utf8Codec.byteLength(getUsername());
	}

	@Override
	protected void writeValue(
		DataBuffer2 buffer, 
		int offset)
	{
		buffer.write(Utf8Codec.encode(getUsername()), offset);
	}

	private String username;

	public String getUsername()
	{
		return this.username;
	}
	public void setUsername(
		String value)
	{
		// The limit counts encoded bytes, not characters; a value over it throws, including when
		// it comes from a received attribute.
		if (Utf8Codec.byteLength(value) > 512)
		{
			throw new RuntimeException(new Exception("value may not exceed 512 bytes in UTF-8 encoding."));
		}

		this.username = value;
	}

	@Override
	public String toString()
	{
		return Strings.format("USERNAME {0}", getUsername());
	}

	@Override
	public int getAttributeType()
	{
		return getUsernameType();
	}

	public Username(
		String value)
	{
		setUsername(value);
	}
}
