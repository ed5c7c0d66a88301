package media.icelink;

/**
 * A media output whose inputs are media tracks.
 */
public interface MediaElementBase<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends MediaOutput<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>
{
}
