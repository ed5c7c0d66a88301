/*
 * Holds an array of 64-bit integers and converts it to and from an ASN.1 DER sequence. parse
 * returns null for any element that is not a sequence, and toContainer builds a sequence whose
 * only child carries the array.
 */
package media.icelink;

class Int64ArrayValue
{
    private long[] _values;
    public long[] getValues()
    {
        return _values;
    }

    public Int64ArrayValue()
    {
    }

    public static Int64ArrayValue parse(Asn1Element element)
    {
        DerSequence sequence = (DerSequence)Asn1Utils.castOrNull(element, DerSequence.class);
        // Null input, and any element that is not a DerSequence, gives null.
        if (sequence == null)
        {
            return null;
        }
        else if (ArrayLengths.objectArrayLength(sequence.getChildren()) < 2)
        {
            return null;
        }
        Int64ArrayValue value = new Int64ArrayValue();
        // Only the first child is read, and it must be an Asn1LongArray or the cast throws.
        value.setValues(((Asn1LongArray)sequence.getChildren()[0]).getValues());
        return value;
    }

    public void setValues(long[] values)
    {
        _values = values;
    }

    public Asn1Element toContainer()
    {
        java.util.ArrayList<Asn1Element> children = new java.util.ArrayList<Asn1Element>();
        children.add(new Asn1LongArray(getValues()));
        DerSequence container = new DerSequence(children.toArray(new Asn1Element[0]));
        return container;
    }

}
