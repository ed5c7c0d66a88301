package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 * Indicates a TURN request.
 */
public class TurnRequest extends TurnMessageBase
{
    /**
     * Creates a TURN request.
     */
    public TurnRequest()
    {
        // Each new request gets a fresh transaction ID from StunMessage.
        super(
            MessageType.Request,
            StunMessage.newTransactionId());
    }
}
