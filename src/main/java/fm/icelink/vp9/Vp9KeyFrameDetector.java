/*
 * Reads flag bits in the first byte of a VP9 payload to decide whether it starts a key frame; a
 * null payload or one of two bytes or fewer is never a key frame.
 */
package fm.icelink.vp9;

import media.icelink.DataBuffer2;

/**
 * A VP9 key frame detector; detects key frames within VP9 packet payloads.
 */
public class Vp9KeyFrameDetector
{
	
	public Vp9KeyFrameDetector()
	{
		
	}
	
	public static boolean isKeyFrame(DataBuffer2 frameBuf)
	{
		int byteIdx = 0;
		if (frameBuf != null && frameBuf.getLength() > 2)
		{
			frameBuf.get2BitsAt(0, 0);

			boolean interPicture = frameBuf.isSet(0, 2);
			int currentBit = 4;
			boolean layerIndexed = frameBuf.isSet(0, 3);
			if (interPicture && layerIndexed)
				currentBit = 5;

			// currentBit is 4 or 5, so nextBit is 5 or 6 and the carry loop below never leaves
			// byte 0.
			int nextBit = currentBit + 1;

			if (frameBuf.isSet(0, currentBit))
				return false;

			while (nextBit >= 8)
			{
				nextBit -= 8;
				byteIdx++;
			}

			return !frameBuf.isSet(byteIdx, nextBit);
		}
		else
		{
			return false;
		}
	}

}
