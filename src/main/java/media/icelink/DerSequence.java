package media.icelink;

import java.util.ArrayList;

/**
 * An ASN.1 SEQUENCE (universal tag 16, constructed): its content is the encodings of its children
 * in order.
 */
class DerSequence extends ChildContainer {

    public DerSequence() {
    }

    public DerSequence(Asn1Element[] children) {
        super.setChildren(children);
    }

    /**
     * Decodes back-to-back elements until the data ends. If any element fails to decode, the whole
     * parse returns null.
     */
    public static DerSequence fromBytes(byte[] data) {
        ArrayList<Asn1Element> children = new ArrayList<Asn1Element>();
        IntWriter bytesRead;
        for (int i = 0; i < ArrayLengths.byteArrayLength(data); i += bytesRead.getValue()) {
            bytesRead = new IntWriter(0);
            Asn1Element child = Asn1Element.decodeBytesAt(data, i, bytesRead);
            if (child == null) {
                return null;
            }
            children.add(child);
        }
        return new DerSequence(children.toArray(new Asn1Element[0]));
    }

    @Override
    public byte[] getContent() {
        ByteBuilder content = new ByteBuilder();
        if (super.getChildren() != null) {
            for (Asn1Element child : super.getChildren()) {
                if (child != null) {
                    content.append(child.getEncoded());
                }
            }
        }
        return content.toBytes();
    }

    @Override
    public void measure(IntWriter tagWriter, IntWriter tagClassWriter, BoolWriter isConstructedWriter, BoolWriter isIndefiniteLengthWriter) {
        tagWriter.setValue(16);
        tagClassWriter.setValue(0);
        isConstructedWriter.setValue(true);
        isIndefiniteLengthWriter.setValue(false);
    }
}
