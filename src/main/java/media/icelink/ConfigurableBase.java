package media.icelink;

public abstract class ConfigurableBase extends ScaledTrack {

	private AtomicCounter2 counter = new AtomicCounter2();

	public ConfigurableBase(RtpCodecInfo options) {
		super(ConfigurableBase.createPcmOptions(options), ConfigurableBase.createEncodedOptions(options));
	}

	/**
	 * Null options give null for both the packetized (input) and the depacketized (output) side.
	 */
	private static RtpCodecInfo createPcmOptions(RtpCodecInfo options) {
		if (options == null) {
			return null;
		}
		return ConfigurableBase.copyWithFlags(options, true, false);
	}

	private static RtpCodecInfo createEncodedOptions(RtpCodecInfo options) {
		if (options == null) {
			return null;
		}
		// The output copy keeps the caller's fixed-rate flag. The input copy always has the
		// packetized flag set and fixed rate cleared.
		return ConfigurableBase.copyWithFlags(options, false, options.isFixedRate());
	}

	private static RtpCodecInfo copyWithFlags(RtpCodecInfo options, boolean isPcm, boolean isPcmFixedRate) {
		RtpCodecInfo optionsCopy = options.clone();
		optionsCopy.setPacketized(isPcm);
		optionsCopy.setFixedRate(isPcmFixedRate);
		return optionsCopy;
	}

	@Override
	protected void applyScaleY(AudioFrame audioFrameForStream)
	{
		// Counts every frame passed through before delegating to the base scaling.
		counter.increment();
		super.applyScaleY(audioFrameForStream);
	}

	/**
	 * Both arguments still pass through the flag rewriting, so the PCM and fixed-rate flags given
	 * by the caller are overridden.
	 */
	public ConfigurableBase(RtpCodecInfo pcmOptions, RtpCodecInfo encodedOptions) {
		super(ConfigurableBase.createPcmOptions(pcmOptions), ConfigurableBase.createEncodedOptions(encodedOptions));
	}

	protected boolean isPassthrough() {
		return false;
	}
}
