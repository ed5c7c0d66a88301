/*
 * Response message whose type, success or error, follows the flag, keeping the caller's
 * transaction ID.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;

public class ResponseMessage extends StunMessageBase
{
	public ResponseMessage(DataBuffer2 transactionId, boolean success)
	{
		super(success ? MessageType.SuccessResponse : MessageType.ErrorResponse, transactionId);
	}
}
