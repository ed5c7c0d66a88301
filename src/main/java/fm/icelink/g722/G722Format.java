/*
 * RTP codec description for G.722 with payload type 9, always packetized. It takes the clock rate
 * and channel count directly or from an AudioCodecFormat.
 */
package fm.icelink.g722;

import media.icelink.AudioCodecFormat;
import media.icelink.RtpCodecInfo;

public class G722Format extends RtpCodecInfo {
    public G722Format(AudioCodecFormat audioCodecFormat) {
        this(audioCodecFormat.getClockRate(), audioCodecFormat.getChannelCount());
    }

    public G722Format(int i, int i2) {
        super(RtpCodecInfo.getG722Name(), i, i2);
        super.setPacketized(true);
        super.setPayloadType(9);
    }
}
