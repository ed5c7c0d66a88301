/*
 * Request message that either generates a fresh transaction ID or reuses one given by the caller.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;

public class RequestMessage extends StunMessageBase
{
	public RequestMessage()
	{
		this(StunMessage.newTransactionId());
	}

	public RequestMessage(DataBuffer2 transactionId)
	{
		super(MessageType.Request, transactionId);
	}
}
