package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN Refresh request.
 */
public class TurnSessionRequest extends TurnSessionMessage {
    /**
     *  Creates a new instance of type "TurnSessionRequest".
     */
    public TurnSessionRequest() {
        // Each request gets a new transaction ID.
        super(MessageType.Request, StunMessage.newTransactionId());
    }
}
