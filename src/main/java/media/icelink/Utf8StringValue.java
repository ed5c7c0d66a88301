/*
 * An ASN.1 element holding a string. Its content is the UTF-8 encoding of the value, and fromBytes
 * decodes a whole byte array back into one.
 */
package media.icelink;

class Utf8StringValue extends Asn1Element
{
    public Utf8StringValue(String str)
    {
        super();
        setValue(str);
    }

    private String _value;
    public String getValue()
    {
        return _value;
    }

    public static Utf8StringValue fromBytes(byte[] bytes)
    {
        // The whole array is decoded, from offset 0 to its length.
        Utf8StringValue self = new Utf8StringValue(Utf8Codec.decodeRange(bytes, 0, ArrayLengths.byteArrayLength(bytes)));
        return self;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    @Override
    public byte[] getContent()
    {
        return Utf8Codec.encode(getValue());
    }

    @Override
    public void measure(
        IntWriter tagWriter,
        IntWriter tagLengthWriter,
        BoolWriter constructedWriter,
        BoolWriter indefiniteWriter)
    {
        // Reports tag 18, a tag length of 0, a primitive (not constructed) encoding and a definite
        // length.
        tagWriter.write(18);
        tagLengthWriter.write(0);
        constructedWriter.setValue(false);
        indefiniteWriter.setValue(false);
    }

}
