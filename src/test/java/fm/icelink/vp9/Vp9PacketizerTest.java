/*
 * Sends a 2500-byte unpacketized VP9 frame through the packetizer alone and inspects the first
 * descriptor byte of each of the three packets it raises. Only the first packet has the begin bit,
 * only the last has the end bit, and the middle one has no bit set at all.
 */
package fm.icelink.vp9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import media.icelink.Callback2;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import org.junit.Test;

public class Vp9PacketizerTest {

    @Test
    public void descriptorMarksTheBeginningAndTheEndOfAFrame() {
        Vp9Packetizer packetizer = new Vp9Packetizer();
        final List<VideoFrame> raised = new ArrayList<VideoFrame>();
        packetizer.addFrameReceiver(new Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs args) {
                raised.add(args.getFrame());
            }
        });
        VideoFormat encoded = new Vp9Config();
        encoded.setPacketized(false);
        // The same 2500-byte size as in the VP8 test, which the assertion below expects to be
        // split into three packets.
        assertTrue(packetizer.receiveFrame(new EventArgs(new VideoFrame(640, 480, DataBuffer2.wrap(new byte[2500]), encoded))));

        // RFC 9628 4.2: the first descriptor byte is I|P|L|F|B|E|V|Z, so B is 0x08 and E is 0x04.
        DataBuffer2[] payloads = raised.get(0).getBuffers();
        assertEquals(3, payloads.length);
        assertEquals(0x08, payloads[0].toArray()[0]);
        // A middle packet: its whole first descriptor byte is zero, so no other flag is set
        // either.
        assertEquals(0x00, payloads[1].toArray()[0]);
        assertEquals(0x04, payloads[2].toArray()[0]);
    }
}
