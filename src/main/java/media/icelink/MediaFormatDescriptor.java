/*
 * Mutable holder for the settings of one media description, read and written through plain
 * accessors that do no validation and no copying. Most accessors are public. The groups that pair
 * a FormatSpec with a FormatHints have package-private accessors, so only code in this package can
 * read or change them. Nothing ties the fields together or needs calls in a set order. The only
 * logic is the default address that getAddress creates on demand.
 */
package media.icelink;

class MediaFormatDescriptor<TFormat extends FormatBase<TFormat>> extends Chunk2 {

	// Properties.
	private String name;
	public String getName() {
		return name;
	}

	private boolean enabled;
	public boolean isEnabled() {
		return enabled;
	}

	private MediaConstraints constraints;
	public MediaConstraints getConstraints() {
		return constraints;
	}

	private MediaOptions options;
	public MediaOptions getOptions() {
		return options;
	}

	/**
	 * The getter returns this array itself, so a caller that edits its elements changes the
	 * descriptor's encodings.
	 */
	private RtpStreamInfo[] encodings;
	public RtpStreamInfo[] getEncodings() {
		return encodings;
	}

	private MediaRange range;
	public MediaRange getRange() {
		return range;
	}

	private RtcpMuxMode kind;
	public RtcpMuxMode getKind() {
		return kind;
	}

	/**
	 * The preferred, fallback, extended and primary groups each keep a FormatSpec and a
	 * FormatHints in separate fields, so setting one half leaves its partner unchanged.
	 */
	private FormatSpec preferredFormat;
	FormatSpec getPreferredFormat() {
		return preferredFormat;
	}

	private FormatHints preferredHints;
	FormatHints getPreferredHints() {
		return preferredHints;
	}

	private FormatSpec fallbackFormat;
	FormatSpec getFallbackFormat() {
		return fallbackFormat;
	}

	private FormatHints fallbackHints;
	FormatHints getFallbackHints() {
		return fallbackHints;
	}

	private FormatSpec extendedFeedback;
	FormatSpec getExtendedFeedback() {
		return extendedFeedback;
	}
	void setExtendedFeedback(FormatSpec value) {
		extendedFeedback = value;
	}

	private FormatHints extendedHints;
	FormatHints getExtendedHints() {
		return extendedHints;
	}
	void setExtendedHints(FormatHints value) {
		extendedHints = value;
	}

	private RtpStreamInfo[] extensions;
	public RtpStreamInfo[] getExtensions() {
		return extensions;
	}
	public void setExtensions(RtpStreamInfo[] value) {
		extensions = value;
	}

	private int channels;
	public int getChannels() {
		return channels;
	}
	public void setChannels(int value) {
		channels = value;
	}

	private StreamIdentificationMode packetizer;
	public StreamIdentificationMode getPacketizer() {
		return packetizer;
	}
	public void setPacketizer(StreamIdentificationMode value) {
		packetizer = value;
	}

	private FormatSpec primaryFormat;
	FormatSpec getPrimaryFormat() {
		return primaryFormat;
	}
	void setPrimaryFormat(FormatSpec value) {
		primaryFormat = value;
	}

	private FormatHints primaryHints;
	FormatHints getPrimaryHints() {
		return primaryHints;
	}
	void setPrimaryHints(FormatHints value) {
		primaryHints = value;
	}

	/**
	 * After construction every reference field is null, enabled is false, and channels and
	 * clockRate are zero. Callers must set what they later read, except address, which getAddress
	 * fills in.
	 */
	public MediaFormatDescriptor() {
		super();
	}

	// Properties.
	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		description = value;
	}

	private NegotiationMode parameters;
	public NegotiationMode getParameters() {
		return parameters;
	}
	public void setParameters(NegotiationMode value) {
		parameters = value;
	}

	private ChannelNegotiation attributes;
	public ChannelNegotiation getAttributes() {
		return attributes;
	}
	public void setAttributes(ChannelNegotiation value) {
		attributes = value;
	}

	private FormatSpec feedback;
	public FormatSpec getFeedback() {
		return feedback;
	}
	public void setFeedback(FormatSpec value) {
		feedback = value;
	}

	/**
	 * Typed by TFormat so that callers get back the concrete format class they stored. The array
	 * is kept and returned by reference.
	 */
	private TFormat[] variants;
	public TFormat[] getVariants() {
		return variants;
	}
	public void setVariants(TFormat[] value) {
		variants = value;
	}

	/**
	 * A null here means no address was set, or null was set explicitly.
	 */
	private NetworkAddress address;
	public NetworkAddress getAddress() {
		if (address == null) {
			address = new NetworkAddress("0.0.0.0", 9);
		}
		return address;
	}
	public void setAddress(NetworkAddress address) {
		this.address = address;
	}

	private int clockRate;
	public int getClockRate() {
		return clockRate;
	}
	public void setClockRate(int value) {
		clockRate = value;
	}

	private String encodingName;
	public String getEncodingName() {
		return encodingName;
	}
	public void setEncodingName(String value) {
		encodingName = value;
	}

	/**
	 * Like the other setters, these assign directly with no checks, so null and any int value are
	 * accepted.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setConstraints(MediaConstraints value) {
		constraints = value;
	}

	public void setOptions(MediaOptions value) {
		options = value;
	}

	public void setRange(MediaRange value) {
		range = value;
	}

	public void setKind(RtcpMuxMode value) {
		kind = value;
	}

	void setPreferredFormat(FormatSpec value) {
		preferredFormat = value;
	}

	void setPreferredHints(FormatHints value) {
		preferredHints = value;
	}

	void setFallbackFormat(FormatSpec value) {
		fallbackFormat = value;
	}

	void setFallbackHints(FormatHints value) {
		fallbackHints = value;
	}

}
