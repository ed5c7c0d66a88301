package media.icelink;

/**
 * IP address family, with the family codes that STUN writes on the wire.
 */
public enum AddressType
{
	IPv4(1),
	IPv6(2);

	private final int value;

	AddressType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * The family with the given code, or null for any other code.
	 */
	public static AddressType fromValue(int value)
	{
		for (AddressType type : values())
		{
			if (type.value == value)
			{
				return type;
			}
		}
		return null;
	}
}
