/*
 * Holds two date-time values read from and written to a two-element DER sequence, remote first and
 * local second. The parse and toElement methods use the same order, so a round trip keeps each
 * value in place.
 */
package media.icelink;

class DateTimePair
{
    private DateTimeValue local;

    private DateTimeValue remote;


    public DateTimePair()
    {
    }

    public static DateTimePair parse(Asn1Element asn1Element)
    {
        ChildContainer sequence = (DerSequence)Asn1Utils.tryCast(asn1Element, DerSequence.class);
        if (sequence == null)
            return null;

        // Fewer than two children gives null rather than a partial pair; children past the second
        // are ignored.
        if (ArrayLengths.objectArrayLength(sequence.getChildren()) < 2)
            return null;

        DateTimePair result = new DateTimePair();

        result.setRemote(DateTimeValue.parse(sequence.getChildren()[0]));
        result.setLocal(DateTimeValue.parse(sequence.getChildren()[1]));

        return result;
    }

    public DateTimeValue getLocal()
    {
        return local;
    }

    public DateTimeValue getRemote()
    {
        return remote;
    }

    public void setLocal(DateTimeValue local)
    {
        this.local = local;
    }

    public void setRemote(DateTimeValue remote)
    {
        this.remote = remote;
    }

    public DerSequence toElement()
    {
        return new DerSequence(new Asn1Element[] { getRemote().toAsn1(), getLocal().toAsn1() });
    }

}
