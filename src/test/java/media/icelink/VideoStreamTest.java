/*
 * Tests a VP8 video path: the camera feeds a Vp8Encoder and a Vp8Packetizer on the send track, and
 * a Vp8Depacketizer feeds a Vp8Decoder and a PictureSink on the receive track. loopback joins the
 * two tracks in a VideoStream whose listener feeds each sent frame back in, after dropping the
 * first lost ones. The tests check that pictures arrive byte for byte, that the running state
 * follows the camera, and that grabFrame yields the first frame. They also check that losing the
 * first frame stops decoding and sends one control request, after which the next capture decodes.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.icelink.vp8.Vp8Decoder;
import fm.icelink.vp8.Vp8Depacketizer;
import fm.icelink.vp8.Vp8Encoder;
import fm.icelink.vp8.Vp8Packetizer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class VideoStreamTest {

    /**
     * A 16 x 12 picture is 288 bytes in I420.
     */
    private static final int WIDTH = 16;
    private static final int HEIGHT = 12;


    private static class Camera extends TrackedStream {
        Camera() {
            super(VideoFormat.createI420());
        }

        void capture(byte[] i420) {
            handleSend(new EventArgs(new VideoFrame(WIDTH, HEIGHT, DataBuffer2.wrap(i420.clone()), VideoFormat.createI420())));
        }

        @Override
        public String getDescription() {
            return "Test Camera";
        }
    }

    private static byte[] picture(int seed) {
        byte[] i420 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int i = 0; i < i420.length; i++) {
            // The seed shifts every byte, so each captured picture differs. The cast keeps only
            // the low 8 bits.
            i420[i] = (byte) (i * 5 + seed);
        }
        return i420;
    }

    private final Camera camera = new Camera();
    private final PictureSink sink = new PictureSink();
    private final VideoTrack sendTrack;
    private final VideoTrack receiveTrack;

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh pipeline.
     */
    public VideoStreamTest() {
        Vp8Encoder encoder = new Vp8Encoder();
        Vp8Packetizer packetizer = new Vp8Packetizer();
        camera.addInput(encoder);
        encoder.addInput(packetizer);
        Vp8Depacketizer depacketizer = new Vp8Depacketizer();
        Vp8Decoder decoder = new Vp8Decoder();
        depacketizer.addInput(decoder);
        decoder.addInput(sink);
        sendTrack = new VideoTrack(camera);
        receiveTrack = new VideoTrack(depacketizer);
    }

    /** A stream whose sent frames come back in, as over a transport that loops; the first `lost` are dropped. */
    private static VideoStream loopback(VideoTrack send, VideoTrack receive, final int lost) {
        final VideoStream stream = new VideoStream(send, receive);
        stream.addFrameListener(new Callback2<EventArgs>() {
            // Counts frames per listener, so only the first lost frames are dropped.
            int sent;

            @Override
            public void invoke(EventArgs frame) {
                if (sent++ >= lost) {
                    // The clone goes back in during the send call itself, so decoding is finished
                    // by the time capture returns, which the assertions rely on.
                    stream.receiveFrame(frame.clone());
                }
            }
        });
        return stream;
    }

    @Test
    public void capturedPicturesGoThroughTheVp8TrackAndTheStreamToThePlayingTrack() throws Exception {
        loopback(sendTrack, receiveTrack, 0);
        // Requested before the camera starts, and resolved later with the first captured frame.
        Promise<VideoFrame> grab = (Promise<VideoFrame>) sendTrack.grabFrame();

        assertFalse(sendTrack.isRunning());
        camera.start();
        assertTrue(sendTrack.isRunning());
        for (int seed = 0; seed < 3; seed++) {
            camera.capture(picture(seed));
        }
        assertEquals(3, sink.pictures.size());
        for (int seed = 0; seed < 3; seed++) {
            assertArrayEquals(picture(seed), sink.pictures.get(seed));
        }
        assertEquals(WIDTH, sendTrack.getSize().getWidth());
        final List<byte[]> grabbed = new ArrayList<byte[]>();
        // The promise is already resolved here, so the handler runs before the next line reads
        // grabbed.
        grab.then(new Handler2<VideoFrame>() {
            @Override
            public void invoke(VideoFrame frame) {
                grabbed.add(frame.getFirstBuffer().toArray());
            }
        });
        assertArrayEquals(picture(0), grabbed.get(0));
        camera.stop();
        assertFalse(sendTrack.isRunning());
    }

    @Test
    public void aStreamThatMissedTheKeyFrameDropsWhatFollowsAndAsksForAFullIntraFrame() {
        VideoStream stream = loopback(sendTrack, receiveTrack, 1);
        final List<DataBuffer> requests = new ArrayList<DataBuffer>();
        stream.addControlHandler(new Callback2<DataBuffer>() {
            @Override
            public void invoke(DataBuffer request) {
                requests.add(request);
            }
        });
        camera.start();
        camera.capture(picture(0));
        camera.capture(picture(1));
        // The first frame was dropped, so the second does not decode either, and exactly one
        // control request, a DataBufferArray, is raised.
        assertEquals(0, sink.pictures.size());
        assertEquals(requests.toString(), 1, requests.size());
        assertTrue(requests.get(0) instanceof DataBufferArray);

        camera.capture(picture(2));
        // Only the third capture reaches the sink.
        assertEquals(1, sink.pictures.size());
        assertArrayEquals(picture(2), sink.pictures.get(0));
    }
}
