/*
 * Writes RTCP packets of several kinds into one compound buffer and parses them back with
 * DataBuffer.fromBuffer. It checks that each packet keeps its type, fields and counts. The
 * compound helper concatenates whole packets, which is how a compound RTCP datagram is laid out.
 * Other cases check a BYE's exact header bytes, and that short or overrunning input yields null or
 * a thrown exception.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RtcpCompoundTest {

    /**
     * Appends each packet's full buffer in argument order; the tests expect fromBuffer to return
     * them in that same order.
     */
    private static byte[] compound(DataBuffer... packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DataBuffer packet : packets) {
            byte[] bytes = packet.getBuffer().toArray();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Test
    public void senderReportSdesNackAndPliAreWrittenAndParsedBack() {
        DataBuffer2 block = DataBuffer2.allocate(Chunk.getSize());
        // Writes 0x1234 at offset 0 of the report block, and it is read back from the first chunk
        // after parsing.
        block.writeLongAt(0x1234, 0);
        SctpMessage sr = new SctpMessage(new Chunk[] { new Chunk(block) });
        // These two values are read back through getLongValue and getFieldAt8 after the round
        // trip.
        sr.setLongValue(0x11223344L);
        sr.setFieldAt8(0x0102030405060708L);
        // V=2, one report block, type 200, (4 + 4 + 20 + 24) / 4 - 1 words.
        assertArrayEquals(new byte[] { (byte) 0x81, (byte) 200, 0, 12 }, sr.getBuffer().slice(0, 4).toArray());

        // One chunk: SSRC, CNAME "abc", the null item and padding.
        DataBuffer2 sdes = DataBuffer2.wrap(ByteUtils.hexToBytes("81CA00030000AAAA0103616263000000"));
        // The item bytes 1, 2, 0, 5 are read back as two 16-bit values: 0x0102 and 5.
        GenericNackFrame nack = new GenericNackFrame(new NackItem(DataBuffer2.wrap(new byte[] { 1, 2, 0, 5 })));
        PictureLossIndication pli = new PictureLossIndication();
        // Offset 8 follows the 4-byte common header and the 4-byte sender SSRC, and
        // getMediaSourceId reads the value back as 0x5566.
        pli.getBuffer().writeLongAt(0x5566, 8);

        byte[] wire = compound(sr, new DataBuffer(sdes), nack, pli);
        DataBuffer[] packets = DataBuffer.fromBuffer(DataBuffer2.wrap(wire));

        // Four packets back means each length field led the parser exactly to the next header.
        assertEquals(4, packets.length);
        SctpMessage srBack = (SctpMessage) packets[0];
        assertEquals(0x11223344L, srBack.getLongValue());
        assertEquals(0x0102030405060708L, srBack.getFieldAt8());
        assertEquals(1, srBack.getChunks().length);
        assertEquals(0x1234, srBack.getChunks()[0].getBuffer().readLongAt(0));
        assertEquals(1, ((SourceDescriptionPacket) packets[1]).getCount());
        GenericNackFrame nackBack = (GenericNackFrame) packets[2];
        // 205 is the transport-layer feedback packet type used by a generic NACK.
        assertEquals(205, nackBack.getType());
        assertEquals(1, nackBack.getNacks().length);
        assertEquals(0x0102, nackBack.getNacks()[0].toBuffer().readShort(0));
        assertEquals(5, nackBack.getNacks()[0].toBuffer().readShort(2));
        assertTrue(packets[3] instanceof PictureLossIndication);
        assertEquals(0x5566, ((PictureLossIndication) packets[3]).getMediaSourceId());
    }

    @Test
    public void byeIsWrittenWithVersionTwoAndPacketType203() {
        // RFC 3550 6.6: V=2, P=0, SC=0, PT=203, length 0.
        byte[] wire = new ByeControlFrame().getBuffer().toArray();
        assertArrayEquals(new byte[] { (byte) 0x80, (byte) 203, 0, 0 }, wire);
        // The parser must recognise type 203 and give back a ByeControlFrame.
        assertTrue(DataBuffer.fromBuffer(DataBuffer2.wrap(wire))[0] instanceof ByeControlFrame);
    }

    @Test
    public void truncatedPacketsAreRefused() {
        // This builds two 12-byte PLIs back to back. Dropping the last byte leaves the second
        // one's length running one byte past the data. Keeping 12 + 3 bytes leaves only 3 of its 4
        // header bytes. In both cases the whole parse returns null rather than a partial list.
        byte[] wire = compound(new PictureLossIndication(), new PictureLossIndication());
        // A length that runs past the end, and a header cut short.
        assertNull(DataBuffer.fromBuffer(DataBuffer2.wrap(java.util.Arrays.copyOf(wire, wire.length - 1))));
        assertNull(DataBuffer.fromBuffer(DataBuffer2.wrap(java.util.Arrays.copyOf(wire, 12 + 3))));
        // A generic NACK without room for its two SSRCs.
        try {
            DataBuffer.fromBuffer(DataBuffer2.wrap(ByteUtils.hexToBytes("81CD000100000001")));
            fail();
        } catch (RuntimeException expected) {
            // The message is carried by the cause of the thrown exception, not by the exception
            // itself.
            assertTrue(expected.getCause().getMessage().contains("GenericNackControlFrame"));
        }
        // A packet shorter than the common header.
        try {
            new DataBuffer(DataBuffer2.wrap(new byte[3]));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause().getMessage().startsWith("DataBuffer must be at least 4"));
        }
    }
}
