/*
 * Builds the message for a 437 Allocation Mismatch error from the error kind's text and the
 * reason, joined by one space.
 */
package fm.icelink.stun.turn;

import media.icelink.ErrorKind;
import media.icelink.Format;
import fm.icelink.stun.StunError;

/**
 *  Indicates a mismatched allocation.
 */
public class AllocationMismatchError extends StunError {
    @Override
    public String getMessage() {
        String message = super.getErrorKind().toString();
        // A null reason is replaced by a fixed sentence and stored, so later getReason calls
        // return it too.
        if (super.getReason() == null) {
            super.setReason("Server responded with 437 Allocation Mismatch.");
        }
        message = Format.concat(message, " ", super.getReason().trim());
        return message;
    }

    /**
     *  Creates a new instance of type "AllocationMismatchError".
     *  @param reason Reason.
     */
    public AllocationMismatchError(String reason) {
        super(ErrorKind.StunTurnAllocationMismatch, reason);
    }
}
