package media.icelink;

/**
 * The SRTP keys of one direction of a stream: the protection profile that DTLS negotiated, and
 * the master key and salt exported for it. The connection builds one for sending and one for
 * receiving and hands both to the stream and its RTP transport.
 */
public class SrtpKeys
{
    private final int protectionProfile;
    private final DataBuffer2 masterKey;
    private final DataBuffer2 masterSalt;

    public SrtpKeys(int protectionProfile, DataBuffer2 masterKey, DataBuffer2 masterSalt)
    {
        this.protectionProfile = protectionProfile;
        this.masterKey = masterKey;
        this.masterSalt = masterSalt;
    }

    public int getProtectionProfile()
    {
        return protectionProfile;
    }

    public DataBuffer2 getMasterKey()
    {
        return masterKey;
    }

    public DataBuffer2 getMasterSalt()
    {
        return masterSalt;
    }
}
