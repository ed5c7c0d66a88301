package fm.icelink.sdp;

import media.icelink.UnaryFunction;
import fm.icelink.sdp.ice.CandidateAttribute;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IceLiteAttribute;
import fm.icelink.sdp.ice.IceMismatchAttribute;
import fm.icelink.sdp.ice.IceOptionsAttribute;
import fm.icelink.sdp.ice.IcePasswordAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;
import fm.icelink.sdp.ice.RemoteCandidatesAttribute;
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

import java.util.HashMap;

/**
 * The base of all SDP attributes ("a=name[:value]"). [[parse]] hands the value to the class that is
 * registered for the name, or keeps the line as an [[UnknownAttribute]].
 */
public abstract class SdpAttribute {
	/**
	 * Name to parse context; a name has one entry, so registering it again would replace the
	 * earlier context.
	 */
	private static final HashMap<String, ParseContext> byName = new HashMap<String, ParseContext>();
	/**
	 * Class to the context of its first registration only; DirectionAttribute is registered three
	 * times and keeps the "sendrecv" context.
	 */
	private static final HashMap<Class<?>, ParseContext> byClass = new HashMap<Class<?>, ParseContext>();
	/**
	 * Type to the name getName writes; the first name registered for a type wins.
	 */
	private static final HashMap<AttributeType, String> names = new HashMap<AttributeType, String>();

	/**
	 * Registers the parser of an attribute name; mediaOnly and sessionOnly tell where it may stand.
	 */
	private static void register(String name, AttributeType type, Class<?> cls, boolean mediaOnly, boolean sessionOnly, UnaryFunction<AttributeKey, SdpAttribute> parser) {
		ParseContext context = new ParseContext(name, mediaOnly, sessionOnly, parser);
		// A null name, used only by the Unknown entry, goes into byClass alone, so no a= line can
		// reach its null parser through byName.
		if (name != null) {
			byName.put(name, context);
			if (!names.containsKey(type)) {
				names.put(type, name);
			}
		}
		if (!byClass.containsKey(cls)) {
			byClass.put(cls, context);
		}
	}

	static {
		// Most lambdas pass the value after ':', while the three direction names pass the name
		// itself because those lines carry no value.
		register("bundle-only", AttributeType.BundleOnlyAttribute, BundleOnlyAttribute.class, true, false, k -> BundleOnlyAttribute.create(k.getValue()));
		register("cat", AttributeType.CategoryAttribute, CategoryAttribute.class, false, true, k -> CategoryAttribute.create(k.getValue()));
		register("crypto", AttributeType.CryptoAttribute, CryptoAttribute.class, true, false, k -> CryptoAttribute.parse(k.getValue()));
		register("sendrecv", AttributeType.DirectionAttribute, DirectionAttribute.class, false, false, k -> DirectionAttribute.parse(k.getName()));
		register("sendonly", AttributeType.DirectionAttribute, DirectionAttribute.class, false, false, k -> DirectionAttribute.parse(k.getName()));
		register("recvonly", AttributeType.DirectionAttribute, DirectionAttribute.class, false, false, k -> DirectionAttribute.parse(k.getName()));
		// Same type as the other directions but its own class, so byClass gets a separate context
		// for SdpInactiveAttribute; its parser receives the value, null for a bare a=inactive.
		register("inactive", AttributeType.DirectionAttribute, SdpInactiveAttribute.class, false, false, k -> SdpInactiveAttribute.parse(k.getValue()));
		register("fmtp", AttributeType.FormatParametersAttribute, FormatParametersAttribute.class, true, false, k -> FormatParametersAttribute.parse(k.getValue()));
		register("group", AttributeType.GroupAttribute, GroupAttribute.class, false, true, k -> GroupAttribute.parse(k.getValue()));
		register("candidate", AttributeType.IceCandidateAttribute, CandidateAttribute.class, true, false, k -> CandidateAttribute.parse(k.getValue()));
		register("fingerprint", AttributeType.IceFingerprintAttribute, FingerprintAttribute.class, false, false, k -> FingerprintAttribute.parse(k.getValue()));
		register("ice-lite", AttributeType.IceLiteAttribute, IceLiteAttribute.class, false, true, k -> IceLiteAttribute.parse(k.getValue()));
		register("ice-mismatch", AttributeType.IceMismatchAttribute, IceMismatchAttribute.class, true, false, k -> IceMismatchAttribute.parse(k.getValue()));
		register("ice-options", AttributeType.IceOptionsAttribute, IceOptionsAttribute.class, false, false, k -> IceOptionsAttribute.parse(k.getValue()));
		register("ice-pwd", AttributeType.IcePasswordAttribute, IcePasswordAttribute.class, false, false, k -> IcePasswordAttribute.parse(k.getValue()));
		register("ice-ufrag", AttributeType.IceUfragAttribute, IceUfragAttribute.class, false, false, k -> IceUfragAttribute.parse(k.getValue()));
		register("remote-candidates", AttributeType.IceRemoteCandidatesAttribute, RemoteCandidatesAttribute.class, true, false, k -> RemoteCandidatesAttribute.parse(k.getValue()));
		register("mid", AttributeType.MediaStreamIdAttribute, MediaStreamIdAttribute.class, true, false, k -> MediaStreamIdAttribute.create(k.getValue()));
		register("msid-semantic", AttributeType.MediaStreamIdSemanticAttribute, MediaStreamIdSemanticAttribute.class, false, true, k -> MediaStreamIdSemanticAttribute.parse(k.getValue()));
		register("ptime", AttributeType.PacketTimeAttribute, PacketTimeAttribute.class, true, false, k -> PacketTimeAttribute.parse(k.getValue()));
		register("rtcp", AttributeType.RtcpAttribute, RtcpAttribute.class, true, false, k -> RtcpAttribute.parse(k.getValue()));
		register("rtcp-fb", AttributeType.RtcpFeedbackAttribute, RtcpFeedback.class, true, false, k -> RtcpFeedback.parse(k.getValue()));
		// Ignores any value and builds a new attribute each time.
		register("rtcp-mux", AttributeType.RtcpMuxAttribute, RtcpMuxAttribute.class, true, false, k -> new RtcpMuxAttribute());
		register("extmap", AttributeType.RtpExtMapAttribute, RtpHeaderAttribute.class, false, false, k -> RtpHeaderAttribute.parse(k.getValue()));
		register("rtpmap", AttributeType.RtpMapAttribute, RtpMap.class, true, false, k -> RtpMap.parse(k.getValue()));
		register("rid", AttributeType.RtpRidAttribute, SdpStream.class, true, false, k -> SdpStream.parse(k.getValue()));
		register("ssrc", AttributeType.RtpSsrcAttribute, SsrcAttribute.class, true, false, k -> SsrcAttribute.parse(k.getValue()));
		register("ssrc-group", AttributeType.RtpSsrcGroupAttribute, SsrcGroupAttribute.class, true, false, k -> SsrcGroupAttribute.parse(k.getValue()));
		register("sctpmap", AttributeType.SctpMapAttribute, SctpMapAttribute.class, true, false, k -> SctpMapAttribute.parse(k.getValue()));
		register("max-message-size", AttributeType.SctpMaxMessageSizeAttribute, SctpMaxMessageSizeAttribute.class, true, false, k -> SctpMaxMessageSizeAttribute.parse(k.getValue()));
		register("sctp-port", AttributeType.SctpPortAttribute, SctpPortAttribute.class, true, false, k -> SctpPortAttribute.parse(k.getValue()));
		register("setup", AttributeType.SetupAttribute, SetupAttribute.class, false, false, k -> SetupAttribute.parse(k.getValue()));
		register("simulcast", AttributeType.SimulcastAttribute, SimulcastAttribute.class, true, false, k -> SimulcastAttribute.parse(k.getValue()));
		// Makes UnknownAttribute.class known to isRegistered and the class queries without giving
		// it a parseable name.
		register(null, AttributeType.UnknownAttribute, UnknownAttribute.class, false, false, null);
	}

	/**
	 * Set by each subclass constructor through the protected setters; getName and the typed
	 * lookups in attribute sets read the type.
	 */
	private AttributeType attributeType;
	private AttributeScope attributeScope;

	/**
	 * Parses an "a=" line. A line that does not start with "a=" throws; a name that no class is
	 * registered for gives an [[UnknownAttribute]].
	 */
	public static SdpAttribute parse(String line) {
		// A null line throws the same way, with the message wrapped in an unchecked exception.
		if (line == null || !line.startsWith("a=")) {
			throw new RuntimeException(new Exception("An attribute line must start with 'a='."));
		}
		String body = line.substring(2);
		// Only the first ':' splits, so "a=fingerprint:sha-256 AB:CD" gives name "fingerprint" and
		// value "sha-256 AB:CD", and "a=rtcp-mux" gives a null value.
		int colon = body.indexOf(':');
		String name = colon < 0 ? body : body.substring(0, colon);
		String value = colon < 0 ? null : body.substring(colon + 1);
		// The lookup is exact and case-sensitive; an unregistered name keeps its raw name and
		// value in an UnknownAttribute.
		ParseContext context = byName.get(name);
		if (context == null) {
			return new UnknownAttribute(name, value);
		}
		return context.getAttributeMap().invoke(new AttributeKey(name, value));
	}

	public static boolean isRegistered(Class<?> attributeClass) {
		return byClass.containsKey(attributeClass);
	}

	/**
	 * A class that was never registered gives false here and in isSessionOnly, not an error.
	 */
	public static boolean isMediaOnly(Class<?> attributeClass) {
		ParseContext context = byClass.get(attributeClass);
		return context != null && context.isStrict();
	}

	public static boolean isSessionOnly(Class<?> attributeClass) {
		ParseContext context = byClass.get(attributeClass);
		return context != null && context.isLenient();
	}

	public AttributeType getAttributeType() {
		return attributeType;
	}

	protected void setAttributeType(AttributeType value) {
		attributeType = value;
	}

	public AttributeScope getAttributeScope() {
		return attributeScope;
	}

	protected void setAttributeScope(AttributeScope value) {
		attributeScope = value;
	}

	/**
	 * The attribute name, the part before ':'.
	 */
	public String getName() {
		// Looks the name up by type, so subclasses sharing a type share its first registered name
		// unless they override this, as DirectionAttribute does.
		return names.get(getAttributeType());
	}

	/**
	 * The value after ':', or null for an attribute without a value.
	 */
	protected abstract String buildValue();

	@Override
	public String toString() {
		String value = buildValue();
		// A null value writes the bare name with no colon, as for "a=sendonly"; a
		// PacketTimeAttribute of 20 gives "a=ptime:20".
		if (value == null) {
			return "a=" + getName();
		}
		return "a=" + getName() + ":" + value;
	}
}
