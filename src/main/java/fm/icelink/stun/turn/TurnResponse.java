package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;

/**
 * Indicates a TURN response.
 */
public class TurnResponse extends TurnMessageBase
{
    /**
     * Creates a TURN response.
     * @param transactionId The transaction ID.
     * @param success Whether or not the response was successful.
     */
    public TurnResponse(
            DataBuffer2 transactionId,
            boolean success)
    {
        // The caller supplies the request's transaction ID; success selects SuccessResponse,
        // otherwise ErrorResponse.
        super(
            (success) ? MessageType.SuccessResponse : MessageType.ErrorResponse,
            transactionId);
    }
}
