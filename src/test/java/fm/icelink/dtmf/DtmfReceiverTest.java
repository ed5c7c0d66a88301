/*
 * Feeds hand-built telephone-event frames straight into a DtmfReceiver and records what its tone
 * listener and change listener report. eventFrame writes one event packet (id, end flag, volume
 * 10, duration in clock units) into an RTP media section and stamps the frame with an end time.
 * One test plays the start, continuation, repeats and end of event 5. The other gives a payload
 * too short to parse.
 */
package fm.icelink.dtmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.Handler2;
import media.icelink.MediaSection;
import media.icelink.RtpHeader;
import org.junit.Test;

public class DtmfReceiverTest {

    private static AudioFrame eventFrame(int eventId, boolean end, int duration, long timestamp) {
        TelephoneEventPacket packet = new TelephoneEventPacket();
        packet.setEventId(eventId);
        packet.setEndOfEvent(end);
        packet.setVolume(10);
        packet.setDuration(duration);
        DataBuffer2 payload = DataBuffer2.allocate(packet.getPayloadLength());
        packet.write(payload);
        AudioFrame frame = new AudioFrame(-1, new MediaSection(payload, new TelephoneEventCodec(), new RtpHeader()));
        // Every frame in the first test uses end time 1000, the same event throughout.
        frame.setEndTime(timestamp);
        return frame;
    }

    @Test
    public void eventPacketsBecomeTonesOnceEach() {
        DtmfReceiver receiver = new DtmfReceiver();
        final List<String> tones = new ArrayList<String>();
        final List<String> changes = new ArrayList<String>();
        receiver.addToneListener(new Handler2<DtmfEvent>() {
            @Override
            public void invoke(DtmfEvent e) {
                tones.add(e.getTone() + "/" + e.getDuration());
            }
        });
        receiver.addChangeListener(new Handler2<DtmfEvent>() {
            @Override
            public void invoke(DtmfEvent e) {
                changes.add(e.getTone());
            }
        });

        assertTrue(receiver.receiveFrame(eventFrame(5, false, 160, 1000)));
        assertTrue(receiver.receiveFrame(eventFrame(5, false, 320, 1000)));
        // A repeat of the last packet, and a repeat of the end packet, are dropped.
        assertTrue(receiver.receiveFrame(eventFrame(5, false, 320, 1000)));
        assertTrue(receiver.receiveFrame(eventFrame(5, true, 800, 1000)));
        assertTrue(receiver.receiveFrame(eventFrame(5, true, 800, 1000)));

        // Durations go from 8 kHz units to ms: 160 is 20, 320 is 40, 800 is 100. The repeated 320
        // adds nothing, the end gives 5/100 and then an empty tone of 0, and the repeated end adds
        // nothing.
        assertEquals("[5/20, 5/40, 5/100, /0]", tones.toString());
        // The change listener fires only when the tone changes: to 5, then to empty.
        assertEquals("[5, ]", changes.toString());
        assertEquals(DtmfEvent.emptyTone(), receiver.getCurrentTone().getTone());
    }

    @Test
    public void malformedPacketIsDropped() {
        DtmfReceiver receiver = new DtmfReceiver();
        final List<DtmfEvent> tones = new ArrayList<DtmfEvent>();
        receiver.addToneListener(new Handler2<DtmfEvent>() {
            @Override
            public void invoke(DtmfEvent e) {
                tones.add(e);
            }
        });
        AudioFrame shortFrame = new AudioFrame(-1, new MediaSection(DataBuffer2.allocate(2), new TelephoneEventCodec(), new RtpHeader()));
        // A two-byte payload is taken as handled but raises no tone.
        assertTrue(receiver.receiveFrame(shortFrame));
        assertEquals(0, tones.size());
    }
}
