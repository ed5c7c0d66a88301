/*
 * Checks the mu-law and A-law converters and the PCMU and PCMA formats. The converters are checked
 * for round-trip error over the whole 16-bit range, for fixed codes, and for taking unsigned
 * 16-bit input. The formats are checked for payload type, clock rate, channel count, rtpmap text,
 * cloning and compatibility.
 */
package fm.icelink.pcmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.pcma.ALawConverter;
import fm.icelink.pcma.PcmaFormat;
import media.icelink.AudioCodecFormat;
import org.junit.Test;

public class G711Test {

    /** Largest G.711 step size for a sample of this magnitude, half of it is the allowed error. */
    private static int allowedError(int sample) {
        // Example: a sample of 8000 may be off by 500, and any sample below 256 in magnitude may
        // be off by 16.
        return Math.max(16, Math.abs(sample) / 16);
    }

    @Test
    public void muLawAndALawRoundTripWithinTheQuantisationStep() {
        // A step of 97 visits about 676 values from -32768 up to 32767.
        for (int sample = -32768; sample <= 32767; sample += 97) {
            // The encoders also take the unsigned 16-bit reading that DataBuffer2.readShort gives.
            int unsigned = sample & 0xFFFF;
            int mu = MuLawConverter.decode(MuLawConverter.encode(unsigned));
            int a = ALawConverter.decode(ALawConverter.encode(unsigned));
            // For mu-law the expected value is clamped at -32635, so inputs below that are
            // compared with -32635. A-law is compared with the sample itself.
            assertTrue("mu-law " + sample + " -> " + mu, Math.abs(mu - Math.max(sample, -32635)) <= allowedError(sample));
            assertTrue("A-law " + sample + " -> " + a, Math.abs(a - sample) <= allowedError(sample));
        }
    }

    @Test
    public void knownCodesOfTheStandard() {
        // The codes for zero, full positive scale and full negative scale in each law. The last
        // two lines check that the A-law codes 0xD5 and 0x55 decode to +8 and -8.
        assertEquals(0xFF, MuLawConverter.encode(0));
        assertEquals(0x80, MuLawConverter.encode(32767));
        assertEquals(0x00, MuLawConverter.encode(-32768));
        assertEquals(0xD5, ALawConverter.encode(0));
        assertEquals(0xAA, ALawConverter.encode(32767));
        assertEquals(0x2A, ALawConverter.encode(-32768));
        assertEquals(8, ALawConverter.decode(0xD5));
        assertEquals(-8, ALawConverter.decode(0x55));
    }

    @Test
    public void formatsCarryTheStaticPayloadTypeAndChannelCount() {
        PcmuFormat pcmu = new PcmuFormat(new AudioCodecFormat(8000, 1));
        PcmaFormat pcma = new PcmaFormat(8000, 2);
        // Static payload types: 0 for PCMU and 8 for PCMA.
        assertEquals(0, pcmu.getPayloadType());
        assertEquals(8, pcma.getPayloadType());
        assertEquals(8000, pcmu.getClockRate());
        assertEquals(2, pcma.getChannelCount());
        assertTrue(pcmu.isPacketized());
        // One channel is left out of the rtpmap text, two are named.
        assertNull(pcmu.getPayloadTypeString());
        assertEquals("PCMU/8000", pcmu.toString());
        assertEquals("PCMA/8000/2", pcma.toString());
        assertEquals(2, pcma.toRtpPayload().getChannelCount());
        assertTrue(pcmu.isEquivalent(pcmu.clone()));
        // The same codec and rate with a different channel count does not count as compatible.
        assertTrue(!pcma.isCompatibleWith(new PcmaFormat(8000, 1)));
    }
}
