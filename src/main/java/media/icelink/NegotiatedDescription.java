package media.icelink;

/**
 * What one negotiation settled for a stream: whether it is bundled, its encryption, the remote ICE
 * credentials of its components, the DTLS roles and certificates, the ICE role and the direction.
 * The negotiator fills it from the local and remote descriptions; the stream applies it.
 */
public class NegotiatedDescription
{
    private boolean bundleEnabled;
    private boolean supportsBundle;
    private boolean fallbackAllowed;
    private EncryptionMode encryptionMode;
    private RoleResolver localKey;
    private IceParameters rtpParameters;
    private IceParameters rtcpParameters;
    private IceRole sessionBundle;
    private StringPair certificate;
    private StringPair remoteCertificate;
    private boolean negotiatedFlag;
    private MediaDirection direction;
    private DescriptionPart primaryCredentials;
    private DescriptionPart secondaryCredentials;
    private DescriptionPart primaryParams;
    private DescriptionPart secondaryParams;

    /**
     * Whether the bundle group of the negotiated descriptions takes the stream in.
     */
    public boolean getBundleEnabled()
    {
        return bundleEnabled;
    }

    public void setBundleEnabled(boolean value)
    {
        bundleEnabled = value;
    }

    public boolean getSupportsBundle()
    {
        return supportsBundle;
    }

    public void setSupportsBundle(boolean value)
    {
        supportsBundle = value;
    }

    public boolean getFallbackAllowed()
    {
        return fallbackAllowed;
    }

    public void setFallbackAllowed(boolean value)
    {
        fallbackAllowed = value;
    }

    public EncryptionMode getEncryptionMode()
    {
        return encryptionMode;
    }

    public void setEncryptionMode(EncryptionMode value)
    {
        encryptionMode = value;
    }

    /**
     * The DTLS role and fingerprints that the other side announced.
     */
    public RoleResolver getLocalKey()
    {
        return localKey;
    }

    public void setLocalKey(RoleResolver value)
    {
        localKey = value;
    }

    /**
     * The remote ICE credentials of the RTP component.
     */
    public IceParameters getRtpParameters()
    {
        return rtpParameters;
    }

    public void setRtpParameters(IceParameters value)
    {
        rtpParameters = value;
    }

    /**
     * The remote ICE credentials of the RTCP component.
     */
    public IceParameters getRtcpParameters()
    {
        return rtcpParameters;
    }

    public void setRtcpParameters(IceParameters value)
    {
        rtcpParameters = value;
    }

    /**
     * The ICE role that the negotiation gives this side.
     */
    public IceRole getSessionBundle()
    {
        return sessionBundle;
    }

    public void setSessionBundle(IceRole value)
    {
        sessionBundle = value;
    }

    public StringPair getCertificate()
    {
        return certificate;
    }

    public void setCertificate(StringPair value)
    {
        certificate = value;
    }

    public StringPair getRemoteCertificate()
    {
        return remoteCertificate;
    }

    public void setRemoteCertificate(StringPair value)
    {
        remoteCertificate = value;
    }

    public boolean getNegotiatedFlag()
    {
        return negotiatedFlag;
    }

    public void setNegotiatedFlag(boolean value)
    {
        negotiatedFlag = value;
    }

    public MediaDirection getDirection()
    {
        return direction;
    }

    public void setDirection(MediaDirection value)
    {
        direction = value;
    }

    public DescriptionPart getPrimaryCredentials()
    {
        return primaryCredentials;
    }

    public void setPrimaryCredentials(DescriptionPart value)
    {
        primaryCredentials = value;
    }

    public DescriptionPart getSecondaryCredentials()
    {
        return secondaryCredentials;
    }

    public void setSecondaryCredentials(DescriptionPart value)
    {
        secondaryCredentials = value;
    }

    public DescriptionPart getPrimaryParams()
    {
        return primaryParams;
    }

    public void setPrimaryParams(DescriptionPart value)
    {
        primaryParams = value;
    }

    public DescriptionPart getSecondaryParams()
    {
        return secondaryParams;
    }

    public void setSecondaryParams(DescriptionPart value)
    {
        secondaryParams = value;
    }
}
