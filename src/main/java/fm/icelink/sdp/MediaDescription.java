package fm.icelink.sdp;

import media.icelink.ArrayLengths;
import media.icelink.Asn1Utils;
import media.icelink.MediaDirection;
import media.icelink.IntWriter;
import media.icelink.IntegerFormatter;
import media.icelink.MapUtil;
import media.icelink.StringBuilderUtil;
import media.icelink.StringComparison;
import media.icelink.StringParser;
import media.icelink.Strings;
import media.icelink.ValueHolder2;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IcePasswordAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;
import fm.icelink.sdp.rtcp.RtcpAttribute;
import fm.icelink.sdp.rtcp.RtcpFeedback;
import fm.icelink.sdp.rtcp.RtcpMuxAttribute;
import fm.icelink.sdp.rtp.RtpHeaderAttribute;
import fm.icelink.sdp.rtp.RtpMap;
import fm.icelink.sdp.rtp.SdpStream;
import fm.icelink.sdp.rtp.SimulcastAttribute;
import fm.icelink.sdp.rtp.SsrcAttribute;
import fm.icelink.sdp.rtp.SsrcGroupAttribute;
import fm.icelink.sdp.sctp.SctpMapAttribute;
import fm.icelink.sdp.sctp.SctpMaxMessageSizeAttribute;
import fm.icelink.sdp.sctp.SctpPortAttribute;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * An SDP media description.
 *
 */
public class MediaDescription {

	//
	//
	// Static Methods
	//
	//

	static boolean hasRtcpMuxAttribute(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> rtcpMuxAttribute = new ValueHolder2<SdpAttribute>(null);
		return attributes.tryGetFirst(AttributeType.RtcpMuxAttribute, rtcpMuxAttribute);

	}

	static SdpAttribute[] readRtpExtMaps(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute[]> rtpExtMapAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.RtpExtMapAttribute, rtpExtMapAttributes)) {
			return rtpExtMapAttributes.getValue();
		} else {
			return new SdpAttribute[]{};
		}
	}

	static SetupAttribute readSetup(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> setupAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.SetupAttribute, setupAttribute)) {
			return (SetupAttribute)setupAttribute.getValue();
		} else {
			return null;
		}
	}

	static MediaDirection readDirection(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> directionAttribute = new ValueHolder2<SdpAttribute>(null);
		boolean found = attributes.tryGetFirst(AttributeType.DirectionAttribute, directionAttribute);
		if (attributes != null && found) {
			return ((DirectionAttribute) directionAttribute.getValue()).getDirection();
		} else {
			return MediaDirection.Unset;
		}
	}

	static SdpAttribute getBundleOnlyAttribute(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute[]> bundleOnlyAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.BundleOnlyAttribute, bundleOnlyAttributes) && ArrayLengths.objectArrayLength(bundleOnlyAttributes.getValue()) > 0) {
			return bundleOnlyAttributes.getValue()[0];
		} else {
			return null;
		}
	}

	static CryptoAttribute[] readCryptos(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute[]> cryptoAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.CryptoAttribute, cryptoAttributes)) {
			CryptoAttribute[] cryptos = new CryptoAttribute[ArrayLengths.objectArrayLength(cryptoAttributes.getValue())];
			int c = 0;
			for (SdpAttribute a : cryptoAttributes.getValue()) {
				cryptos[c] = (CryptoAttribute)a;
				c++;
			}
			return cryptos;
		} else {
			return null;
		}
	}

	static FingerprintAttribute readIceFingerprint(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> iceFingerprintAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.IceFingerprintAttribute, iceFingerprintAttribute)) {
			return (FingerprintAttribute)iceFingerprintAttribute.getValue();
		} else {
			return null;
		}
	}

	static GroupAttribute[] readGroups(AttributeSet2 attributes) {
		ArrayList<GroupAttribute> groups = new ArrayList<GroupAttribute>();
		ValueHolder2<SdpAttribute[]> groupAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.GroupAttribute, groupAttributes)) {
			for (SdpAttribute a : groupAttributes.getValue()) {
				groups.add((GroupAttribute)a);
			}
		}
		return groups.toArray(new GroupAttribute[0]);
	}

	static SdpAttribute[] readIceOptions(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute[]> iceOptionAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.IceOptionsAttribute, iceOptionAttributes)) {
			return iceOptionAttributes.getValue();
		} else {
			return new SdpAttribute[]{};
		}
	}

	static IcePasswordAttribute readIcePassword(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> icePasswordAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.IcePasswordAttribute, icePasswordAttribute)) {
			return (IcePasswordAttribute)icePasswordAttribute.getValue();
		} else {
			return null;
		}
	}

	static IceUfragAttribute readIceUfrag(AttributeSet2 attributes) {
		ValueHolder2<SdpAttribute> iceUfragAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.IceUfragAttribute, iceUfragAttribute)) {
			return (IceUfragAttribute)iceUfragAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Parses a media description.
	 * @param sdp
	 * @return
	 */
	public static MediaDescription parse(String sdp) {
		String[] sdpParts = TokenSplitter.splitAndTrim(sdp);
		MediaDescription mediaDesc;
		if (sdpParts[0].charAt(0) == 'm') {
			mediaDesc = new MediaDescription(Media.parse(sdpParts[0]));
		} else {
			return null;
		}

		HashMap<String, FormatParametersAttribute> formatParameters = new HashMap<String, FormatParametersAttribute>();
		HashMap<String, RtpMap> rtpMaps = new HashMap<String, RtpMap>();
		HashMap<String, ArrayList<RtcpFeedback>> rtcpFeedbackLists = new HashMap<String, ArrayList<RtcpFeedback>>();

		for (int e = 1; e < ArrayLengths.objectArrayLength(sdpParts); e++) {
			String sdpPart = sdpParts[e];

			// Attribute
			if (sdpPart.charAt(0) == 'a') {
				SdpAttribute a = SdpAttribute.parse(sdpPart);
				if (!Asn1Utils.equal(a.getAttributeType(), AttributeType.RtcpFeedbackAttribute) &&
					!Asn1Utils.equal(a.getAttributeType(), AttributeType.FormatParametersAttribute)) {

					mediaDesc.addAttribute(a);

					// RtpMap
					if (Asn1Utils.equal(a.getAttributeType(), AttributeType.RtpMapAttribute)) {
						RtpMap rtpMap = (RtpMap)a;
						String payloadTypeString = IntegerFormatter.format(rtpMap.getPayloadType());
						MapUtil.asMap(rtpMaps);
						MapUtil.putEntry(rtpMaps, payloadTypeString, rtpMap);

						ValueHolder2<FormatParametersAttribute> fmtpHolder = new ValueHolder2<FormatParametersAttribute>(null);
						if (MapUtil.getIfPresent(formatParameters, payloadTypeString, fmtpHolder)) {
							rtpMap.setParameters(fmtpHolder.getValue());
						}

						ValueHolder2<ArrayList<RtcpFeedback>> rtcpListHolder = new ValueHolder2<ArrayList<RtcpFeedback>>(null);
						if (MapUtil.getIfPresent(rtcpFeedbackLists, payloadTypeString, rtcpListHolder)) {
							rtpMap.setRtcpFeedbacks(rtcpListHolder.getValue().toArray(new RtcpFeedback[0]));
						}
					}

				} else {
					int payloadType;
					FormatParametersAttribute parameters = null;
					RtcpFeedback feedback = null;

					if (Asn1Utils.equal(a.getAttributeType(), AttributeType.RtcpFeedbackAttribute)) {
						feedback = (RtcpFeedback)a;
						payloadType = feedback.getPayloadType();
					} else {
						parameters = (FormatParametersAttribute)a;
						payloadType = parameters.getPayloadType();
					}

					String payloadTypeString = IntegerFormatter.format(payloadType);

					// Feedback
					if (Asn1Utils.equal(a.getAttributeType(), AttributeType.RtcpFeedbackAttribute)) {

						ValueHolder2<ArrayList<RtcpFeedback>> fbList = new ValueHolder2<ArrayList<RtcpFeedback>>(null);
						boolean fbListExisted = MapUtil.getIfPresent(rtcpFeedbackLists, payloadTypeString, fbList);
						if (!fbListExisted) {
							fbList = new ValueHolder2<ArrayList<RtcpFeedback>>(new ArrayList<RtcpFeedback>());
						}
						fbList.getValue().add(feedback);
						MapUtil.asMap(rtcpFeedbackLists);
						MapUtil.putEntry(rtcpFeedbackLists, payloadTypeString, fbList.getValue());

						// a payload type of -1 applies the feedback to every rtpmap
						boolean isAny = Asn1Utils.equal(payloadTypeString, "-1");
						if (isAny) {
							for (String key : MapUtil.keys(rtpMaps)) {
								MapUtil.asMap(rtpMaps);
								rtpMaps.get(key).addFeedback(feedback);
							}
						} else {
							ValueHolder2<RtpMap> rtpMapHolder = new ValueHolder2<RtpMap>(null);
							if (MapUtil.getIfPresent(rtpMaps, payloadTypeString, rtpMapHolder)) {
								rtpMapHolder.getValue().setRtcpFeedbacks(fbList.getValue().toArray(new RtcpFeedback[0]));
							}
						}

					// Parameters
					} else if (Asn1Utils.equal(a.getAttributeType(), AttributeType.FormatParametersAttribute)) {
						MapUtil.asMap(formatParameters);
						MapUtil.putEntry(formatParameters, payloadTypeString, parameters);

						ValueHolder2<RtpMap> rtpMapHolder = new ValueHolder2<RtpMap>(null);
						if (MapUtil.getIfPresent(rtpMaps, payloadTypeString, rtpMapHolder)) {
							rtpMapHolder.getValue().setParameters(parameters);
						}
					}
				}
			}

			if (sdpPart.charAt(0) == 'i') {
				mediaDesc.setInformation(sdpPart.substring(2));
			} else if (sdpPart.charAt(0) == 'c') {
				mediaDesc.setConnection(ConnectionData.parse(sdpPart));
			} else if (sdpPart.charAt(0) == 'b') {
				mediaDesc.addBandwidth(BandwidthAttribute.parse(sdpPart));
			} else if (sdpPart.charAt(0) == 'k') {
				mediaDesc.setEncryptionKey(EncryptionKey.parse(sdpPart));
			}
		}

		return mediaDesc;
	}

	//
	//
	// Private Members
	//
	//
	private ConnectionData connection;
	private EncryptionKey encryptionKey;
	private Media media;
	private String information;

	private ArrayList<BandwidthAttribute> bandwidths = new ArrayList<BandwidthAttribute>();
	private AttributeSet2 attributes = new AttributeSet2();
	private ArrayList<SdpAttribute> pendingAttributes = new ArrayList<SdpAttribute>();

	//
	//
	// Constructors
	//
	//

	/**
	 * Creates a new media description instance.
	 * @param mediaInfo
	 */
	public MediaDescription(Media mediaInfo) {
		if (mediaInfo == null) {
			throw new RuntimeException(new Exception("media cannot be null."));
		}
		setMedia(mediaInfo);
	}


	//
	//
	// Public Getters and Setters
	//
	//

	/**
	 * The bandwidth parameters for this media description.
	 * @return
	 */
	public BandwidthAttribute[] getBandwidths() {
		return bandwidths.toArray(new BandwidthAttribute[0]);
	}

	/**
	 * Returns whether this media section is bundle-only.
	 * @return
	 */
	public boolean hasBundleOnly() {
		return getBundleOnlyAttribute(attributes) != null;
	}

	/**
	 * The connection data for this media description.
	 * @return The connection data for this media description.
	 */
	public ConnectionData getConnection() {
		return connection;
	}

	/**
	 * Removes the codecs with the given encoding name.
	 * @param encodingName
	 * @return Whether any codec was removed.
	 */
	public boolean hasCodec(String encodingName) {
		return hasCodecWithRate(encodingName, -1);
	}

	/**
	 * Removes the codecs with the given encoding name and clock rate.
	 * @param encodingName
	 * @param clockRate
	 * @return Whether any codec was removed.
	 */
	public boolean hasCodecWithRate(String encodingName, int clockRate) {
		return hasMatchingCodec(encodingName, clockRate, -1);
	}

	/**
	 * Removes the codecs with the given encoding name, clock rate and channels.
	 * @param encodingName
	 * @param clockRate
	 * @param channels
	 * @return Whether any codec was removed.
	 */
	public boolean hasMatchingCodec(String encodingName, int clockRate, int channels) {
		//-1 as clock rate will ignore rate in check
		//-1 as channels will ignore channels in check
		RtpMap[] rtpMaps = getRtpMaps();
		boolean removed = false;
		for (RtpMap rtpMap : rtpMaps) {
			boolean encodingNameMatch = Strings.equalsWithComparison(rtpMap.getEncodingName(), encodingName, StringComparison.InvariantCultureIgnoreCase);
			boolean clockRateMatch = (clockRate == -1) || (clockRate == rtpMap.getClockRate());
			boolean channelsMatch = (channels == -1) || (Asn1Utils.equal(IntegerFormatter.format(channels), rtpMap.getChannelsString()));

			if (encodingNameMatch && clockRateMatch && channelsMatch) {
				if (removePayload(rtpMap)) {
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * The crypto attributes for this media description.
	 * @return The crypto attributes for this media description.
	 */
	public CryptoAttribute[] getCryptos() {
		return MediaDescription.readCryptos(attributes);
	}

	/**
	 * The direction of this media description.
	 * @return The direction of this media description.
	 */
	public MediaDirection getDirection() {
		return MediaDescription.readDirection(attributes);
	}

	/**
	 * The encryption key for this media description.
	 * @return The encryption key for this media description.
	 */
	public EncryptionKey getEncryptionKey() {
		return encryptionKey;
	}

	private SdpAttribute[] filterAttributes(AttributeScope attributeScope) {
		ArrayList<SdpAttribute> filteredAttributes = new ArrayList<SdpAttribute>();
		for (SdpAttribute attr : attributes.getAll()) {
			if (Asn1Utils.equal(attr.getAttributeScope(), attributeScope)) {
				filteredAttributes.add(attr);
			}
		}
		return filteredAttributes.toArray(new SdpAttribute[0]);
	}

	/**
	 * The attributes for this media description that are identical to all other SDP structures.
	 * @return The attributes for this media description that are identical to all other SDP structures.
	 */
	public SdpAttribute[] getIdenticalAttributes() {
		return filterAttributes(AttributeScope.Identical);
	}

	/**
	 * The fingerprint attribute contained in this media description.
	 * @return The fingerprint attribute contained in this media description.
	 */
	public FingerprintAttribute getIceFingerprint() {
		return MediaDescription.readIceFingerprint(attributes);
	}

	/**
	 * The ICE candidate attributes for this media description.
	 * @return The ICE candidate attributes for this media description.
	 */
	public SdpAttribute[] getIceCandidates() {
		ValueHolder2<SdpAttribute[]> candidateAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.IceCandidateAttribute, candidateAttributes)) {
			return candidateAttributes.getValue();
		} else {
			return new SdpAttribute[]{};
		}
	}

	/**
	 * The ICE options attributes contained in this media description.
	 * @return The ICE options attributes contained in this media description.
	 */
	public SdpAttribute[] getIceOptions() {
		return MediaDescription.readIceOptions(attributes);
	}

	/**
	 * The ICE password attribute contained in this media description.
	 * @return The ICE password attribute contained in this media description.
	 */
	public IcePasswordAttribute getIcePassword() {
		return MediaDescription.readIcePassword(attributes);
	}

	/**
	 * The ICE ufrag attribute contained in this media description.
	 * @return The ICE ufrag attribute contained in this media description.
	 */
	public IceUfragAttribute getIceUfrag() {
		return MediaDescription.readIceUfrag(attributes);
	}

	/**
	 * The information for this media description.
	 * @return The information for this media description.
	 */
	public String getInformation() {
		return information;
	}

	/**
	 * The media information for this media description.
	 * @return The media information for this media description.
	 */
	public Media getMedia() {
		return media;
	}

	/**
	 * The media stream ID attribute contained in this media description.
	 * @return The media stream ID attribute contained in this media description.
	 */
	public MediaStreamIdAttribute getMediaStreamId() {
		ValueHolder2<SdpAttribute> mediaStreamIdAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.MediaStreamIdAttribute, mediaStreamIdAttribute)) {
			return (MediaStreamIdAttribute)mediaStreamIdAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The packet-time attribute contained in this media description.
	 * @return The packet-time attribute contained in this media description.
	 */
	public PacketTimeAttribute getPacketTime() {
		ValueHolder2<SdpAttribute> packetTimeAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.PacketTimeAttribute, packetTimeAttribute)) {
			return (PacketTimeAttribute)packetTimeAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Whether RTCP mux applies to this media description, through an rtcp-mux or a bundle-only attribute.
	 * @return Whether RTCP mux applies to this media description.
	 */
	public boolean getRtcpMux() {
		boolean rtcpMuxAttributePresent = MediaDescription.hasRtcpMuxAttribute(attributes);
		return rtcpMuxAttributePresent || null != MediaDescription.getBundleOnlyAttribute(attributes);
	}

	/**
	 * The RTP extension map attributes for this media description.
	 * @return The RTP extension map attributes for this media description.
	 */
	public SdpAttribute[] getRtpExtMaps() {
		ValueHolder2<SdpAttribute[]> rtpExtAttributes = new ValueHolder2<SdpAttribute[]>(null);
		attributes.tryGetAll(AttributeType.RtpExtMapAttribute, rtpExtAttributes);
		SdpAttribute[] rtpExtMaps = rtpExtAttributes.getValue();
		if (rtpExtMaps == null) {
			return new RtpHeaderAttribute[]{};
		} else {
			return rtpExtMaps;
		}
	}

	/**
	 * The rtpmap attribute with the given payload type.
	 * @param payloadType
	 * @return The rtpmap attribute with the given payload type, or null if no rtpmap attribute has the given payload type.
	 */
	public RtpMap getRtpMap(int payloadType) {
		IntWriter index = new IntWriter(-1);
		RtpMap result = findRtpMap(payloadType, index);
		index.getValue();
		return result;
	}

	/**
	 * The rtpmap attribute with the given payload type.
	 */
	public RtpMap findRtpMap(int payloadType, IntWriter index) {
		index.setValue(-1);
		RtpMap[] rtpMaps = getRtpMaps();
		for (int c = 0; c < ArrayLengths.objectArrayLength(rtpMaps); c++) {
			RtpMap result = rtpMaps[c];
			if (result.getPayloadType() == payloadType) {
				index.setValue(c);
				return result;
			}
		}
		return null;
	}

	/**
	 * The rtpmap attribute with the given codec.
	 * @param encodingName
	 * @param clockRate
	 * @param parameters
	 * @return The rtpmap attribute with the given codec, or null if no rtpmap attribute has the given codec.
	 */
	public RtpMap getRtpMapByCodec(String encodingName, int clockRate, String parameters) {
		IntWriter index = new IntWriter(-1);
		RtpMap result = findRtpMapByCodec(encodingName, clockRate, parameters, index);
		index.getValue();
		return result;
	}

	/**
	 * The rtpmap attribute with the given codec.
	 */
	public RtpMap findRtpMapByCodec(String encodingName, int clockRate, String parameters, IntWriter index) {
		index.setValue(-1);
		RtpMap[] rtpMaps = getRtpMaps();
		for (int c = 0; c < ArrayLengths.objectArrayLength(rtpMaps); c++) {
			RtpMap result = rtpMaps[c];
			if ((Asn1Utils.equal(result.getEncodingName(), encodingName)) &&
				(result.getClockRate() == clockRate) &&
				(Asn1Utils.equal(result.getChannelsString(), parameters))) {

				index.setValue(c);
				return result;
			}
		}
		return null;
	}

	/**
	 * The rtpmap attributes for this media description.
	 * @return The rtpmap attributes for this media description.
	 */
	public RtpMap[] getRtpMaps() {
		ArrayList<RtpMap> rtpMaps = new ArrayList<RtpMap>();

		ValueHolder2<SdpAttribute[]> rtpMapAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.RtpMapAttribute, rtpMapAttributes)) {

			for (SdpAttribute attr : rtpMapAttributes.getValue()) {
				rtpMaps.add((RtpMap)attr);
			}

		}

		return rtpMaps.toArray(new RtpMap[0]);
	}

	/**
	 * The RTP SSRC attributes for this media description.
	 * @return The RTP SSRC attributes for this media description.
	 */
	public SsrcAttribute[] getRtpSsrcs() {
		ValueHolder2<SdpAttribute[]> rtpSsrcAttributes = new ValueHolder2<SdpAttribute[]>(null);
		attributes.tryGetAll(AttributeType.RtpSsrcAttribute, rtpSsrcAttributes);
		SdpAttribute[] rtpSsrcs = rtpSsrcAttributes.getValue();

		ArrayList<SsrcAttribute> rtpSsrcList = new ArrayList<SsrcAttribute>();
		for (SdpAttribute t : rtpSsrcs) {
			rtpSsrcList.add((SsrcAttribute)t);
		}

		return rtpSsrcList.toArray(new SsrcAttribute[0]);
	}

	/**
	 * The SSRC group attributes for this media description.
	 * @return The SSRC group attributes for this media description.
	 */
	public SsrcGroupAttribute[] getSsrcGroups() {
		ValueHolder2<SdpAttribute[]> rtpSsrcGroupAttributes = new ValueHolder2<SdpAttribute[]>(null);
		attributes.tryGetAll(AttributeType.RtpSsrcGroupAttribute, rtpSsrcGroupAttributes);
		SdpAttribute[] rtpSsrcGroups = rtpSsrcGroupAttributes.getValue();

		ArrayList<SsrcGroupAttribute> ssrcGroupsList = new ArrayList<SsrcGroupAttribute>();
		for (SdpAttribute t : rtpSsrcGroups) {
			ssrcGroupsList.add((SsrcGroupAttribute)t);
		}

		return ssrcGroupsList.toArray(new SsrcGroupAttribute[0]);
	}

	/**
	 * The synchronization sources of the first SSRC group attribute with the given semantics.
	 * @param semantics
	 * @return The synchronization sources of the SSRC group with the given semantics, or null if no SSRC group with the given semantics exists.
	 */
	public long[] getSsrcGroupValues(String semantics) {
		for (SsrcGroupAttribute ssrcGroup : getSsrcGroups()) {
			if (Asn1Utils.equal(ssrcGroup.getSemantics(), semantics)) {
				return ssrcGroup.getSynchronizationSources();
			}
		}
		return null;
	}

	/**
	 * The RTP SSRC attributes for this media description with the given identifier (name attribute).
	 * @param identifier
	 * @return The RTP SSRC attributes for this media description with the given identifier. An empty array if none exist.
	 */
	public SsrcAttribute[] getRtpSsrcsById(String identifier) {
		ArrayList<SsrcAttribute> rtpSsrcList = new ArrayList<SsrcAttribute>();
		for (SsrcAttribute rtpSsrc : getRtpSsrcs()) {
			if (Asn1Utils.equal(rtpSsrc.getAttributeName(), identifier)) {
				rtpSsrcList.add(rtpSsrc);
			}
		}
		return rtpSsrcList.toArray(new SsrcAttribute[0]);
	}

	/**
	 * The RTP RID attributes for this media description.
	 * @return The RTP RID attributes for this media description.
	 */
	public SdpStream[] getRtpRids() {
		ArrayList<SdpStream> rtpRids = new ArrayList<SdpStream>();
		ValueHolder2<SdpAttribute[]> rtpRidAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.RtpRidAttribute, rtpRidAttributes)) {
			for (SdpAttribute t : rtpRidAttributes.getValue()) {
				rtpRids.add((SdpStream)t);
			}
		}

		return rtpRids.toArray(new SdpStream[0]);
	}

	/**
	 * The RTP RID attributes for this media description with the given identifier.
	 * @param identifier
	 * @return The RTP RID attributes for this media description with the given identifier.
	 */
	public SdpStream[] getRtpRidsById(String identifier) {
		ArrayList<SdpStream> rtpRidsList = new ArrayList<SdpStream>();
		for (SdpStream rtpRid : getRtpRids()) {
			if (Asn1Utils.equal(rtpRid.getIdentifier(), identifier)) {
				rtpRidsList.add(rtpRid);
			}
		}

		return rtpRidsList.toArray(new SdpStream[0]);
	}

	/**
	 * The RTCP attribute contained in this media description.
	 * @return The RTCP attribute contained in this media description.
	 */
	public RtcpAttribute getRtcpAttribute() {
		ValueHolder2<SdpAttribute> rtcpAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.RtcpAttribute, rtcpAttribute)) {
			return (RtcpAttribute)rtcpAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The SCTP map attribute contained in this media description.
	 * @return The SCTP map attribute contained in this media description.
	 */
	public SctpMapAttribute getSctpMap() {
		ValueHolder2<SdpAttribute> sctpMapAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.SctpMapAttribute, sctpMapAttribute)) {
			return (SctpMapAttribute)sctpMapAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The SCTP maximum message size attribute contained in this media description.
	 * @return The SCTP maximum message size attribute contained in this media description.
	 */
	public SctpMaxMessageSizeAttribute getSctpMaxMessageSize() {
		ValueHolder2<SdpAttribute> sctpMaxMessageSizeAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.SctpMaxMessageSizeAttribute, sctpMaxMessageSizeAttribute)) {
			return (SctpMaxMessageSizeAttribute)sctpMaxMessageSizeAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The SCTP port attribute contained in this media description.
	 * @return The SCTP port attribute contained in this media description.
	 */
	public SctpPortAttribute getSctpPort() {
		ValueHolder2<SdpAttribute> sctpPortAttribute = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.SctpPortAttribute, sctpPortAttribute)) {
			return (SctpPortAttribute)sctpPortAttribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The setup attribute contained in this media description.
	 * @return The setup attribute contained in this media description.
	 */
	public SetupAttribute getSetup() {
		return MediaDescription.readSetup(attributes);
	}

	/**
	 * The simulcast attribute contained in this media description.
	 * @return The simulcast attribute contained in this media description.
	 */
	public SimulcastAttribute getSimulcast() {
		ValueHolder2<SdpAttribute> simAttr = new ValueHolder2<SdpAttribute>(null);
		if (attributes.tryGetFirst(AttributeType.SimulcastAttribute, simAttr)) {
			return (SimulcastAttribute)simAttr.getValue();
		} else {
			return null;
		}
	}

	/**
	 * The transport attributes for this media description.
	 * @return The transport attributes for this media description.
	 */
	public SdpAttribute[] getTransportAttributes() {
		return filterAttributes(AttributeScope.Transport);
	}

	//
	//
	// Private Getters and Setters
	//
	//

	private void setMedia(Media media) {
		this.media = media;
	}

	//
	//
	// Public Methods
	//
	//

	public void addBandwidth(BandwidthAttribute bandwidth) {
		bandwidths.add(bandwidth);
	}

	public boolean removeBandwidth(BandwidthAttribute bandwidth) {
		return bandwidths.remove(bandwidth);
	}

	/**
	 * Adds an attribute. The index is ignored.
	 * @param attribute
	 */
	public void addAttributeAt(SdpAttribute attribute, int index) {
		addAttribute(attribute);
	}

	private boolean removePayload(RtpMap rtpMap) {
		Media media = getMedia();
		if(media == null) {
			return false;
		}
		boolean found = removeAttribute(rtpMap);
		if (!found) {
			return false;
		}

		String payloadType = IntegerFormatter.format(rtpMap.getPayloadType());

		RtcpFeedback[] rtcpFeedbacks = rtpMap.getRtcpFeedbacks();
		if (rtcpFeedbacks != null) {
			for (RtcpFeedback tmp : rtcpFeedbacks) {
				removeAttribute(tmp);
			}
		}

		FormatParametersAttribute fmtpAttr = rtpMap.getParameters();
		if (fmtpAttr != null) {
			removeAttribute(fmtpAttr);
		}

		String formats = media.getFormats();
		if (formats != null) {
			String[] currentPayloadTypes = Strings.split(formats, new char[] {});
			ArrayList<String> updatedPayloadTypes = new ArrayList<String>();
			for (String otherPayload : currentPayloadTypes) {
				if (!Asn1Utils.equal(otherPayload, payloadType)) {
					updatedPayloadTypes.add(otherPayload);
				}
			}
			media.setFormat(Strings.join(" ", updatedPayloadTypes.toArray(new String[0])));
		}

		RtpMap[] others = getRtpMaps();
		for (RtpMap other : others) {
			if (Strings.equalsWithComparison(other.getEncodingName(), "rtx", StringComparison.InvariantCultureIgnoreCase)) {
				FormatParametersAttribute params = other.getParameters();
				if (params != null && Asn1Utils.equal(params.getParameterString("apt"), payloadType)) {
					removePayload(other);
				}
			}
		}

		return true;
	}

	/**
	 * Removes an attribute.
	 * @param attribute
	 */
	public boolean removeAttribute(SdpAttribute attribute) {
		AttributeType type = attribute.getAttributeType();
		if (type == AttributeType.FormatParametersAttribute) {
			boolean result = false;
			FormatParametersAttribute fmtpAttr = (FormatParametersAttribute)attribute;
			RtpMap[] rtpMaps = getRtpMaps();
			for (RtpMap rtpMap : rtpMaps) {
				if (rtpMap.getParameters() != null) {
					result = (rtpMap.getParameters().getPayloadType() == fmtpAttr.getPayloadType());
					if (result) {
						rtpMap.setParameters((FormatParametersAttribute)null);
						break;
					}
				}
			}
			return result;
		} else if (type == AttributeType.RtcpFeedbackAttribute) {
			boolean result = false;
			RtcpFeedback fbAttr = (RtcpFeedback)attribute;
			RtpMap[] rtpMaps = getRtpMaps();
			for (RtpMap rtpMap : rtpMaps) {
				if (rtpMap.getRtcpFeedbacks() != null) {
					result = rtpMap.removeFeedback(fbAttr);
					if (result) {
						break;
					}
				}
			}
			return result;
		} else {
			// all other attributes
			return attributes.remove(attribute);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		StringBuilderUtil.append(builder, Strings.concat(getMedia().toString(), "\r\n"));
		if (getInformation() != null) {
			StringBuilderUtil.append(builder, Strings.concat("i=", getInformation(), "\r\n"));
		}
		if (getConnection() != null) {
			StringBuilderUtil.append(builder, Strings.concat(getConnection().toString(), "\r\n"));
		}
		for (BandwidthAttribute bw : getBandwidths()) {
			StringBuilderUtil.append(builder, Strings.concat(bw.toString(), "\r\n"));
		}
		if (getEncryptionKey() != null) {
			StringBuilderUtil.append(builder, Strings.concat(getEncryptionKey().toString(), "\r\n"));
		}

		for (SdpAttribute attr : attributes.getAll()) {
			StringBuilderUtil.append(builder, Strings.concat(attr.toString(), "\r\n"));
			if (Asn1Utils.equal(attr.getAttributeType(), AttributeType.RtpMapAttribute)) {
				RtpMap rtpMap = (RtpMap)attr;
				RtcpFeedback[] feedbacks = rtpMap.getRtcpFeedbacks();
				if(feedbacks != null) {
					for (RtcpFeedback fb : feedbacks) {
						StringBuilderUtil.append(builder, Strings.concat(fb.toString(), "\r\n"));
					}
				}
				SdpAttribute fmtpAttr = rtpMap.getParameters();
				if(fmtpAttr != null) {
					StringBuilderUtil.append(builder, Strings.concat(fmtpAttr.toString(), "\r\n"));
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Reorders the media formats so that the payload types of the given codecs come first.
	 * @param codecs The encoding names of the preferred codecs.
	 */
	public boolean setPreferredCodecs(String[] codecs) {
		Media media = getMedia();
		if(media == null) {
			return false;
		}

		String[] currentPayloadTypes = Strings.split(media.getFormats(), new char[] {});
		ArrayList<String> updatedPayloadTypes = new ArrayList<String>();
		ArrayList<RtpMap> rtpMaps = new ArrayList<RtpMap>();
		for (String payloadTypeString : currentPayloadTypes) {
			IntWriter payloadTypeInt = new IntWriter(0);
			boolean isInt = StringParser.tryParseInt(payloadTypeString, payloadTypeInt);
			int payloadType = payloadTypeInt.getValue();

			if (isInt) {
				RtpMap rtpMap = getRtpMap(payloadType);
				if (rtpMap != null) {
					rtpMaps.add(rtpMap);
				}
			}
		}

		for (String codec : codecs) {
			for (RtpMap rtpMap : rtpMaps) {
				if (Strings.equalsWithComparison(rtpMap.getEncodingName(), codec, StringComparison.InvariantCultureIgnoreCase)) {
					updatedPayloadTypes.add(IntegerFormatter.format(Integer.valueOf(rtpMap.getPayloadType())));
				}
			}
		}

		for (RtpMap rtpMap : rtpMaps) {
			boolean payloadTypeExists = false;
			for (String payloadTypeString : updatedPayloadTypes) {
				if (Asn1Utils.equal(payloadTypeString, IntegerFormatter.format(rtpMap.getPayloadType()))) {
					payloadTypeExists = true;
					break;
				}
			}
			if (!payloadTypeExists) {
				updatedPayloadTypes.add(IntegerFormatter.format(Integer.valueOf(rtpMap.getPayloadType())));
			}
		}

		media.setFormat(Strings.join(" ", updatedPayloadTypes.toArray(new String[0])));
		return true;
	}

	/**
	 * Removes the transport and identical attributes from this media description.
	 */
	public void inheritAttributes() {
		inheritTransportAttributes();
		inheritIdenticalAttributes();
	}

	/**
	 * Removes the identical attributes from this media description.
	 */
	void inheritIdenticalAttributes() {
		for (SdpAttribute attr : getIdenticalAttributes()) {
			attributes.remove(attr);
		}
	}
	/**
	 * Removes the transport attributes from this media description.
	 */
	void inheritTransportAttributes() {
		for (SdpAttribute attr : getTransportAttributes()) {
			attributes.remove(attr);
		}
	}

	/**
	 * Adds an attribute.
	 * @param attribute
	 */
	public void addAttribute(SdpAttribute attribute) {
		Class attributeType = attribute.getClass();
		boolean registered = SdpAttribute.isRegistered(attributeType);
		boolean sessionOnly = SdpAttribute.isSessionOnly(attributeType);
		if (!registered && !sessionOnly) {
			throw new RuntimeException(new Exception("Attribute is not registered."));
		}
		if (sessionOnly) {
			throw new RuntimeException(new Exception("Attribute is session-only."));
		}

		if (Asn1Utils.equal(attribute.getAttributeType(), AttributeType.RtcpFeedbackAttribute) ||
		    Asn1Utils.equal(attribute.getAttributeType(), AttributeType.FormatParametersAttribute)) {

			int payloadType;
			FormatParametersAttribute parameters = null;
			RtcpFeedback feedback = null;

			if (Asn1Utils.equal(attribute.getAttributeType(), AttributeType.RtcpFeedbackAttribute)) {
				feedback = (RtcpFeedback)attribute;
				payloadType = feedback.getPayloadType();
			} else {
				parameters = (FormatParametersAttribute)attribute;
				payloadType = parameters.getPayloadType();
			}

			boolean foundPayloadType = false;
			if (payloadType > -1) {
				RtpMap[] rtpMapAttributes = getRtpMaps();
				for (RtpMap r : rtpMapAttributes) {
					if (payloadType == r.getPayloadType()) {
						if (feedback != null) {
							r.addFeedback(feedback);
						}
						if (parameters != null) {
							r.setParameters(parameters);
						}
						foundPayloadType = true;
					}
				}
			}

			// kept until an rtpmap with the same payload type is added
			if (!foundPayloadType) {
				this.pendingAttributes.add(attribute);
			}

		} else {
			attributes.add(attribute);
		}


		if (Asn1Utils.equal(attribute.getAttributeType(), AttributeType.RtpMapAttribute)) {
			RtpMap rtpMap = (RtpMap)attribute;
			int payloadType = rtpMap.getPayloadType();
			for (SdpAttribute attr : pendingAttributes.toArray(new SdpAttribute[0])) {
				if (Asn1Utils.equal(attr.getAttributeType(), AttributeType.RtcpFeedbackAttribute)) {
					RtcpFeedback feedback = (RtcpFeedback)attr;
					if (feedback.getPayloadType() == payloadType) {
						rtpMap.addFeedback(feedback);
						pendingAttributes.remove(attr);
					}
				} else if (Asn1Utils.equal(attr.getAttributeType(), AttributeType.FormatParametersAttribute)) {
					FormatParametersAttribute parameters = (FormatParametersAttribute)attr;
					if (parameters.getPayloadType() == payloadType) {
						rtpMap.setParameters(parameters);
						pendingAttributes.remove(attr);
					}
				}
			}
		}
	}

	/**
	 * Gets the format parameters for a given payload type.
	 * @param payloadType
	 * @return
	 */
	public FormatParametersAttribute getFormatParameters(int payloadType) {
		ValueHolder2<SdpAttribute[]> rtpMapAttributes = new ValueHolder2<SdpAttribute[]>(null);
		if (attributes.tryGetAll(AttributeType.RtpMapAttribute, rtpMapAttributes)) {
			SdpAttribute[] rtpMapAttributesArr = rtpMapAttributes.getValue();
			if (rtpMapAttributesArr != null) {
				for (SdpAttribute a : rtpMapAttributesArr) {
					RtpMap rtpMap = (RtpMap)a;
					if (rtpMap.getPayloadType() == payloadType) {
						return rtpMap.getParameters();
					}
				}
			}
		}
		return null;
	}

	public String getFormatParameter(int payloadType, String parameter) {
		RtpMap rtpMap = getRtpMap(payloadType);
		if (rtpMap == null) {
			return null;
		}
		FormatParametersAttribute fmtp = rtpMap.getParameters();
		if (fmtp == null) {
			fmtp = getFormatParameters(payloadType);
			if (fmtp == null) {
				return null;
			}

			rtpMap.setParameters(fmtp);
		}
		ValueHolder2<String> value = new ValueHolder2<String>(null);
		fmtp.tryGetParameter(parameter, value);
		return value.getValue();
	}

	public boolean setFormatParameter(int payloadType, String parameter, String value) {
		int insertIndex;
		IntWriter insertHere = new IntWriter(-1);
		RtpMap rtpMap = findRtpMap(payloadType, insertHere);
		insertIndex = insertHere.getValue();
		if (rtpMap == null) {
			return false;
		}
		FormatParametersAttribute fmtp = rtpMap.getParameters();
		if (fmtp == null) {
			fmtp = getFormatParameters(payloadType);
			if(fmtp == null) {
				fmtp = new FormatParametersAttribute(payloadType);

				addAttributeAt(fmtp, insertIndex + 1);
			}

			rtpMap.setParameters(fmtp);
		}
		fmtp.putParameter(parameter, value);
		return true;
	}

	/**
	 * Enables or disables rtcp-mux for this media description.
	 * @param enabled
	 */
	public void setRtcpMux(boolean enabled) {
		boolean rtcpMuxAttributePresent = MediaDescription.hasRtcpMuxAttribute(attributes);
		if (enabled) {
			if (!rtcpMuxAttributePresent) {
				addAttribute(new RtcpMuxAttribute());
			}
		} else {
			if (rtcpMuxAttributePresent) {
				attributes.removeType(AttributeType.RtcpMuxAttribute);
			}
		}
	}

	/**
	 * Sets the connection data for this media description.
	 * @param connection The connection data for this media description.
	 */
	public void setConnection(ConnectionData connection) {
		this.connection = connection;
	}

	/**
	 * Sets the encryption key for this media description.
	 * @param encryptionKey The encryption key for this media description.
	 */
	public void setEncryptionKey(EncryptionKey encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	/**
	 * Set this media description's information.
	 * @param information This media description's information.
	 */
	public void setInformation(String information) {
		this.information = information;
	}
}
