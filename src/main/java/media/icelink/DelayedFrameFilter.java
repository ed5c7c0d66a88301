package media.icelink;

/**
 * Base of the audio decoders: a pipe from an encoded input format to a PCM output format; subclasses decode each
 * buffer in processFrame and raise the result. The input side takes a copy of the encoded format that is not
 * packetized, which is what the depacketizers (ConfigurableBase) give.
 */
public abstract class DelayedFrameFilter extends NavigationHelper
{
    /**
     * @param inputFormat The encoded format.
     * @param outputFormat The decoded (PCM) format.
     */
    public DelayedFrameFilter(RtpCodecInfo inputFormat, RtpCodecInfo outputFormat)
    {
        super(unpacketized(inputFormat), outputFormat);
    }

    private static RtpCodecInfo unpacketized(RtpCodecInfo format)
    {
        if (format == null)
        {
            return null;
        }
        RtpCodecInfo copy = format.clone();
        copy.setPacketized(false);
        return copy;
    }
}
