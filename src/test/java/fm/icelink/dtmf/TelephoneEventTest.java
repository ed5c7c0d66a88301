/*
 * Checks the telephone-event pieces on their own. A DtmfEvent turned into a packet and written
 * must give the expected four bytes and read back to the same event. A three-byte payload must not
 * parse, and the codec must describe the 8 kHz mono telephone-event format.
 */
package fm.icelink.dtmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import media.icelink.DataBuffer2;
import org.junit.Test;

public class TelephoneEventTest {

    @Test
    public void eventIsPackedAndRead() {
        // toPacket uses the codec's sample rate to turn the tone's milliseconds into clock units,
        // and fromPacket at 8000 turns them back.
        TelephoneEventPacket packet = new DtmfEvent("#", 100).toPacket(TelephoneEventCodec.getSampleRate());
        packet.setVolume(10);
        DataBuffer2 buf = DataBuffer2.allocate(packet.getPayloadLength());
        packet.write(buf);
        // RFC 4733: event 11, E bit with volume 10, duration 800 (100 ms at 8 kHz).
        assertEquals("0b8a0320", buf.asString().toLowerCase());

        TelephoneEventPacket read = TelephoneEventPacket.parse(buf);
        assertEquals(11, read.getEventId());
        assertTrue(read.isEndOfEvent());
        assertEquals(10, read.getVolume());
        DtmfEvent event = DtmfEvent.fromPacket(read, 8000);
        assertEquals("#", event.getTone());
        assertEquals(100, event.getDuration());
    }

    @Test
    public void shortPayloadIsNotAnEvent() {
        assertNull(TelephoneEventPacket.parse(DataBuffer2.allocate(3)));
    }

    @Test
    public void codecIsTheMonoTelephoneEventFormat() {
        TelephoneEventCodec codec = new TelephoneEventCodec();
        assertEquals("telephone-event", codec.getName());
        assertEquals(8000, codec.getClockRate());
        assertEquals(1, codec.getChannelCount());
        assertTrue(codec.isPacketized());
    }
}
