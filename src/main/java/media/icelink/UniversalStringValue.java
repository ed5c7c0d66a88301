/*
 * Wraps text as an ASN.1 UniversalString: fromBytes decodes content bytes as UTF-32BE, getContent
 * encodes the held text back with that same charset, and measure reports the tag header of a
 * primitive, definite-length universal element with tag 28.
 */
package media.icelink;

import java.nio.charset.Charset;

/**
 * An ASN.1 UniversalString (universal tag 28): text as 4-byte big-endian code points.
 */
class UniversalStringValue extends Asn1Element {

    /**
     * UTF-32BE gives exactly four big-endian bytes per code point.
     */
    private static final Charset UTF_32 = Charset.forName("UTF-32BE");

    private String text;

    public UniversalStringValue(String text) {
        this.text = text;
    }

    public static UniversalStringValue fromBytes(byte[] data) {
        return new UniversalStringValue(new String(data, UTF_32));
    }

    public String getText() {
        return text;
    }

    @Override
    public byte[] getContent() {
        return text.getBytes(UTF_32);
    }

    @Override
    public void measure(IntWriter tag, IntWriter tagClass, BoolWriter constructed, BoolWriter indefiniteLength) {
        tag.setValue(28);
        // Class 0 is the universal class, so tag 28 reads as UniversalString.
        tagClass.setValue(0);
        constructed.setValue(false);
        indefiniteLength.setValue(false);
    }
}
