package media.icelink;

/**
 * Base for media formats (RtpCodecInfo for audio, VideoFormat for video): a codec name, a clock
 * rate, an RTP payload type, for H.264 the profile (four hex chars), level (two) and packetization
 * mode, and the flags that tell raw, packetized and internal formats apart. Names compare
 * ignoring case.
 */
public abstract class FormatBase<TFormat extends FormatBase<TFormat>> {
    private String name;
    private int clockRate;
    private int payloadType = -1;
    private String packetizationMode;
    private String fourCc;
    private String twoCc;
    private int index = -1;
    private boolean packetized;
    private boolean raw;
    private boolean internal;
    private boolean fixedBitrate;
    private boolean littleEndian = true;
    private boolean disabled;

    protected FormatBase() {
    }

    protected FormatBase(String name, int clockRate) {
        this.name = name;
        this.clockRate = clockRate;
    }

    protected FormatBase(String name, int clockRate, String fourCc, String twoCc) {
        this(name, clockRate);
        this.fourCc = fourCc;
        this.twoCc = twoCc;
    }

    protected FormatBase(String name, int clockRate, String fourCc, String twoCc, String packetizationMode) {
        this(name, clockRate, fourCc, twoCc);
        this.packetizationMode = packetizationMode;
    }

    /** Name of the format that stands for any format. */
    public static String getGenericName() {
        return "GENERIC";
    }

    /** Name of the format of auxiliary data carried beside the media. */
    public static String getAuxiliaryName() {
        return "AUX";
    }

    /** Creates an empty instance of the subclass; clone fills it. */
    protected abstract TFormat createEmpty();

    /** Creates the endpoint that describes this format. */
    public abstract NetworkEndpoint createEndpoint();

    public String getName() { return name; }
    public int getClockRate() { return clockRate; }
    public void setClockRate(int value) { clockRate = value; }
    public int getPayloadType() { return payloadType; }
    public void setPayloadType(int value) { payloadType = value; }
    /** The packetization-mode parameter (H.264), null when none is given. */
    public String getPacketizationModeParameter() { return packetizationMode; }
    public void setPacketizationMode(String value) { packetizationMode = value; }
    /** A human-readable description of the format. */
    public String getDescription() { return toString(); }
    public String getFourCc() { return fourCc; }
    protected void setFourCc(String value) { fourCc = value; }
    public String getTwoCc() { return twoCc; }
    protected void setTwoCc(String value) { twoCc = value; }
    public int getIndex() { return index; }
    public void setIndex(int value) { index = value; }
    public boolean isPacketized() { return packetized; }
    public void setPacketized(boolean value) { packetized = value; }
    /** Whether a stream leaves this format out of its negotiation. */
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean value) { disabled = value; }
    public void setEnabled(boolean value) { disabled = !value; }
    public boolean isRaw() { return raw; }
    public void setIsRaw(boolean value) { raw = value; }
    public boolean isInternal() { return internal; }
    public void setIsInternal(boolean value) { internal = value; }
    public boolean isFixedBitrate() { return fixedBitrate; }
    public void setIsFixedBitrate(boolean value) { fixedBitrate = value; }
    /** Byte order of the samples of a raw format (PCM is little-endian). */
    public boolean getLittleEndian() { return littleEndian; }
    public void setLittleEndian(boolean value) { littleEndian = value; }

    /** The flag that frames look buffers up by first: whether the buffer is packetized. */
    public boolean getPrimaryFlag() { return isPacketized(); }
    /** The second flag that frames look buffers up by: whether the buffer is raw. */
    public boolean getSecondaryFlag() { return isRaw(); }

    /** The encoding parameters of the format in an rtpmap; none in the base. */
    public String getPayloadTypeString() {
        return null;
    }

    /** A format with no name matches nothing yet. */
    public boolean isEmpty() {
        return name == null;
    }

    /** Same name (ignoring case) and clock rate; with checkProperties also the flags. */
    public boolean isCompatible(TFormat other, boolean checkProperties) {
        if (other == null || !Strings.equalsWithComparison(name, other.getName(), StringComparison.OrdinalIgnoreCase) || clockRate != other.getClockRate()) {
            return false;
        }
        return !checkProperties || (packetized == other.isPacketized() && isRaw() == other.isRaw());
    }

    public boolean isCompatibleWith(TFormat other) {
        return isCompatible(other, true);
    }

    /** Compatible, and the same payload type. */
    public boolean isEquivalent(TFormat other) {
        return isCompatible(other, true) && payloadType == other.getPayloadType();
    }

    /** Whether this format's four-char code is no newer than the other one. */
    protected boolean isLowerOrEqualFourCc(String other) {
        return fourCc == null || other == null || fourCc.compareTo(other) <= 0;
    }

    /** Whether this format's two-char code is no newer than the other one. */
    protected boolean isLowerOrEqualTwoCc(String other) {
        return twoCc == null || other == null || twoCc.compareTo(other) <= 0;
    }

    /** Of two codes, the one that is no newer. */
    protected String pickLower(String oldVal, String newVal) {
        if (oldVal == null) {
            return newVal;
        }
        return newVal != null && newVal.compareTo(oldVal) < 0 ? newVal : oldVal;
    }

    /** Takes over the codes of another format where this one has none, else keeps the lower. */
    protected void mergeFormat(TFormat from) {
        if (from.getTwoCc() != null) {
            twoCc = pickLower(twoCc, from.getTwoCc());
        }
        if (from.getFourCc() != null) {
            fourCc = pickLower(fourCc, from.getFourCc());
        }
    }

    @Override
    public TFormat clone() {
        TFormat c = createEmpty();
        FormatBase<TFormat> f = c;
        f.name = name;
        f.clockRate = clockRate;
        f.payloadType = payloadType;
        f.packetizationMode = packetizationMode;
        f.fourCc = fourCc;
        f.twoCc = twoCc;
        f.index = index;
        f.packetized = packetized;
        f.raw = raw;
        f.internal = internal;
        f.fixedBitrate = fixedBitrate;
        f.littleEndian = littleEndian;
        f.disabled = disabled;
        return c;
    }

    @Override
    public String toString() {
        String s = Strings.concat(name, "/", IntegerFormatter.format(clockRate));
        String encoding = getPayloadTypeString();
        return encoding == null ? s : Strings.concat(s, "/", encoding);
    }
}
