package fm.icelink.vp8;

import media.icelink.EventArgs;
import media.icelink.ProtectedChannel;
import media.icelink.Lists;
import media.icelink.MathUtils;
import media.icelink.PacketizedVideoFrame;
import media.icelink.RtpHeader;
import media.icelink.VideoFrame;
import media.icelink.DataBuffer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Packetizes VP8 video frames into RTP packets.
 */
public class Vp8Packetizer extends ProtectedChannel
{
    /**
     * Packetizes the given video frame into chunks.
     * @param frame The frame.
     * @param width The width.
     * @param height The height.
     * @return The packetized video frame.
     */
    private VideoFrame packetize(DataBuffer2 frame, int width, int height)
    {
        ArrayList<Vp8PayloadDescriptor> chunks = new ArrayList<Vp8PayloadDescriptor>();

        // Don't count the VP8 payload descriptor in the max packet size.
        int maxPayloadSize = getMaxPayloadSize() - 1;

        // Each packet carries 1049 frame bytes; for example, a 2500-byte frame gives ceil(2500 /
        // 1049) = 3 packets.
        int numPackets = (int)MathUtils.ceil((double)frame.getLength() / maxPayloadSize);
        // An empty frame gives 0 here and is forced to 1, so it still produces one packet.
        if (numPackets == 0)
        {
            numPackets = 1;
        }

        if (numPackets == 1)
        {
            chunks.add(new Vp8PayloadDescriptor(frame, true));
        }
        else
        {
            // Bytes are spread evenly: 2500 / 3 = 833 with 1 left over, so the first chunk gets
            // 834 and the others 833, totalling 2500.
            int defaultPayloadSize = frame.getLength() / numPackets;
            int complementPayloadSize = frame.getLength() - (numPackets * defaultPayloadSize);
            int offset = 0;
            for (int i = 0; i < numPackets; i++)
            {
                int payloadSize = (i < complementPayloadSize)
                    ? defaultPayloadSize + 1 : defaultPayloadSize;

                // Only the first chunk is marked as the start of the partition.
                Vp8PayloadDescriptor vp8PayloadDescriptor = new Vp8PayloadDescriptor(
                    frame.slice(offset, payloadSize),
                    (i == 0));

                chunks.add(vp8PayloadDescriptor);
                offset += payloadSize;
            }
        }

        DataBuffer2[] encodedFrames = new DataBuffer2[Lists.size(chunks)];
        RtpHeader[] rtpHeaders = new RtpHeader[Lists.size(chunks)];
        for (int i = 0; i < Lists.size(chunks); i++)
        {
            Lists.identity(chunks);
            encodedFrames[i] = chunks.get(i).getBuffer();

            RtpHeader rtpHeader = new RtpHeader();
            // The marker flag is set only on the last header; Vp8Frame reads it on receipt as the
            // frame-complete flag.
            rtpHeader.setMarker(i == Lists.size(chunks) - 1);

            rtpHeaders[i] = rtpHeader;
        }

        PacketizedVideoFrame packetizedFrame = new PacketizedVideoFrame(
            width,
            height,
            encodedFrames,
            super.getOutputFormat(),
            rtpHeaders);

        return packetizedFrame;
    }

    @Override
    protected void processFrame(EventArgs frameArgs, VideoFrame frame)
    {
        VideoFrame packetizedFrame = packetize(frame.getFirstBuffer(), frame.getWidth(), frame.getHeight());
        if (packetizedFrame != null)
        {
            frameArgs.setFrame(packetizedFrame);
            raiseFrame(frameArgs);
        }
    }

    /**
     * Gets the maximum payload size.
     * @return The maximum payload size.
     */
    public static int getMaxPayloadSize()
    {
        // This includes the 1-byte descriptor, leaving 1049 bytes of frame data per packet.
        return 1050;
    }

    @Override
    protected void onDestroy() {}

    /**
     * Creates an VP8 packetizer.
     */
    public Vp8Packetizer()
    {
        super(new Vp8Settings());
    }

    /**
     * Gets a description for this class.
     * @return A description for this class.
     */
    @Override
    public String getDescription()
    {
        return "VP8 Packetizer";
    }
}
