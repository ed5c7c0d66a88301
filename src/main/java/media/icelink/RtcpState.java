package media.icelink;

/**
 * What a stream has negotiated for its RTP and RTCP: the header extension ids.
 */
class RtcpState
{
    private ElementTypeMap headerExtensionConfig;

    public ElementTypeMap getHeaderExtensionConfig()
    {
        return headerExtensionConfig;
    }

    public void setHeaderExtensionConfig(ElementTypeMap value)
    {
        headerExtensionConfig = value;
    }
}
