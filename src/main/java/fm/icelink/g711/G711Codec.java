/*
 * Abstract RTP codec description whose constructor always marks the codec as packetized.
 */
package fm.icelink.g711;

import media.icelink.RtpCodecInfo;

public abstract class G711Codec extends RtpCodecInfo {
    public G711Codec(String str, int i, int i2) {
        super(str, i, i2);
        super.setPacketized(true);
    }
}
