package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;
import fm.icelink.stun.StunMessage;

/**
 * Indicates a TURN indication.
 */
public abstract class TurnIndicationBase extends StunMessage
{
    /**
     * Creates a TURN indication.
     * @param messageType The message type.
     * @param transactionId The transaction ID.
     */
    public TurnIndicationBase(
            MessageType messageType,
            DataBuffer2 transactionId)
    {
        super(messageType, transactionId);
    }

    /**
     * Gets the method.
     * @return The method.
     */
    @Override
    public int getMethod()
    {
        // All indications built on this base report the DATA method.
        return StunMessage.getDataMethod();
    }
}
