/*
 * Abstract base for TURN data messages: subclasses pass a message type and transaction ID to
 * StunMessage, and getMethod reports StunMessage.getSendMethod.
 */
package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN Data indication/messages.
 */
public abstract class TurnDataMessage extends StunMessage {
    public TurnDataMessage(MessageType messageType, DataBuffer2 transactionId) {
        super(messageType, transactionId);
    }

    @Override
    public int getMethod() {
        return StunMessage.getSendMethod();
    }

}
