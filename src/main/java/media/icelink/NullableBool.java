package media.icelink;

/**
 * Represents a nullable bool.
 */
public class NullableBool 
{
	boolean hasValue;
	boolean value;
	
	/**
	 * Whether a value is set.
	 */
	public boolean hasValue()
	{
		return hasValue;
	}
	
	/**
	 * Gets the stored value.
	 */
	public boolean getValue()
	{
		return value;
	}
	
	/**
	 * Determines whether the bool is true.
	 */
	public boolean isTrue()
	{
		// An unset value counts as false.
		boolean returnTemp = false;
		if (hasValue)
		{
			returnTemp = value;
		}
		else
		{
			returnTemp = false;
		}
		return returnTemp;
	}
	
	@Override
	public String toString()
	{
		if (isTrue())
		{
			return "True";
		}
		else
		{
			return "False";
		}
	}
	
	/**
	 * Creates a new nullable bool with the given value.
	 */
	public NullableBool(boolean boolValue)
	{
		hasValue = true;
		value = boolValue;
	}
	
	/**
	 * Creates a new nullable bool with the given value.
	 */
	public NullableBool(Boolean boolValue)
	{
		// A null Boolean leaves hasValue false, so isTrue() returns false and toString() gives
		// "False".
		if (boolValue != null)
		{
			hasValue = true;
			value = boolValue;
		}
	}

}
