/*
 * Wraps an array of IdEntry values that is read from and written back to an ASN.1 DER set. parse
 * casts the element to a DerSet and parses each child with IdEntry.parse, while toDer turns each
 * entry back into DER in the same order. findByIds looks up an entry by its ids. The entries array
 * is the only state these methods share; the no-argument constructor leaves it null until
 * setEntries is called.
 */
package media.icelink;

import java.util.ArrayList;

class EntryList2 {

    // ---------------------------------------------------------------------
    //
    // Constructors.
    //
    // ---------------------------------------------------------------------

    public EntryList2() {
    }

    public EntryList2(IdEntry[] entries) {
        setEntries(entries);
    }

    // ---------------------------------------------------------------------
    //
    // Methods.
    //
    // ---------------------------------------------------------------------

    public static EntryList2 parse(Asn1Element element) {
        DerSet derSet = (DerSet)Asn1Utils.tryCast(element, DerSet.class);
        // Any element that is not a DerSet gives null instead of an exception, so callers must
        // check the result.
        if (derSet == null) return null;
        EntryList2 result = new EntryList2();
        ArrayList<IdEntry> entries = new ArrayList<IdEntry>();
        // Children are parsed in order, so the entries array keeps the order of the set's
        // children.
        for (Asn1Element child : (derSet.getChildren())) {
            entries.add(IdEntry.parse(child));
        }
        result.setEntries(entries.toArray(new IdEntry[0]));
        return result;
    }
    
    /**
     * Linear scan that returns the first entry whose ids IdUtils.areEqual reports equal to ssrcs;
     * a null entries array or no match gives null.
     */
    public IdEntry findByIds(long[] ssrcs) {
        if (this.getEntries() != null) {
            for (IdEntry entry : this.getEntries()) {
                if (IdUtils.areEqual(ssrcs, entry.getIds())) {
                    return entry;
                }
            }
        }
        
        return null;
    }

    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------

    /**
     * <p>
     * Gets the entries.
     * </p>
     *
     * @return Returns the entries.
     */
    public IdEntry[] getEntries() {
        return entries;
    }

    // ---------------------------------------------------------------------
    //
    // Private variables.
    //
    // ---------------------------------------------------------------------

    private IdEntry[] entries;

    /**
     * <p>
     * Sets the entries.
     * </p>
     *
     * @param value The entries.
     */
    public void setEntries(IdEntry[] value) {
        entries = value;
    }
    
    /**
     * Each entry's own toDer result is added in array order, so a list built by parse is written
     * back with its children in their original order.
     */
    public DerSet toDer() {
        ArrayList<Asn1Element> elements = new ArrayList<Asn1Element>();
        for (IdEntry entry : this.getEntries()) {
            elements.add(entry.toDer());
        }
        
        return new DerSet(elements.toArray(new Asn1Element[] { }));
    }
}
