package fm.icelink.vp9;

import media.icelink.DataBuffer2;
import media.icelink.Depacketizer;
import media.icelink.RtpHeader;

/**
 * A depacketizer that unbundles RTP packets in order to reproduce video frames.
 */
public class Vp9Depacketizer extends Depacketizer<Vp9Frame>
{

	/**
	 * A depacketizer that unbundles RTP packets in order to reproduce video frames.
	 */
	public Vp9Depacketizer()
	{
		super(new Vp9Config());
	}

	@Override
	protected boolean isKeyFrame(DataBuffer2 payload)
	{
		return Vp9KeyFrameDetector.isKeyFrame(payload);
	}

	/**
	 * Each RTP payload becomes one Vp9Frame, which parses and strips the VP9 payload descriptor.
	 */
	@Override
	protected Vp9Frame createFrame(RtpHeader rtpHeader, DataBuffer2 payload)
	{
		return new Vp9Frame(rtpHeader, payload);
	}

	@Override
	public String getDescription()
	{
		return "VP9 Depacketizer";
	}

	/**
	 * Holds nothing of its own to release.
	 */
	@Override
	protected void onDestroy()
	{

	}

}
