/*
 * ASN.1 element holding a string. getContent encodes the stored value as UTF-8, fromBytes decodes
 * a whole byte array into a new instance, and measure reports tag 12, primitive and not implicit.
 */
package media.icelink;

class TextAttribute extends Asn1Element
{
    public TextAttribute()
    {
    }
    
    public static TextAttribute fromBytes(byte[] content)
    {
        return new TextAttribute(Utf8Codec.decodeRange(content, 0, ArrayLengths.byteArrayLength(content)));
    }
    
    /**
     * Backing field for getValue2 and setValue; the String constructor fills it through setValue.
     */
    private String value5;
    public String getValue2()
    {
        return this.value5;
    }
    public void setValue(String value)
    {
        this.value5 = value;
    }

    @Override
    public byte[] getContent()
    {
        return Utf8Codec.encode(this.getValue2());
    }

    @Override
    public void measure(IntWriter _tagNumber, IntWriter _contentLength, BoolWriter _constructed, BoolWriter _implicit)
    {
        _tagNumber.write(12); // UTF8String
        _contentLength.write(0);
        _constructed.setValue(false);
        _implicit.setValue(false);
    }

    public TextAttribute(String value)
    {
        this.setValue(value);
    }
}
