/*
 * Holds two or three byte values and converts them to and from a DER sequence. parse reads two
 * UTF-8 string children and an optional StringAttribute third, and encode writes them back in the
 * same order.
 */
package media.icelink;

import java.util.ArrayList;

class ValueTriple
{
	private byte[] firstValue;
	public byte[] getFirstValue()
	{
		return firstValue;
	}
	public void setFirstValue(byte[] firstValue)
	{
		this.firstValue = firstValue;
	}

	private byte[] secondValue;
	public byte[] getSecondValue()
	{
		return secondValue;
	}
	public void setSecondValue(byte[] secondValue)
	{
		this.secondValue = secondValue;
	}

	private byte[] thirdValue;
	public byte[] getThirdValue()
	{
		return thirdValue;
	}
	public void setThirdValue(byte[] thirdValue)
	{
		this.thirdValue = thirdValue;
	}

	public ValueTriple()
	{
	}
	
	public static ValueTriple parse(Asn1Element element)
	{
		ValueTriple output = null;

		DerSequence sequence = Asn1Utils.<DerSequence>castTo(element, DerSequence.class);

		// A non-sequence, or a sequence with fewer than two children, yields null; children beyond
		// the third are ignored.
		if (sequence != null && ArrayLengths.objectArrayLength(sequence.getChildren()) >= 2)
		{
			output = new ValueTriple();
			// These casts throw ClassCastException when a child has another type, and parse does
			// not catch it.
			output.setFirstValue(((Asn1Utf8String) sequence.getChildren()[0]).getBytes());
			output.setSecondValue(((Asn1Utf8String) sequence.getChildren()[1]).getBytes());
			if (ArrayLengths.objectArrayLength(sequence.getChildren()) > 2)
			{
				output.setThirdValue(((StringAttribute) sequence.getChildren()[2]).getValueBytes());
			}
		}

		return output;
	}

	public Asn1Element encode()
	{
		ArrayList<Asn1Element> elements = new ArrayList<Asn1Element>();
		elements.add(new Asn1Utf8String(this.getFirstValue()));
		elements.add(new Asn1Utf8String(this.getSecondValue()));
		// The third element is written only when it is set, matching parse, which reads it only
		// when present.
		if (this.getThirdValue() != null)
		{
			elements.add(new StringAttribute(this.getThirdValue()));
		}
		return new DerSequence(elements.toArray(new Asn1Element[0]));
	}
}
