/*
 * Holds an int with an on/off flag; the effective value is the stored value when on, else 0.
 */
package media.icelink;

public class SwitchableInt 
{
	
	/*
    Fields
    */
	boolean enabled;
	int value;
	
	/*
    Constructors
    */
	public SwitchableInt(int value)
	{
		// Starts on, so the effective value equals the given value.
		this.enabled = true;
		this.value = value;
	}
	
	/*
    Properties
    */
    public boolean isEnabled()
	{
		return enabled;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public int getEffectiveValue()
	{
		if (enabled)
		{
			return value;
		}

		return 0;
	}
	
	/*
    Methods
    */
	public String toString()
	{
		// Prints the effective value.
		return (new Integer(getEffectiveValue())).toString();
	}
}
