/*
 * ASN.1 element holding a Date, written as UTF-8 timestamp text ending in Z and read back from
 * such bytes by fromBytes.
 */
package media.icelink;

import java.util.Date;

class Asn1GeneralizedTime extends Asn1Element {
    private Date date = new Date();

    public Asn1GeneralizedTime() {
    }

    public Asn1GeneralizedTime(Date value) {
        setDate(value);
    }

    // --- static methods ---

    public static Asn1GeneralizedTime fromBytes(byte[] value) {
        // Decodes the whole array as UTF-8 and hands the text to parseDate; no separate length or
        // format check happens here.
        return new Asn1GeneralizedTime(Asn1Element.parseDate(Utf8Codec.decodeRange(value, 0, ArrayLengths.byteArrayLength(value))));
    }

    // --- accessors ---

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        date = value;
    }

    // --- overrides ---

    @Override
    public byte[] getContent() {
        // Each of the six timestamp fields is formatted with width 2, and a literal Z is appended
        // before UTF-8 encoding.
        return Utf8Codec.encode(Strings.append(Asn1Element.formatTimestamp(getDate(), 2, 2, 2, 2, 2, 2), "Z"));
    }

    @Override
    public void measure(IntWriter tagSink, IntWriter contentLengthSink, BoolWriter isConstructedSink, BoolWriter isIndefiniteSink) {
        // Reports tag 23, primitive form and definite length; the content length sink receives 0.
        tagSink.write(23);
        contentLengthSink.write(0);
        isConstructedSink.setValue(false);
        isIndefiniteSink.setValue(false);
    }
}
