/*
 * Tests the byte buffer: each integer width written and read back in network order at given
 * offsets, a little-endian buffer reversing the bytes, and bit fields within a byte. It also
 * covers UTF-8 strings, slices that share storage with their parent, and content equality.
 * Out-of-range access must give null or throw.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DataBuffer2Test {

    @Test
    public void writesAndReadsBackEachWidthInNetworkOrder() {
        DataBuffer2 buffer = DataBuffer2.allocate(20);
        buffer.writeByteAt(0xAB, 0);
        buffer.writeShortAt(0x1234, 1);
        // The offsets pack the values back to back: 1 byte at 0, 2 at 1, 3 at 3, 4 at 6 and 8 at
        // 10, using 18 of the 20 bytes.
        buffer.writeMediumAt(0x56789A, 3);
        buffer.writeLongAt(0xDEADBEEFL, 6);
        buffer.writeUInt64At(0x0102030405060708L, 10);
        assertArrayEquals(new byte[] { (byte) 0xAB, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A },
                buffer.slice(0, 6).toArray());
        assertEquals(0xAB, buffer.readUnsignedByte(0));
        assertEquals(0x1234, buffer.readShort(1));
        assertEquals(0x56789A, buffer.readMedium(3));
        assertEquals(0xDEADBEEFL, buffer.readLongAt(6));
        assertEquals(0x0102030405060708L, buffer.readUInt64At(10));
        IntWriter end = new IntWriter(0);
        // readUnsignedInt also reports the offset after the four bytes it read: 6 + 4 = 10.
        assertEquals(0xDEADBEEFL, buffer.readUnsignedInt(6, end));
        assertEquals(10, end.getValue());
    }

    @Test
    public void littleEndianBufferReversesTheBytes() {
        // The second argument selects little-endian order.
        DataBuffer2 buffer = DataBuffer2.allocate(6, true);
        buffer.writeShortAt(0x1234, 0);
        buffer.writeLongAt(0x01020304L, 2);
        assertArrayEquals(new byte[] { 0x34, 0x12, 0x04, 0x03, 0x02, 0x01 }, buffer.toArray());
        assertEquals(0x01020304L, buffer.readLongAt(2));
    }

    @Test
    public void bitFieldsAndFlagsLeaveTheirNeighbours() {
        DataBuffer2 buffer = DataBuffer2.allocate(2);
        // The last argument is a bit offset counted from the most significant bit, so 0xA at 0 and
        // 0x5 at 4 give 0xA5.
        buffer.put4BitsAt(0xA, 0, 0);
        buffer.put4BitsAt(0x5, 0, 4);
        buffer.putBitAt(true, 1, 7);
        assertEquals(0xA5, buffer.readUnsignedByte(0));
        assertEquals(0xA, buffer.get4BitsAt(0, 0));
        // The top two bits of 0xA5 are binary 10, which is 2.
        assertEquals(2, buffer.get2BitsAt(0, 0));
        assertEquals(true, buffer.isSet(1, 7));
        assertEquals(false, buffer.isSet(1, 6));
    }

    @Test
    public void stringsAndSlicesShareTheBytes() {
        // "é" takes two bytes in UTF-8, so text is 6 bytes long and the buffer 8.
        byte[] text = Utf8Codec.encode("h\u00e9llo");
        DataBuffer2 buffer = DataBuffer2.allocate(text.length + 2);
        buffer.write(text, 2);
        assertEquals("h\u00e9llo", buffer.readStringRange(2, text.length));
        DataBuffer2 slice = buffer.slice(2);
        // A write through the slice shows in the parent, since both share the bytes.
        slice.writeByteAt('j', 0);
        assertEquals("j\u00e9llo", buffer.getString(2));
        // Content equality takes the lengths too: a buffer that starts with the same bytes differs.
        assertTrue(slice.contentEquals(buffer.slice(2)));
        assertFalse(slice.contentEquals(buffer.slice(2, 3)));
        assertFalse(buffer.slice(2, 3).contentEquals(slice));
    }

    @Test
    public void outOfRangeAccessFails() {
        DataBuffer2 buffer = DataBuffer2.allocate(8);
        // A 5-byte slice from offset 4 would need 9 of the 8 bytes, so null comes back rather than
        // an exception, as it does for a negative length.
        assertNull(buffer.slice(4, 5));
        assertNull(buffer.slice(0, -1));
        try {
            // Writing 3 bytes at offset 6 would need 9 bytes.
            buffer.write(new byte[3], 0, 3, 6);
            fail("wrote past the end");
        } catch (RuntimeException expected) {
        }
        try {
            // A four-byte read at offset 6 runs to 10, past the 8-byte end, and must throw
            // ArrayIndexOutOfBoundsException itself.
            buffer.readLongAt(6);
            fail("read past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            // Appending to a buffer taken from the context provider must throw rather than grow
            // it.
            ContextProvider.getInstance().take(4).append(DataBuffer2.allocate(1));
            fail("a pooled buffer grew");
        } catch (RuntimeException expected) {
        }
    }
}
