package fm.icelink.vpx;

/**
 * A simple [0|1] value to enable or disable a feature.
 */
public class ToggleOption
{
	/**
	 * A 1 value; the default.
	 */
	private static ToggleOption On = new ToggleOption(1);
	
	private int value;

	static
	{
		new ToggleOption(0);
	}
	
	private ToggleOption(int value)
	{
		setValue(value);
	}
	
	/**
	 * Always returns the shared instance holding 1; EncoderSettings applies it by default.
	 */
	public static ToggleOption getDefault()
	{
		return On;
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
