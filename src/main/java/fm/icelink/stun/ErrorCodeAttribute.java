/*
 * Reads and writes a STUN ERROR-CODE value. read takes the class from the low three bits of the
 * third byte and the number from the fourth, and combines them as class * 100 + number. writeValue
 * splits the code back with / 100 and % 100.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;
import media.icelink.Utf8Codec;

/**
 * ERROR-CODE attribute: two zero bytes, the hundreds of the code (class), the rest of the code
 * (number), then the reason phrase in UTF-8.
 */
public class ErrorCodeAttribute extends StunAttribute
{
	private int errorCode;
	private String reason;

	public ErrorCodeAttribute(int errorCode, String reason)
	{
		this.errorCode = errorCode;
		this.reason = reason == null ? "" : reason;
	}

	public static ErrorCodeAttribute read(DataBuffer2 buffer, int offset, int length)
	{
		// Fewer than four bytes cannot hold the code, so null is returned instead of an attribute.
		if (length < 4)
		{
			return null;
		}
		// Only the low three bits carry the class. For example, class 4 and number 1 give 401.
		int errorClass = buffer.readUnsignedByte(offset + 2) & 0x07;
		int number = buffer.readUnsignedByte(offset + 3);
		String reason = Utf8Codec.decodeRange(buffer.getBuffer(), buffer.getOffset() + offset + 4, length - 4);
		return new ErrorCodeAttribute(errorClass * 100 + number, reason);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	public String getReason()
	{
		return this.reason;
	}

	@Override
	protected int getValueLength()
	{
		// The length counts UTF-8 bytes rather than characters, so it matches what writeValue puts
		// after the four code bytes. The constructor turns a null reason into "", so this never
		// sees null.
		return 4 + Utf8Codec.byteLength(this.getReason());
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		buffer.writeShortAt(0, offset);
		buffer.writeByteAt(this.getErrorCode() / 100, offset + 2);
		buffer.writeByteAt(this.getErrorCode() % 100, offset + 3);
		buffer.write(Utf8Codec.encode(this.getReason()), offset + 4);
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType9();
	}
}
