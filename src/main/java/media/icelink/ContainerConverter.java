/*
 * Wraps a DER sequence whose children are each converted to and from a SequenceValue. parse maps
 * every child of the sequence through SequenceValue.parse, and toContainer rebuilds a DerSequence
 * from each item's toSequence in the same order.
 */
package media.icelink;

import java.util.ArrayList;

class ContainerConverter {

    private SequenceValue[] items;

    public ContainerConverter() {
    }

    public static ContainerConverter parse(Asn1Element element) {
        DerSequence container = Asn1Utils.cast(element, DerSequence.class);
        // When the cast of the element to a DerSequence yields null, no converter is built.
        if (container == null) {
            return null;
        }
        ContainerConverter result = new ContainerConverter();
        ArrayList<SequenceValue> tempItems = new ArrayList<SequenceValue>();
        for (Asn1Element item : container.getChildren()) {
            tempItems.add(SequenceValue.parse(item));
        }
        result.setItems(tempItems.toArray(new SequenceValue[0]));
        return result;
    }

    public SequenceValue[] getItems() {
        return this.items;
    }

    public void setItems(SequenceValue[] value) {
        this.items = value;
    }

    public DerSequence toContainer() {
        ArrayList<Asn1Element> tempItems = new ArrayList<Asn1Element>();
        // Requires items to be set first, by parse or setItems.
        for (SequenceValue item : this.getItems()) {
            tempItems.add(item.toSequence());
        }
        return new DerSequence(tempItems.toArray(new Asn1Element[0]));
    }
}
