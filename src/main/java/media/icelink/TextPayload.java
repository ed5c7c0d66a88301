package media.icelink;

import java.nio.charset.StandardCharsets;

class TextPayload extends Asn1Element
{
    // Properties / Methods

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	private String text;

	public static TextPayload fromBytes(byte[] data)
	{
		// Decodes the whole array as UTF-16BE (BMPString).
		return new TextPayload(new String(data, 0, ArrayLengths.byteArrayLength(data), StandardCharsets.UTF_16BE));
	}

	@Override
	public byte[] getContent()
	{
		// Content is the UTF-16BE (BMPString) encoding of the current text.
		return getText().getBytes(StandardCharsets.UTF_16BE);
	}

	@Override
	public void measure(IntWriter tag, IntWriter contentLength, BoolWriter isPrimitive, BoolWriter useIndefiniteLength)
	{
        tag.setValue(30);  // Universal Class, Primitive, BMPString.
        contentLength.setValue(0);
		isPrimitive.setValue(false);
		useIndefiniteLength.setValue(false);
	}

    // Constructors

    public TextPayload()
    {
        super();
    }

    public TextPayload(String text)
    {
        this();

        // Text is stored as given. It is encoded only when the content is requested.
        setText(text);
    }

}
