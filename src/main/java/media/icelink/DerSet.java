/*
 * Builds and decodes a DER SET element. parse decodes back-to-back encoded elements from a byte
 * array into children. getContent sorts a copy of the children by the tag each reports from
 * measure, then joins their encodings. measure reports this element itself as constructed,
 * definite-length, with tag 17.
 */
package media.icelink;

import java.util.ArrayList;

class DerSet extends ChildContainer {

    public DerSet() {
    }

    /**
     * Only the tag decides order, so two children with the same tag compare Equal whatever their
     * lengths or contents.
     */
    private static int getSortKey(Asn1Element element) {
        IntWriter tagWriter = new IntWriter(0);
        IntWriter contentLengthWriter = new IntWriter(0);
        BoolWriter isConstructedWriter = new BoolWriter(false);
        BoolWriter isIndefiniteLengthWriter = new BoolWriter(false);
        element.measure(tagWriter, contentLengthWriter, isConstructedWriter, isIndefiniteLengthWriter);
        int tag = tagWriter.getValue();
        int contentLength = contentLengthWriter.getValue();
        boolean isContructed = isConstructedWriter.getValue();
        boolean isIndefiniteLength = isIndefiniteLengthWriter.getValue();
        return tag;
    }

    public static DerSet parse(byte[] data) {
        ArrayList<Asn1Element> tempChildren = new ArrayList<Asn1Element>();
        IntWriter bytesRead;
        // Each pass moves i forward by the byte count that decodeBytesAt reports for the child it
        // just read, so children must fill data end to end.
        for (int i = 0; i < ArrayLengths.byteArrayLength(data); i += bytesRead.getValue()) {
            bytesRead = new IntWriter(0);
            Asn1Element child = Asn1Element.decodeBytesAt(data, i, bytesRead);
            // One child that fails to decode makes the whole set parse fail.
            if (child == null) {
                return null;
            }
            tempChildren.add(child);
        }
        return new DerSet(tempChildren.toArray(new Asn1Element[0]));
    }

    private static Comparison compareItems(Asn1Element x, Asn1Element y) {
        // A null x sorts before anything, even another null.
        if (x == null) {
            return Comparison.Negative;
        }
        if (y == null) {
            return Comparison.Positive;
        }
        int xSortKey = getSortKey(x);
        int ySortKey = getSortKey(y);
        if (xSortKey < ySortKey) {
            return Comparison.Negative;
        }
        if (xSortKey > ySortKey) {
            return Comparison.Positive;
        }
        return Comparison.Equal;
    }

    @Override
    public byte[] getContent() {
        // An empty set has no valid content; the error is logged and null is returned.
        if (ArrayLengths.objectArrayLength(super.getChildren()) == 0) {
            Log.error("Set must contain at least one value.");
            return null;
        }
        // Sorting a copy leaves the stored children array in its original order.
        ArrayList<Asn1Element> children = new ArrayList<Asn1Element>();
        for (Asn1Element child : super.getChildren()) {
            children.add(child);
        }
        Sorting.sort(children, new BinaryFunction() {
            public Comparison invoke(Asn1Element x, Asn1Element y) {
                return compareItems(x, y);
            }

            // Bridges the untyped BinaryFunction call to the typed comparison above.
            @Override
            public Object invoke(Object x, Object y) {
                return invoke((Asn1Element) x, (Asn1Element) y);
            }
        });
        ByteBuilder content = new ByteBuilder();
        for (Asn1Element child : children) {
            // Null children, which sort first, add no bytes.
            if (child != null) {
                content.append(child.getEncoded());
            }
        }
        return content.toBytes();
    }

    @Override
    public void measure(IntWriter tagWriter, IntWriter contentLengthWriter, BoolWriter isConstructedWriter, BoolWriter isIndefiniteLengthWriter) {
        // 17 is the universal ASN.1 tag for SET.
        tagWriter.setValue(17);
        contentLengthWriter.setValue(0);
        isConstructedWriter.setValue(true);
        isIndefiniteLengthWriter.setValue(false);
    }

    public DerSet(Asn1Element[] children) {
        super.setChildren(children);
    }
}
