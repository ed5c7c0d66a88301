package fm.icelink.vpx;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The underlying VP8/VP9 codec for a VpxEncoder.
 * Used with VpxEncoder and VpxDecoder.
 */
public enum CodecType
{
	
	Vp8(1),
	Vp9(2);
	
	public int getValue()
	{
		return this.value;
	}
	
	private final int value;
	private static final Map<Integer, CodecType> BY_VALUE = new HashMap<Integer, CodecType>();
	
	/**
	 * Maps each int value back to its constant. A duplicate value would overwrite the earlier
	 * entry.
	 */
	static
	{
		for (CodecType type : EnumSet.allOf(CodecType.class))
		{
			BY_VALUE.put(type.getValue(), type);
		}
	}
	
	CodecType(int value)
	{
		this.value = value;
	}
	
}
