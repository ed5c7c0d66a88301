/*
 * Tests RtpExtensionMap, which keeps header extension mappings separately for the send and receive
 * directions, plus a table of formats indexed by payload type. The nested Formats and AudioFormats
 * subclasses give ObservableCollection the typed array copy and the self reference it needs, one
 * for VideoFormat and one for RtpCodecInfo. RtpReceiverTest reuses AudioFormats.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.junit.Test;

public class RtpExtensionMapTest {
    /**
     * A concrete collection of VideoFormat; copyToArray must build the typed array itself because
     * a generic list cannot create one under erasure.
     */
    static class Formats extends ObservableCollection<VideoFormat, Formats> {
        @Override
        protected VideoFormat[] copyToArray(ArrayList<VideoFormat> list) {
            return list.toArray(new VideoFormat[0]);
        }

        @Override
        protected Formats self() {
            return this;
        }
    }

    static class AudioFormats extends ObservableCollection<RtpCodecInfo, AudioFormats> {
        @Override
        protected RtpCodecInfo[] copyToArray(ArrayList<RtpCodecInfo> list) {
            return list.toArray(new RtpCodecInfo[0]);
        }

        @Override
        protected AudioFormats self() {
            return this;
        }
    }

    @Test
    public void extensionsRefuseAReusedIdUriOrNameWithinOneDirection() {
        RtpExtensionMap<VideoFormat, Formats> map = new RtpExtensionMap<VideoFormat, Formats>(new Formats());
        String mid = "urn:ietf:params:rtp-hdrext:sdes:mid";
        // With true, addExtension fills the send side, so id 1, the mid URI and the name "mid" are
        // all taken there.
        assertTrue(map.addExtension(1, mid, "mid", true));
        // Each of the three addSend calls reuses one of the id, the URI or the name, and each is
        // refused.
        assertFalse(map.addSend(1, "urn:other", "other"));
        assertFalse(map.addSend(2, mid, "other"));
        assertFalse(map.addSend(3, "urn:other", "mid"));
        // The same triple is accepted for the receive direction, because uniqueness is checked
        // only within one direction.
        assertTrue(map.addExtension(1, mid, "mid", false));
        assertTrue(map.containsSendUri(mid));
        assertTrue(map.containsReceiveId(1));

        // updateReceive needs an id that is already mapped on the receive side, and 9 is not.
        assertFalse(map.updateReceive(9, "urn:new", null));
        // Updating id 1 to the URI it already has is refused.
        assertFalse(map.updateReceive(1, mid, null));
        // The new URI replaces the old one only on the receive side; the send side still maps mid.
        assertTrue(map.updateReceive(1, "urn:new", null));
        assertTrue(map.containsReceiveUri("urn:new"));
        assertFalse(map.containsReceiveUri(mid));
        assertTrue(map.containsSendUri(mid));
    }

    @Test
    public void formatsAreFoundByIndexAndByMatch() {
        RtpExtensionMap<VideoFormat, Formats> map = new RtpExtensionMap<VideoFormat, Formats>(new Formats());
        VideoFormat vp8 = new VideoFormat("VP8", 90000);
        // Payload type 96 is the index into the format table.
        map.setFormatAt(96, vp8);
        assertSame(vp8, map.getFormatAt(96));
        // Matching ignores the case of the name, so "vp8" finds the entry stored as "VP8", while a
        // different name gives -1.
        assertEquals(96, map.indexOf(new VideoFormat("vp8", 90000)));
        assertEquals(-1, map.indexOf(new VideoFormat("VP9", 90000)));
        // Setting null clears the slot, which leaves the formats array empty and the old format
        // unfound.
        map.setFormatAt(96, null);
        assertEquals(0, map.getFormats().length);
        assertEquals(-1, map.indexOf(vp8));
    }
}
