/*
 * Runs two I420 pictures through H.264 encoding, packetization, depacketization and decoding, and
 * expects the sink to get back the same bytes. Each addInput call makes its argument the next
 * stage, so a frame passed to encoder.receiveFrame travels the whole chain in one call. The
 * pictures are full of zero runs followed by small values.
 */
package fm.icelink.openh264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fm.icelink.h264.H264Depacketizer;
import fm.icelink.h264.H264Packetizer;
import java.util.ArrayList;
import java.util.List;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.PictureSink;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import org.junit.Test;

public class H264ChainTest {


    @Test
    public void picturesWithStartCodeLikeBytesGoThroughTheH264Chain() {
        H264Encoder encoder = new H264Encoder();
        H264Packetizer packetizer = new H264Packetizer();
        H264Depacketizer depacketizer = new H264Depacketizer();
        H264Decoder decoder = new H264Decoder();
        PictureSink sink = new PictureSink();
        encoder.addInput(packetizer);
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);

        List<byte[]> sent = new ArrayList<byte[]>();
        for (int n = 0; n < 2; n++) {
            // Runs of zeros followed by 0..3: the bytes that need emulation prevention in a NAL unit.
            byte[] i420 = new byte[32 * 24 * 3 / 2];
            // Each picture is 32 × 24 × 3 / 2 = 1152 bytes. For every five bytes, the first three
            // are zero and the last two are (i + n) % 4, so the two pictures differ by a shift of
            // n.
            for (int i = 0; i < i420.length; i++) {
                i420[i] = (byte) (i % 5 < 3 ? 0 : (i + n) % 4);
            }
            sent.add(i420);
            // A clone is passed, so the copy kept in sent cannot change even if a stage writes
            // into the frame's buffer.
            encoder.receiveFrame(new EventArgs(new VideoFrame(32, 24, DataBuffer2.wrap(i420.clone()), VideoFormat.createI420())));
        }
        assertEquals(2, sink.pictures.size());
        // The comparison is byte for byte, so any change anywhere in the chain fails here.
        assertArrayEquals(sent.get(0), sink.pictures.get(0));
        assertArrayEquals(sent.get(1), sink.pictures.get(1));
    }
}
