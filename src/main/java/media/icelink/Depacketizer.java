package media.icelink;

import java.util.ArrayList;

/**
 * Base of the video depacketizers. It takes RTP payloads in the order they come (the jitter buffer orders them),
 * turns each into a codec packet (createFrame), and collects the packets of a frame from one that starts a frame
 * (isReady) to the one that carries the RTP marker; it then raises one video buffer with their data, marked as a
 * key frame when isKeyFrame says so. Packets before a start are dropped, so a frame whose first packet is lost is
 * not raised.
 * @param <T> The codec packet type.
 */
public abstract class Depacketizer<T extends BufferState> extends AggregateMediaConstraints
{
    private final ArrayList<T> parts = new ArrayList<T>();

    private static VideoFormat withPacketized(VideoFormat format, boolean packetized)
    {
        if (format == null)
        {
            return null;
        }
        VideoFormat copy = format.clone();
        copy.setPacketized(packetized);
        return copy;
    }

    /**
     * @param format The codec format: packetized on the input side, not on the output side.
     */
    public Depacketizer(VideoFormat format)
    {
        super(withPacketized(format, true), withPacketized(format, false));
    }

    /**
     * Whether the data of a whole frame is a key frame.
     */
    protected abstract boolean isKeyFrame(DataBuffer2 data);

    /**
     * Parses one RTP payload into a codec packet.
     */
    protected abstract T createFrame(RtpHeader header, DataBuffer2 payload);

    @Override
    protected void processFrame(EventArgs args, VideoFrame packets)
    {
        DataBuffer2[] payloads = packets.getBuffers();
        RtpHeader[] headers = packets.getChannels();
        for (int i = 0; i < payloads.length; i++)
        {
            RtpHeader header = (headers != null && i < headers.length && headers[i] != null) ? headers[i] : new RtpHeader();
            T part = createFrame(header, payloads[i]);
            if (parts.isEmpty() && !part.isReady())
            {
                part.reset();
                continue;
            }
            parts.add(part);
            if (part.isClosed() && header.isMarker())
            {
                raiseAssembled(args, packets.getWidth(), packets.getHeight());
            }
        }
    }

    private void raiseAssembled(EventArgs args, int width, int height)
    {
        int length = 0;
        for (T part : parts)
        {
            length += part.getBuffer().getLength();
        }
        DataBuffer2 data = DataBuffer2.allocate(length);
        int offset = 0;
        for (T part : parts)
        {
            data.copyFrom(part.getBuffer(), offset);
            offset += part.getBuffer().getLength();
            part.reset();
        }
        parts.clear();

        args.setFrame(new VideoFrame(width, height, data, getOutputFormat()));
        args.setKeyFrame(isKeyFrame(data));
        raiseFrame(args);
    }
}
