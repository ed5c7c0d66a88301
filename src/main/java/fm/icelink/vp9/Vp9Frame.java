package fm.icelink.vp9;

import media.icelink.BufferState;
import media.icelink.DataBuffer2;
import media.icelink.RtpHeader;

public class Vp9Frame extends BufferState
{
	public Vp9Frame(RtpHeader rtpHeader, DataBuffer2 payload)
	{
		Vp9Descriptor descriptor = Vp9Descriptor.parse(payload);

		// Ready only on the packet that begins a frame. Closed when the RTP marker is set, which the
		// packetizer sets only on a frame's last packet.
		super.setReady(descriptor.isBeginOfFrame());
		super.setClosed(rtpHeader.isMarker());

		super.setBuffer(descriptor.getPayload());
	}
}
