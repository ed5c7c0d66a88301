package fm.icelink.stun.turn;

import media.icelink.StunErrorCode;
import media.icelink.Strings;
import fm.icelink.stun.StunException;

/**
 * Indicates a 447 Connection Timeout or Failure StunException.
 */
public class TurnConnectionFailureException extends StunException
{
    /**
     * Creates a 447 Connection Timeout or Failure StunException.
     * @param reason The reason.
     */
    public TurnConnectionFailureException(String reason)
    {
        super(
            StunErrorCode.StunTurnConnectionTimeoutOrFailure,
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
        String errorCode = super.getErrorCode().toString();
        // A null reason is replaced with a default text and stored, so the trim below never sees
        // null and later calls reuse it.
        if (super.getReason() == null)
        {
            super.setReason("Server responded with 447 Connection Timeout or Failure.");
        }

        return Strings.join(
            errorCode,
            " ",
            super.getReason().trim());
    }
}
