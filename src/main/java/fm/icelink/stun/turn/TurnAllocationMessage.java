package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN requests/responses.
 */
abstract public class TurnAllocationMessage extends StunMessage {
    @Override
    public int getMethod() {
        return StunMessage.getConnectMethod();
    }

    /**
     *  Creates a new instance of type "TurnAllocationMessage".
     *  @param messageType message type.
     *  @param buffer buffer.
     */
    public TurnAllocationMessage(MessageType messageType, DataBuffer2 buffer) {
        // Requests pass a fresh transaction ID here; responses pass the ID of the request they
        // answer.
        super(messageType, buffer);
    }
}
