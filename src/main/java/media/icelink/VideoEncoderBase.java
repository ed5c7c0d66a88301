/*
 * Forms an encoder stage that counts each frame it starts processing and records the first start
 * time. It answers picture loss, full intra and layer refresh feedback by asking the subclass for
 * an immediate key frame. Current and pending states start at -1 and are clamped between
 * overridable default and fallback bounds. Unless bypassed, getSize and getIndex fold in values
 * from the input nodes.
 */
package media.icelink;

public abstract class VideoEncoderBase extends AggregateMediaConstraints {

	 private static ILogger log = Log.getLoggerFor(VideoEncoderBase.class);
	 private int currentState;
	 private int pendingState;
	 private boolean bypassed;
	 private long startTime;
	 private AtomicCounter2 stats;

	@Override
	public boolean receiveFrame(EventArgs args) {
		 // The bitrates from the event details go to setters that discard them, and the frame is
		 // then passed to the base class.
		 setReceiveBitrate((args).getDetails().getReceiveBitrate());
		 setSendBitrate((args).getDetails().getSendBitrate());
		 return super.receiveFrame(args);
	 }

	@Override
	public int getChannelCount() { return this.computeCurrentState(); }

	/**
	 * startTime is stamped only on the first call, since -1 marks it unset; every call increments
	 * the counter before the frame is raised.
	 */
	protected void startProcessing(EventArgs args) {
		 this.stats.increment();
		 if (this.startTime == -1) {
			 this.startTime = Stopwatch.now();
		 }
		 super.raiseFrame(args);
	 }

	private void setReceiveBitrate(int value) {
		 // No-op.
	 }

	private void setSendBitrate(int value) {
		 // No-op.
	 }

	public abstract void requestKeyFrame(boolean immediate);

	protected void setPendingState(int value) {
		 this.pendingState = value;
	 }

	@Override
	protected void processControlFrames(DataBuffer[] buffers) {
		 // This value filters by media source id: -1 matches every feedback packet, and any other
		 // value matches only packets whose id equals it.
		 long ts = super.getTimestamp();
		 for (DataBuffer buffer : buffers) {
			 int type = buffer.getType();
			 if (type == PayloadFeedbackPacket.getPayloadType()) {
				 PayloadFeedbackPacket psfpm = Collections2.tryCast(buffer, PayloadFeedbackPacket.class);
				 if (psfpm != null) {
					 int feedbackType = psfpm.getFeedbackFormat();
					 if (feedbackType == PictureLossIndication.getFeedbackType()) {
						 PictureLossIndication pli = Collections2.tryCast(buffer, PictureLossIndication.class);
						 if (pli != null && (ts == -1 || pli.getMediaSourceId() == ts)) {
							 this.requestKeyFrame(true);
							 log.logTrace("Processing picture loss indication (PLI).");
						 }
					 }
					 else if (feedbackType == DataBufferArray.headerSize()) {
						 DataBufferArray fir = Collections2.tryCast(buffer, DataBufferArray.class);
						 if (fir != null && (ts == -1 || fir.getMediaSourceId() == ts)) {
							 this.requestKeyFrame(true);
							 log.logTrace("Processing full intra request (FIR).");
						 }
					 }
					 else if (feedbackType == LayerRefreshRequest.getFeedbackFormatValue()) {
						 LayerRefreshRequest lrr = Collections2.tryCast(buffer, LayerRefreshRequest.class);
						 if (lrr != null && (ts == -1 || lrr.getMediaSourceId() == ts)) {
							 this.requestKeyFrame(true);
							 log.logTrace("Processing layer refresh request (LRR).");
						 }
					 }
				 }
			 }
		 }
		 // Every buffer, whether handled above or not, still reaches the base class.
		 super.processControlFrames(buffers);
	 }

	 public VideoEncoderBase(VideoFormat input, VideoFormat output) {
		 super(input, output);
		 this.currentState = -1;
		 this.pendingState = -1;
		 this.startTime = -1;
		 this.stats = new AtomicCounter2();
	 }

	public int computeCurrentState() {
		 // Both bounds are -1 unless a subclass overrides getDefaultState and getFallbackState.
		 return MinMaxHelper.clampInt(this.currentState, this.getDefaultState(), this.getFallbackState());
	 }

	 @Override
	 public int getChannelCount2() { return -1; }

	@Override
	public int getLevel() { return -1; }

	 @Override
	 public int getSize() {
		 // Starts from the default state and, unless bypassed, lowers it to the smallest input
		 // level.
		 int state = this.getDefaultState();
		 if (!this.isBypassed()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 state = MinMaxHelper.minInt(state, node.getLevel());
			 }
		 }
		 return state;
	 }

	 @Override
	 public int getIndex() {
		 // Starts from the clamped current state and, unless bypassed, raises it to the largest
		 // getChannelCount2 of any input.
		 int state = this.getChannelCount();
		 if (!this.isBypassed()) {
			 FrameRateNode[] nodes = super.getInputs();
			 for (FrameRateNode node : nodes) {
				 state = MinMaxHelper.maxInt(state, node.getChannelCount2());
			 }
		 }
		 return state;
	 }

	 public int getFallbackState() { return -1; }

	 public int computePendingState() {
		 return MinMaxHelper.clampInt(this.pendingState, this.getDefaultState(), this.getFallbackState());
	 }

	 public int getDefaultState() { return -1; }

	 public boolean isBypassed() { return this.bypassed; }

	public String getLabel() {
		 return getDescription();
	 }

	public void setCurrentState(int value) {
		 this.currentState = value;
	 }

}
