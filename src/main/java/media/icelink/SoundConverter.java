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
	 * Converts only when the packet's codec key differs from the output format. The payload type
	 * is converted first, then the channel count.
	 */
	@Override
	protected void processPacket(AudioFrame source, DelayedStream packet)
	{
		boolean shouldCreateNewFrame = false;
		DataBuffer2 sourceBuffer_ = packet.getBuffer();
		RtpCodecInfo sourceKey = packet.getKey();
		if (!sourceKey.matches(getOutputFormat()))
		{
			// If there is a difference in payload type,
			// copy the source buffer into the new buffer and scale the timestamps.
			DataBuffer2 rescaledBuffer_ = null;
			boolean channelCountsDiffer = sourceKey.getChannelCount() != getOutputFormat().getChannelCount();
			boolean payloadTypesDiffer = sourceKey.getPayloadType() != getOutputFormat().getPayloadType();
			RtpCodecInfo key = sourceKey;
			if (payloadTypesDiffer)
			{
				// The new buffer is sized for the output payload type.
				rescaledBuffer_ = ContextProvider.getInstance().createBuffer(DelayCalculator.scaleLength(sourceBuffer_.getLength(), sourceKey.getPayloadType(), getOutputFormat().getPayloadType()), sourceBuffer_.isLittleEndian());
				DelayCalculator.rescaleTimestamps(sourceBuffer_, sourceKey.getPayloadType(), rescaledBuffer_, getOutputFormat().getPayloadType());
				sourceBuffer_ = rescaledBuffer_;
				shouldCreateNewFrame = true;
				// Cloned so the source packet's key stays unchanged.
				key = sourceKey.clone();
				key.setPayloadType(getOutputFormat().getPayloadType());
			}

			// If there is a difference in channel count, use the clock rate converter
			// to convert the sound buffer and store the result in a new buffer.
			DataBuffer2 convertedBuffer = null;
			if (channelCountsDiffer)
			{
				if (clockRateConverter == null)
				{
					// Created lazily from the channel counts of the first mismatched packet and
					// reused for all later packets.
					clockRateConverter = new ClockRateConverter(sourceKey.getChannelCount(), getOutputFormat().getChannelCount());
				}
				convertedBuffer = ContextProvider.getInstance().createBuffer(clockRateConverter.convert(sourceBuffer_), sourceBuffer_.isLittleEndian());

				// Convert the source buffer into the converted buffer.
				if (!clockRateConverter.convertInto(sourceBuffer_, convertedBuffer))
				{
					Throwable ex = new java.lang.Exception(Strings.formatPair("Could not convert audio buffer clock rate from {0} to {1}.", IntegerFormatter.format(sourceKey.getChannelCount()), IntegerFormatter.format(getOutputFormat().getChannelCount())));
					// The converted buffer is released before throwing.
					convertedBuffer.asBuffer();
					throw new java.lang.RuntimeException(ex);
				}

				// The intermediate rescaled buffer is released once its content has been
				// converted.
				if (payloadTypesDiffer)
				{
					// Dispose the intermediate rescaled buffer.
					rescaledBuffer_.asBuffer();
				}

				sourceBuffer_ = convertedBuffer;
				shouldCreateNewFrame = true;
				// Cloning the current key keeps any payload type already changed above.
				key = key.clone();
				key.setChannelCount(getOutputFormat().getChannelCount());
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

	@Override
	public String getDescription()
	{
		return "Sound Converter";
	}
}
