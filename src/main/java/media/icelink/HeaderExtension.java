/*
 * Holds a header extension's header and data arrays, picks the one- or two-byte format from the
 * header's first byte, and serves FrameFilter calls: length in 4-byte words, data copied out,
 * header returned as the id.
 */
package media.icelink;

class HeaderExtension implements FrameFilter
{
	/*
    Constructors
    */
    public HeaderExtension(byte[] header, byte[] data)
	{		
		setHeader(header);
		setData(data);

		// The header needs at least one byte; a leading 0x10 picks the two-byte format, which also
		// reads its length from the second byte.
		if (header[0] == (byte)0x10)
		{
			setFormat(HeaderExtensionType.TwoByte);
			setExtensionLength(header[1]);
		}
		else
		{
			setFormat(HeaderExtensionType.OneByte);
			setExtensionLength(0);
		}
	}

	/*
    Properties
    */
	private int extensionLength;
	private void setExtensionLength(int value)
	{
		this.extensionLength = value;
	}
	
	public int getExtensionLength()
	{
		return this.extensionLength;
	}
	
	private HeaderExtensionType format;
	private void setFormat(HeaderExtensionType value)
	{
		this.format = value;
	}
	
	public HeaderExtensionType getFormat()
	{
		return this.format;
	}

	private byte[] header;
	private void setHeader(byte[] value)
	{
		this.header = value;
	}

	private byte[] data;
	private void setData(byte[] value)
	{
		this.data = value;
	}
	
	public byte[] getData()
	{
		return this.data;
	}

	/*
    FrameFilter Implementation
    */
	public int getLength()
	{
		// Integer division, so 10 data bytes give 2.
		return ArrayLengths.byteArrayLength(this.getData()) / 4;
	}

	public void write(DataBuffer2 extensionsBuffer, int dataBufferOffset)
	{
		extensionsBuffer.write(this.getData(), dataBufferOffset);
	}
	
	public byte[] getId()
	{
		return this.header;
	}

}
