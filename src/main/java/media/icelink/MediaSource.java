package media.icelink;

/**
 * A media element that is a source of frames for its inputs.
 */
public interface MediaSource<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends MediaElementBase<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>
{
}
