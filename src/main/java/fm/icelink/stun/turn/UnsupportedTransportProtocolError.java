/*
 * Describes a 442 Unsupported Transport Protocol error; getMessage returns the error kind's text,
 * a space, then the trimmed reason.
 */
package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates unsupported transport protocol.
 */
public class UnsupportedTransportProtocolError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();

        // A null reason is replaced by a fixed sentence and saved through setReason, so trim never
        // sees null and later getReason calls return it.
        if (super.getReason() == null) {
            super.setReason("Server responded with 442 Unsupported Transport Protocol.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of type "UnsupportedTransportProtocolError".
     *  @param reason Reason.
     */
    public UnsupportedTransportProtocolError(String reason) {
        super(ErrorKind.StunTurnUnsupportedTransportProtocol, reason);
    }
}
