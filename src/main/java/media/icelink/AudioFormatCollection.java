/*
 * Collection of audio codec formats; the overrides give CollectionBase a typed array and an empty
 * instance of this class.
 */
package media.icelink;

import java.util.ArrayList;

public class AudioFormatCollection extends CollectionBase<RtpCodecInfo, AudioFormatCollection>
{
	@Override
	protected RtpCodecInfo[] toArray(ArrayList<RtpCodecInfo> formats) {
		return formats.toArray(new RtpCodecInfo[0]);
	}

	@Override
	protected AudioFormatCollection createEmpty() {
		return new AudioFormatCollection();
	}
}
