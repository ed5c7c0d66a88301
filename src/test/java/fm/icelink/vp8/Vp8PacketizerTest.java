/*
 * Tests the VP8 packetizer and depacketizer back to back, with a sink at the end that records each
 * reassembled frame's bytes and key-frame flag. One test sends a 2500-byte encoded key frame and
 * checks the packet split, where the marker goes, and that the sink gets the same bytes back
 * flagged as a key frame. The other feeds the depacketizer directly: a frame tail whose start is
 * missing must be dropped, while a whole one-packet frame must pass through.
 */
package fm.icelink.vp8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import media.icelink.AggregateMediaConstraints;
import media.icelink.Callback2;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.RtpHeader;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import org.junit.Test;

public class Vp8PacketizerTest {

    /** The end of the chain: it takes VP8 frames and keeps a copy of each. */
    private static class Sink extends AggregateMediaConstraints {
        /**
         * Parallel lists: entry i of frames and entry i of keyFrames describe the same frame.
         */
        final List<byte[]> frames = new ArrayList<byte[]>();
        final List<Boolean> keyFrames = new ArrayList<Boolean>();

        Sink() {
            super(encodedFormat(), encodedFormat());
        }

        @Override
        protected void processFrame(EventArgs args, VideoFrame frame) {
            frames.add(frame.getFirstBuffer().toArray());
            keyFrames.add(args.isKeyFrame());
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
            return "Test Sink";
        }
    }

    /**
     * Unpacketized VP8 format, used as both the sink's input and output format and as the format
     * of the frame given to the packetizer.
     */
    private static VideoFormat encodedFormat() {
        VideoFormat format = new Vp8Settings();
        format.setPacketized(false);
        return format;
    }

    @Test
    public void encodedFrameGoesThroughPacketizerAndDepacketizer() {
        Vp8Packetizer packetizer = new Vp8Packetizer();
        Vp8Depacketizer depacketizer = new Vp8Depacketizer();
        Sink sink = new Sink();
        packetizer.addInput(depacketizer);
        depacketizer.addInput(sink);
        final List<EventArgs> raised = new ArrayList<EventArgs>();
        packetizer.addFrameReceiver(new Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs args) {
                raised.add(args.clone());
            }
        });

        // A key frame: the P bit of the first byte is 0, and the start code 9D 01 2A follows.
        byte[] encoded = new byte[2500];
        // Bytes from index 6 on get distinct values, so a lost or reordered packet would change
        // the compared array; bytes 0 to 2 stay zero.
        for (int i = 6; i < encoded.length; i++) {
            encoded[i] = (byte) i;
        }
        encoded[3] = (byte) 0x9D;
        encoded[4] = 0x01;
        encoded[5] = 0x2A;
        // receiveFrame returns true when the packetizer takes the frame.
        assertTrue(packetizer.receiveFrame(new EventArgs(new VideoFrame(640, 480, DataBuffer2.wrap(encoded), encodedFormat()))));

        // 2500 bytes in packets of at most 1049: 834, 833 and 833, each behind a one-byte descriptor;
        // the marker is on the last one.
        VideoFrame packets = raised.get(0).getFrame();
        DataBuffer2[] payloads = packets.getBuffers();
        RtpHeader[] headers = packets.getChannels();
        assertEquals(3, payloads.length);
        // 2500 = 3 * 833 + 1, so the one spare byte goes to the first packet: 834 payload bytes
        // plus the one-byte descriptor gives 835.
        assertEquals(835, payloads[0].getLength());
        // Only the last packet carries the marker, which ends the frame for the depacketizer.
        assertFalse(headers[1].isMarker());
        assertTrue(headers[2].isMarker());

        assertEquals(1, sink.frames.size());
        assertArrayEquals(encoded, sink.frames.get(0));
        assertTrue(sink.keyFrames.get(0));
    }

    @Test
    public void packetsBeforeTheStartOfAFrameAreDropped() {
        Vp8Depacketizer depacketizer = new Vp8Depacketizer();
        Sink sink = new Sink();
        depacketizer.addInput(sink);
        VideoFormat packetized = new Vp8Settings();
        packetized.setPacketized(true);
        RtpHeader last = new RtpHeader();
        last.setMarker(true);
        // The middle packet's descriptor lacks the start flag; the start packet's has it.
        DataBuffer2 middle = new Vp8PayloadDescriptor(DataBuffer2.wrap(new byte[] {1, 2, 3}), false).getBuffer();
        DataBuffer2 start = new Vp8PayloadDescriptor(DataBuffer2.wrap(new byte[] {1, 4}), true).getBuffer();

        // The tail of a frame whose start was lost raises nothing; the next whole frame does.
        assertTrue(depacketizer.receiveFrame(new EventArgs(new media.icelink.PacketizedVideoFrame(64, 48, new DataBuffer2[] {middle}, packetized, new RtpHeader[] {last}))));
        assertEquals(0, sink.frames.size());
        // Same marker, but now with the start flag, so this is a whole one-packet frame.
        assertTrue(depacketizer.receiveFrame(new EventArgs(new media.icelink.PacketizedVideoFrame(64, 48, new DataBuffer2[] {start}, packetized, new RtpHeader[] {last}))));
        assertEquals(1, sink.frames.size());
        // The descriptor is stripped, leaving the two payload bytes.
        assertArrayEquals(new byte[] {1, 4}, sink.frames.get(0));
        // P bit set (and too short): not a key frame.
        assertFalse(sink.keyFrames.get(0));
    }
}
