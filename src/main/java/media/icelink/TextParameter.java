/*
 * Encodes text as a one-byte header followed by UTF-8 bytes. The header byte holds the element id
 * in one 4-bit field and the text length minus one in the other. Setting either the string or the
 * bytes refills the other through Utf8Codec, and getSize, writeBody and decode all count the
 * single header byte.
 */
package media.icelink;

abstract class TextParameter extends RtpHeaderExtension
{
	protected static void decode(DataBuffer2 data, int offset, IntWriter totalBytesRead, IntWriter elementId, ValueHolder2<byte[]> textBytes)
	{
		elementId.write(data.get4BitsAt(offset, 0));
		// The stored value is the length minus one, so 1 to 16 text bytes fit; a stored 4 reads 5
		// bytes.
		int textLength = data.get4BitsAt(offset, 4) + 1;
		textBytes.setValue(data.slice(offset + 1, textLength).toArray());
		// One header byte (id and length) before the text.
		totalBytesRead.write(textLength + 1);
	}
	
	private String _text;
	/**
	 * Gets the string value.
	 */
	public String getText()
	{
		return _text;
	}
	private void setText(String value) {
		if ((value) == (null)){
			throw new RuntimeException(new Exception("Text cannot be null."));
		}
		_text = value;
		_textBytes = Utf8Codec.encode(value);
	}
	private byte[] _textBytes;
	public byte[] getTextBytes()
	{
		return _textBytes;
	}
	
	private void setTextBytes(byte[] value)
	{
		final byte[] textBytes = value;
		if (textBytes == null)
		{
			throw new RuntimeException(new Exception("Text (UTF-8) cannot be null."));
		}
		_textBytes = textBytes;
		_text = Utf8Codec.decode(textBytes);
	}
	
	@Override
	public int getSize()
	{
		return 1 + ArrayLengths.byteArrayLength(getTextBytes());
	}
	
	@Override
	void writeBody(DataBuffer2 buffer, int offset, IntWriter totalBytesWritten)
	{
		buffer.put4BitsAt(super.getElementId(), offset, 0);
		// Stores the length minus one, so 6 text bytes store 5.
		buffer.put4BitsAt((ArrayLengths.byteArrayLength(getTextBytes()) - 1), offset, 4);
		buffer.write(getTextBytes(), offset + 1);
		totalBytesWritten.write(getSize());
	}
	public TextParameter(Packet elementType, HeaderExtensionType profile, String value)
	{
		this(elementType, profile);
		setText(value);
	}
	
	public TextParameter(Packet elementType, HeaderExtensionType profile, int elementId, byte[] textBytes)
	{
		this(elementType, profile);
		super.setElementId(elementId);
		setTextBytes(textBytes);
	}
	
	private TextParameter(Packet elementType, HeaderExtensionType profile)
	{
		super();
		// The string constructor never sets an element id, so it keeps this -1.
		super.setElementId(-1);
		super.setElementType(elementType);
		super.setProfile(profile);
	}
}
