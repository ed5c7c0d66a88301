/*
 * Mutable pair of an RtpEncoding and key bytes that converts to and from a two-child DerSequence.
 */
package media.icelink;

class KeyInfoBuilder {
    public KeyInfoBuilder() {

    }

    private RtpEncoding encoding;
    public RtpEncoding getEncoding() { return encoding; }
    public void setEncoding(RtpEncoding value) { encoding = value; }

    private byte[] keyBytes;
    public byte[] getKeyBytes() { return keyBytes; }
    public void setKeyBytes(byte[] value) { keyBytes = value; }

    /**
     * Returns null when the element is not a DerSequence or has fewer than two children; extra
     * children are ignored.
     */
    public static KeyInfoBuilder fromElement(Asn1Element element) {

        DerSequence keyInfo = (DerSequence) Asn1Utils.tryCast(element, DerSequence.class);

        if (keyInfo == null) {
            return null;
        }

        if (ArrayLengths.objectArrayLength(keyInfo.getChildren()) < 2) {
            return null;
        }

        KeyInfoBuilder keyInfoBuilder = new KeyInfoBuilder();
        keyInfoBuilder.setEncoding(RtpEncoding.fromAttribute(keyInfo.getChildren()[0]));
        // The cast throws ClassCastException if the second child is not a StringAttribute.
        keyInfoBuilder.setKeyBytes(((StringAttribute)keyInfo.getChildren()[1]).getValueBytes());

        return keyInfoBuilder;
    }

    public DerSequence toElement() {

        // Inverse of fromElement: the encoding goes first and the key bytes, wrapped in a
        // StringAttribute, go second.
        return new DerSequence(new Asn1Element[] { getEncoding().toAttribute(), new StringAttribute(getKeyBytes()) });
    }
}
