/*
 * Hand-builds RTP, RED and ULPFEC packets and checks that FecReceiver rebuilds a lost media
 * packet. rtp makes a packet with a recognisable payload, fec XORs two such packets into one FEC
 * packet that protects both, and red wraps a packet as the primary and only block of a RED packet.
 * The test gives the receiver the first media packet and the FEC packet but never the second. It
 * then expects the callback to deliver the first as received and the second as recovered, byte for
 * byte.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FecReceiverTest {
    private static final int FEC_TYPE = 97;

    /**
     * Builds a version 2 header with no CSRCs, marker and type in byte 1, sequence and timestamp
     * big-endian, and an SSRC with only its low byte set. Payload bytes are sequence * 31 + index,
     * so packets with different sequences differ.
     */
    private static byte[] rtp(int type, int sequence, long timestamp, boolean marker, int payloadLength) {
        byte[] packet = new byte[12 + payloadLength];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | type);
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
        }
        packet[11] = 0x42;
        for (int i = 12; i < packet.length; i++) {
            packet[i] = (byte) (sequence * 31 + i);
        }
        return packet;
    }

    // RED (RFC 2198) with only the primary block: the RTP header with type 96, a one-byte block
    // header with the block's type, then the block.
    private static byte[] red(byte[] packet) {
        byte[] red = new byte[packet.length + 1];
        System.arraycopy(packet, 0, red, 0, 12);
        // Keeps the marker bit and replaces the type with 96 for RED.
        red[1] = (byte) ((packet[1] & 0x80) | 96);
        // One-byte block header with the F bit clear and the block's own type, since the last and
        // only block carries no offset or length fields.
        red[12] = (byte) (packet[1] & 0x7F);
        System.arraycopy(packet, 12, red, 13, packet.length - 12);
        return red;
    }

    // ULPFEC (RFC 5109) over two packets, level 0 with a 16-bit mask.
    private static byte[] fec(int sequence, byte[] first, byte[] second) {
        // The FEC payload is a 10-byte FEC header, a 4-byte level header with a 16-bit mask, and
        // protection data sized to the longer payload; for the test's 8- and 5-byte payloads that
        // is 14 + 8 bytes.
        int protection = Math.max(first.length, second.length) - 12;
        byte[] packet = rtp(FEC_TYPE, sequence, 0, false, 10 + 4 + protection);
        Arrays.fill(packet, 12, packet.length, (byte) 0);
        // Recovery bits: the XOR of the first bytes with E and L cleared, and L clear selects the
        // short mask.
        packet[12] = (byte) ((first[0] ^ second[0]) & 0x3F);
        // The XOR of byte 1 restores marker and type; in the test it is 0x00 ^ 0x80 = 0x80, which
        // gives back the lost packet's marker.
        packet[13] = (byte) (first[1] ^ second[1]);
        // The base sequence is the first packet's, 10 in the test.
        packet[14] = first[2];
        packet[15] = first[3];
        for (int i = 4; i < 8; i++) {
            packet[12 + i] = (byte) (first[i] ^ second[i]);
        }
        // Length recovery: 8 ^ 5 = 13 for the test's payloads.
        int lengths = (first.length - 12) ^ (second.length - 12);
        packet[20] = (byte) (lengths >> 8);
        packet[21] = (byte) lengths;
        // Protection length goes in bytes 22-23; only byte 23 is set, which is enough for the 8
        // used here.
        packet[23] = (byte) protection;
        // Mask 0xC000 sets the bits for base + 0 and base + 1, the packets 10 and 11.
        packet[24] = (byte) 0xC0;
        // The shorter payload is XORed in as if it were padded with zeros up to the protection
        // length.
        for (byte[] media : new byte[][] { first, second }) {
            for (int i = 12; i < media.length; i++) {
                packet[26 + i - 12] ^= media[i];
            }
        }
        return packet;
    }

    @Test
    public void aLostPacketIsRecoveredFromTheFecPacketThatProtectsIt() {
        final List<byte[]> packets = new ArrayList<byte[]>();
        final List<Boolean> recovered = new ArrayList<Boolean>();
        FecReceiver receiver = new FecReceiver(new IdentifiedBiCallback<ReadBuffer, Boolean>() {
            @Override
            public void invoke(ReadBuffer buffer, Boolean wasRecovered) {
                packets.add(Arrays.copyOf(buffer.getData(), buffer.getLength()));
                recovered.add(wasRecovered);
            }

            @Override
            public String getId() {
                return "test";
            }
        });
        byte[] first = rtp(0, 10, 1600, false, 8);
        byte[] lost = rtp(0, 11, 1760, true, 5);
        byte[] fec = red(fec(12, first, lost));

        byte[] redFirst = red(first);
        // The media packet is passed on at once, which is why the callback lists begin with it.
        assertTrue(receiver.processRed(12, 10, redFirst, redFirst.length, FEC_TYPE));
        assertTrue(receiver.processRed(12, 12, fec, fec.length, FEC_TYPE));
        // Reports that a FEC payload was taken in from the RED packet.
        assertTrue(receiver.wasPayloadAdded());
        // Packet 11 is missing and the mask covers 10 and 11, so XORing packet 10 into the FEC
        // data yields 11.
        assertTrue(receiver.processFec());

        assertEquals(Arrays.asList(false, true), recovered);
        assertArrayEquals(first, packets.get(0));
        assertArrayEquals(lost, packets.get(1));
    }
}
