package fm.icelink.stun;

import java.util.zip.CRC32;
import media.icelink.DataBuffer2;

/**
 * FINGERPRINT attribute: the CRC-32 of the message up to this attribute, XOR 0x5354554E.
 */
public class Fingerprint extends StunAttribute
{
	private DataBuffer2 message;
	private long value;

	public Fingerprint()
	{
	}

	/**
	 * Keeps the received value and the message bytes before it, for isValid.
	 */
	public static Fingerprint read(DataBuffer2 buffer, int offset, DataBuffer2 message)
	{
		Fingerprint fingerprint = new Fingerprint();
		fingerprint.value = buffer.readLongAt(offset);
		fingerprint.setMessage(message);
		return fingerprint;
	}

	public void setMessage(DataBuffer2 value)
	{
		this.message = value;
	}

	/**
	 * Whether the received value matches the message.
	 */
	public boolean isValid()
	{
		return this.message != null && this.value == compute(this.message);
	}

	private static long compute(DataBuffer2 message)
	{
		CRC32 crc = new CRC32();
		crc.update(message.getBuffer(), message.getOffset(), message.getLength());
		return crc.getValue() ^ 0x5354554EL;
	}

	@Override
	protected int getValueLength()
	{
		return 4;
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		buffer.writeLongAt(compute(this.message), offset);
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType32808();
	}
}
