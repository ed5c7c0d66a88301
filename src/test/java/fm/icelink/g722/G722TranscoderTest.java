/*
 * Checks the G.722 transcoder on its own. It encodes 100 ms of a 440 Hz tone at 64 kbit/s, decodes
 * it with a second transcoder and codec state, and measures how far the result strays. A second
 * test checks that G722Format reports static payload type 9 and a packetized format.
 */
package fm.icelink.g722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import media.icelink.AudioCodecFormat;
import media.icelink.DataBuffer2;
import org.junit.Test;

public class G722TranscoderTest {

    @Test
    public void aToneSurvivesEncodeAndDecode() {
        int samples = 1600; // 100 ms at 16 kHz
        DataBuffer2 pcm = DataBuffer2.allocate(samples * 2, true);
        for (int i = 0; i < samples; i++) {
            pcm.writeShortAt((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)) & 0xFFFF, i * 2);
        }
        G722Transcoder encoder = new G722Transcoder();
        G722Transcoder decoder = new G722Transcoder();
        CodecState encodeState = new CodecState(64000);
        CodecState decodeState = new CodecState(64000);

        // 64 kbit/s: one code byte for every two samples.
        DataBuffer2 encoded = DataBuffer2.allocate(samples / 2);
        encoder.encode(encodeState, pcm, encoded);
        DataBuffer2 decoded = DataBuffer2.allocate(samples * 2, true);
        decoder.decode(decodeState, encoded, decoded);

        // The codec delays the signal by a few samples: compare energies and the best-aligned error.
        double best = Double.MAX_VALUE;
        // Tries each shift of 0 to 39 samples and keeps the lowest ratio of error energy to signal
        // energy, which must be under 5 %.
        for (int delay = 0; delay < 40; delay++) {
            double err = 0;
            double energy = 0;
            // The first 400 samples (25 ms) are skipped while the codec settles, and the last 40
            // so that i + delay stays inside the buffer.
            for (int i = 400; i < samples - 40; i++) {
                double in = (short) pcm.readShort(i * 2);
                double out = (short) decoded.readShort((i + delay) * 2);
                err += (in - out) * (in - out);
                energy += in * in;
            }
            best = Math.min(best, err / energy);
        }
        assertTrue("relative error " + best, best < 0.05);
    }

    @Test
    public void formatIsTheStaticG722PayloadType() {
        G722Format format = new G722Format(new AudioCodecFormat(8000, 1));
        assertEquals("G722", format.getName());
        assertEquals(9, format.getPayloadType());
        assertTrue(format.isPacketized());
    }
}
