/*
 * Round-trips bytes through ByteBuilder, BitSerializer and Base642, and checks that malformed
 * Base64 and an insert past the end are rejected.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SerializationTest {

    @Test
    public void base64AndByteBuilderRoundTrip() {
        ByteBuilder builder = new ByteBuilder();
        builder.append(new byte[] { 1, 2 });
        builder.writeByte((byte) 5);
        // With false, 0x0304 is written high byte first, and inserting at index 2 puts 3, 4
        // between 1, 2 and 5.
        builder.insert(2, BitSerializer.writeUInt16(0x0304, false));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, builder.toArray());
        String text = Base642.encode(builder.toArray());
        assertEquals("AQIDBAU=", text);
        assertArrayEquals(builder.toArray(), Base642.decode(text));
        assertEquals("00000001", BitSerializer.toBitString(new byte[] { 1 }));
    }

    @Test
    public void malformedInputIsRejected() {
        // '*' is outside the Base64 alphabet, so decode gives null.
        assertNull(Base642.decode("AQ*D"));
        // tryDecode refuses '=' when it comes before a data character.
        assertFalse(Base642.tryDecode("ab=c", new ValueHolder2<byte[]>(null)));
        try {
            // Index 1 lies past the end of an empty builder.
            new ByteBuilder().insert(1, new byte[1]);
            fail("inserted past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
