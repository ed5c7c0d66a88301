package media.icelink;

/**
 * The header that RTCP feedback packets (RFC 4585 6.1) and their kin add after the 4-byte common
 * header: the SSRC of the packet's sender and the SSRC of the media source.
 */
final class RtcpHeader
{
    private RtcpHeader()
    {
    }

    /** The length in bytes of the two SSRCs. */
    public static int getHeaderLength()
    {
        return 8;
    }
}
