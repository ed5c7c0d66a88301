package fm.icelink.vpx;

/** A partition mode for a VPX encoder. */
public class PartitionMode
{

	/** The default mode (value 0). */
	private static PartitionMode Serial = new PartitionMode(0);
	
	private int value;

	static
	{
		new PartitionMode(1);
		new PartitionMode(2);
		new PartitionMode(3);
	}
	
	private PartitionMode(int value)
	{
		setValue(value);
	}
	
	/**
	 * Always returns the shared instance holding 0; EncoderSettings applies it by default.
	 */
	public static PartitionMode getDefault()
	{
		return Serial;
	}
	
	private void setValue(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return this.value;
	}

}
