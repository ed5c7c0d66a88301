/*
 * Turns each encoded VP9 frame into a PacketizedVideoFrame of RTP payloads, each carrying a
 * one-byte descriptor. processFrame hands the frame's first buffer to packetize. packetize splits
 * it into near-equal chunks, wraps each chunk in a Vp9Descriptor, sets E and the RTP marker only
 * on the last one, and the result is raised downstream.
 */
package fm.icelink.vp9;

import java.util.ArrayList;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.Lists;
import media.icelink.MathUtils;
import media.icelink.PacketizedVideoFrame;
import media.icelink.ProtectedChannel;
import media.icelink.RtpHeader;
import media.icelink.VideoFrame;

/**
 * A packetizer that splits VP9 video frames into RTP packets.
 */
public class Vp9Packetizer extends ProtectedChannel
{

	/**
	 * A packetizer that splits VP9 video frames into RTP packets.
	 */
	public Vp9Packetizer()
	{
		super(new Vp9Config());
	}

	/**
	 * Splits one encoded frame into the fewest near-equal chunks that fit. B is set only on the
	 * first chunk, and E and the RTP marker only on the last.
	 */
	private VideoFrame packetize(DataBuffer2 data, int width, int height)
	{
		ArrayList<Vp9Descriptor> descriptors = new ArrayList<Vp9Descriptor>();

		// One byte of each packet is kept for the descriptor, so chunks hold at most 1049 bytes; a
		// 2500-byte frame needs ceil(2500 / 1049) = 3 chunks.
		int maxPayloadSize = getMaxPayloadSize() - 1;
		int numSubBuffers = (int)MathUtils.ceil((double)data.getLength() / (double)maxPayloadSize);
		// An empty frame gives zero chunks; forcing one still emits a single packet carrying the
		// empty buffer.
		if (numSubBuffers == 0)
			numSubBuffers = 1;

		
		if (numSubBuffers == 1)
		{
			Vp9Descriptor descriptorParts = new Vp9Descriptor(data, true);
			descriptors.add(descriptorParts);
		}
		else
		{
			// The remainder is spread one byte each over the first chunks: 2500 bytes over 3
			// chunks gives 833 each with remainder 1, so the sizes are 834, 833 and 833.
			int nonPaddedSize = data.getLength() / numSubBuffers;
			int remainder = data.getLength() - (numSubBuffers * nonPaddedSize);

			int offset = 0;
			for (int i = 0; i < numSubBuffers; i++)
			{
				int len = (i < remainder ? nonPaddedSize + 1 : nonPaddedSize);

				DataBuffer2 rtpBuff = DataBuffer2.allocate(getDescriptorSize() + len);
				rtpBuff.resize(len, getDescriptorSize());
				rtpBuff.copyFrom(data.slice(offset, len), 0);
				Vp9Descriptor descriptorParts = new Vp9Descriptor(rtpBuff, i == 0);
				descriptors.add(descriptorParts);

				offset += len;
			}
		}

		DataBuffer2[] dataBuffers = new DataBuffer2[Lists.size(descriptors)];
		RtpHeader[] rtpHeaders = new RtpHeader[Lists.size(descriptors)];

		for (int i = 0; i < Lists.size(descriptors); i++)
		{
			Lists.identity(descriptors);
			Vp9Descriptor descriptor = descriptors.get(i);
			descriptor.setEndOfFrame(i == Lists.size(descriptors) - 1);
			dataBuffers[i] = descriptor.toPayload();
			RtpHeader rtpHeader = new RtpHeader();
			rtpHeader.setMarker(i == Lists.size(descriptors) - 1);
			rtpHeaders[i] = rtpHeader;
		}

		return new PacketizedVideoFrame(width, height, dataBuffers, super.getOutputFormat(), rtpHeaders);
	}

	@Override
	protected void processFrame(EventArgs args, VideoFrame frame)
	{
		VideoFrame packetizedFrame = packetize(frame.getFirstBuffer(), frame.getWidth(), frame.getHeight());

		if (packetizedFrame != null)
		{
			args.setFrame(packetizedFrame);
			raiseFrame(args);
		}
	}

	public static int getDescriptorSize()
	{
		return 20;
	}

	public static int getMaxPayloadSize()
	{
		return 1050;
	}

	@Override
	public String getDescription()
	{
		return "VP9 Packetizer";
	}

	@Override
	protected void onDestroy()
	{

	}
}
