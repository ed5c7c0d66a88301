/*
 * Holds one negotiated RTP header extension (id, type, direction and URI) and builds it from an
 * SDP header attribute. It does this by comparing the attribute's URI against four known extension
 * URIs.
 */
package media.icelink;

import fm.icelink.sdp.rtp.RtpHeaderAttribute;

class RtpHeaderExtension2
{
    public RtpHeaderExtension2(int id, Packet extensionType, MediaDirection direction, String uri)
    {
        setId(id);
        setType(extensionType);
        setDirection(direction);
        setUri(uri);
    }

    /**
     * Returns null for any URI that matches none of the four. The comparison is exact and
     * case-sensitive, and a null URI throws on the first equals call.
     */
    static RtpHeaderExtension2 parseExtension(RtpHeaderAttribute attribute)
    {
        String uri = attribute.getUri();
        int id = attribute.getId();
        MediaDirection direction = attribute.getDirection();

        // Each match maps to its own Packet type and keeps the attribute's id, direction and URI
        // unchanged.
        if (uri.equals("http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time"))        
            return new RtpHeaderExtension2(id, Packet.AbsSendTime, direction, uri);        

        if (uri.equals("urn:ietf:params:rtp-hdrext:sdes:mid"))        
            return new RtpHeaderExtension2(id, Packet.SdesMid, direction, uri);        

        if (uri.equals("urn:ietf:params:rtp-hdrext:sdes:rtp-stream-id"))        
            return new RtpHeaderExtension2(id, Packet.SdesRtpStreamId, direction, uri);        

        if (uri.equals("urn:ietf:params:rtp-hdrext:sdes:repaired-rtp-stream-id"))        
            return new RtpHeaderExtension2(id, Packet.SdesRepairedRtpStreamId, direction, uri);        

        return null;
    }

    private MediaDirection direction;
    public MediaDirection getDirection() { return direction; }
    /**
     * Direction is the only property that code in the package can change after construction; the
     * other setters are private.
     */
    void setDirection(MediaDirection value) { direction = value; }

    private int id;
    public int getId() { return id; }
    private void setId(int value) { id = value; }

    private Packet type;
    public Packet getType() { return type; }
    private void setType(Packet value) { type = value; }

    private String uri;
    public String getUri() { return uri; }
    private void setUri(String value) { uri = value; }
}
