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
       // The base clone does not carry the payload type or the fixed-rate flag, so they are copied
       // here. New fields must be added here too.
       RtpCodecInfo cloned = super.clone();
       cloned.setPayloadType(this.getPayloadType());
       cloned.setFixedRate(this.isFixedRate());
       return cloned;
    }

    @Override
    protected RtpCodecInfo createInstance()
    {
        // Lets the base class create instances of this type.
        return new RtpCodecInfo();
    }

    private int payloadType;
    /**
    * The number used to identify the format of a RTP packet payload.
    */
    public int getPayloadType()
    {
        return payloadType;
    }

    /**
    * Converts this RTP codec into an audio codec format.
    */
    public AudioCodecFormat toRtpPayload()
    {
        // Only the clock rate and payload type carry over to the audio format.
        AudioCodecFormat audioFormat = new AudioCodecFormat(super.getClockRate(), this.getPayloadType());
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
        // Equivalence and compatibility both require equal payload types on top of the base
        // checks. The fixed-rate flag is never compared.
        if(super.isEquivalent(obj))
        {
            return(this.getPayloadType() == obj.getPayloadType());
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
            return(this.getPayloadType() == obj.getPayloadType());
        }
        return false;
    }

    public void setPayloadType(int value)
    {
        payloadType = value;
    }

    public void setFixedRate(boolean value)
    {
        fixedRate = value;
    }

    @Override
    public String getPayloadTypeString()
    {
        int payloadType = getPayloadType();
        // Payload type 1 yields null instead of a number.
        if (payloadType == 1)
            return null;

        return IntegerFormatter.format(payloadType);
    }

    /**
    * Creates a new instance of <see cref="RtpCodecInfo" />.
    */
    public RtpCodecInfo(String name, int clockRate, int payloadType)
    {
        super(name, clockRate);
        setPayloadType(payloadType);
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
