/*
 * Tests VideoFrame: an I420 frame is valid, reads as black and splits into three planes; a
 * packetized H.264 frame counts as valid by its first NAL byte; an unknown format or a 45-degree
 * rotation throws.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fm.icelink.h264.H264Format;
import fm.icelink.h264.ProfileLevelId;
import org.junit.Test;

public class VideoFrameTest {

    @Test
    public void rawI420FrameIsBlackenedAndSplitIntoPlanes() {
        // 640 * 480 * 3 / 2 = 460800 bytes: a full luma plane and two chroma planes of a quarter
        // of its size each.
        VideoFrame frame = new VideoFrame(640, 480, DataBuffer2.allocate(640 * 480 * 3 / 2), VideoFormat.createI420());
        assertTrue(frame.isValid());
        assertEquals(0, frame.getFirstBuffer().readUnsignedByte(0));
        // Offset 307200 is the first chroma byte. Luma 0 with chroma 128 is black.
        assertEquals(128, frame.getFirstBuffer().readUnsignedByte(640 * 480));

        VideoFrame planes = frame.splitPlanes();
        assertEquals(3, planes.getBuffers().length);
        assertEquals(640 * 480, planes.getBuffers()[0].getLength());
        assertEquals(640 * 480 / 4, planes.getBuffers()[2].getLength());
        // The values match each plane's row width: 640 for luma and 320 for each half-width chroma
        // plane.
        assertArrayEquals(new int[] {640, 320, 320}, planes.getPlaneSizes());
    }

    @Test
    public void packetizedH264KeyFramesAreRecognised() {
        VideoFormat format = new H264Format(ProfileLevelId.createDefault());
        format.setPacketized(true);
        // The low five bits of the first byte give the H.264 NAL type: 0x65 is type 5, an IDR
        // slice, and 0x41 is type 1, a non-IDR slice.
        VideoFrame idr = new VideoFrame(0, 0, DataBuffer2.wrap(new byte[] {0x65, 1, 2, 3}), format);
        idr.setChannel(new RtpHeader());
        VideoFrame slice = new VideoFrame(0, 0, DataBuffer2.wrap(new byte[] {0x41, 1, 2, 3}), format);
        slice.setChannel(new RtpHeader());
        assertTrue(idr.isBitstreamValid());
        assertFalse(slice.isBitstreamValid());
    }

    @Test
    public void unsupportedFormatsAndRotationsAreRefused() {
        try {
            new VideoFrame(2, 2, DataBuffer2.allocate(4), new VideoFormat("XYZ"));
            fail();
        } catch (RuntimeException expected) {
            // The message is carried by the cause, not by the exception that was thrown.
            assertEquals("Unsupported video format 'XYZ'.", expected.getCause().getMessage());
        }
        VideoFrame frame = new VideoFrame(2, 2, DataBuffer2.allocate(12), new VideoFormat(VideoFormat.getRgb()));
        try {
            frame.setRotation(45);
            fail();
        } catch (RuntimeException expected) {
            // The refused rotation leaves the earlier value of 0.
            assertEquals(0, frame.getRotation());
        }
    }
}
