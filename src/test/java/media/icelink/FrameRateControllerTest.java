/*
 * Checks that FrameRateController passes every frame while no rate is set and, once a rate is set,
 * drops frames that arrive too soon after the last one it passed. Sink is attached as the
 * controller's input and counts the frames that reach it. receiveFrame returns true whether a
 * frame is passed or dropped, so drops show only in the count.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameRateControllerTest {

    /** Counts the frames that reach it. */
    private static class Sink extends AggregateMediaConstraints {
        int frames;

        Sink() {
            super(VideoFormat.createI420(), VideoFormat.createI420());
        }

        @Override
        protected void processFrame(EventArgs args, VideoFrame frame) {
            frames++;
        }

        @Override
        public boolean isInputReady() {
            return false;
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        public String getDescription() {
            return "Sink";
        }
    }

    private static EventArgs frame() {
        // A 2x2 I420 frame needs 4 luma bytes and 1 byte for each chroma plane, 6 in all.
        return new EventArgs(new VideoFrame(2, 2, DataBuffer2.allocate(6), VideoFormat.createI420()));
    }

    @Test
    public void framesFasterThanTheRateAreDropped() throws InterruptedException {
        FrameRateController controller = new FrameRateController(VideoFormat.createI420());
        Sink sink = new Sink();
        controller.addInput(sink);

        // No rate yet: every frame passes.
        assertTrue(controller.receiveFrame(frame()));
        assertTrue(controller.receiveFrame(frame()));
        assertEquals(2, sink.frames);

        // 10 fps takes effect after the next frame; then one frame passes, one right after it is
        // dropped, and one 150 ms later passes.
        controller.setInputFrameRate(10);
        // This frame passes and makes the 10 fps rate take effect, which the output rate then
        // reports.
        assertTrue(controller.receiveFrame(frame()));
        assertEquals(10, controller.getOutputFrameRate(), 0);
        // Of these two back-to-back frames one passes and one is dropped: 3 + 1 = 4.
        assertTrue(controller.receiveFrame(frame()));
        assertTrue(controller.receiveFrame(frame()));
        assertEquals(4, sink.frames);
        // At 10 fps the interval is 100 ms, so after 150 ms the next frame is due.
        Thread.sleep(150);
        assertTrue(controller.receiveFrame(frame()));
        assertEquals(5, sink.frames);
    }
}
