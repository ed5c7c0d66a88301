package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;

/**
 *  TURN response.
 */
public class TurnAllocationResponse extends TurnAllocationMessage {

    /**
     *  Creates a new instance of type "TurnAllocationResponse".
     *  @param transactionId Transaction ID.
     *  @param success If true, success response. Otherwise, error response.
     */
    public TurnAllocationResponse(DataBuffer2 transactionId, boolean success) {
        // Reuses the request's transaction ID; success picks SuccessResponse, otherwise
        // ErrorResponse.
        super(success ? MessageType.SuccessResponse : MessageType.ErrorResponse,
                transactionId);
    }
}
