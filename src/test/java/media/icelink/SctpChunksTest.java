/*
 * Checks SCTP chunk encoding and decoding. Several chunk kinds are concatenated into one packet
 * and parsed back one at a time with SctpPacket2.parse. Its IntWriter reports the bytes consumed
 * so the caller can move its offset forward, and malformed input returns null with that count set
 * to 0. The file also covers SortedPacketCache ordering across the 32-bit TSN wrap and the signed
 * state cookie of SctpAssociation.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SctpChunksTest {

    /**
     * Joins the byte arrays in order into one packet.
     */
    private static byte[] concat(byte[]... parts) {
        ByteBuilder builder = new ByteBuilder();
        for (byte[] part : parts) {
            builder.append(part);
        }
        return builder.toArray();
    }

    @Test
    public void chunksOfOnePacketAreWrittenAndParsedInTurn() {
        // TSN 0xFFFFFFFE sits near the top of the 32-bit range and must come back unchanged as an
        // unsigned value; the payload "hi!" is 3 bytes.
        SctpDataChunk data = new SctpDataChunk(false, true, true, 0xFFFFFFFEL, 3, 7, 51, "hi!".getBytes(), false);
        SctpErrorChunk error = new SctpErrorChunk(new RtcpPacket[] { new InvalidStreamIdentifierCause(9),
                new StaleCookieError(new NullableLong(1500L)) });
        byte[] packet = concat(data.toBytes(), new CookieAckChunk().toBytes(), error.toBytes(),
                new SctpUnknownChunk(0x7f, 1, new byte[] { 1, 2, 3, 4, 5 }).toBytes());
        // DATA: 16-byte header + 3 payload bytes, padded to 20.
        assertEquals(20, data.toBytes().length);

        // parse writes the consumed length here, and each call's value is added to offset to reach
        // the next chunk.
        IntWriter read = new IntWriter(0);
        int offset = 0;
        SctpDataChunk data2 = (SctpDataChunk) SctpPacket2.parse(packet, offset, read);
        // The consumed length includes the padding byte, so it is 20, not 19.
        assertEquals(20, read.getValue());
        assertEquals(0xFFFFFFFEL, data2.getTsn());
        assertEquals(3, data2.getStreamId());
        assertEquals(51, data2.getPayloadProtocolId());
        assertArrayEquals("hi!".getBytes(), data2.getPayload());
        assertTrue(data2.isBeginning() && data2.isEnding());
        offset += read.getValue();

        // COOKIE ACK has no body, so it parses from its 4-byte header alone.
        assertTrue(SctpPacket2.parse(packet, offset, read) instanceof CookieAckChunk);
        offset += read.getValue();

        SctpErrorChunk error2 = (SctpErrorChunk) SctpPacket2.parse(packet, offset, read);
        assertEquals(2, error2.getCauses().length);
        // Cause code 1 is the invalid stream identifier cause.
        assertEquals(1, error2.getCauses()[0].getType());
        assertEquals(1500L, ((StaleCookieError) error2.getCauses()[1]).getCookieLife());
        offset += read.getValue();

        SctpPacket2 unknown = SctpPacket2.parse(packet, offset, read);
        assertTrue(unknown instanceof SctpUnknownChunk);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ((SctpUnknownChunk) unknown).getValue());
        // The last chunk ends exactly at the packet's end, so every byte is accounted for.
        assertEquals(packet.length, offset + read.getValue());
        // Re-encoding the unknown chunk reproduces its input bytes, including the padding after
        // its 5 value bytes.
        assertArrayEquals(java.util.Arrays.copyOfRange(packet, offset, packet.length), unknown.toBytes());
    }

    @Test
    public void malformedChunksAreRefused() {
        // read starts at 7 each time so the test can see parse reset it to 0 on failure.
        IntWriter read = new IntWriter(7);
        // A SACK whose length runs past the data.
        assertNull(SctpPacket2.parse(new byte[] { 3, 0, 0, 40, 0, 0, 0, 1 }, 0, read));
        assertEquals(0, read.getValue());
        // An offset past the end.
        read.setValue(7);
        assertNull(SctpPacket2.parse(new byte[] { 0, 0, 0, 4 }, 9, read));
        assertEquals(0, read.getValue());
        // An unknown error cause code fails the error chunk.
        read.setValue(7);
        assertNull(SctpErrorChunk.parse(new byte[] { 9, 0, 0, 8, 0, 99, 0, 4 }, read));
        assertEquals(0, read.getValue());
    }

    @Test
    public void cacheKeepsChunksInSerialNumberOrderAcrossTheWrap() {
        SortedPacketCache cache = new SortedPacketCache() { };
        // These keys straddle the wrap: in serial-number order, 0xFFFFFFF0 and 0xFFFFFFFF come
        // before 2 and 5.
        for (long tsn : new long[] { 5, 0xFFFFFFF0L, 2, 0xFFFFFFFFL }) {
            cache.add(new SctpDataChunk(false, true, true, tsn, 0, 0, 51, new byte[0], false));
        }
        // getKeys lists the newest first: 5, then 2, then the pre-wrap 0xFFFFFFFF and 0xFFFFFFF0.
        assertArrayEquals(new long[] { 5, 2, 0xFFFFFFFFL, 0xFFFFFFF0L }, cache.getKeys());
        assertEquals(5, cache.getLatestKey());
        // getFloor gives the nearest chunk strictly before its key, so the floor of 5 is 2 and not
        // 5 itself.
        assertEquals(2, cache.getFloor(5).getTsn());
        // Keys that are not cached: the nearest chunk after, and the nearest before across the wrap.
        assertEquals(5, cache.getCeiling(3).getTsn());
        assertEquals(0xFFFFFFFFL, cache.getFloor(1).getTsn());
        assertTrue(cache.remove(2));
        // With 2 removed, the floor of 5 reaches back across the wrap to 0xFFFFFFFF.
        assertEquals(0xFFFFFFFFL, cache.getFloor(5).getTsn());
        // Removing up to a TSN takes the earlier chunks and keeps the later ones.
        cache.removeBefore(0xFFFFFFFFL);
        // Only 5 remains, so the TSN passed to removeBefore is removed as well.
        assertArrayEquals(new long[] { 5 }, cache.getKeys());
    }

    @Test
    public void stateCookieIsSignedAndRestoresTheAssociation() {
        // The four longs come back from the cookie as peer verification tag, cookie life, cookie
        // stamp and last sent; the last argument is the secret key that signs the cookie.
        SctpAssociation association = new SctpAssociation(100L, 60000L, 12345L, 777L, 5, DataBuffer2.wrap("0123456789".getBytes()));
        byte[] cookie = association.createCookie().toBytes();
        // The encoded cookie is 47 bytes, and decode reports consuming all of them.
        assertEquals(47, cookie.length);

        IntWriter read = new IntWriter(0);
        SctpAssociation restored = new SctpAssociation(SessionCookie.decode(cookie, read, association.getSecretKey()));
        assertEquals(47, read.getValue());
        assertEquals(100L, restored.getPeerVerificationTag());
        assertEquals(60000L, restored.getCookieLife());
        assertEquals(12345L, restored.getCookieStamp());
        assertEquals(777L, restored.getLastSent());

        // A different key fails verification, so decode returns null and sets the count to 0.
        assertNull(SessionCookie.decode(cookie, read, DataBuffer2.wrap("another key".getBytes())));
        assertEquals(0, read.getValue());
        // Flipping a single bit in the cookie also makes decode return null.
        cookie[3] ^= 1;
        assertNull(SessionCookie.decode(cookie, read, association.getSecretKey()));
        // Without a secret key, no cookie is created.
        assertNull(new SctpAssociation(1L, 1L, 1L, 1L, 1, null).createCookie());
    }
}
