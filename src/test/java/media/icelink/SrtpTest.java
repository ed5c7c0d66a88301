/*
 * Tests SrtpTransform with two instances built as mirror images: the receiver takes the sender's
 * key/salt pairs in swapped order, so each side opens what the other protects. The tests check
 * session key derivation on a master cipher, the RTP round trip including the 65535-to-0 sequence
 * rollover, RTCP compound packets, and the null-cipher profile. They also check that a packet with
 * a flipped bit, or one opened with the wrong keys, yields null rather than an exception.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SrtpTest {

    private static DataBuffer2 hex(String text) {
        return DataBuffer2.wrap(ByteUtils.hexToBytes(text));
    }

    private static final String PROFILE = "SRTP_AES128_CM_HMAC_SHA1_80";
    private final DataBuffer2 key1 = hex("E1F97A0D3E018BE0D64FA32C06DE4139");
    private final DataBuffer2 salt1 = hex("0EC675AD498AFEEBB6960B3AABE6");
    private final DataBuffer2 key2 = hex("00112233445566778899AABBCCDDEEFF");
    private final DataBuffer2 salt2 = hex("0102030405060708090A0B0C0D0E");

    /**
     * Only the sequence number varies, so packets differ only in their index and payload.
     */
    private static RtpHeader header(int sequenceNumber) {
        RtpHeader header = new RtpHeader();
        header.setVersion(2);
        header.setPayloadType(96);
        header.setSequenceNumber(sequenceNumber);
        header.setSsrc(1234);
        header.setTimestamp(0xCAFEBABEL);
        return header;
    }

    @Test
    public void sessionKeysAreDerivedAsRfc3711Says() {
        // RFC 3711, appendix B.3.
        SrtpAesCmCipher master = new SrtpAesCmCipher(key1, salt1, 0);
        // In SRTP key derivation, label 0 gives the session encryption key (16 bytes here) and
        // label 2 gives the session salt (14 bytes).
        assertArrayEquals(ByteUtils.hexToBytes("C61E7A93744F39EE10734AFE3FF7A087"), master.deriveKey((byte) 0, 16).toArray());
        assertArrayEquals(ByteUtils.hexToBytes("30CBBC08863D8C85D49DB34A9AE1"), master.deriveKey((byte) 2, 14).toArray());
    }

    @Test
    public void rtpIsProtectedAndUnprotectedAndATamperedPacketIsRefused() {
        SrtpTransform sender = new SrtpTransform(PROFILE, key1, salt1, key2, salt2);
        SrtpTransform receiver = new SrtpTransform(PROFILE, key2, salt2, key1, salt1);
        byte[] payload = "a media payload of some length".getBytes();

        DataBuffer2 packet = sender.encryptRtp(header(65535), DataBuffer2.wrap(payload));
        // The 12-byte RTP header, the payload of the same length as the clear text, and the
        // 10-byte (80-bit) HMAC-SHA1 tag named by the profile.
        assertEquals(12 + payload.length + 10, packet.getLength());
        byte[] wire = packet.toArray();
        assertEquals(false, java.util.Arrays.equals(payload, java.util.Arrays.copyOfRange(wire, 12, 12 + payload.length)));

        // Each decrypt gets its own clone of the sent bytes, so one attempt cannot affect the
        // bytes used by a later one.
        BufferedPayload clear = receiver.decryptRtp(DataBuffer2.wrap(wire.clone()), null);
        assertNotNull(clear);
        assertEquals(65535, clear.getDescriptor().getSequenceNumber());
        assertArrayEquals(payload, clear.getBuffer().toArray());

        // The next packet crosses the sequence number rollover.
        DataBuffer2 next = sender.encryptRtp(header(0), DataBuffer2.wrap(payload));
        // The SRTP packet index includes a rollover count, so this packet opens only if the
        // receiver advances that count when 65535 wraps to 0.
        assertArrayEquals(payload, receiver.decryptRtp(next, null).getBuffer().toArray());

        byte[] tampered = wire.clone();
        // Byte 20 lies in the encrypted payload after the 12-byte header. One flipped bit fails
        // the authentication tag.
        tampered[20] ^= 1;
        assertNull(receiver.decryptRtp(DataBuffer2.wrap(tampered), null));
        // The sender's own keys do not open what it sent.
        assertNull(sender.decryptRtp(DataBuffer2.wrap(wire.clone()), null));
    }

    @Test
    public void rtcpCompoundIsProtectedAndUnprotected() {
        SrtpTransform sender = new SrtpTransform(PROFILE, key1, salt1, key2, salt2);
        SrtpTransform receiver = new SrtpTransform(PROFILE, key2, salt2, key1, salt1);
        // A receiver report (no blocks) and a BYE, each with its length field.
        byte[] rr = ByteUtils.hexToBytes("80C9000100000457");
        byte[] bye = ByteUtils.hexToBytes("81CB000100000457");

        DataBuffer2 packet = sender.encryptRtcp(new DataBuffer[] { new DataBuffer(DataBuffer2.wrap(rr.clone())),
                new DataBuffer(DataBuffer2.wrap(bye.clone())) });
        // 16 bytes for the two 8-byte packets, 4 for the SRTCP index word, and 10 for the tag.
        assertEquals(16 + 4 + 10, packet.getLength());

        DataBuffer[] packets = receiver.decryptRtcp(DataBuffer2.wrap(packet.toArray()));
        assertEquals(2, packets.length);
        assertArrayEquals(rr, packets[0].getBuffer().toArray());
        assertArrayEquals(bye, packets[1].getBuffer().toArray());

        byte[] tampered = packet.toArray();
        // The last byte is part of the authentication tag.
        tampered[tampered.length - 1] ^= 1;
        assertNull(receiver.decryptRtcp(DataBuffer2.wrap(tampered)));
    }

    @Test
    public void theNullCipherProfileCarriesTheRtpPayloadInTheClear() {
        // The null cipher still authenticates, but the payload is left readable at offset 12.
        SrtpTransform sender = new SrtpTransform("SRTP_NULL_HMAC_SHA1_80", key1, salt1, key2, salt2);
        SrtpTransform receiver = new SrtpTransform("SRTP_NULL_HMAC_SHA1_80", key2, salt2, key1, salt1);
        byte[] payload = "a media payload of some length".getBytes();

        byte[] wire = sender.encryptRtp(header(1), DataBuffer2.wrap(payload)).toArray();
        assertArrayEquals(payload, java.util.Arrays.copyOfRange(wire, 12, 12 + payload.length));
        assertArrayEquals(payload, receiver.decryptRtp(DataBuffer2.wrap(wire), null).getBuffer().toArray());
    }
}
