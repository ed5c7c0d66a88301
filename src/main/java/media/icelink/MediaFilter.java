package media.icelink;

/**
 * The type parameters tie output, input, frame, buffer, collection and format together, so a
 * filter only accepts outputs of the matching media kind.
 */
public interface MediaFilter<TIOutput extends MediaOutput<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaFilter<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> {
    /**
     * @return The format of this input.
     */
    TFormat getFormat();

    /**
     * Removes a media output.
     * @param output The media output.
     * @return True if the media output was removed, otherwise false.
     */
    boolean removeOutput(TIOutput output);

    /**
     * Adds a media output.
     * @param output The media output to add.
     */
    void addOutput(TIOutput output);
}
