package media.icelink;

import fm.icelink.sdp.MediaDescription;

/**
 * Defines a processor for media.
 * @param  <TIOutput>  The output type.
 * @param  <TIInput>  The input type.
 * @param  <TFrame>  The frame type.
 * @param  <TBuffer>  The buffer type.
 * @param  <TBufferCollection>  The buffer collection type.
 * @param  <TFormat>  The format type.
 */
public interface MediaPipe2<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends MediaElementBase<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, Destroyable
{
    /**
     * Gets the pipe channel count.
     * @return The pipe channel count.
     */
    public TFormat getFormat();
    public int getChannelCount();
    /**
     * Gets the pipe height.
     * @return The pipe height.
     */
    public int getHeight();
    /**
     * Processes a media description.
     */
    public Failure createDescription(MediaDescription localDescription, boolean remoteDescription, boolean rejected);
    public long getTimestamp();
    public boolean isActive();
    public void setFormats(DataBuffer[] formats);
    public void addListener(Action eventHandler);
    public void removeListener(Action eventHandler);
    /**
     * Receivers are typed to TFrame, the frame type fixed by this pipe's type parameters. The
     * parameters refer back to each other so that outputs, inputs, frames, buffers, collections
     * and formats of one pipe all match. A handler for another pipe's frame type does not compile.
     */
    public void addFrameReceiver(Callback2<TFrame> eventHandler);
    public int getSize();
    public int getIndex();
    public RtpStreamInfo getSettings();
    public void notifyListener(Action listener);
    public void removeFrameReceiver(Callback2<TFrame> notifyFrame);
}
