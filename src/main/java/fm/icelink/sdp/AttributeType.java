/*
 * Lists the attribute kinds that SdpAttribute's registry maps names and classes to. Several names
 * can share one kind, and UnknownAttribute covers any name without a registered parser.
 */
package fm.icelink.sdp;

/**
 * The kinds of SDP attribute (a= lines) that the model knows.
 */
public enum AttributeType {
	BundleOnlyAttribute,
	CategoryAttribute,
	CryptoAttribute,
	/**
	 * Shared by sendrecv, sendonly, recvonly and inactive, so the registry keeps "sendrecv" as
	 * this kind's name, and DirectionAttribute overrides getName to write the right one.
	 */
	DirectionAttribute,
	FormatParametersAttribute,
	GroupAttribute,
	IceCandidateAttribute,
	IceFingerprintAttribute,
	IceLiteAttribute,
	IceMismatchAttribute,
	IceOptionsAttribute,
	IcePasswordAttribute,
	IceRemoteCandidatesAttribute,
	IceUfragAttribute,
	MediaStreamIdAttribute,
	MediaStreamIdSemanticAttribute,
	PacketTimeAttribute,
	RtcpAttribute,
	RtcpFeedbackAttribute,
	RtcpMuxAttribute,
	RtpExtMapAttribute,
	RtpMapAttribute,
	RtpRidAttribute,
	RtpSsrcAttribute,
	RtpSsrcGroupAttribute,
	SctpMapAttribute,
	SctpMaxMessageSizeAttribute,
	SctpPortAttribute,
	SetupAttribute,
	SimulcastAttribute,
	UnknownAttribute
}
