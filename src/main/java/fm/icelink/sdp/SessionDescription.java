package fm.icelink.sdp;

import media.icelink.ArrayLengths;
import media.icelink.Asn1Utils;
import media.icelink.MediaDirection;
import media.icelink.Lists;
import media.icelink.StringBuilderUtil;
import media.icelink.Strings;
import media.icelink.ValueHolder2;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IceLiteAttribute;
import fm.icelink.sdp.ice.IcePasswordAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;

import java.net.URI;
import java.util.ArrayList;

/**
 * This class represents an SDP session description. An existing SDP session description can be parsed using the
 * [[parse]] function. This class can be serialized into a string using the [[toString]] function.
 */
public class SessionDescription {
	/**
	 * Constructs an SDP session description, with a default time description.
	 *
	 * @param origin     The session originator and session identifier.
	 * @param sessionName The textual session name.
	 */
	public SessionDescription(Origin origin, String sessionName) {
		this(origin, sessionName, null);
	}

	/**
	 * Parses an SDP session description from an encoded string.
	 *
	 * @param description The session description string.
	 * @return The parsed [[SessionDescription]].
	 */
	public static SessionDescription parse(String description) {
		String[] lines = TokenSplitter.splitAndTrim(description);
		if (lines[0].charAt(0) != 'v' || lines[1].charAt(0) != 'o' || lines[2].charAt(0) != 's') {
			return null;
		}

		Origin origin = Origin.parse(lines[1].substring(2));
		String sessionName = lines[2].substring(2);

		SessionDescription sessionDescription = new SessionDescription(origin, sessionName);

		sessionDescription.clearTimeDescriptions();
		for (int i = 3; i < ArrayLengths.objectArrayLength(lines); i++) {
			String line = lines[i];

			if (line.charAt(0) == 'i') {
				sessionDescription.setInformation(line.substring(2));
			}
			else if (line.charAt(0) == 'u') {
				try {
					URI uri = new URI(line.substring(2));
					sessionDescription.setUri(uri);
				} catch (Exception ex) {}
			}
			else if (line.charAt(0) == 'e') {
				sessionDescription.setEmail(line.substring(2));
			}
			else if (line.charAt(0) == 'p') {
				sessionDescription.setPhone(line.substring(2));
			}
			else if (line.charAt(0) == 'c') {
				sessionDescription.setConnection(ConnectionData.parse(line));
			}
			else if (line.charAt(0) == 'b') {
				sessionDescription.addBandwidth(BandwidthAttribute.parse(line));
			}
			else if (line.charAt(0) == 't') {
				for (int j = i + 1; j < ArrayLengths.objectArrayLength(lines); j++) {
					String rLine = lines[j];

					if (rLine.charAt(0) != 'r')
						break;

					line = Strings.concat(line, "\n", rLine);
					i++;
				}
				sessionDescription.addTimeDescription(TimeDescription.parse(line));
			}
			else if (line.charAt(0) == 'z') {
				sessionDescription.setTimeZones(SdpTimeZones.parse(line));
			}
			else if (line.charAt(0) == 'k') {
				sessionDescription.setEncryptionKey(EncryptionKey.parse(line));
			}
			else if (line.charAt(0) == 'a') {
				sessionDescription.addAttribute(SdpAttribute.parse(line));
			}
			else if (line.charAt(0) == 'm') {
				for (int j = i + 1; j < ArrayLengths.objectArrayLength(lines); j++) {
					String mLine = lines[j];

					if (mLine.charAt(0) == 'm')
						break;

					line = Strings.concat(line, "\n", mLine);
					i++;
				}
				sessionDescription.addMediaDescription(MediaDescription.parse(line));
			}
		}

		return sessionDescription;
	}

	/**
	 * Constructs an SDP session description, with at least one time description.
	 *
	 * @param origin     The session originator and session identifier.
	 * @param sessionName The textual session name.
	 * @param times The array of [[TimeDescription]] objects.
	 */
	public SessionDescription(Origin origin, String sessionName, TimeDescription[] times) {
		if (origin == null) throw new RuntimeException(new Exception("origin cannot be null."));

		TimeDescription[] timeDescriptions = times;
		if (timeDescriptions == null) {
			timeDescriptions = new TimeDescription[] { new TimeDescription(new Timing()) };
		}

		String sn = sessionName;
		if (sn == null || Strings.isNullOrEmpty(sn.trim())) {
			sn = "-";
		}

		setVersion("0");
		setOrigin(origin);
		setSessionName(sn.trim());
		Lists.addAllArray(this.times, timeDescriptions);
	}

	private ArrayList<BandwidthAttribute> bandwidths = new ArrayList<BandwidthAttribute>();
	private ConnectionData connection;
	private String email;
	private EncryptionKey encryptionKey;
	private String information;

	private ArrayList<MediaDescription> mediaDescriptions = new ArrayList<MediaDescription>();

	private Origin origin;

	private void setOrigin(Origin value) {
		origin = value;
	}

	private String phone;
	private String version;

	private void setVersion(String value) {
		version = value;
	}

	private AttributeSet2 attributes = new AttributeSet2();

	private String sessionName;

	private void setSessionName(String value) {
		sessionName = value;
	}

	private ArrayList<TimeDescription> times = new ArrayList<TimeDescription>();
	private SdpTimeZones timeZones;
	private URI uri;

	private MediaDescription[] filterMediaByType(String typeName) {
		ArrayList<MediaDescription> mediaTypeList = new ArrayList<MediaDescription>();

		for (MediaDescription mediaDescription : getMediaDescriptions()) {
			Media media = mediaDescription.getMedia();
			if (media != null && Asn1Utils.areEqual(media.getMediaType(), typeName)) {
				mediaTypeList.add(mediaDescription);
			}
		}

		return mediaTypeList.toArray(new MediaDescription[0]);
	}

	/**
	 * Gets the session-level setup attribute.
	 *
	 * @return The session-level setup attribute.
	 */
	public SetupAttribute getAttributeSet() {
		return MediaDescription.readSetup(attributes);
	}

	/**
	 * Gets the textual session name.
	 *
	 * @return The textual session name.
	 */
	public String getSessionName() {
		return sessionName;
	}

	/**
	 * Gets a boolean value that indicates whether the endpoint is Ice-Lite.
	 *
	 * @return A boolean value that indicates whether the endpoint is Ice-Lite.
	 */
	public boolean isIceLite() {
		return attributes.tryGetFirst(AttributeType.IceLiteAttribute, new ValueHolder2<SdpAttribute>(null));
	}

	/**
	 * Gets an array of [[TimeDescription]] objects.
	 *
	 * @return An array of [[TimeDescription]] objects.
	 */
	public TimeDescription[] getTimeDescriptions() {
		return times.toArray(new TimeDescription[0]);
	}

	/**
	 * Gets the session time zones.
	 *
	 * @return The session time zones.
	 */
	public SdpTimeZones getTimeZones() {
		return timeZones;
	}

	/**
	 * Gets the session URI.
	 *
	 * @return The session URI.
	 */
	public URI getUri() {
		return uri;
	}

	/**
	 * Returns an array of any media descriptions with type "video".
	 *
	 * @return An array of any media descriptions with type "video".
	 */
	public MediaDescription[] getVideoMedia() {
		return filterMediaByType(MediaTypeNames.videoName());
	}

	/**
	 * Removes a media description from the session description.
	 *
	 * @param mediaDescription The media description.
	 * @return Whether the removal was successful.
	 */
	public boolean removeMediaDescription(MediaDescription mediaDescription) {
		return mediaDescriptions.remove(mediaDescription);
	}

	/**
	 * Removes all time descriptions.
	 */
	public void clearTimeDescriptions() {
		times = new ArrayList<TimeDescription>();
	}

	/**
	 * Sets the session connection data.
	 *
	 * @param value The session connection data.
	 */
	public void setConnection(ConnectionData value) {
		connection = value;
	}

	/**
	 * Sets an optional session email address.
	 *
	 * @param value An optional session email address.
	 */
	public void setEmail(String value) {
		email = value;
	}

	/**
	 * Sets a session encryption key.
	 *
	 * @param value A session encryption key.
	 */
	public void setEncryptionKey(EncryptionKey value) {
		encryptionKey = value;
	}

	/**
	 * Sets an optional session phone number.
	 *
	 * @param value An optional session phone number.
	 */
	public void setPhone(String value) {
		phone = value;
	}

	/**
	 * Sets optional session information.
	 *
	 * @param value An optional session information.
	 */
	public void setInformation(String value) {
		information = value;
	}

	/**
	 * Set whether or not the endpoint is Ice-Lite.
	 *
	 * @param value A boolean value that indicates whether the endpoint is Ice-Lite.
	 */
	public void setIceLite(boolean value) {
		attributes.removeType(AttributeType.IceLiteAttribute);
		if (value) {
			addAttribute(new IceLiteAttribute());
		}
	}

	/**
	 * Sets the session time zones.
	 *
	 * @param value The session time zones.
	 */
	public void setTimeZones(SdpTimeZones value) {
		timeZones = value;
	}

	/**
	 * Sets an optional session URI.
	 *
	 * @param value An optional session URI.
	 */
	public void setUri(URI value) {
		uri = value;
	}

	/**
	 * Adds bandwith information to the session description.
	 *
	 * @param value The bandwidth information.
	 */
	public void addBandwidth(BandwidthAttribute value) {
		bandwidths.add(value);
	}

	/**
	 * Adds a media description to the session description.
	 *
	 * @param value The media description.
	 */
	public void addMediaDescription(MediaDescription value) {
		mediaDescriptions.add(value);
	}

	/**
	 * Adds a session-level attribute to the session description.
	 *
	 * @param attribute The session-level attribute.
	 */
	public void addAttribute(SdpAttribute attribute) {
		if (SdpAttribute.isRegistered(attribute.getClass()) && !SdpAttribute.isMediaOnly(attribute.getClass())) {
			attributes.add(attribute);
		}
		else if (SdpAttribute.isMediaOnly(attribute.getClass())) {
			throw new RuntimeException(new Exception("Attribute is media-only."));
		}
		else {
			throw new RuntimeException(new Exception("Attribute is not registered."));
		}
	}

	/**
	 * Adds timing information to the session description.
	 *
	 * @param value A time description.
	 */
	public void addTimeDescription(TimeDescription value) {
		times.add(value);
	}

	BundleGroup[] computeBundleGroups() {
		GroupSemantic bundleGroupSemantic = GroupSemantic.Bundling;
		GroupAttribute[] groupAttributes = MediaDescription.readGroups(attributes);

		if (groupAttributes == null) {
			return null;
		}

		BundleGroup[] bundleGroups = new BundleGroup[ArrayLengths.objectArrayLength(groupAttributes)];

		for (int i = 0; i < ArrayLengths.objectArrayLength(bundleGroups); i++) {
			GroupAttribute groupAttribute = groupAttributes[i];
			if (Asn1Utils.areEqual(bundleGroupSemantic, groupAttribute.getSemantics())) {
				BundleGroup bundleGroup = new BundleGroup(bundleGroupSemantic);
				for (String mid : groupAttribute.getIdentificationTags()) {
					MediaDescription mediaDescription = getMediaDescriptionByMid(mid);
					if (mediaDescription != null) {
						bundleGroup.addMediaDescription(mediaDescription);
					}
				}
				bundleGroups[i] = bundleGroup;
			}
		}

		return bundleGroups;
	}

	MediaDescription getMediaDescriptionByMid(String bundleId) {
		for (MediaDescription mediaDescription : getMediaDescriptions()) {
			MediaStreamIdAttribute msid = mediaDescription.getMediaStreamId();
			if (msid != null && Asn1Utils.areEqual(msid.getIdentifier(), bundleId)) {
				return mediaDescription;
			}
		}
		return null;
	}

	/**
	 * Returns an array of any media descriptions with type "audio".
	 *
	 * @return An array of any media descriptions with type "audio".
	 */
	public MediaDescription[] getAudioMedia() {
		return filterMediaByType(MediaTypeNames.audioName());
	}

	/**
	 * Gets the array of bandwidth information objects.
	 *
	 * @return The array of bandwidth information objects.
	 */
	public BandwidthAttribute[] getBandwidths() {
		return bandwidths.toArray(new BandwidthAttribute[0]);
	}

	/**
	 * Gets the array of bundle groups that have been computed from the SDP.
	 *
	 * @return The array of bundle groups.
	 */
	public BundleGroup[] getBundleGroups() {
		return computeBundleGroups();
	}

	/**
	 * Gets the session connection data.
	 *
	 * @return The session connection data.
	 */
	public ConnectionData getConnection() {
		return connection;
	}

	/**
	 * Gets an optional session email address.
	 *
	 * @return An optional session email address.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Gets a session encryption key.
	 *
	 * @return A session encryption key.
	 */
	public EncryptionKey getEncryptionKey() {
		return encryptionKey;
	}

	/**
	 * Gets an array of [[MediaDescription]] objects.
	 *
	 * @return An array of [[MediaDescription]] objects.
	 */
	public MediaDescription[] getMediaDescriptions() {
		return mediaDescriptions.toArray(new MediaDescription[0]);
	}

	/**
	 * Gets the session originator and session identifier.
	 *
	 * @return The session originator and session identifier.
	 */
	public Origin getOrigin() {
		return origin;
	}

	/**
	 * Gets an optional session phone number.
	 *
	 * @return An optional session phone number.
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Gets the v= line version.
	 *
	 * @return The v= line version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets an array of session-level attributes.
	 *
	 * @return An array of session-level attributes.
	 */
	public SdpAttribute[] getAttributes() {
		return attributes.getAll();
	}

	/**
	 * Gets optional session information.
	 *
	 * @return Optional session information.
	 */
	public String getInformation() {
		return information;
	}

	/**
	 * Returns an array of cryptos.
	 *
	 * @return An array of cryptos.
	 */
	public CryptoAttribute[] getRepeatTimes() {
		return MediaDescription.readCryptos(attributes);
	}

	/**
	 * Gets the direction.
	 *
	 * @return The direction.
	 */
	public MediaDirection getIceCredentials() {
		return MediaDescription.readDirection(attributes);
	}

	/**
	 * Gets the optional a=fingerprint attribute.
	 *
	 * @return The optional a=fingerprint attribute.
	 */
	public FingerprintAttribute getIceCandidates() {
		return MediaDescription.readIceFingerprint(attributes);
	}

	/**
	 * Gets the a=ice-pwd attribute.
	 *
	 * @return The a=ice-pwd attribute.
	 */
	public IcePasswordAttribute getIceParameters() {
		return MediaDescription.readIcePassword(attributes);
	}

	/**
	 * Gets the a=ice-ufrag attribute.
	 *
	 * @return The a=ice-ufrag attribute.
	 */
	public IceUfragAttribute getIceOptions() {
		return MediaDescription.readIceUfrag(attributes);
	}

	/**
	 * Gets a boolean value that indicates whether RTCP is muxed.
	 *
	 * @return A boolean value that indicates whether RTCP is muxed.
	 */
	public boolean isRtcpMuxed() {
		return MediaDescription.hasRtcpMuxAttribute(attributes);
	}

	/**
	 * Gets all RTP extension maps (including IDs).
	 *
	 * @return All RTP extension maps (including IDs).
	 */
	public SdpAttribute[] getDirectAttributes() {
		return MediaDescription.readRtpExtMaps(attributes);
	}

	/**
	 * Returns a string representing the session description object.
	 *
	 * @return A string representing the session description object.
	 */
	@Override
	public String toString() {
		StringBuilder encoding = new StringBuilder();

		StringBuilderUtil.append(encoding, Strings.concat("v=", getVersion(), "\r\n"));

		StringBuilderUtil.append(encoding, Strings.concat("o=", getOrigin().toString(), "\r\n"));

		StringBuilderUtil.append(encoding, Strings.concat("s=", getSessionName(), "\r\n"));

		if (getInformation() != null) {
			StringBuilderUtil.append(encoding, Strings.concat("i=", getInformation(), "\r\n"));
		}

		if (getUri() != null) {
			StringBuilderUtil.append(encoding, Strings.concat("u=", getUri().toString(), "\r\n"));
		}

		if (getEmail() != null) {
			StringBuilderUtil.append(encoding, Strings.concat("e=", getEmail(), "\r\n"));
		}

		if (getPhone() != null) {
			StringBuilderUtil.append(encoding, Strings.concat("p=", getPhone(), "\r\n"));
		}

		if (getConnection() != null) {
			StringBuilderUtil.append(encoding, Strings.concat(getConnection().toString(), "\r\n"));
		}

		for (BandwidthAttribute bandwidth : getBandwidths()) {
			StringBuilderUtil.append(encoding, Strings.concat(bandwidth.toString(), "\r\n"));
		}

		for (TimeDescription value : getTimeDescriptions()) {
			StringBuilderUtil.append(encoding, value.toString());
		}

		if (getTimeZones() != null) {
			StringBuilderUtil.append(encoding, Strings.concat(getTimeZones().toString(), "\r\n"));
		}

		if (getEncryptionKey() != null) {
			StringBuilderUtil.append(encoding, Strings.concat(getEncryptionKey().toString(), "\r\n"));
		}

		for (SdpAttribute attribute : getAttributes()) {
			StringBuilderUtil.append(encoding, Strings.concat(attribute.toString(), "\r\n"));
		}

		for (MediaDescription mediaDescription : getMediaDescriptions()) {
			StringBuilderUtil.append(encoding, mediaDescription.toString());
		}

		return encoding.toString();
	}
}
