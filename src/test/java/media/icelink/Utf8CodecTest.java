/*
 * Tests that text holding characters of 1, 2, 3 and 4 UTF-8 bytes (the last a surrogate pair)
 * survives encoding and decoding, that byteLength matches the encoded size, and that
 * decodeRange(offset 3, length 3) yields the third character alone.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Utf8CodecTest {

    @Test
    public void encodesAndDecodesMultiByteText() {
        String text = "a\u00e9\u20ac\ud834\udd1e";
        byte[] bytes = Utf8Codec.encode(text);
        assertEquals(1 + 2 + 3 + 4, bytes.length);
        assertEquals(bytes.length, Utf8Codec.byteLength(text));
        assertEquals(text, Utf8Codec.decode(bytes));
        assertEquals("\u20ac", Utf8Codec.decodeRange(bytes, 3, 3));
    }
}
