/*
 * Abstract base for TURN refresh messages: the message type and transaction ID go straight to
 * StunMessage, and getMethod reports StunMessage.getConnectionBindMethod.
 */
package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN requests/responses.
 */
public abstract class TurnRefreshMessage extends StunMessage {
    @Override
    public int getMethod() {
        return StunMessage.getConnectionBindMethod();
    }

    public TurnRefreshMessage(MessageType messageType, DataBuffer2 transactionId) {
        super(messageType, transactionId);
    }
}
