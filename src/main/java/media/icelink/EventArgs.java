package media.icelink;

/**
 * A video frame: the video buffers (VideoFrame) of one picture with its RTP and system
 * timestamps (-1 when not set).
 */
public class EventArgs extends MediaFrame<VideoFrame, FrameCollection, VideoFormat, EventArgs> {
    private long systemTimestamp = -1;
    private FrameDetails details = new FrameDetails();

    public EventArgs() {
        super();
    }

    public EventArgs(VideoFrame frame) {
        super(frame);
    }

    /**
     * The video buffer of this frame: the one last added.
     */
    public VideoFrame getFrame() {
        VideoFrame[] buffers = getBufferArray();
        return buffers.length == 0 ? null : buffers[buffers.length - 1];
    }

    /**
     * Replaces the video buffers of this frame by the given one.
     */
    public void setFrame(VideoFrame frame) {
        clearBuffers();
        addBuffer(frame);
    }

    public FrameDetails getDetails() {
        return details;
    }

    public long getSystemTimestamp() {
        return systemTimestamp;
    }

    public void setSystemTimestamp(long value) {
        systemTimestamp = value;
    }

    @Override
    protected FrameCollection createBufferCollection() {
        return new FrameCollection();
    }

    @Override
    public EventArgs createEmpty() {
        return new EventArgs();
    }

    @Override
    public EventArgs clone() {
        EventArgs clone = super.clone();
        clone.setSystemTimestamp(getSystemTimestamp());
        return clone;
    }
}
