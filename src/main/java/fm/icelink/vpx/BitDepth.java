package fm.icelink.vpx;

/**
 * Denotes the bit depth a VPX encoder should use. Defaults to 8 bits.
 */
public class BitDepth
{
	/**
	 * 8-bit depth; the default.
	 */
	private static BitDepth BitDepth420 = new BitDepth(8);
	
	private int value;

	static
	{
		new BitDepth(10);
		new BitDepth(12);
	}
	
	private BitDepth(int value)
	{
		setValue(value);
	}

	/**
	 * Always returns the shared 8-bit instance, which EncoderSettings applies in its constructor.
	 */
	public static BitDepth getDefault()
	{
		return BitDepth420;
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
