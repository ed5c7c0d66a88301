package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN requests/responses.
 */
abstract public class TurnPermissionMessage extends StunMessage {
    @Override
    public int getMethod() {
        return StunMessage.getAllocateMethod();
    }

    /**
     *  Creates a new instance of type "TurnPermissionMessage".
     *  @param messageType message type.
     *  @param buffer buffer.
     */
    public TurnPermissionMessage(MessageType messageType, DataBuffer2 buffer) {
        // Requests pass a fresh transaction ID here; responses pass the ID of the request they
        // answer.
        super(messageType, buffer);
    }
}
