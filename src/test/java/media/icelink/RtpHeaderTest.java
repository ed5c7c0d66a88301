/*
 * Checks RtpHeader writing and parsing against the fixed RTP layout. The header() helper fills the
 * mandatory fields, and the tests add contributing sources and an extension, compare raw bytes,
 * and parse the result back. Truncated input parses to null, and a CSRC count that disagrees with
 * the source list makes write throw.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RtpHeaderTest {

    /**
     * Each field has distinct byte values, so the byte checks can tell where each field landed.
     */
    private static RtpHeader header() {
        RtpHeader header = new RtpHeader();
        header.setVersion(2);
        header.setPayloadType(111);
        header.setSequenceNumber(0xBEEF);
        header.setTimestamp(0x89ABCDEFL);
        header.setSsrc(0x12345678L);
        return header;
    }

    @Test
    public void headerWithSourcesAndExtensionIsWrittenAndParsed() {
        RtpHeader header = header();
        header.setMarker(true); // the packetizers' end-of-frame flag: RTP's M bit
        header.setCsrcCount(2);
        // 0xFFFFFFFF checks that a full unsigned 32-bit CSRC survives the round trip in a long
        // without sign extension.
        header.setContributingSources(new long[] {1, 0xFFFFFFFFL});
        // The id bytes 0xBE 0xDE and four data bytes make one 32-bit word, so getLength gives 1
        // after parsing.
        header.setExtension(new HeaderExtension(new byte[] {(byte) 0xBE, (byte) 0xDE}, new byte[] {0x10, 0x22, 0x33, 0x00}));
        // 12 fixed bytes, 8 for the two CSRCs, 4 for the extension header and 4 for its data.
        assertEquals(12 + 8 + 4 + 4, header.getSize());

        DataBuffer2 buf = DataBuffer2.allocate(header.getSize());
        header.write(buf, 0);
        byte[] b = buf.toArray();
        assertEquals(0x92, b[0] & 0xFF); // V=2, X=1, CC=2
        assertEquals(0x80 | 111, b[1] & 0xFF); // M=1, PT=111
        assertEquals(0x89, b[4] & 0xFF); // timestamp in bytes 4-7
        assertEquals(0x12, b[8] & 0xFF); // SSRC in bytes 8-11

        RtpHeader parsed = RtpHeader.parse(buf);
        assertEquals(2, parsed.getVersion());
        assertEquals(111, parsed.getPayloadType());
        assertEquals(0xBEEF, parsed.getSequenceNumber());
        assertEquals(0x89ABCDEFL, parsed.getTimestamp());
        assertEquals(0x12345678L, parsed.getSsrc());
        assertTrue(parsed.isMarker());
        assertArrayEquals(new long[] {1, 0xFFFFFFFFL}, parsed.getContributingSources());
        assertTrue(parsed.hasExtensionFlag());
        assertArrayEquals(new byte[] {(byte) 0xBE, (byte) 0xDE}, parsed.getExtension().getId());
        assertEquals(1, parsed.getExtension().getLength());
    }

    @Test
    public void truncatedHeadersAreRejected() {
        // 11 bytes is one short of the 12-byte fixed header.
        assertNull(RtpHeader.parse(DataBuffer2.allocate(11)));
        RtpHeader header = header();
        header.setCsrcCount(1);
        header.setContributingSources(new long[] {7});
        DataBuffer2 buf = DataBuffer2.allocate(16);
        header.write(buf, 0);
        // A header with one CSRC needs 16 bytes, so 15 leaves the CSRC incomplete.
        assertNull(RtpHeader.parse(buf.slice(0, 15)));
    }

    @Test
    public void sourceCountMustMatchTheSources() {
        RtpHeader header = header();
        header.setCsrcCount(2);
        // Two sources are announced but only one is given, so write throws instead of writing a
        // mismatched header.
        header.setContributingSources(new long[] {7});
        try {
            header.write(DataBuffer2.allocate(20), 0);
            fail();
        } catch (RuntimeException expected) {
            // The message is carried by the cause of the thrown exception.
            assertTrue(expected.getCause().getMessage().contains("Contributing sources"));
        }
    }
}
