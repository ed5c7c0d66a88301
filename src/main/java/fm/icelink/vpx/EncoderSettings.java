/*
 * Holds the chosen VPX option objects next to a NativeEncoderConfig, and each setter also writes
 * the option's integer value into that config. The constructor applies every option's default.
 * copy shares the option references but copies the config through NativeEncoderConfig.copy, so
 * setter calls on a copy leave the source unchanged.
 */
package fm.icelink.vpx;

/**
 * The settings of a VPX encoder.
 */
public class EncoderSettings
{

	public EncoderSettings()
	{
		setBitDepth(BitDepth.getDefault());
		setToggleOption(ToggleOption.getDefault());
		setErrorResilience(ErrorResilience.getDefault());
		setPartitionMode(PartitionMode.getDefault());
	}
	
	public EncoderSettings copy()
	{
		EncoderSettings copy = new EncoderSettings();
		copy.bitDepth = this.bitDepth;
		copy.toggleOption = this.toggleOption;
		copy.errorResilience = this.errorResilience;
		copy.partitionMode = this.partitionMode;
		copy.config = this.config.copy();
		return copy;
	}
	
	private BitDepth bitDepth;
	private ErrorResilience errorResilience;
	private ToggleOption toggleOption;
	private PartitionMode partitionMode;
	
	private NativeEncoderConfig config = new NativeEncoderConfig();

	NativeEncoderConfig getConfig()
	{
		return config;
	}

	// Setters that also update the native config.
	
	public void setBitDepth(BitDepth bitDepth)
	{
		this.bitDepth = bitDepth;
		
		config.setBitDepth(bitDepth.getValue());
	}
	
	/**
	 * Only the native config records the minimum QP; no field here holds it, and copy carries it
	 * through the config copy.
	 */
	public void setMinQp(int minQp)
	{
		config.setMinQp(minQp);
	}
	
	public void setErrorResilience(ErrorResilience errorResilience)
	{
		this.errorResilience = errorResilience;
		
		config.setErrorResilience(errorResilience.getValue());
	}
	
	public void setToggleOption(ToggleOption toggleOption)
	{
		this.toggleOption = toggleOption;
		
		config.setTileColumns(toggleOption.getValue());
	}
	
	public void setPartitionMode(PartitionMode partitionMode)
	{
		this.partitionMode = partitionMode;
		
		config.setPartitionLevel(partitionMode.getValue());
	}

}
