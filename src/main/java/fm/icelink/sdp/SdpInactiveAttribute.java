package fm.icelink.sdp;

import media.icelink.StreamDirection;

public class SdpInactiveAttribute extends DirectionAttribute
{
	/**
	 * value is ignored because inactive carries no value. getAttributeValue returns null for the
	 * same reason.
	 */
	public static SdpInactiveAttribute parse(String value)
	{
		SdpInactiveAttribute attribute = new SdpInactiveAttribute();
		return attribute;
	}

	@Override
	public StreamDirection getDirection()
	{
		return StreamDirection.Inactive;
	}

	@Override
	protected String getAttributeValue()
	{
		return null;
	}

    public SdpInactiveAttribute()
	{
		super.setAttributeType(AttributeType.DirectionAttribute);
		super.setAttributeScope(AttributeScope.Normal);
	}
}
