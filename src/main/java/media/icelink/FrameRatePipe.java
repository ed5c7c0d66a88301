/*
 * Video pipe element that passes each frame on unchanged and then recomputes its output frame
 * rate. The new rate is the larger of the input frame rate and, unless fixed-rate is set, every
 * input node's maximum frame rate. When that rate is positive and differs from the current one,
 * the change is logged and wrapped in the onBeforeFrameRateChange and onAfterFrameRateChange
 * hooks, which subclasses can override. Both rates start at -1, meaning unset.
 */
package media.icelink;

public class FrameRatePipe extends AggregateMediaConstraints {

	public FrameRatePipe(VideoFormat inputFormat) {
		// Two separate clones of the input format are passed to the base constructor.
		super(inputFormat.clone(), inputFormat.clone());
	}

	@Override
	public double getMaxDelay() {
		return getInputFrameRate();
	}

	private boolean fixedRate;

	/**
	 * Gets a value indicating whether [fixed rate].
	 */
	public boolean isFixedRate() {
		return fixedRate;
	}

	/**
	 * Gets the input frame rate.
	 */
	public double getInputFrameRate() {
		// Both stored rates are read back through the lower and upper bounds, which this class
		// returns as -1.
		return MinMaxHelper.clampDouble(inputFrameRate, getLowerBound(), getUpperBound());
	}

	private double outputFrameRate = (double)-1;

	/**
	 * Sets the output frame rate.
	 */
	protected void setOutputFrameRate(double outputFrameRate) {
		this.outputFrameRate = outputFrameRate;
	}

	private double inputFrameRate = (double)-1;

	/**
	 * Sets the input frame rate.
	 */
	public void setInputFrameRate(double inputFrameRate) {
		this.inputFrameRate = inputFrameRate;
	}

	public double getLowerBound() {
		return (double)-1;
	}

	@Override
	public double getMinBitrate() {
		// Starts from the lower bound and, unless fixed-rate is set, takes the minimum with each
		// input's minimum frame rate.
		double minBitrate = getLowerBound();

		if (!isFixedRate()) {
			for (FrameRateNode node : super.getInputs()) {
				minBitrate = MinMaxHelper.minDouble(minBitrate, node.getMinFrameRate());
			}
		}

		return minBitrate;
	}

	@Override
	public double getMaxLatency() {
		// Starts from the input frame rate, via getMaxDelay, and raises it to any input's higher
		// maximum frame rate.
		double maxLatency = getMaxDelay();

		if (!isFixedRate()) {
			for (FrameRateNode node : super.getInputs()) {
				maxLatency = MinMaxHelper.maxDouble(maxLatency, node.getMaxFrameRate());
			}
		}

		return maxLatency;
	}

	@Override
	protected void afterProcess(EventArgs e, VideoFrame t) {
		super.afterProcess(e, t);

		// Get the new output frame rate.
		double oldFps = getOutputFrameRate();
		// A result of zero or below, such as the initial -1, leaves the output rate and the hooks
		// untouched.
		double newFps = getMaxLatency();

		// If it has changed, ...
		if ((newFps > 0) && (newFps != oldFps)) {
			// Log it.
			if (oldFps > 0) {
				// The first change away from the unset -1 is applied without a log line.
				Log.debug(Strings.formatThree("Changing {0} frame-rate from {1}fps to {2}fps.", getDescription(), NumberFormatter.formatDouble(oldFps), NumberFormatter.formatDouble(newFps)));
			}

			// Change it.
			onBeforeFrameRateChange(oldFps, newFps);
			setOutputFrameRate(newFps);
			onAfterFrameRateChange(oldFps, newFps);
		}
	}

	@Override
	protected void processFrame(EventArgs e, VideoFrame t) {
		raiseFrame(e);
	}

	public double getOutputFrameRate() {
		return MinMaxHelper.clampDouble(outputFrameRate, getLowerBound(), getUpperBound());
	}

	public double getUpperBound() {
		return (double)-1;
	}

	@Override
	protected void onDestroy() {
		// Nothing to do here.
	}

	@Override
	public double getMinFrameRate() {
		return (double)-1;
	}

	@Override
	public double getMaxFrameRate() {
		return (double)-1;
	}

	protected void onBeforeFrameRateChange(double oldFps, double newFps) {
	}

	protected void onAfterFrameRateChange(double oldFps, double newFps) {
	}

	@Override
	public String getDescription() {
		return "Frame-Rate Pipe";
	}

}
