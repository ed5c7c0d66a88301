/*
 * Describes a 443 Peer Address Family Mismatch error; getMessage joins the error kind's text and
 * the trimmed reason with one space.
 */
package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates peer address family mismatch.
 */
public class PeerAddressFamilyMismatchError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();
        // A null reason gets a fixed default that is stored through setReason, so it persists
        // after this call.
        if (super.getReason() == null) {
            super.setReason("Server responded with 443 Peer Address Family Mismatch.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of type "PeerAddressFamilyMismatchError".
     *  @param reason Reason.
     */
    public PeerAddressFamilyMismatchError(String reason) {
        super(ErrorKind.StunTurnPeerAddressFamilyMismatch, reason);
    }
}
