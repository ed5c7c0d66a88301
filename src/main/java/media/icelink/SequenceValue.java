/*
 * Maps between a value object and a DER sequence made of an integer array, an optional flag, and a
 * string of bytes. toSequence writes the flag element only when the flag is true. parse tells the
 * two layouts apart by child count: with two children the flag stays false, and with three the
 * middle child is the flag.
 */
package media.icelink;

import java.util.ArrayList;

class SequenceValue extends DerSequence 
{
	private boolean flag;

	private long[] integers;

	private byte[] bytes;

	public SequenceValue()
	{
	}

	public boolean getFlag() 
	{
		return flag;
	}

	public long[] getIntegers() 
	{
		return integers;
	}

	public byte[] getBytes() 
	{
		return bytes;
	}

	public void setFlag(boolean value) 
	{
		 flag = value;
	}

	public void setIntegers(long[] value) 
	{
		 integers = value;
	}

	public void setBytes(byte[] value) 
	{
		 bytes = value;
	}
	
	public DerSequence toSequence() 
	{
		ArrayList children = new ArrayList();
		children.add(new Asn1LongArray(this.getIntegers()));
		// Leaving the flag out when it is false produces the two-child form, which parse reads
		// back as false.
		if (this.getFlag()) {
			children.add(new FlagParameter(this.getFlag()));
		}
		children.add(new Asn1Utf8String(this.getBytes()));
		return new DerSequence((Asn1Element[])children.toArray(new Asn1Element[0]));
	}
	
	public static SequenceValue parse(Asn1Element element) 
	{
		DerSequence sequence_ = (DerSequence)Asn1Utils.cast(element, DerSequence.class);
		if (sequence_ == null)
		{
			return null;
		}

		// Fewer than two children gives null; otherwise the casts assume the expected element
		// types and throw ClassCastException on any other type.
		if (ArrayLengths.objectArrayLength(sequence_.getChildren()) < 2)
		{
			return null;
		}

		SequenceValue val = new SequenceValue();

		if (ArrayLengths.objectArrayLength(sequence_.getChildren()) < 3)
		{
			val.setIntegers(((Asn1LongArray)sequence_.getChildren()[0]).getValue());
			val.setBytes(((Asn1Utf8String)sequence_.getChildren()[1]).getBytes());
		}
		else
		{
			val.setIntegers(((Asn1LongArray)sequence_.getChildren()[0]).getValue());
			val.setFlag(((FlagParameter)sequence_.getChildren()[1]).getFlag());
			val.setBytes(((Asn1Utf8String)sequence_.getChildren()[2]).getBytes());
		}

		return val;
	}
	
}
