package media.icelink;

/**
* Represents RTP codec information.
*/
public class RtpCodecInfo extends FormatBase<RtpCodecInfo>
{
    protected RtpCodecInfo()
    {

    }

    @Override
    public RtpCodecInfo clone()
    {
       // The base clone does not carry the channel count or the fixed-rate flag, so they are copied
       // here. New fields must be added here too.
       RtpCodecInfo cloned = super.clone();
       cloned.setChannelCount(this.getChannelCount());
       cloned.setFixedRate(this.isFixedRate());
       return cloned;
    }

    @Override
    protected RtpCodecInfo createEmpty()
    {
        // Lets the base class create instances of this type.
        return new RtpCodecInfo();
    }

    private int channelCount;
    /**
    * The number of audio channels.
    */
    public int getChannelCount()
    {
        return channelCount;
    }

    /**
    * Converts this RTP codec into an audio codec format.
    */
    public AudioCodecFormat toRtpPayload()
    {
        // Only the clock rate and channel count carry over to the audio format.
        AudioCodecFormat audioFormat = new AudioCodecFormat(super.getClockRate(), this.getChannelCount());
        return audioFormat;
    }

    /**
    * Checks to see whether this codec is the PCM codec.
    */
    public boolean isPcm()
    {
        // The whole name is compared ordinally, ignoring case, so "PCMA" and "PCMU" do not count
        // as PCM.
        return Strings.isEqual(super.getName(), RtpCodecInfo.getPcmName(), StringComparison.OrdinalIgnoreCase);
    }

    private boolean fixedRate;
    public boolean isFixedRate()
    {
        return fixedRate;
    }

    @Override
    public boolean isEquivalent(RtpCodecInfo obj)
    {
        // Equivalence and compatibility both require equal channel counts on top of the base
        // checks. The fixed-rate flag is never compared.
        if(super.isEquivalent(obj))
        {
            return(this.getChannelCount() == obj.getChannelCount());
        }
        return false;
    }

    @Override
    public NetworkEndpoint createEndpoint()
    {
        return new NetworkEndpoint(this);
    }

    @Override
    public boolean isCompatible(RtpCodecInfo obj, boolean checkProperties)
    {
        if(super.isCompatible(obj, checkProperties))
        {
            return(this.getChannelCount() == obj.getChannelCount());
        }
        return false;
    }

    public void setChannelCount(int value)
    {
        channelCount = value;
    }

    public void setFixedRate(boolean value)
    {
        fixedRate = value;
    }

    @Override
    public String getPayloadTypeString()
    {
        int channelCount = getChannelCount();
        // One channel yields null instead of a number.
        if (channelCount == 1)
            return null;

        return IntegerFormatter.format(channelCount);
    }

    /**
    * Creates a new instance of <see cref="RtpCodecInfo" />.
    */
    public RtpCodecInfo(String name, int clockRate, int channelCount)
    {
        super(name, clockRate);
        setChannelCount(channelCount);
    }

    /**
    * The name of the telephone-event payload format.
    */
    public static String getTelephoneEventName()
    {
        return "telephone-event";
    }

    /**
    * The name of the G.722 audio codec.
    */
    public static String getG722Name()
    {
        return "G722";
    }

    /**
    * The name of the opus audio codec.
    */
    public static String getOpusName()
    {
        return "opus";
    }

    /**
    * The name of the basic PCM (pulse-code modulation) audio codec.
    */
    public static String getPcmName()
    {
        return "PCM";
    }

    /**
    * The name of the PCMA audio codec.
    */
    public static String getPcmaName()
    {
        return "PCMA";
    }

    /**
    * The name of the PCMU audio codec.
    */
    public static String getPcmuName()
    {
        return "PCMU";
    }

}
