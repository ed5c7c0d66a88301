package media.icelink;

import java.util.ArrayList;

/**
 * Contains metadata about an specific RTP media stream.
 */
public class RtpStreamParameters extends MediaSample
{
	private double frameRate;
	/**
	 * Gets the frame rate (frames per second) usable by the encoder for the video stream.
	 * @return The frame rate (frames per second) usable by the encoder for the video stream.
	 */
	public double getFrameRate()
	{
		return frameRate;
	}

	private double scale;
	/**
	 * Gets the scale factor to use with the original source image size when the
	 * image is being resized or resampled.  A value of .5 would scale to half
	 * the width and half the height of the source image size.  A value of 1
	 * means the original source image size should be used.
	 * @return The scale factor to use with the original source image size when the
	 * image is being resized or resampled.  A value of .5 would scale to half
	 * the width and half the height of the source image size.  A value of 1
	 * means the original source image size should be used.
	 */
	public double getScale()
	{
		return scale;
	}

	/**
	 * Sets the frame rate (frames per second) usable by the encoder for the video stream.
	 * @param value The frame rate (frames per second) usable by the encoder for the video stream.
	 */
	public void setFrameRate(double value)
	{
		frameRate = value;
	}

	/**
	 * Sets the scale factor to use with the original source image size when the
	 * image is being resized or resampled.  A value of .5 would scale to half
	 * the width and half the height of the source image size.  A value of 1
	 * means the original source image size should be used.
	 * @param value The scale factor to use with the original source image size when the
	 * image is being resized or resampled.  A value of .5 would scale to half
	 * the width and half the height of the source image size.  A value of 1
	 * means the original source image size should be used.
	 */
	public void setScale(double value)
	{
		scale = value;
	}

	/**
	 * Creates a new RTP media stream parameters.
	 */
	public RtpStreamParameters()
	{
		// -1 marks frame rate and scale as unset. toString() leaves unset fields out.
		super();
		this.setFrameRate(-1);
		this.setScale(-1);
	}

	/**
	 * Gets a human-readable string representation of the stream parameters.
	 * @return A human-readable string representation of the stream parameters.
	 */
	@Override
	public String toString()
	{
		// Stays true unless a bitrate, frame rate or scale is set. Label, synchronization source
		// and the deactivated flag do not clear it.
		boolean shouldIncludeUnrestrictedString = true;
		ArrayList fields = new ArrayList();
		String label = super.getLabel();
		if (label != null)
		{
			fields.add(Strings.format("RTP Stream ID: {0}", label));
		}

		long synchronizationSource = super.getTimestamp();
		// -1 means no synchronization source, and the field is left out.
		if (synchronizationSource != -1)
		{
			fields.add(Strings.format("Synchronization Source: {0}", LongStrings.toText(synchronizationSource)));
		}

		boolean deactivated = super.isKeyFrame();
		// Listed only when true.
		if (deactivated)
		{
			fields.add(Strings.format("Deactivated: {0}", BooleanFormatter.format(deactivated)));
		}

		int bitrate = super.getTrackIndex();
		// -1 means no bitrate, and the field is left out.
		if (bitrate != -1)
		{
			shouldIncludeUnrestrictedString = false;
			fields.add(Strings.format("Bitrate: {0}", IntegerFormatter.format(bitrate)));
		}

		double frameRate = getFrameRate();
		if (frameRate != -1)
		{
			shouldIncludeUnrestrictedString = false;
			fields.add(Strings.format("Frame Rate: {0}", NumberFormatter.formatDouble(frameRate)));
		}

		double scale = getScale();
		if (scale != -1)
		{
			shouldIncludeUnrestrictedString = false;
			fields.add(Strings.format("Scale: {0}", NumberFormatter.formatDouble(scale)));
		}

		// Fields appear in a fixed order, separated by ", ".
		String parameterString = Strings.join(", ", (String[])fields.toArray(new String[0]));
		if (shouldIncludeUnrestrictedString)
		{
			// trim() removes the leading space when no fields are set, giving "[Unrestricted]".
			// With only a label "a" the result is "RTP Stream ID: a [Unrestricted]".
			return Strings.format("{0} [Unrestricted]", parameterString).trim();
		}
		else
		{
			return parameterString;
		}
	}
}
