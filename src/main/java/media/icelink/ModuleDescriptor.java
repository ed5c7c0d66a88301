/*
 * Turns each payload that the RTP transport hands on into an audio frame: the payload and its
 * codec info become a buffer carrying the packet's header. The base class is set up for the audio
 * media kind with the given settings and transports.
 */
package media.icelink;

/**
 * The RTP transport of an audio stream.
 */
public class ModuleDescriptor extends Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection>
{
    public ModuleDescriptor(Object lock, SizeLimits nackSettings, RtpSettings settings, ChannelOptions jitterBufferSettings,
        boolean rtcpEnabled, ReadyHandler rtpTransport, ReadyHandler rtcpTransport, long ssrc)
    {
        super(lock, MediaKind.Audio, nackSettings, settings, jitterBufferSettings, rtcpEnabled, rtpTransport, rtcpTransport, ssrc);
    }

    @Override
    public AudioFrame createStream(RtpHeader header, DataBuffer2 data, RtpCodecInfo format)
    {
        DelayedStream buffer = new DelayedStream(data, format);
        buffer.setChannel(header);
        return new AudioFrame(-1, buffer);
    }

    @Override
    public AudioFrame[] createStreamArray(int length)
    {
        // Lets the generic base get typed frame arrays, which Java cannot create from a type
        // parameter.
        return new AudioFrame[length];
    }
}
