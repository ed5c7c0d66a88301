package fm.icelink.stun.turn;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  TURN ChannelBind request.
 */
public class TurnChannelRequest extends TurnChannelMessage {
    /**
     *  Creates a new instance of type "TurnChannelRequest".
     */
    public TurnChannelRequest() {
        // Each request gets a new transaction ID from StunMessage.newTransactionId.
        super(MessageType.Request, StunMessage.newTransactionId());
    }
}
