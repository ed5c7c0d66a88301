/*
 * Indication message that always starts with a newly generated transaction ID.
 */
package fm.icelink.stun;

public class IndicationMessage extends StunMessageBase
{
	public IndicationMessage()
	{
		super(MessageType.Indication, StunMessage.newTransactionId());
	}
}
