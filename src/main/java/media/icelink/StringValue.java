/*
 * ASN.1 element that holds a string as UTF-8 content; measure reports tag 0x1A and sets the
 * constructed flag to false.
 */
package media.icelink;

class StringValue extends Asn1Element {

    public StringValue(String value) {
        
        setValue(value);
    }

    public static StringValue fromBytes(byte[] content) {

        // Decodes the whole content array from offset 0 as UTF-8.
        return new StringValue(Utf8Codec.decodeRange(content, 0, ArrayLengths.byteArrayLength(content)));

    }

    private String value;
    public String getValue3() { return value; }
    public void setValue(String value) { this.value = value; }

    @Override
    public byte[] getContent() {
        return Utf8Codec.encode(getValue3());
    }

    @Override
    public void measure(IntWriter tag, IntWriter length, BoolWriter constructed, BoolWriter directLength) {

        tag.setValue(0x1A);
        
        // Length is reported as 0 here, not computed from the content.
        length.setValue(0);
        constructed.setValue(false);
        directLength.setValue(false);
    }
}
