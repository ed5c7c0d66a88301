package media.icelink;

/**
* Settings associated with an audio codec.
*/
public class AudioCodecFormat extends SettingsBase<AudioCodecFormat>
{

	/**
	* Instantiates an object that represents settings associated with an audio codec.
	* @param clockRate The clock rate.
	* @param channelCount The channel count.
	*/
	public AudioCodecFormat(int clockRate, int channelCount)
	{
		// The clock rate is held as the base class value, and toString reads it back through
		// getValue.
		super(clockRate);
		this.setChannelCount(channelCount);
	}

	private void setChannelCount(int channelCount){this.channelCount = channelCount;}
	private int channelCount;

	/**
	* Clock rate: the base class value.
	*/
	public int getClockRate(){return super.getValue();}

	/**
	* Channel count.
	*/
	public int getChannelCount(){return this.channelCount;}

	/**
	* {@inheritDoc}
	*/
	@Override public String toString()
	{
		return Strings.format("Clock Rate: {0}, Channel Count: {1}", IntegerFormatter.format(super.getValue()), IntegerFormatter.format(this.getChannelCount()));
	}

}
