package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates the request was valid but cannot be performed due to
 *  administrative or similar restrictions.
 */
public class ForbiddenError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();
        // Sets a default reason on the first call, so getReason returns it from then on.
        if (super.getReason() == null) {
            super.setReason("Server responded with 403 Forbidden.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        // Always appended, even when the server supplied its own reason.
        message = Format
                .concat(message,
                        " The request was valid but cannot be performed due to administrative or similar restrictions.");
        return message;
    }

    /**
     *  Creates a new instance of type "ForbiddenError".
     *  @param reason Reason.
     */
    public ForbiddenError(String reason) {
        super(ErrorKind.StunTurnForbidden, reason);
    }
}
