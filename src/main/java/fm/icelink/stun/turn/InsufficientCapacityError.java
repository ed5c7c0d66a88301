package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates the server unable to process the request due to insufficient
 *  capacity.
 */
public class InsufficientCapacityError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();
        // Sets a default reason on the first call, so getReason returns it from then on.
        if (super.getReason() == null) {
            super.setReason("Server responded with 508 Insufficient Capacity.");
        }
        // The message is the error kind, one space, then the trimmed reason.
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of type "InsufficientCapacityError".
     *  @param reason Reason.
     */
    public InsufficientCapacityError(String reason) {
        super(ErrorKind.StunTurnInsufficientCapacity, reason);
    }
}
