/*
 * Wraps the VP9 video format so each VP9 stage can share it.
 */
package fm.icelink.vp9;

import media.icelink.VideoFormat;

public class Vp9Config extends VideoFormat
{
	public Vp9Config()
	{
		super(VideoFormat.getVp9());
	}
}
