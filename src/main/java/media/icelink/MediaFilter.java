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
     * Tries to accept a media output.
     * @param output The media output.
     * @return True if the media output was accepted, otherwise false.
     */
    boolean tryAccept(TIOutput output);

    /**
     * Processes a media output.
     * @param output The media output to process.
     */
    void process(TIOutput output);
}
