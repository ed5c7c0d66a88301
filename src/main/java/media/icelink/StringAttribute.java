package media.icelink;

/**
 * Defines a string element of an ASN.1 stream.
 */
class StringAttribute extends Asn1Element {

    private static String emptyString = "";

    private String value;

    /**
     * Creates a new instance of the string attribute received from an ASN.1
     * stream.
     */
    public StringAttribute() {
    }

    /**
     * Creates a new instance of the string attribute.
     */
    public StringAttribute(String value) {
        setValue(value);
    }

    /**
     * Creates a new instance of the string attribute.
     */
    public StringAttribute(byte[] valueBytes) {
        setValueBytes(valueBytes);
    }

    /**
     * Converts the specified source to a string attribute.
     * 
     * @param source The source.
     */
    public static StringAttribute fromBytes(byte[] source) {
        // A source shorter than one byte has no padding byte, so it yields null instead of an
        // attribute.
        if (ArrayLengths.byteArrayLength(source) < 1) {
            return null;
        }
        // The first byte holds the padding count, and the remaining bytes are the bit data. For a
        // 3-byte source, bytes 1 and 2 are converted (offset 1, length 2).
        byte padding = source[0];
        return new StringAttribute(BitSerializer.toBitString(source, 1, ArrayLengths.byteArrayLength(source) - 1, padding));
    }

    /**
     * Gets the value of the attribute.
     */
    public String getValue() {
        return this.value == null ? emptyString : this.value;
    }

    /**
     * Gets the byte representation of the value stored in this attribute.
     */
    public byte[] getValueBytes() {
        return BitSerializer.fromBitString(getValue());
    }

    /**
     * Sets the value of the attribute.
     * 
     * @param value The value of the attribute.
     */
    public void setValue(String value) {
        // A null value is stored as the empty string, so getValue never returns null.
        this.value = value == null ? emptyString : value;
    }

    /**
     * Sets the value of the attribute.
     * 
     * @param value The byte value of the attribute.
     */
    public void setValueBytes(byte[] value) {
        setValue(BitSerializer.toBitString(value));
    }

    /**
     * Gets the string element for output to an ASN.1 stream.
     * 
     * @return The string element for output to a stream.
     */
    @Override
    public byte[] getContent() {
        IntWriter paddingWriter = new IntWriter(0);
        byte[] sourceBytes = BitSerializer.fromBitString(getValue(), paddingWriter);
        int padding = paddingWriter.getValue();
        // The content is the padding byte followed by the value bytes. Two value bytes give a
        // 3-byte result, with padding at index 0.
        byte[] result = new byte[0 + ArrayLengths.byteArrayLength(sourceBytes) + 1];
        result[0] = (byte)padding;
        ByteUtils.copy(sourceBytes, 0, result, 1, ArrayLengths.byteArrayLength(sourceBytes));
        return result;
    }

    /**
     * Gets the measurement for output to an ASN.1 stream.
     */
    @Override
    public void measure(IntWriter tag, IntWriter valueLength, BoolWriter indefinite, BoolWriter constructed) {
        // Tag 3 is the ASN.1 universal BIT STRING tag, encoded as primitive with definite length.
        tag.setValue(3);
        valueLength.setValue(0);
        indefinite.setValue(false);
        constructed.setValue(false);
    }

}
