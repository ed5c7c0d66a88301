/*
 * Models an ASN.1 element with no content: it measures as zero content bytes, primitive and
 * definite-length, and parse accepts only empty input.
 */
package media.icelink;

class EmptyAttribute extends Asn1Element
{

	@Override
	public void measure(IntWriter identifierSizeWriter, IntWriter contentSizeWriter, BoolWriter constructedWriter, BoolWriter indefiniteWriter)
	{
		identifierSizeWriter.write(5);
		contentSizeWriter.write(0);
		constructedWriter.setValue(false);
		indefiniteWriter.setValue(false);
	}

	@Override
	public byte[] getContent()
	{
		return new byte[0];
	}

	public EmptyAttribute()
	{

	}

	public static EmptyAttribute parse(byte[] data)
	{
		EmptyAttribute output;

		// Any nonempty input yields null rather than an exception.
		if (ArrayLengths.byteArrayLength(data) != 0)
		{
			output = null;
		}
		else
		{
			output = new EmptyAttribute();
		}

		return output;
	}
}
