package fm.icelink.vpx;

/**
 * An error resilience mode for a VPX encoder.
 */
public class ErrorResilience
{
	
	/**
	 * The default mode (value 1).
	 */
	private static ErrorResilience Default;
	
	private int value;

	static
	{
		new ErrorResilience(0);
		Default = new ErrorResilience(1);
		new ErrorResilience(2);
		new ErrorResilience(3);
	}
	
	private ErrorResilience(int value)
	{
		setValue(value);
	}
	
	/**
	 * Returns the same instance on every call; EncoderSettings applies it by default.
	 */
	public static ErrorResilience getDefault()
	{
		return Default;
	}
	
	public int getValue()
	{
		return this.value;
	}
	private void setValue(int value)
	{
		this.value = value;
	}
	
}
