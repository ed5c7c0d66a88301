package media.icelink;

public class VideoStreamManager extends Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection>
{
    public VideoStreamManager(Object rtpSession, SizeLimits streamCounts,
        RtpSettings streamSettings, ChannelOptions channelOptions,
        boolean autoSelectStreams, ReadyHandler handler,
        ReadyHandler decoderHandler, long tickOffset)
    {
        super(rtpSession, MediaKind.Video, streamCounts, streamSettings,
            channelOptions, autoSelectStreams, handler, decoderHandler, tickOffset);
    }

    @Override
    public EventArgs createStream(RtpHeader header, DataBuffer2 data, VideoFormat format)
    {
        // Scalable formats get a PacketizedVideoFrame, which also keeps the RTP header. Others get a
        // plain VideoFrame without it. Both are wrapped in EventArgs.
        return new EventArgs(((format.isScalable()) ?
            new PacketizedVideoFrame(-1, -1, new DataBuffer2[] { data }, format, new RtpHeader[] { header }) :
            new VideoFrame(-1, -1, data, format)));
    }

    @Override
    public EventArgs[] createStreamArray(int length)
    {
        return new EventArgs[length];
    }
}
