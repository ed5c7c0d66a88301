/*
 * Tests how H.264 Annex B input is cut into RTP payloads by the packetize method and read back by
 * parse. A 3000-byte IDR is split into fragmentation units, which the receiving H264Packet turns
 * back into the exact Annex B bytes that went in. Single-NAL mode sends the NAL unit whole.
 * Aggregation payloads are split into their NAL units, and truncated or unsupported payloads give
 * null.
 */
package fm.icelink.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import media.icelink.DataBuffer2;
import media.icelink.RtpHeader;
import org.junit.Test;

public class H264RtpPacketTest {

    /**
     * Builds a NAL unit whose first byte is the given header. Every later byte is i % 251 + 1,
     * which lies in 1..251 and is never zero, so the body holds no zero runs that could pass for a
     * start code.
     */
    private static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        nal[0] = (byte) header;
        for (int i = 1; i < length; i++) {
            nal[i] = (byte) (i % 251 + 1);
        }
        return nal;
    }

    @Test
    public void largeNalIsFragmentedAndReassembledIntoAnnexB() {
        byte[] sps = nal(0x67, 12);
        byte[] idr = nal(0x65, 3000);
        ByteArrayOutputStream annexB = new ByteArrayOutputStream();
        annexB.write(new byte[] {0, 0, 0, 1}, 0, 4);
        annexB.write(sps, 0, sps.length);
        annexB.write(new byte[] {0, 0, 0, 1}, 0, 4);
        annexB.write(idr, 0, idr.length);

        // Two start-code-prefixed NAL units go in. The 12-byte SPS fits in one packet, and the
        // 3000-byte IDR becomes three fragments whose size is bounded by getMaxPayloadSize.
        H264RtpPacket[] packets = H264RtpPacket.packetize(DataBuffer2.wrap(annexB.toByteArray()), PacketizationMode.getNonInterleavedMode());
        assertEquals(1 + 3, packets.length);
        assertEquals(7, packets[0].getNalType());
        for (int i = 1; i < packets.length; i++) {
            assertEquals(0x7C, packets[i].getPayload().readUnsignedByte(0)); // FU indicator: NRI 3, type 28
            assertTrue(packets[i].getPayload().getLength() <= H264RtpPacket.getMaxPayloadSize());
        }

        // The receiving side turns each payload back into Annex B bytes: start code, NAL header and data.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < packets.length; i++) {
            H264Packet packet = new H264Packet(new RtpHeader(), packets[i].getPayload());
            // Packets 0 and 1 are the two that carry the start of a NAL unit: the whole SPS and
            // the first IDR fragment. Packets 0 and 3 carry the end of one. Only the concatenation
            // of all four outputs must equal the original stream, start codes included.
            assertEquals(i <= 1, packet.isReady());
            assertEquals(i == 0 || i == 3, packet.isClosed());
            byte[] bytes = packet.getBuffer().toArray();
            received.write(bytes, 0, bytes.length);
        }
        assertArrayEquals(annexB.toByteArray(), received.toByteArray());
    }

    @Test
    public void singleNalModeNeverFragments() {
        byte[] idr = nal(0x65, 3000);
        // The buffer here has no start code. The whole 3000 bytes still come out as one payload,
        // although in non-interleaved mode the same NAL unit needs three fragments.
        H264RtpPacket[] packets = H264RtpPacket.packetize(DataBuffer2.wrap(idr), PacketizationMode.getSingleNalMode());
        assertEquals(1, packets.length);
        assertEquals(3000, packets[0].getPayload().getLength());
    }

    @Test
    public void aggregatesAreSplitAndMalformedPayloadsRejected() {
        // Header 0x78 gives NRI 3 and type 24. It is followed by a 16-bit size of 2 with the NAL
        // unit 0x67 0x42 (type 7), then a size of 3 with 0x68 0x01 0x02 (type 8).
        byte[] stap = {0x78, 0, 2, 0x67, 0x42, 0, 3, 0x68, 0x01, 0x02};
        H264RtpPacket packet = H264RtpPacket.parse(DataBuffer2.wrap(stap));
        assertEquals(2, packet.getNalUnits().length);
        assertEquals(8, packet.getNalUnits()[1].getNalType());

        // The size field claims 9 bytes, but only one byte follows, so parse gives null.
        assertNull(H264RtpPacket.parse(DataBuffer2.wrap(new byte[] {0x78, 0, 9, 0x67})));
        // A lone FU indicator with no FU header after it gives null.
        assertNull(H264RtpPacket.parse(DataBuffer2.wrap(new byte[] {0x7C})));
        // Header 0x79 is type 25; this payload also gives null.
        assertNull(H264RtpPacket.parse(DataBuffer2.wrap(new byte[] {0x79, 0, 1, 0})));
        // Packetizing an Annex B buffer whose only NAL unit is the bytes 0, 0, with the mode
        // passed as the plain number 1, gives null instead of packets.
        assertNull(H264RtpPacket.packetize(DataBuffer2.wrap(new byte[] {0, 0, 0, 1, 0, 0}), 1));
    }
}
