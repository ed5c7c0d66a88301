package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN request.
 */
public class TurnRefreshRequest extends TurnRefreshMessage {

    /**
     *  Creates a new instance of type "TurnRefreshRequest".
     */
    public TurnRefreshRequest() {
        // Each request gets a new transaction ID.
        super(MessageType.Request, StunMessage.newTransactionId());
    }
}
