package media.icelink;

/**
* Represents an RTP packet.
*/
class RtpPacket2 extends Asn1Element {
	
	/**
	 * The four header fields below are also what measure() reports, in this order: payload type,
	 * sequence number, marker, padding.
	 */
	private int payloadType;
	public void setPayloadType(int value) {
		payloadType = value;
	}
	/**
	* Gets the RTP payload type.
	*/
	public int getPayloadType() {
		return payloadType;
	}
	
	private int sequenceNumber;
	public void setSequenceNumber(int value) {
		sequenceNumber = value;
	}
	/**
	* Gets the RTP sequence number.
	*/
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	private boolean marker;
	public void setMarker(boolean value) {
		marker = value;
	}
	/**
	* Gets a value indicating whether the RTP marker bit is set.
	*/
	public boolean getMarker() {
		return marker;
	}
	
	private boolean padding;
	public void setPadding(boolean value) {
		padding = value;
	}
	/**
	* Gets a value indicating whether the RTP padding bit is set.
	*/
	public boolean getPadding() {
		return padding;
	}
	
	/**
	 * The payload array is stored and returned as given, with no copy, so changes by the caller
	 * show up in this packet.
	 */
	private byte[] payload;
	public void setPayload(byte[] value) {
		payload = value;
	}
	/**
	* Gets the RTP payload.
	*/
	public byte[] getPayload() {
		return payload;
	}
	
	/**
	* Creates a media.icelink.RtpPacket2 with the specified payload type, sequence number, marker bit, padding bit and payload.
	*/
	public static RtpPacket2 create(int payloadType, int sequenceNumber, boolean marker, boolean padding, byte[] payload) {
		return new RtpPacket2(payloadType, sequenceNumber, marker, padding, payload);
	}
	
	/**
	* Initializes a new instance of the media.icelink.RtpPacket2 class with the specified payload type, sequence number, marker bit, padding bit and payload.
	*/
	public RtpPacket2(int payloadType, int sequenceNumber, boolean marker, boolean padding, byte[] payload) {
		super();
		setPayloadType(payloadType);
		setSequenceNumber(sequenceNumber);
		setMarker(marker);
		setPadding(padding);
		setPayload(payload);
	}
	
	/**
	* Extracts the payload.
	*/
	public static Asn1Element decodePayload(Asn1Element sink, /* out */ IntWriter payloadType) {
		// Any input that is not an RtpPacket2 yields a payload type of -1 and a null result, so
		// callers can test either one.
		RtpPacket2 rtpPacket = Asn1Utils.castTo(sink, RtpPacket2.class);
		if (rtpPacket == null) {
			payloadType.write(-1);
			return null;
		}
		payloadType.write(rtpPacket.getPayloadType());
		// Only the payload bytes are decoded; the header fields above are not part of the returned
		// object.
		return Asn1Element.decodeBytes(rtpPacket.getPayload());
	}
	
	@Override
	public byte[] getContent() {
		return getPayload();
	}
	
	@Override
	public void measure(IntWriter tagCount, IntWriter contextualTagCount, BoolWriter lengthHasValue, BoolWriter flattenable) {
		// The four outputs are filled from payload type, sequence number, marker and padding in
		// that order.
		tagCount.write(getPayloadType());
		contextualTagCount.write(getSequenceNumber());
		lengthHasValue.setValue(getMarker());
		flattenable.setValue(getPadding());
	}
}
