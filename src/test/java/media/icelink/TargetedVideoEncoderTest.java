/*
 * Tests that a video source built with a target reports that frame size and rate as its settings,
 * and that setTarget changes them. It also checks that setTarget throws for a null target, a null
 * size or a zero frame rate.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TargetedVideoEncoderTest {

    private static class Camera extends TargetedVideoEncoder {
        Camera(VideoConfig target) {
            super(VideoFormat.createI420(), target);
        }

        @Override
        public String getDescription() {
            return "Test Camera";
        }
    }

    @Test
    public void theTargetIsWhatTheSourceReportsAndABadTargetIsRefused() {
        Camera camera = new Camera(new VideoConfig(new Size3(640, 480), 30));
        RtpStreamInfo settings = camera.getSettings();
        // A delta of 0 demands the exact frame rate.
        assertEquals(30, settings.getFrameRate(), 0);
        assertEquals(640, settings.getSize().getWidth());
        assertEquals(480, settings.getSize().getHeight());

        camera.setTarget(new VideoConfig(new Size3(320, 240), 15));
        assertEquals(15, camera.getSettings().getFrameRate(), 0);
        // fail() throws an AssertionError, which is not a RuntimeException, so an accepted bad
        // target still fails the test.
        for (VideoConfig bad : new VideoConfig[] {null, new VideoConfig(null, 15), new VideoConfig(new Size3(320, 240), 0)}) {
            try {
                camera.setTarget(bad);
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }
}
