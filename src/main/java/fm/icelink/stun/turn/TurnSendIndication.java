package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN Send indication.
 */
public class TurnSendIndication extends TurnIndicationBase {
    /**
     *  Creates a new instance of type "TurnSendIndication".
     */
    public TurnSendIndication() {
        // Each indication gets a new transaction ID and is not answered.
        super(MessageType.Indication, StunMessage.newTransactionId());
    }
}
