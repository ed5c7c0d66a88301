package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN Refresh requests/responses.
 */
abstract public class TurnSessionMessage extends StunMessage {
    @Override
    public int getMethod() {
        return StunMessage.getRefreshMethod();
    }

    /**
     *  Creates a new instance of type "TurnSessionMessage".
     *  @param messageType message type.
     *  @param buffer buffer.
     */
    public TurnSessionMessage(MessageType messageType, DataBuffer2 buffer) {
        // Requests pass a fresh transaction ID here; responses pass the ID of the request they
        // answer.
        super(messageType, buffer);
    }
}
