/*
 * Represents an ASN.1 string carried as UTF-8. Its content is the encoded string, fromBytes
 * decodes a whole array back into one, and measure reports tag 25 in class 0, constructed and
 * definite-length.
 */
package media.icelink;

class StringAttribute2 extends Asn1Element
{

	public StringAttribute2(String value)
	{
		this.setValue(value);
	}

	public static StringAttribute2 fromBytes(byte[] bytes)
	{
		return new StringAttribute2(Utf8Codec.decodeRange(bytes, 0, ArrayLengths.byteArrayLength(bytes)));
	}

	public String getValue(){return value;}
	public void setValue(String value){this.value = value;}
	private String value;

	@Override
	public byte[] getContent()
	{
		return Utf8Codec.encode(this.getValue());
	}

	@Override
	public void measure(IntWriter tag, IntWriter tagClass, BoolWriter isPrimitive, BoolWriter isIndefinite)
	{
		tag.setValue(25);
		tagClass.setValue(0);

		isPrimitive.setValue(false);
		isIndefinite.setValue(false);
	}

}
