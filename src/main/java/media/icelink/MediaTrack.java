package media.icelink;

import fm.icelink.sdp.MediaDescription;

/**
 * The type parameters refer to one another, so an implementation must supply matching pipe, track,
 * frame, buffer, collection and format types together.
 */
public interface MediaTrack<TIOutput extends MediaPipe2<TIOutput, TIInput,
                          TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<
                          TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>,
                          TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat,
                          TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>,
                          TBufferCollection extends FrameBufferCollection<TBuffer,
                          TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>>
                          extends MediaFilter<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>,
                          Destroyable {

    public abstract RtpStreamInfo getStats();

    /**
     * Add a frame listener to the media track.
     * @param listener Listener to add.
     */
    public abstract void addFrameListener(final Callback2<TFrame> listener);

    /**
     * Remove a frame listener from the media track.
     * @param listener Listener to remove.
     */
    public abstract void removeFrameListener(final Callback2<TFrame> listener);

    public abstract long getTimestamp2();

    public abstract int getChannelCount2();

    /**
     * Accepts a frame into the media track.
     * @param frame Frame to offer.
     * @return Whether the frame was accepted.
     */
    public abstract boolean receiveFrame(final TFrame frame);

    public abstract void addListener(final Action listener);

    public abstract void removeListener(final Action listener);

    /**
     * Gets the latency up to the input that takes this format.
     * @param format Format to retrieve the latency for.
     * @return Latency for the format.
     */
    public abstract long getLatencyFor(TFormat format);

    public abstract Failure negotiate(final MediaDescription description, final boolean isLocal, final boolean isRemote);

    public abstract int getLevel();

    /**
     * The parameter name gives the unit as milliseconds.
     */
    public abstract void setLatency(long ms);

    public abstract String getName();

    public abstract String getDescription();

    public abstract boolean isInputReady();
}
