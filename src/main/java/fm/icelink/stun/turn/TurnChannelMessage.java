package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 *  Base class for TURN ChannelBind requests/responses.
 */
abstract public class TurnChannelMessage extends StunMessage {
    @Override
    public int getMethod() {
        return StunMessage.getChannelBindMethod();
    }

    /**
     *  Creates a new instance of type "TurnChannelMessage".
     *  @param messageType message type.
     *  @param buffer buffer.
     */
    public TurnChannelMessage(MessageType messageType, DataBuffer2 buffer) {
        // Requests pass a fresh transaction ID here; responses pass the ID of the request they
        // answer.
        super(messageType, buffer);
    }
}
