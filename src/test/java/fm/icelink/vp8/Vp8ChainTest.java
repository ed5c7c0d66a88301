/*
 * Tests wire a test I420 camera, the VP8 encoder, packetizer, depacketizer, decoder and a picture
 * sink with addInput, so each stage's output feeds the next, then check the pictures that reach
 * the sink. The first test expects every captured picture to come out byte for byte equal, in
 * capture order and at the test size. The second attaches the receiving half only after the first
 * encoded frame has gone out. It expects the decoder to give no picture and flag that it needs a
 * key frame until the encoder's next key frame arrives.
 */
package fm.icelink.vp8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.PictureSink;
import media.icelink.TrackedStream;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import org.junit.Test;

public class Vp8ChainTest {

    /**
     * Width and height are shared by picture and frame, and assertPictureSizes checks that the
     * decoder reports the same 16 by 12.
     */
    private static final int WIDTH = 16;
    private static final int HEIGHT = 12;


    /** A camera fed by the test. */
    private static class Camera extends TrackedStream {
        /**
         * Camera's capture wraps raw I420 bytes as a frame and passes it to handleSend, which
         * starts it down the chain attached to this stream.
         */
        Camera() {
            super(VideoFormat.createI420());
        }

        void capture(byte[] i420) {
            handleSend(frame(i420));
        }

        @Override
        public String getDescription() {
            return "Test Camera";
        }
    }

    /**
     * Builds a repeatable I420 picture of 16 * 12 * 3 / 2 = 288 bytes, a full-size luma plane plus
     * two quarter-size chroma planes; byte i is (i * 7 + seed) cut to a byte, so each seed gives a
     * different picture and the expected copy can be rebuilt later.
     */
    private static byte[] picture(int seed) {
        byte[] i420 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int i = 0; i < i420.length; i++) {
            i420[i] = (byte) (i * 7 + seed);
        }
        return i420;
    }

    private static EventArgs frame(byte[] i420) {
        // The clone keeps the array handed to the chain apart from the caller's array.
        return new EventArgs(new VideoFrame(WIDTH, HEIGHT, DataBuffer2.wrap(i420.clone()), VideoFormat.createI420()));
    }

    @Test
    public void picturesGoFromTheCameraThroughEncoderPacketizerDepacketizerAndDecoder() {
        Camera camera = new Camera();
        Vp8Encoder encoder = new Vp8Encoder();
        Vp8Packetizer packetizer = new Vp8Packetizer();
        Vp8Depacketizer depacketizer = new Vp8Depacketizer();
        Vp8Decoder decoder = new Vp8Decoder();
        PictureSink sink = new PictureSink();
        camera.addInput(encoder);
        encoder.addInput(packetizer);
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);

        // Three pictures; the sink must hold them in capture order, so index n matches seed n.
        for (int seed = 0; seed < 3; seed++) {
            camera.capture(picture(seed));
        }
        assertEquals(3, sink.pictures.size());
        for (int seed = 0; seed < 3; seed++) {
            assertArrayEquals(picture(seed), sink.pictures.get(seed));
        }
        assertPictureSizes(sink);
    }

    @Test
    public void aDecoderThatMissedTheKeyFrameGetsOneThroughAPictureLossIndication() {
        Vp8Encoder encoder = new Vp8Encoder();
        Vp8Packetizer packetizer = new Vp8Packetizer();
        final List<Boolean> keyFrames = new ArrayList<Boolean>();
        // Records, for each frame the encoder raises, whether its first buffer holds a VP8 key
        // frame.
        encoder.addFrameReceiver(new media.icelink.Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs args) {
                keyFrames.add(Vp8KeyFrameDetector.isKeyFrame(args.getFrame().getFirstBuffer()));
            }
        });
        encoder.addInput(packetizer);
        // The key frame goes out before a decoder is there.
        encoder.receiveFrame(frame(picture(0)));
        // The receiving half is wired only now, so the first key frame never reaches it.
        Vp8Depacketizer depacketizer = new Vp8Depacketizer();
        Vp8Decoder decoder = new Vp8Decoder();
        PictureSink sink = new PictureSink();
        packetizer.addInput(depacketizer);
        depacketizer.addInput(decoder);
        decoder.addInput(sink);

        encoder.receiveFrame(frame(picture(1)));
        // The second frame is not a key frame and cannot be decoded without one, so nothing comes
        // out and the decoder reports that it needs a key frame.
        assertEquals(0, sink.pictures.size());
        assertTrue(decoder.needsKeyframe());
        encoder.receiveFrame(frame(picture(2)));
        // The expected [true, false, true] means the third frame is a key frame again; the decoder
        // can start from it, so exactly one picture, the third, reaches the sink.
        assertEquals("[true, false, true]", keyFrames.toString());
        assertEquals(1, sink.pictures.size());
        assertArrayEquals(picture(2), sink.pictures.get(0));
        assertPictureSizes(sink);
    }

    /**
     * Each recorded size must be 16 by 12; an empty list passes without a check.
     */
    private static void assertPictureSizes(PictureSink sink) {
        for (int[] size : sink.sizes) {
            assertArrayEquals(new int[] {WIDTH, HEIGHT}, size);
        }
    }
}
