package fm.icelink.sdp;

import media.icelink.MediaDirection;

public class SdpInactiveAttribute extends DirectionAttribute
{
	/**
	 * value is ignored because inactive carries no value. buildValue returns null for the
	 * same reason.
	 */
	public static SdpInactiveAttribute parse(String value)
	{
		SdpInactiveAttribute attribute = new SdpInactiveAttribute();
		return attribute;
	}

	@Override
	public MediaDirection getDirection()
	{
		return MediaDirection.Inactive;
	}

	@Override
	protected String buildValue()
	{
		return null;
	}

    public SdpInactiveAttribute()
	{
		super.setAttributeType(AttributeType.DirectionAttribute);
		super.setAttributeScope(AttributeScope.Normal);
	}
}
