/*
 * Wraps four payload bytes in a VP8 payload descriptor with the start flag set and builds a frame
 * from it behind an RTP header whose marker is set. The frame must then be ready and closed, and
 * it must return only the original four bytes. The same payload without the start flag and without
 * the marker gives a frame that is not ready.
 */
package fm.icelink.vp8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import media.icelink.DataBuffer2;
import media.icelink.RtpHeader;
import org.junit.Test;

public class Vp8FrameTest {

    @Test
    public void vp8FrameKeepsThePayloadAfterTheDescriptor() {
        DataBuffer2 data = DataBuffer2.wrap(new byte[] {1, 2, 3, 4});
        DataBuffer2 described = new Vp8PayloadDescriptor(data, true).getBuffer();
        RtpHeader last = new RtpHeader();
        last.setMarker(true);
        Vp8Frame frame = new Vp8Frame(last, described);
        assertTrue(frame.isReady());
        assertTrue(frame.isClosed());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, frame.getBuffer().toArray());
        assertFalse(new Vp8Frame(new RtpHeader(), new Vp8PayloadDescriptor(data, false).getBuffer()).isReady());
    }
}
