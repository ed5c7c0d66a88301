/*
 * Describes one RTP stream by SSRC, stream ID, deactivated flag and bitrate, frame-rate, size and
 * scale limits, where -1 (or a null size) marks a value as unset. mergeStreams folds a list of
 * descriptions into one entry per SSRC or stream ID, with mergeFrom keeping the larger limits.
 * buildFormats turns the limits into key/value attributes, which buildSsrcAttributes and
 * buildSdpStream reuse; buildRtpIdentifier and buildRtpSource wrap the stream ID for simulcast
 * lists.
 */
package media.icelink;

import java.util.ArrayList;

import fm.icelink.sdp.rtp.RtpAttribute;
import fm.icelink.sdp.rtp.SdpStream;
import fm.icelink.sdp.rtp.SimulcastStream;
import fm.icelink.sdp.rtp.SimulcastStreamList;
import fm.icelink.sdp.rtp.SsrcAttribute;

public class RtpStreamInfo extends LogSink {

	/**
	 * A null description yields null, and a null stream ID throws because the SdpStream is built
	 * from it. Format attributes are passed only when includeFormatBitrates is true, otherwise
	 * null.
	 */
	public static SdpStream buildSdpStream(RtpStreamInfo rtpStream, String sdpMediaId, boolean includeFormatBitrates) {
		if (rtpStream == null) {
			return null;
		}
		if (rtpStream.getStreamId() == null) {
			throw new RuntimeException(new Exception("RTP stream ID cannot be null."));
		}

		// Create.
		SdpStream sdpStream = new SdpStream(rtpStream.getStreamId(), sdpMediaId, includeFormatBitrates ? rtpStream.buildFormats() : null);

		// Return.
		return sdpStream;
	}

	/**
	 * Searches by SSRC first, skipping that pass for negative values such as the unset -1, then by
	 * stream ID when it is non-null. The first match in list order wins, so an SSRC match beats an
	 * ID match.
	 */
	private static RtpStreamInfo findStream(ArrayList<RtpStreamInfo> streams, long ssrc, String streamId) {
		// Find by SSRC.
		if (ssrc >= 0L) {
			for (RtpStreamInfo stream : streams) {
				if (stream.getSsrc() == ssrc) {
					return stream;
				}
			}
		}

		// Find by ID.
		if (streamId != null) {
			for (RtpStreamInfo stream : streams) {
				if (Asn1Utils.areEqual(stream.getStreamId(), streamId)) {
					return stream;
				}
			}
		}

		// Return.
		return null;
	}

	/**
	 * Returns true as soon as Asn1Utils.areEqual holds for the two references, and false when only
	 * one of them is null. Otherwise the fields are compared.
	 */
	public static boolean areStreamsEqual(RtpStreamInfo a, RtpStreamInfo b, boolean skipIdentifiers) {
		// Are identical?
		if (Asn1Utils.areEqual(a, b)) {
			return true;
		}
						
		// Are both non-null?
		if (a == null || b == null) {
			return false;
		}

		// Are matching?
		return areStreamsMatching(a, b, skipIdentifiers);	
	}

	/**
	 * With skipIdentifiers set, only bitrate, frame rate, size and scale are compared, and the ID,
	 * SSRC and deactivated flag are ignored. Doubles are compared with ==.
	 */
	private static boolean areStreamsMatching(RtpStreamInfo a, RtpStreamInfo b, boolean skipIdentifiers) {
		return
			(skipIdentifiers || Asn1Utils.areEqual(a.getStreamId(), b.getStreamId())) &&
			(skipIdentifiers || a.getSsrc() == b.getSsrc()) &&
			(skipIdentifiers || Asn1Utils.areEqual(a.isDeactivated(), b.isDeactivated())) &&
			a.getBitrate() == b.getBitrate() &&
			a.getFrameRate() == b.getFrameRate() &&
			Size3.areEqual(a.getSize(), b.getSize()) &&
			a.getScale() == b.getScale();
	}

	/**
	 * Each distinct SSRC or stream ID yields one new RtpStreamInfo, in order of first appearance.
	 * Later matching inputs fold into it through mergeFrom, so the input objects are only read. A
	 * null array or null element throws when dereferenced.
	 */
	static RtpStreamInfo[] mergeStreams(RtpStreamInfo[] streams) {
		// Declare.
		ArrayList<RtpStreamInfo> mergedStreams = new ArrayList<RtpStreamInfo>();

		// Go through each stream.
		for (RtpStreamInfo stream : streams) {
			// Find existing.
			RtpStreamInfo existingStream = findStream(mergedStreams, stream.getSsrc(), stream.getStreamId());
			if (existingStream == null) {
				// Create.
				RtpStreamInfo newStream = new RtpStreamInfo();
				newStream.setSsrc(stream.getSsrc());
				newStream.setStreamId(stream.getStreamId());
				newStream.setDeactivated(stream.isDeactivated());

				// Merge into.
				newStream.mergeFrom(stream);

				// Add it.
				mergedStreams.add(newStream);
			} else {
				// Merge into.
				existingStream.mergeFrom(stream);
			}
		}
		
		// Return.
		return mergedStreams.toArray(new RtpStreamInfo[0]);
	}
	
	/**
	 * -1 means no bitrate limit. buildFormats skips it, toString omits it, and mergeFrom replaces
	 * it.
	 */
	private int bitrate = (int)-1;
	
	/**
	 * Gets the bitrate.
	 */
	public int getBitrate() {
		return bitrate;
	}
	
	private boolean deactivated;
	
	/**
	 * Gets a value indicating whether this instance is deactivated.
	 */
	public boolean isDeactivated() {
		return deactivated;
	}
	
	private double frameRate = (double)-1;
	
	/**
	 * Gets the frame rate.
	 */
	public double getFrameRate() {
		return frameRate;
	}
	
	/**
	 * Returns -1 when no size is set, so mergeFrom treats the size as unset.
	 */
	public int getHeight() {
		Size3 size = getSize();
		if (size == null) {
			return -1;
		}
		return size.getHeight();
	}
	
	private String streamId;
	
	/**
	 * Gets the stream ID.
	 */
	public String getStreamId() {
		return streamId;
	}
	
	private double scale = (double)-1;
	
	/**
	 * Gets the scale.
	 */
	public double getScale() {
		return scale;
	}
	
	/**
	 * Each dimension is multiplied by a positive scale and truncated by the int cast, so 641x480
	 * at 0.5 gives 320x240. A scale of zero or below, including -1, returns the stored size.
	 */
	public Size3 getScaledSize() {
		// Get.
		Size3 size = getSize();

		// If null, there is nothing to scale.
		if (size == null) {
			return null;
		}

		// Scale & return.
		double scale = getScale();
		if (scale > (double)0) {
			return new Size3((int)(size.getWidth() * scale), (int)(size.getHeight() * scale));
		} else {
			return size;
		}
	}
	
	/**
	 * Only values above zero are added, in the order bitrate, frame rate, width, height.
	 */
	RtpAttribute[] buildFormats() {
		ArrayList<RtpAttribute> formats = new ArrayList<RtpAttribute>();

		// Bitrate.
		int bitrate = getBitrate();
		if (bitrate > 0)
		{
			String bitrateKey = RtpAttribute.getBitrateKey();
			// The stored bitrate is multiplied by 1000 before formatting, so 500 is written as
			// 500000.
			String bitrateValue = IntegerFormatter.format(bitrate * 1000);
			formats.add(new RtpAttribute(bitrateKey, bitrateValue));
		}

		// Frame Rate.
		double fps = getFrameRate();
		if (fps > (double)0)
		{
			String fpsKey = RtpAttribute.getFrameRateKey();
			String fpsValue = NumberFormatter.formatDouble(fps);
			formats.add(new RtpAttribute(fpsKey, fpsValue));
		}

		// Width/Height.
		double scale = getScale();
		int width = getWidth();
		if (width > 0)
		{
			// Scale.
			if (scale > (double)0)
			{
				// Unlike getScaledSize, which truncates, this path rounds with MathUtils.round;
				// for example, 640 at 0.75 gives 480.
				width = (int)MathUtils.round((double)width * scale);
			}

			// Create.
			String widthKey = RtpAttribute.getWidthKey();
			String widthValue = IntegerFormatter.format(width);
			formats.add(new RtpAttribute(widthKey, widthValue));
		}
		int height = getHeight();
		if (height > 0)
		{
			// Scale.
			if (scale > (double)0)
			{
				height = (int)MathUtils.round((double)height * scale);
			}

			// Create.
			String heightKey = RtpAttribute.getHeightKey();
			String heightValue = IntegerFormatter.format(height);
			formats.add(new RtpAttribute(heightKey, heightValue));
		}
		
		// Return.
		return formats.toArray(new RtpAttribute[0]);
	}
	
	/**
	 * Returns null without a stream ID; otherwise buildRtpIdentifier runs a second time to build
	 * the wrapped entry.
	 */
	SimulcastStreamList buildRtpSource() {
		if (buildRtpIdentifier() == null) {
			return null;
		} else {
			SimulcastStreamList source = new SimulcastStreamList(buildRtpIdentifier());
			return source;
		}
	}

	SimulcastStream buildRtpIdentifier() {
		String streamId = getStreamId();
		if (streamId == null) {
			return null;
		}

		return new SimulcastStream(streamId, this.isDeactivated());
	}
	
	private static String pausedName = "paused";
	
	/**
	 * Each format attribute becomes an SsrcAttribute tagged with this stream's SSRC. A deactivated
	 * stream also gets a paused attribute with value 1.
	 */
	SsrcAttribute[] buildSsrcAttributes() {
		// Declare.
		ArrayList<SsrcAttribute> ssrcAttributes = new ArrayList<SsrcAttribute>();

		// Format attributes.
		for (RtpAttribute format : buildFormats()) {
			ssrcAttributes.add(new SsrcAttribute(getSsrc(), format.getKey(), format.getValue()));
		}

		// Add a special attribute indicating that the stream is deactivated.
		if (isDeactivated()) {
			ssrcAttributes.add(new SsrcAttribute(getSsrc(), pausedName, "1"));
		}

		// Return.
		return ssrcAttributes.toArray(new SsrcAttribute[0]);
	}
	
	private Size3 size;
	
	/**
	 * Gets the size.
	 */
	public Size3 getSize() {
		return size;
	}
	
	private long ssrc = (long)-1;
	
	/**
	 * Gets the SSRC.
	 */
	public long getSsrc() {
		return ssrc;
	}
	
	public int getWidth() {
		Size3 size = getSize();
		if (size == null) {
			return -1;
		}
		return size.getWidth();
	}
	
	public boolean isSameAs(RtpStreamInfo stream) {
		return isSameAsOptionally(stream, false);
	}
	
	public boolean isSameAsOptionally(RtpStreamInfo stream, boolean skipIdentifiers) {
		return areStreamsEqual(this, stream, skipIdentifiers);
	}
	
	/**
	 * Lists only the fields that are set, joined by commas. When bitrate, frame rate and scale are
	 * all -1, an [Unrestricted] suffix is added, even if a size is set; for example, "RTP Stream
	 * ID: a [Unrestricted]".
	 */
	@Override
	public String toString() {
		// Declare.
		final String delimiter = ", ";
		ArrayList<String> delimitedList = new ArrayList<String>();
		boolean setConstraint = false;

		// Stream ID.
		{
			String streamId = getStreamId();
			if (streamId != null) {
				delimitedList.add(Strings.format("RTP Stream ID: {0}", streamId));
			}
		}
		
		// Synchronization source (SSRC).
		{
			long ssrc = getSsrc();
			if (ssrc != -1L) {
				delimitedList.add(Strings.format("Synchronization Source: {0}", LongStrings.toText(ssrc)));
			}
		}

		// Deactivated.
		{
			boolean deactivated = isDeactivated();
			if (deactivated) {
				delimitedList.add(Strings.format("Deactivated: {0}", BooleanFormatter.format(deactivated)));
			}
		}

		// Bitrate.
		{
			int bitrate = getBitrate();
			if (bitrate != -1) {
				delimitedList.add(Strings.format("Bitrate: {0}", IntegerFormatter.format(bitrate)));
				setConstraint = true;
			}
		}

		// Frame rate.
		{
			double frameRate = getFrameRate();
			if (frameRate != -1) {
				delimitedList.add(Strings.format("Frame Rate: {0}", NumberFormatter.formatDouble(frameRate)));
				setConstraint = true;
			}
		}

		// Size.
		{
			Size3 size = getSize();
			if (size != null) {
				delimitedList.add(Strings.format("Size: {0}", size.toString()));
			}
		}

		// Scale.
		{
			double scale = getScale();
			if (scale != -1) {
				delimitedList.add(Strings.format("Scale: {0}", NumberFormatter.formatDouble(scale)));
				setConstraint = true;

				// Scaled size.
				if (scale != (double)1) {
					Size3 scaledSize = getScaledSize();
					if (scaledSize != null) {
						delimitedList.add(Strings.format("Scaled Size: {0}", scaledSize.toString()));
					}
				}
			}
		}
		
		// Generate string.
		String delimitedString = Strings.join(delimiter, delimitedList.toArray(new String[0]));

		// Constraint.
		if (!setConstraint) {
			delimitedString = Strings.format("{0} [Unrestricted]", delimitedString).trim();
		}

		// Return.
		return delimitedString;
	}
	
	/**
	 * Sets the bitrate.
	 */
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	
	/**
	 * Sets a value indicating whether this instance is deactivated.
	 */
	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}
	
	/**
	 * Sets the frame rate.
	 */
	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}
	
	/**
	 * Sets the stream ID.
	 */
	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	
	/**
	 * Sets the scale.
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}
	
	/**
	 * Sets the size.
	 */
	public void setSize(Size3 size) {
		this.size = size;
	}

	
	/**
	 * Sets the SSRC.
	 */
	public void setSsrc(long ssrc) {
		this.ssrc = ssrc;
	}
	
	public SdpStream toSdpStream(String sdpMediaId) {
		return toSdpStreamSpecified(sdpMediaId, true);
	}
	
	public SdpStream toSdpStreamSpecified(String sdpMediaId, boolean includeFormatBitrates) {
		return buildSdpStream(this, sdpMediaId, includeFormatBitrates);
	}
	
	/**
	 * For each limit, keeps the larger of the two values, or takes the other stream's value when
	 * this one is unset. For example, 300 merged with 500 keeps 500. Returns this.
	 */
	RtpStreamInfo mergeFrom(RtpStreamInfo stream) {
		// Deactivate.
		if (!Asn1Utils.areEqual(this.isDeactivated(), stream.isDeactivated())) {
			// Disagreeing flags give an active result, so a merged stream stays deactivated only
			// if every merged input was deactivated.
			this.setDeactivated(false);
		}

		// Bitrate.
		if ((this.getBitrate() == -1) ||
			(stream.getBitrate() > this.getBitrate())) {
			this.setBitrate(stream.getBitrate());
		}

		// Frame Rate.
		if ((this.getFrameRate() == -1) ||
			(stream.getFrameRate() > this.getFrameRate())) {
			this.setFrameRate(stream.getFrameRate());
		}

		// Width & Height.
		if (((this.getWidth() == -1) && (this.getHeight() == -1)) ||
			((stream.getWidth() > this.getWidth()) && (stream.getHeight() > this.getHeight()))) {
			// The size is replaced only when both width and height are strictly larger, so 640x480
			// gives way to 1280x720 but not to 1280x480. The Size3 reference is shared, not
			// copied.
			this.setSize(stream.getSize());
		}

		// Scale.
		if ((this.getScale() == -1) ||
			(stream.getScale() > this.getScale())) {
			this.setScale(stream.getScale());
		}

		// Return.
		return this;
	}

}
