package media.icelink;

/** 
 * Represents a video synchronizer.
*/
public class VideoSynchronizerPipe extends AggregateMediaConstraints implements TimedNode {
    
    private VideoPipe synchronizer;
    
    /** 
     * Creates a new instance of the video synchronizer.
     * @param format The format to use.
    */
    public VideoSynchronizerPipe(VideoFormat format) {
        // Input and output formats are each built from a separate clone() call rather than one
        // shared format object.
        super(format.clone(), format.clone());
        // The synchronizer hands frames back through this node's raiseFrame.
        synchronizer = new VideoPipe(new NamedHandler<EventArgs>() { @Override public void invoke(EventArgs e) { raiseFrame(e); } @Override public String getId() { return "fm.icelink.MediaPipe<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.VideoPipe,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat>.raiseFrame"; } });
    }

    @Override
    public String getDescription() { return "Video Synchronizer"; }
    
    @Override
    protected void onDestroy() {
        // This node owns the synchronizer and destroys it with itself.
        synchronizer.destroy();
    }

    /** 
     * Sets the children of this node.
     * @param includeSender Passed on to the synchronizer.
     * @param allOutputs The children of this node.
    */
    @Override
    public void setChildren(boolean includeSender, TimedNode[] allOutputs) {
        synchronizer.setChildren(includeSender, allOutputs);
    }

    /** 
     * Sets the timestamp for this node.
     * @param timestamp The timestamp.
    */
    @Override
    public void setTimestamp2(long timestamp) {
        synchronizer.setTimestamp2(timestamp);
    }
    
    @Override
    protected void processFrame(EventArgs e, VideoFrame rawMedia) {
        // The frame is not raised here directly. The synchronizer receives the event with the
        // latency for the frame's timestamp, and raises it through the handler set in the
        // constructor.
        synchronizer.synchronize(e, super.getLatencyFor(rawMedia.getFormat()));
    }
    
}
