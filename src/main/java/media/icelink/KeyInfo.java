package media.icelink;

import java.util.ArrayList;

/**
 * The to-be-signed part of an X.509 certificate: version, serial number, signature algorithm,
 * issuer, validity, subject, subject public key and extensions, in that order in a DER sequence.
 * The version and the extensions are explicitly tagged [0] and [3].
 */
class KeyInfo {

    private long version;
    private byte[] serialNumber;
    private RtpEncoding signature;
    private CandidateList issuer;
    private DateTimePair validity;
    private CandidateList subject;
    private KeyInfoBuilder subjectPublicKeyInfo;
    private SequenceValue[] extensions;

    /**
     * Returns null unless the element is a sequence with at least the six fields that have no
     * default.
     */
    public static KeyInfo parse(Asn1Element element) {
        DerSequence sequence = Asn1Utils.tryCast(element, DerSequence.class);
        if (sequence == null || ArrayLengths.objectArrayLength(sequence.getChildren()) < 6) {
            return null;
        }
        Asn1Element[] children = sequence.getChildren();
        KeyInfo info = new KeyInfo();
        int i = 0;
        IntWriter tag = new IntWriter(-1);
        Asn1Element version = RtpPacket2.decodePayload(children[0], tag);
        if (tag.getValue() == 0) {
            info.version = ((IntegerValue)version).getValue8();
            i++;
        }
        if (children.length < i + 6) {
            return null;
        }
        info.serialNumber = ((IntegerValue)children[i++]).getData();
        info.signature = RtpEncoding.fromAttribute(children[i++]);
        info.issuer = CandidateList.fromDescription(children[i++]);
        info.validity = DateTimePair.parse(children[i++]);
        info.subject = CandidateList.fromDescription(children[i++]);
        info.subjectPublicKeyInfo = KeyInfoBuilder.fromElement(children[i++]);
        for (; i < children.length; i++) {
            Asn1Element extensions = RtpPacket2.decodePayload(children[i], tag);
            if (tag.getValue() == 3) {
                ArrayList<SequenceValue> list = new ArrayList<SequenceValue>();
                for (Asn1Element extension : ((DerSequence)extensions).getChildren()) {
                    list.add(SequenceValue.parse(extension));
                }
                info.extensions = list.toArray(new SequenceValue[0]);
            }
        }
        return info;
    }

    public DerSequence toAsn1() {
        ArrayList<Asn1Element> children = new ArrayList<Asn1Element>();
        if (version != 0) {
            children.add(explicit(0, new IntegerValue(version)));
        }
        children.add(new IntegerValue(serialNumber));
        children.add(signature.toAttribute());
        children.add(issuer.toDescription());
        children.add(validity.toElement());
        children.add(subject.toDescription());
        children.add(subjectPublicKeyInfo.toElement());
        if (extensions != null) {
            ArrayList<Asn1Element> list = new ArrayList<Asn1Element>();
            for (SequenceValue extension : extensions) {
                list.add(extension.toSequence());
            }
            children.add(explicit(3, new DerSequence(list.toArray(new Asn1Element[0]))));
        }
        return new DerSequence(children.toArray(new Asn1Element[0]));
    }

    /**
     * A context-specific, constructed element that holds the encoding of one element.
     */
    private static Asn1Element explicit(int tag, Asn1Element element) {
        return RtpPacket2.create(tag, 128, true, false, element.getEncoded());
    }
}
