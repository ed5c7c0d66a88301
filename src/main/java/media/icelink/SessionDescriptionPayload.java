/*
 * Carries a session description with its role, a tie-breaker string and offer and renegotiation
 * flags, and serializes it to JSON. Serialization writes sdpMessage and tieBreaker only when they
 * are set and always writes isOffer; role, offerFlag and renegotiation are not written. Session id
 * and version are read from the SDP origin, falling back to -1 when the message or its origin is
 * missing.
 */
package media.icelink;

import java.util.HashMap;
import fm.icelink.sdp.Origin;
import fm.icelink.sdp.SessionDescription;

public class SessionDescriptionPayload {
    private boolean offerFlag;
    private SessionDescription sdpMessage;
    private String tieBreaker;
    private DescriptionType role;
    private boolean renegotiation;

    public static String serialize(final SessionDescriptionPayload payload) {
        return JsonCodec.serializeObject(payload, new BiAction<SessionDescriptionPayload, HashMap<String, String>>() {
            @Override
            public void invoke(SessionDescriptionPayload node, HashMap<String, String> writer) {
                if (payload.getSdpMessage() != null) {
                    MapUtil.asMap(writer);
                    // The SDP is written as a quoted JSON string built from the message's toString
                    // form.
                    MapUtil.putEntry(writer, "sdpMessage", JsonCodec.quoteString(payload.getSdpMessage().toString()));
                }

                if (payload.getTieBreaker() != null) {
                    MapUtil.asMap(writer);
                    MapUtil.putEntry(writer, "tieBreaker", JsonCodec.quoteString(payload.getTieBreaker()));
                }

                MapUtil.asMap(writer);
                MapUtil.putEntry(writer, "isOffer", JsonCodec.formatBoolean(new NullableBool(payload.isOffer())));
            }
        });
    }

    public boolean isOffer() {
        // Derived from role alone; offerFlag, which is set separately, has no effect here or in
        // the JSON output.
        return Asn1Utils.areEqual(this.getRole(), DescriptionType.Offer);
    }

    boolean getOfferFlag() {
        return this.offerFlag;
    }

    public SessionDescription getSdpMessage() {
        return this.sdpMessage;
    }

    public long getSessionId() {
        if (this.getSdpMessage() != null) {
            Origin sdpOrigin = this.getSdpMessage().getOrigin();
            if (sdpOrigin != null) {
                return sdpOrigin.getSessionId();
            }
        }
        // The same -1 marks both a missing message and a missing origin, so callers cannot tell
        // the two apart.
        return -1;
    }

    public long getSessionVersion() {
        if (this.getSdpMessage() != null) {
            Origin sdpOrigin = this.getSdpMessage().getOrigin();
            if (sdpOrigin != null) {
                return sdpOrigin.getSessionVersion();
            }
        }
        return -1;
    }

    public String getTieBreaker() {
        return this.tieBreaker;
    }

    public DescriptionType getRole() {
        return this.role;
    }

    void setOfferFlag(boolean flag) {
        this.offerFlag = flag;
    }

    public void setSdpMessage(SessionDescription session) {
        this.sdpMessage = session;
    }

    public void setTieBreaker(String tieBreaker) {
        this.tieBreaker = tieBreaker;
    }

    public void setRole(DescriptionType role) {
        this.role = role;
    }

    /**
     * Whether the description renegotiates a session that an earlier exchange set up.
     */
    public boolean isRenegotiation() {
        return this.renegotiation;
    }

    public void setRenegotiation(boolean value) {
        this.renegotiation = value;
    }

    public String toJson() {
        return SessionDescriptionPayload.serialize(this);
    }

}
