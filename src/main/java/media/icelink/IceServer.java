package media.icelink;

/**
 * A STUN or TURN server that a gatherer is given, by its URL ("stun:host:port",
 * "turn:host:port").
 */
public class IceServer {

    private final String url;

    public IceServer(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
