package media.icelink;

class GeneralStringElement extends Asn1Element {
    //region Constructors

    /**
     * Initializes a new instance of a GeneralStringElement.
     * @param text The text of the GeneralStringElement.
     */
    public GeneralStringElement(
        final String text) {
        super();

        this.setText(text);
    }

    //endregion

    //region Functions

    /**
     * Initializes a new instance of a GeneralStringElement from a byte array.
     * @param data The data to read from.
     * @return An GeneralStringElement.
     */
    public static GeneralStringElement fromBytes(final byte[] data) {
        // The whole array is decoded as UTF-8 text.
        return new GeneralStringElement(
            Utf8Codec.decodeRange(
                data, 0, ArrayLengths.byteArrayLength(data)));
    }

    /**
     * Gets the content.
     */
    @Override
    public byte[] getContent() {
        // The content is the text encoded as UTF-8.
        return Utf8Codec.encode(this.getText());
    }

    /**
     * Returns values used when measuring the size of the header and content portions.
     * @param tag The store of value for the ASN.1 tag.
     * @param length The store of value for the content length.
     * @param constructed The store of value for whether the element definition is in a constructed form.
     * @param indefinite The store of value for whether the length is indefinite.
     */
    @Override
    public void measure(
        final IntWriter tag,
        final IntWriter length,
        final BoolWriter constructed,
        final BoolWriter indefinite) {

        // Universal tag 27 is the ASN.1 GeneralString type.
        tag.write(27);
        length.write(0);
        // The element uses primitive form with a definite length.
        constructed.setValue(false);
        indefinite.setValue(false);
    }

    //endregion

    //region Properties

    /**
     * Gets the text of the GeneralStringElement.
     * @return The text of the GeneralStringElement.
     */
    public String getText() {
        return this.text;
    }

    private String text;

    /**
     * Sets the text of the GeneralStringElement.
     * @param value The text of the GeneralStringElement.
     */
    public void setText(String value) {
        this.text = value;
    }

    //endregion
}
