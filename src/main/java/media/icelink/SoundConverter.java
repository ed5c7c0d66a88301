package media.icelink;

import fm.icelink.pcm.PcmFormat;

/**
 * Responsible for converting audio sources to a specified
 * audio codec format.
 */
public class SoundConverter extends ScaledTrack
{
	/**
	 * Creates a new sound converter.
	 * @param outputFormat The sound format to which audio should be converted.
	 */
	public SoundConverter(AudioCodecFormat outputFormat)
	{
		super(new PcmFormat(outputFormat));
	}

	@Override
	protected void onDestroy()
	{

	}

	/**
	 * Converts only when the packet's codec key differs from the output format. The channel count
	 * is converted first, then the clock rate.
	 */
	@Override
	protected void processFrame(AudioFrame source, DelayedStream packet)
	{
		boolean shouldCreateNewFrame = false;
		DataBuffer2 sourceBuffer_ = packet.getDataBuffer();
		RtpCodecInfo sourceKey = packet.getFormat();
		if (!sourceKey.isCompatible(getOutputFormat(), false))
		{
			// If there is a difference in channel count,
			// copy the source buffer into the new buffer with the output's channels.
			DataBuffer2 rescaledBuffer_ = null;
			boolean clockRatesDiffer = sourceKey.getClockRate() != getOutputFormat().getClockRate();
			boolean channelCountsDiffer = sourceKey.getChannelCount() != getOutputFormat().getChannelCount();
			RtpCodecInfo key = sourceKey;
			if (channelCountsDiffer)
			{
				// The new buffer is sized for the output channel count.
				rescaledBuffer_ = ContextProvider.getInstance().createBuffer(DelayCalculator.scaleLength(sourceBuffer_.getLength(), sourceKey.getChannelCount(), getOutputFormat().getChannelCount()), sourceBuffer_.isLittleEndian());
				DelayCalculator.rescaleTimestamps(sourceBuffer_, sourceKey.getChannelCount(), rescaledBuffer_, getOutputFormat().getChannelCount());
				sourceBuffer_ = rescaledBuffer_;
				shouldCreateNewFrame = true;
				// Cloned so the source packet's key stays unchanged.
				key = sourceKey.clone();
				key.setChannelCount(getOutputFormat().getChannelCount());
			}

			// If there is a difference in clock rate, use the clock rate converter
			// to convert the sound buffer and store the result in a new buffer.
			DataBuffer2 convertedBuffer = null;
			if (clockRatesDiffer)
			{
				if (clockRateConverter == null || clockRateConverterInputRate != sourceKey.getClockRate())
				{
					// Created lazily from the clock rates of the mismatched packet and
					// reused for later packets with the same input clock rate.
					clockRateConverter = new ClockRateConverter(sourceKey.getClockRate(), getOutputFormat().getClockRate(), getOutputFormat().getChannelCount());
					clockRateConverterInputRate = sourceKey.getClockRate();
				}
				convertedBuffer = ContextProvider.getInstance().createBuffer(clockRateConverter.convert(sourceBuffer_), sourceBuffer_.isLittleEndian());

				// Convert the source buffer into the converted buffer.
				if (!clockRateConverter.convertInto(sourceBuffer_, convertedBuffer))
				{
					Throwable ex = new java.lang.Exception(Strings.formatPair("Could not convert audio buffer clock rate from {0} to {1}.", IntegerFormatter.format(sourceKey.getClockRate()), IntegerFormatter.format(getOutputFormat().getClockRate())));
					// The converted buffer is released before throwing.
					convertedBuffer.asBuffer();
					throw new java.lang.RuntimeException(ex);
				}

				// The intermediate rescaled buffer is released once its content has been
				// converted.
				if (channelCountsDiffer)
				{
					// Dispose the intermediate rescaled buffer.
					rescaledBuffer_.asBuffer();
				}

				sourceBuffer_ = convertedBuffer;
				shouldCreateNewFrame = true;
				// Cloning the current key keeps any channel count already changed above.
				key = key.clone();
				key.setClockRate(getOutputFormat().getClockRate());
			}

			if (shouldCreateNewFrame)
			{
				source.addBuffer(new DelayedStream(sourceBuffer_, key));
			}
		}

		applyScaleY(source);

		// Only buffers this method created are released. The packet's own buffer is left to its
		// owner.
		if (shouldCreateNewFrame)
		{
			sourceBuffer_.asBuffer();
		}
	}

	private ClockRateConverter clockRateConverter;

	private int clockRateConverterInputRate;

	@Override
	public String getDescription()
	{
		return "Sound Converter";
	}
}
