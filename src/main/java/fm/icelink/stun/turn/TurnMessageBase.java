package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 * Indicates a TURN request or response.
 */
public abstract class TurnMessageBase extends StunMessage
{
    /**
     * Creates a TURN request or response.
     * @param messageType The message type.
     * @param transactionId The transaction ID.
     */
    public TurnMessageBase(
            MessageType messageType,
            DataBuffer2 transactionId)
    {
        // The transaction ID is passed through unchanged, so a response can carry the ID of its
        // request.
        super(messageType, transactionId);
    }

    /**
     * Gets the method.
     * @return The method.
     */
    @Override
    public int getMethod()
    {
        // Every TURN request and response built on this base reports this method unless it
        // overrides getMethod.
        return StunMessage.getCreatePermissionMethod();
    }
}
