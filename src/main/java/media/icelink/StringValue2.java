package media.icelink;

/**
 * ASN.1 string element.
 */
class StringValue2 extends Asn1Element {

    /**
     * Instantiates a new instance of the StringValue2 class.
     * @param value The value.
     */
    public StringValue2(String value) {
        super();
        setValue(value);
    }
    
    /**
     * Gets a StringValue2 from bytes.
     * @param bytes The bytes.
     * @return The StringValue2.
     */
    public static StringValue2 fromBytes(byte[] bytes) {
        // Decodes the whole byte array as UTF-8.
        return new StringValue2(Utf8Codec.decodeRange(bytes, 0, ArrayLengths.byteArrayLength(bytes)));
    }

    // ---------------------------------------------------------------------
    //
    // Private members.
    //
    // ---------------------------------------------------------------------

    private String value10;

    /**
     * <p>
     * Gets the value.
     * </p>
     *
     * @return Returns the value.
     */
    public String getValue6() {
        return value10;
    }

    /**
     * <p>
     * Sets the value.
     * </p>
     *
     * @param value The value.
     */
    public void setValue(String value) {
        value10 = value;
    }

    @Override
    public byte[] getContent() {
        // Content is the UTF-8 encoding of the value and is produced again on every call.
        return Utf8Codec.encode(this.getValue6());
    }

    @Override
    public void measure(IntWriter writtenLength, IntWriter length, BoolWriter constructed, BoolWriter indefinite) {
        // The header is primitive with a definite length; 0 is written as the length here.
        writtenLength.setValue(22);
        length.setValue(0);
        constructed.setValue(false);
        indefinite.setValue(false);
    }
}
