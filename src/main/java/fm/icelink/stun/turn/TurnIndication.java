package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 * Indicates a TURN indication.
 */
public class TurnIndication extends TurnIndicationBase
{
    /**
     * Creates a TURN indication.
     */
    public TurnIndication()
    {
        // A fresh transaction ID is generated for each indication.
        super(
            MessageType.Indication,
            StunMessage.newTransactionId());
    }
}
