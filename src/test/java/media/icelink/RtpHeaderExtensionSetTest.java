/*
 * Builds a one-byte header extension set and carries it through writing and parsing an RtpHeader.
 * It then decodes the set back into typed elements using an ElementTypeMap from element id to
 * kind. Ids missing from the map still come back, as RtpHeaderExtension3 elements that keep the
 * raw data.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RtpHeaderExtensionSetTest {

    @Test
    public void oneByteElementsTravelInAnRtpHeader() {
        MidExtension mid = new MidExtension("a1");
        // This id must match the one mapped to Packet.SdesMid below for the parsed element to come
        // back as a mid.
        mid.setElementId(1);
        RtpHeaderExtensionSet set = new RtpHeaderExtensionSet(HeaderExtensionType.OneByte, new RtpHeaderExtension[] {
                mid, new RtpStreamIdExtension(2, Utf8Codec.encode("r0")), new AbsSendTimeExtension(3, 0x123456)});
        RtpHeader header = new RtpHeader();
        header.setVersion(2);
        header.setExtension(set);
        assertEquals(3, set.getLength()); // 3 + 3 + 4 bytes, padded to 3 words

        DataBuffer2 buf = DataBuffer2.allocate(header.getSize());
        header.write(buf, 0);
        RtpHeader parsed = RtpHeader.parse(buf);

        // Parsing needs this map because a one-byte element carries only its id and length, not
        // its kind.
        ElementTypeMap map = new ElementTypeMap();
        map.set(1, Packet.SdesMid);
        map.set(2, Packet.SdesRtpStreamId);
        map.set(3, Packet.AbsSendTime);
        RtpHeaderExtensionSet read = RtpHeaderExtensionSet.parseFromFields((HeaderExtension) parsed.getExtension(), map);
        assertEquals(3, read.getElements().length);
        assertEquals("a1", read.getSdesMid().getMid());
        assertEquals("r0", read.getSdesRtpStreamId().getText());
        assertNull(read.getSdesRepairedRtpStreamId());
        for (RtpHeaderExtension element : read.getElements()) {
            if (element instanceof AbsSendTimeExtension) {
                assertEquals(0x123456, ((AbsSendTimeExtension) element).getSendTime());
            }
        }
    }

    @Test
    public void unmappedElementsAreKeptAsGenericOnes() {
        // id 5, two data bytes, then padding.
        DataBuffer2 data = DataBuffer2.wrap(new byte[] {0x51, 7, 8, 0});
        RtpHeaderExtensionSet read = RtpHeaderExtensionSet.parse(data, new ElementTypeMap(), HeaderExtensionType.OneByte, 0);
        // With an empty map the element falls back to the generic RtpHeaderExtension3. It keeps id
        // 5 and both data bytes, and the trailing zero is treated as padding, not as another
        // element.
        RtpHeaderExtension3 element = (RtpHeaderExtension3) read.getElements()[0];
        assertEquals(5, element.getElementId());
        assertEquals(2, element.getData().getLength());
    }
}
