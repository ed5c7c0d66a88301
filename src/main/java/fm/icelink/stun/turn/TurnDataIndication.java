package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN Data indication.
 */
public class TurnDataIndication extends TurnDataMessage {
    /**
     *  Creates a new instance of type "TurnDataIndication".
     */
    public TurnDataIndication() {
        // Indications get a new transaction ID and are not answered.
        super(MessageType.Indication, StunMessage.newTransactionId());
    }
}
