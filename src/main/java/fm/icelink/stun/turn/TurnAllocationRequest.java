package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN request.
 */
public class TurnAllocationRequest extends TurnAllocationMessage {
    /**
     *  Creates a new instance of type "TurnAllocationRequest".
     */
    public TurnAllocationRequest() {
        // Each request gets a new transaction ID.
        super(MessageType.Request, StunMessage.newTransactionId());
    }

}
