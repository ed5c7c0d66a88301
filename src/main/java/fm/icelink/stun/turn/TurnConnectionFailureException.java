package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Strings;
import fm.icelink.stun.StunError;

/**
 * Indicates a 447 Connection Timeout or Failure StunError.
 */
public class TurnConnectionFailureException extends StunError
{
    /**
     * Creates a 447 Connection Timeout or Failure StunError.
     * @param reason The reason.
     */
    public TurnConnectionFailureException(String reason)
    {
        super(
            ErrorKind.StunTurnConnectionTimeoutOrFailure,
            reason);

        
    }

    /**
     * Gets the message.
     * @return The message.
     */
    @Override
    public String getMessage()
    {
        // The error code text comes first and is joined to the reason by a single space.
        String errorCode = super.getErrorKind().toString();
        // A null reason is replaced with a default text and stored, so the trim below never sees
        // null and later calls reuse it.
        if (super.getReason() == null)
        {
            super.setReason("Server responded with 447 Connection Timeout or Failure.");
        }

        return Strings.concat(
            errorCode,
            " ",
            super.getReason().trim());
    }
}
