package fm.icelink.stun;

import media.icelink.ErrorKind;
import media.icelink.Format;

/**
 *  Indicates the client should connect to another server.
 */
public class TryAlternateError extends StunError {
    /**
     *  Gets the alternate server to try.
     */
    public AlternateServer getAlternateServer() {
        return alternateServer;
    }

    /**
     * Fixed at construction, since the setter is private; null is allowed and getMessage reports
     * it.
     */
    private AlternateServer alternateServer;

    private void setAlternateServer(AlternateServer value) {
        this.alternateServer = value;
    }

    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();

        // Sets a default reason on the first call, so getReason returns it from then on; the
        // stored reason is not trimmed.
        if (super.getReason() == null) {
            super.setReason("Server responded with 300 Try Alternate.");
        }

        message = Format.concat(message, " ", super.getReason().trim());

        if (getAlternateServer() != null) {
            message = Format
                    .concat(message, " ", getAlternateServer().toString());
        } else {
            // Without an alternate server the message says the attribute was missing instead of
            // naming a server.
            message = Format
                    .concat(message, " Alternate server attribute missing.");
        }
        return message;
    }

    /**
     *  Creates a new instance of type "TryAlternateError".
     *  @param reason Reason.
     *  @param alternateServer Alternate server to try.
     */
    TryAlternateError(String reason, AlternateServer alternateServer) {
        // Package-private, so only code in fm.icelink.stun creates this error.
        super(ErrorKind.StunTryAlternate, reason);
        setAlternateServer(alternateServer);
    }
}
