package media.icelink;

public class TransportParser {

    /**
     Determines the transport protocol that corresponds to a given string.
     */
    public static TransportProtocol parseTransport(String transport) {

        // Matching is exact and case sensitive, so "UDP" gives Unknown; a null argument throws.
        if (transport.equals("udp")) {
            return TransportProtocol.Udp;
        }
        if (transport.equals("tcp")) {
            return TransportProtocol.Tcp;
        }
        if (transport.equals("tls")) {
            return TransportProtocol.Tls;
        }

        return TransportProtocol.Unknown;
    }
}
