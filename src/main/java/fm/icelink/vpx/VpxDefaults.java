package fm.icelink.vpx;

/** Default values for the native VPX encoder config. */
public abstract class VpxDefaults
{
	/**
	 * Used as the default tileRows in NativeEncoderConfig.
	 */
	public static int getDefaultThreads()
	{
		return 1;
	}
}
