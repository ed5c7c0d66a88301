package media.icelink;

/**
 * One attribute of a distinguished name: its type (object identifier) and its text value, as a DER
 * sequence of the two.
 */
class IdEntry {

    private long[] ids;
    private Identity value;

    public IdEntry(long[] ids, Identity value) {
        this.ids = ids;
        this.value = value;
    }

    public long[] getIds() {
        return ids;
    }

    public Identity getValue() {
        return value;
    }

    /**
     * Returns null unless the element is a sequence of an object identifier and a value.
     */
    public static IdEntry parse(Asn1Element element) {
        DerSequence sequence = Asn1Utils.tryCast(element, DerSequence.class);
        if (sequence == null || ArrayLengths.objectArrayLength(sequence.getChildren()) < 2) {
            return null;
        }
        Asn1LongArray ids = Asn1Utils.tryCast(sequence.getChildren()[0], Asn1LongArray.class);
        if (ids == null) {
            return null;
        }
        return new IdEntry(ids.getValues(), Identity.fromTypedValue(sequence.getChildren()[1]));
    }

    public DerSequence toDer() {
        return new DerSequence(new Asn1Element[] { new Asn1LongArray(getIds()), getValue().toLocator() });
    }
}
