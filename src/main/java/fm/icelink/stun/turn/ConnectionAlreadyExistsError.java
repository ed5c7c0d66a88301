/*
 * Describes a 446 Connection Already Exists error; getMessage yields the error kind's text, a
 * space, then the trimmed reason.
 */
package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates the connection already exists.
 */
public class ConnectionAlreadyExistsError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();
        // A null reason falls back to a fixed sentence, written back through setReason, so calling
        // getMessage changes the stored reason.
        if (super.getReason() == null) {
            super.setReason("Server responded with 446 Connection Already Exists.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of type "ConnectionAlreadyExistsError".
     *  @param reason Reason.
     */
    public ConnectionAlreadyExistsError(String reason) {
        super(ErrorKind.StunTurnConnectionAlreadyExists, reason);
    }

}
