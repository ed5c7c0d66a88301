package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import fm.icelink.stun.MessageType;

/**
 *  TURN response.
 */
public class TurnRefreshResponse extends TurnRefreshMessage {
    /**
     *  Creates a new instance of type "TurnRefreshResponse".
     *  @param transactionId Transaction ID.
     *  @param success If true, success response. Otherwise, error response.
     */
    public TurnRefreshResponse(DataBuffer2 transactionId, boolean success) {
        // Reuses the request's transaction ID; success picks SuccessResponse, otherwise
        // ErrorResponse.
        super(success ? MessageType.SuccessResponse : MessageType.ErrorResponse,
                transactionId);
    }
}
