package media.icelink;

/**
 * A host and port: the connection address of a MediaFormatDescriptor (0.0.0.0 port 9 until one is set).
 */
class NetworkAddress
{
    private String host;
    private int port;

    public NetworkAddress(String host, int port)
    {
        this.host = host;
        this.port = port;
    }
}
