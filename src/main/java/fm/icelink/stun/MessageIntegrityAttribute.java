package fm.icelink.stun;

import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import media.icelink.DataBuffer2;

/**
 * MESSAGE-INTEGRITY attribute: the HMAC-SHA1 of the message up to this attribute, keyed with
 * the short-term password or the long-term key (StunKeys). As the standard asks, the length
 * field of the hashed header counts the attributes up to and including this one.
 */
public class MessageIntegrityAttribute extends StunAttribute
{
	private byte[] key;
	private DataBuffer2 message;
	private byte[] hmac;

	/**
	 * For writing: StunMessage.writeAt hands in the message before the value is written.
	 */
	public MessageIntegrityAttribute(byte[] key)
	{
		this.key = key;
	}

	private MessageIntegrityAttribute()
	{
	}

	/**
	 * Keeps the received HMAC and the message bytes before it, for isValid.
	 */
	public static MessageIntegrityAttribute read(DataBuffer2 buffer, int offset, int length, DataBuffer2 message)
	{
		if (length != 20)
		{
			return null;
		}
		MessageIntegrityAttribute attribute = new MessageIntegrityAttribute();
		attribute.hmac = buffer.slice(offset, length).toArray();
		attribute.setMessage(message);
		return attribute;
	}

	public void setMessage(DataBuffer2 value)
	{
		this.message = value;
	}

	/**
	 * Whether the received HMAC matches the message under the given key.
	 */
	public boolean isValid(byte[] key)
	{
		return this.hmac != null && Arrays.equals(this.hmac, computeHmac(key, this.message));
	}

	private static byte[] computeHmac(byte[] key, DataBuffer2 message)
	{
		byte[] bytes = message.toArray();
		int length = bytes.length - 20 + 24;
		bytes[2] = (byte)(length >> 8);
		bytes[3] = (byte)length;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(bytes);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected int getValueLength()
	{
		return 20;
	}

	@Override
	protected void writeValue(DataBuffer2 buffer, int offset)
	{
		buffer.write(computeHmac(this.key, this.message), offset);
	}

	@Override
	public int getAttributeType()
	{
		return StunAttribute.getAttributeType8();
	}
}
