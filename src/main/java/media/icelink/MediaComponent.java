package media.icelink;

/**
 * A media element that both takes frames in and hands frames on (a stream).
 */
public interface MediaComponent<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>
{
}
