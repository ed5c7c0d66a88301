/*
 * Feeds audio frames to downstream consumers after filling in their missing timestamps and, for
 * raw PCM, routing them through a frame buffer queue. processFrame fills whichever of start time
 * and end time is missing (-1 means unset), using a base pair that both sync methods share and
 * that the first frame needing it anchors. Encoded frames are dispatched at once; PCM frames go to
 * the queue, whose handler calls raiseFrame, which applies the volume to the PCM buffer before
 * dispatch.
 */
package media.icelink;

/**
* Represents a source of audio data.
*/
public abstract class AudioSource extends SourceElement<VideoTrack2, Session, MediaTrackCollection, AudioSource, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> implements VideoTrack2, MediaPipe2<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, MediaOutput<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, ManagedResource, Destroyable {

    private void raiseFrame(AudioFrame frame) {

        if (super.getFormat().isPcm()) {
            DelayedStream sampleBuffer = (DelayedStream)frame.findBufferByName(RtpCodecInfo.getPcmName());
            // A volume of exactly 1 leaves the samples unscaled; a frame with no PCM buffer skips
            // scaling but is still dispatched.
            if (sampleBuffer != null && getVolume() != 1) {
                sampleBuffer.setScaleFactor(getVolume());
            }
        }

        super.dispatchFrame(frame);

    }

    private double volume = 1;
    /**
    * Gets the volume.
    */
    public double getVolume() {
        return volume;
    }

    /**
     * Audio sources take no key-frame or loss feedback.
     */
    public boolean needsFeedback() {
        return false;
    }

    public int toSampleCount(int samples) {
        return DelayCalculator.computeDuration(samples, super.getFormat().toRtpPayload());
    }

	/**
	* Creates a collection for tracks.
	*/
	@Override
	protected MediaTrackCollection createInputCollection(VideoTrack2 track) {
		return new MediaTrackCollection(track);
	}
	
    private long baseTimestamp = -1;

    private long baseClock = -1;

    protected void processFrame(AudioFrame frame) {

        // ensure we have timestamps
        syncTimestampToClock(frame);
        syncClockToTimestamp(frame);

        // handle properly
        DelayedStream samples = (DelayedStream)frame.getLastBuffer();
        // Only a last buffer whose format name matches the PCM name counts as raw samples;
        // anything else is handled as encoded.
        if (!Asn1Utils.areEqual(samples.getFormat().getName(), RtpCodecInfo.getPcmName())) {
            samples = null;
        }

        if (samples == null) {
            // Encoded frames bypass the queue, so they need an end time; one still at -1 after
            // both sync steps raises a RuntimeException.
            if (frame.getEndTime() == -1) {
                throw new RuntimeException(new Exception("Encoded audio requires a timestamp to be specified."));
            }
            raiseFrame(frame);
        }
        else {
            this.frameBuffer.process(frame, samples);
        }

    }

    /**
    * Mutes or unmutes audio from the track.
    */
    public void setMuted(boolean mute) {
        // Muting acts through the queue, which only PCM frames pass through; encoded frames are
        // dispatched without it.
        this.frameBuffer.setMuted(mute);
    }

    protected boolean syncTimestampToClock(AudioFrame frame) {

        if (frame.getEndTime() != -1 && frame.getStartTime() == -1) {
            // The first frame with only an end time pins baseClock to the current stopwatch time
            // and baseTimestamp to that end time; later frames are rebased against this pair using
            // the format's clock rate.
            if (this.baseClock == -1) {
                this.baseClock = Stopwatch.now();
                this.baseTimestamp = frame.getEndTime();
            }
            frame.setStartTime(MediaFrame.rebaseTimestamp(this.baseClock, frame.getEndTime(), super.getFormat().getClockRate(), this.baseTimestamp));
        }
        return frame.getStartTime() >= 0;

    }

    protected boolean syncClockToTimestamp(AudioFrame frame) {

        if (frame.getStartTime() != -1 && frame.getEndTime() == -1) {
            if (this.baseClock == -1) {
                this.baseClock = frame.getStartTime();
                this.baseTimestamp = MediaFrame.convertTicks(this.baseClock, frame.getStartTime(), super.getFormat().getClockRate());
            }
            frame.setEndTime(MediaFrame.convertTicks(this.baseClock, frame.getStartTime(), super.getFormat().getClockRate()));
        }
        return frame.getEndTime() >= 0;

    }

    private FrameBufferQueue frameBuffer;

    /**
    * Initializes a new instance of the media.icelink.AudioSource class with the default buffer size.
    */
    public AudioSource(RtpCodecInfo format) {
        this(format, 20);
    }

    /**
    * Initializes a new instance of the media.icelink.AudioSource class with a specified buffer size.
    */
    public AudioSource(RtpCodecInfo format, int bufferSize) {
        super(format);

        // create a frame buffer queue (20 by default if not set)
        bufferSize = bufferSize <= 0 ? 20 : bufferSize;
        frameBuffer = new FrameBufferQueue(bufferSize, format.toRtpPayload());
        frameBuffer.setHandler(new IdentifiedCallback<AudioFrame>() {
            @Override
            public void invoke(AudioFrame result) {
                raiseFrame(result);
            }
            @Override
            public String getId() {
                return "fm.icelink.AudioSource.doRaiseFrame";
            }
        });

    }

}
