package media.icelink;

/**
 * Base of the audio packetizers: a pipe that keeps one encoding and passes it on in packetized (RTP payload) form.
 * The input side takes the format as the encoder gives it, the output side a packetized copy (of the fallback
 * format, where one is given); ConfigurableBase does the reverse for the depacketizers.
 */
public abstract class FormatPipe extends ScaledTrack
{
    private static RtpCodecInfo copyWithPacketized(RtpCodecInfo format, boolean packetized)
    {
        if (format == null)
        {
            return null;
        }
        RtpCodecInfo copy = format.clone();
        copy.setPacketized(packetized);
        return copy;
    }

    /**
     * @param format Format to enforce.
     */
    public FormatPipe(RtpCodecInfo format)
    {
        this(format, format);
    }

    /**
     * @param format Format to enforce.
     * @param fallbackFormat Format to fall back to on the output side.
     */
    public FormatPipe(RtpCodecInfo format, RtpCodecInfo fallbackFormat)
    {
        super(format, copyWithPacketized(fallbackFormat == null ? format : fallbackFormat, true));
    }

    @Override
    public String getDescription()
    {
        return Strings.concat("Packetizer (", String.valueOf(getOutputFormat()), ")");
    }
}
