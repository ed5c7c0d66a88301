package fm.icelink.sdp.rtp;

import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.FormatParametersAttribute;
import fm.icelink.sdp.SdpAttribute;
import fm.icelink.sdp.rtcp.RtcpFeedback;

import java.util.ArrayList;

/**
 * An a=rtpmap attribute ("111 opus/48000/2"): payload type, encoding name, clock rate and the
 * optional channel count, with the a=fmtp and a=rtcp-fb attributes of the same payload type.
 */
public class RtpMap extends SdpAttribute {
	private int payloadType;
	private String encodingName;
	private int clockRate;
	private String channelsString;
	private FormatParametersAttribute parameters;
	private ArrayList<RtcpFeedback> rtcpFeedbacks = new ArrayList<RtcpFeedback>();

	public RtpMap(int payloadType, String encodingName, int clockRate, String channelsString) {
		super.setAttributeType(AttributeType.RtpMapAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.payloadType = payloadType;
		this.encodingName = encodingName;
		this.clockRate = clockRate;
		this.channelsString = channelsString;
	}

	public static RtpMap parse(String value) {
		String[] parts = value.trim().split(" ", 2);
		String[] encoding = parts[1].trim().split("/");
		return new RtpMap(Integer.parseInt(parts[0]), encoding[0], Integer.parseInt(encoding[1]), encoding.length > 2 ? encoding[2] : null);
	}

	public int getPayloadType() {
		return payloadType;
	}

	public String getEncodingName() {
		return encodingName;
	}

	public int getClockRate() {
		return clockRate;
	}

	/**
	 * The encoding parameters (the channel count for audio), or null when the rtpmap has none.
	 */
	public String getChannelsString() {
		return channelsString;
	}

	/**
	 * The channel count; 1 when the rtpmap gives none.
	 */
	public int getChannels() {
		return channelsString == null ? 1 : Integer.parseInt(channelsString);
	}

	public FormatParametersAttribute getParameters() {
		return parameters;
	}

	public void setParameters(FormatParametersAttribute value) {
		parameters = value;
	}

	public RtcpFeedback[] getRtcpFeedbacks() {
		return rtcpFeedbacks.toArray(new RtcpFeedback[0]);
	}

	public void setRtcpFeedbacks(RtcpFeedback[] value) {
		rtcpFeedbacks = new ArrayList<RtcpFeedback>();
		for (RtcpFeedback feedback : value) {
			rtcpFeedbacks.add(feedback);
		}
	}

	public void addFeedback(RtcpFeedback feedback) {
		rtcpFeedbacks.add(feedback);
	}

	public boolean removeFeedback(RtcpFeedback feedback) {
		return rtcpFeedbacks.remove(feedback);
	}

	@Override
	protected String buildValue() {
		String value = payloadType + " " + encodingName + "/" + clockRate;
		return channelsString == null ? value : value + "/" + channelsString;
	}
}
