/*
 * Abstract media constraint whose sender and receiver sides each get their own copy of one video
 * format. The sender copy is marked not packetized and the receiver copy packetized, and a null
 * format passes through to both as null. Diagnostics are turned off, and every frame given to
 * receiveFrame bumps a counter before it is handed to the base class.
 */
package media.icelink;

public abstract class ProtectedChannel extends AggregateMediaConstraints
{
    private static VideoFormat cloneWithFlag(VideoFormat videoFormat, boolean flag)
    { 
        VideoFormat cloneVideoFormat = videoFormat.clone();
        cloneVideoFormat.setPacketized(flag);
        return cloneVideoFormat;
    }
    private static VideoFormat cloneForSender(VideoFormat videoFormat)
    {
        return videoFormat == null ? null : ProtectedChannel.cloneWithFlag(videoFormat, false);
    }
    private static VideoFormat cloneForReceiver(VideoFormat videoFormat)
    {
        return videoFormat == null ? null : ProtectedChannel.cloneWithFlag(videoFormat, true);
    }
    
    public ProtectedChannel(VideoFormat videoFormat)
    { 
        super(ProtectedChannel.cloneForSender(videoFormat), ProtectedChannel.cloneForReceiver(videoFormat));
        this.state2 = new AtomicCounter2();
    }
    
    @Override
    protected boolean isDiagnosticsEnabled()
    {
        return false;
    }
    
    private AtomicCounter2 state2;
    
    @Override
    public boolean receiveFrame(EventArgs args)
    {
        this.state2.increment();
        
        return super.receiveFrame(args);
    }
}
