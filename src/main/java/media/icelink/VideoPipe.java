/*
 * Binds MediaPipeBase to video frames by passing MediaKind.Video and the output-frame handler.
 */
package media.icelink;

class VideoPipe extends MediaPipeBase<VideoFrame, FrameCollection, VideoFormat, EventArgs>
{
    public VideoPipe(Handler2<EventArgs> outputFrameHandler)
    {
        super(MediaKind.Video, outputFrameHandler);
    }
}
