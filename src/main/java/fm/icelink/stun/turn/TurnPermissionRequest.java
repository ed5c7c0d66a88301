package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN request.
 */
public class TurnPermissionRequest extends TurnPermissionMessage {
    /**
     *  Creates a new instance of type "TurnPermissionRequest".
     */
    public TurnPermissionRequest() {
        // Each request gets a new transaction ID from StunMessage.newTransactionId.
        super(MessageType.Request, StunMessage.newTransactionId());
    }
}
