package media.icelink;

/**
 * The address and port that a stream's description names for its media (the connection line and
 * the media line's port).
 */
public class Endpoint
{
    private final String host;
    private final int port;

    public Endpoint(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }
}
