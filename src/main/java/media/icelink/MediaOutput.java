package media.icelink;

/**
 * The output side of a media element: it raises frames to the inputs that are added to it.
 */
public interface MediaOutput<TIOutput extends MediaOutput<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaFilter<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>>
{
    String getDescription();

    TFormat getOutputFormat();

    boolean isOutputReady();

    boolean isInputReady();

    void flush();

    void addInput(TIInput input);

    boolean removeInput(TIInput input);

    TIInput getInput();

    TIInput[] getInputs();

    /**
     * Adds a listener to the paused changed event; notifyListener removes it.
     */
    void addPausedListener(Action listener);

    boolean isSuspended();

    boolean isPaused();

    void setPaused(boolean value);
}
