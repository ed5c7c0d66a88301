/*
 * Describes the telephone-event payload type as an RTP codec. It takes its name from
 * getTelephoneEventName and a clock rate given by the caller or defaulting to 8000. It is marked
 * as packetized and as fixed bitrate.
 */
package fm.icelink.dtmf;

import media.icelink.RtpCodecInfo;

    public class TelephoneEventCodec extends RtpCodecInfo
    {
        public TelephoneEventCodec()
        {
            this(getSampleRate());
        }

        public TelephoneEventCodec(int sampleRate)
        {
            super(getTelephoneEventName(), sampleRate, 1);

            super.setPacketized(true);

            super.setIsFixedBitrate(true);
        }

        public static int getSampleRate()
        {
            return 8000;
        }
    }
