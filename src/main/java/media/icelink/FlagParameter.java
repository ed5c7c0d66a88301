/*
 * Encodes a boolean as a one-byte Asn1Element. True writes 0xFF and false writes 0x00, and parse
 * accepts only content that is exactly one byte long.
 */
package media.icelink;

class FlagParameter extends Asn1Element
{
	private boolean _flag;
	
	@Override
	public void measure(IntWriter contentLength, IntWriter totalLength, BoolWriter indefiniteLength, BoolWriter constructed)
	{	
		contentLength.write(1);
		totalLength.write(0);
		indefiniteLength.setValue(false);
		constructed.setValue(false);
	}
	
	public FlagParameter()
	{
	}
	
	public boolean getFlag()
	{
		return _flag;
	}
	
	public void setFlag(boolean value)
	{
		_flag = value;
	}
	
	public FlagParameter(boolean flag)
	{ 
		super();	
		setFlag(flag);
	}
	
	@Override
	public byte[] getContent()
	{	
			return new byte [] { ByteUtils.toByte(getFlag() ? 0xFF : 0x00)};
	}
	
	public static FlagParameter parse(byte[] content)
	{
		if (ArrayLengths.byteArrayLength(content) != 1)
		{
			return null;
		}
		
		// Any nonzero byte, such as 0x01, reads as true, so parsing 0x01 and then calling
		// getContent yields 0xFF.
		return new FlagParameter(content[0] == ByteUtils.toByte(0x00) ? false : true);
	}
	
}
