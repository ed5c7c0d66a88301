/*
 * Holds a target frame rate and size for a video encoder. It reports frame-rate and size values by
 * combining those targets with bounds from overridable getters and, while the lock flags are
 * false, with values from each input node. The constructor needs a non-null target with a non-null
 * size and a positive rate. applyConfig passes a config, or null, to onSizeChanged and
 * onFrameRateChanged, which do nothing here.
 */
package media.icelink;

public abstract class TargetedVideoEncoder extends TrackedStream {

	 private double targetFrameRate;
	 private Size3 targetSize;
	 private boolean sizeLocked;
	 private boolean rateLocked;

	@Override
	public double getMaxFrameRate2() { return this.computeFrameRate(); }

	@Override
	public double getMinFrameRateLimit() {
		 double value = this.getBaseScale();
		 if (!this.isSizeLocked()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 value = MinMaxHelper.minDouble(value, node.getMaxFrameRate());
			 }
		 }
		 return value;
	 }

	@Override
	public Size3 getLatencyRange() { return this.computeTargetSize(); }

	@Override
	public double getMinHeight() {
		 double value = this.getMaxFrameRate2();
		 if (!this.isSizeLocked()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 value = MinMaxHelper.maxDouble(value, node.getMinFrameRate());
			 }
		 }
		 return value;
	 }

	@Override
	public Size3 getBitrateRange() {
		 Size3 value = this.getLatencyRange();
		 if (!this.isRateLocked()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 value = MinMaxHelper.intersectRange(value, node.getMaxSize());
			 }
		 }
		 return value;
	 }

	@Override
	public Size3 getFrameRateRange() {
		 // The start value is null unless getDefaultInputSize is overridden; each input's minimum
		 // size is then unioned in.
		 Size3 value = this.getDefaultInputSize();
		 if (!this.isRateLocked()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 value = MinMaxHelper.unionRange(value, node.getMinSize());
			 }
		 }
		 return value;
	 }

	public double getBaseScale() { return -1; }

	public boolean isSizeLocked() { return this.sizeLocked; }

	public boolean isRateLocked() { return this.rateLocked; }

	public double computeFrameRate() {
		 // Both bounds are -1 unless a subclass overrides getBaseScale and getDefaultFrameRate.
		 return MinMaxHelper.clampDouble(this.targetFrameRate, this.getBaseScale(), this.getDefaultFrameRate());
	 }

	public Size3 computeTargetSize() {
		 return MinMaxHelper.mergeRanges(this.targetSize, this.getDefaultInputSize(), this.getDefaultTargetSize());
	 }

	public double getDefaultFrameRate() { return -1; }

	public Size3 getDefaultInputSize() { return null; }

	public Size3 getDefaultTargetSize() { return null; }

	 protected void onSizeChanged(Size3 size) {
		 // No-op, to be overriden by subclasses.
	 }

	 protected void onFrameRateChanged(double frameRate) {
		 // No-op, to be overriden by subclasses.
	 }

	protected void applyConfig(VideoConfig config) {
		 // Unlike setTarget, a null config does not throw; the hooks receive a null size and a
		 // frame rate of -1.
		 if (config == null) {
			 this.onSizeChanged(null);
			 this.onFrameRateChanged(-1.0d);
		 }
		 else {
			 this.onSizeChanged(config.getSize());
			 this.onFrameRateChanged(config.getFrameRate());
		 }
	 }

	public void setTarget(VideoConfig config) {
		 if (config == null) {
			 throw new RuntimeException((new Exception("Target configuration cannot be null.")));
		 }
		 // Size is stored first, so a config with a valid size but a non-positive rate throws
		 // after the new size is already kept.
		 this.setTargetSize(config.getSize());
		 this.setTargetFrameRate(config.getFrameRate());
	 }

	 public TargetedVideoEncoder(VideoFormat format, VideoConfig target) {
		 super(format);
		 // These initial values are set before setTarget runs, so an invalid target makes the
		 // constructor throw.
		 this.targetFrameRate = -1;
		 this.targetSize = null;
		 this.setTarget(target);
	 }

	protected void setTargetFrameRate(double frameRate) {
		 if (frameRate <= 0) {
			 throw new RuntimeException((new Exception("Target frame-rate must be a positive number.")));
		 }
		 this.targetFrameRate = frameRate;
	 }

	public void setTargetSize(Size3 size) {
		 if (size == null) {
			 throw new RuntimeException((new Exception("Target size cannot be null.")));
		 }
		 this.targetSize = size;
	 }

}
