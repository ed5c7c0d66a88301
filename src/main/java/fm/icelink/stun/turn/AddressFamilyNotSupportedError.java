package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates the server didn't understand the address family.
 */
public class AddressFamilyNotSupportedError extends StunError {
    @Override
    public String getMessage() {
        // The message is the error kind, one space, then the trimmed reason.
        String message = super.getErrorKind().toString();
        if (super.getReason() == null) {
            super.setReason("Server responded with 440 Address Family Not Supported.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of AddressFamilyNotSupportedError.
     */
    public AddressFamilyNotSupportedError() {
        // Delegates to the reason constructor with a null reason.
        this(null);
    }

    /**
     *  Creates a new instance of type "AddressFamilyNotSupportedError".
     *  @param reason Reason.
     */
    public AddressFamilyNotSupportedError(String reason) {
        super(ErrorKind.StunUnauthorized, reason);
    }
}
