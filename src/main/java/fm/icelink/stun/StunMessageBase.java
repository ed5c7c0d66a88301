/*
 * Base for the concrete messages: it forwards type and transaction ID to StunMessage and always
 * reports the binding method.
 */
package fm.icelink.stun;

import media.icelink.DataBuffer2;

public abstract class StunMessageBase extends StunMessage
{
	public StunMessageBase(MessageType messageType, DataBuffer2 transactionId)
	{
		super(messageType, transactionId);
	}

	@Override
	public int getMethod()
	{
		return StunMessage.getBindingMethod();
	}
}
