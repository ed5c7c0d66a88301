package media.icelink;

import java.util.HashMap;

/**
 * Video format names, per-name checks and H264 code merging on top of FormatBase. Every is* check
 * compares names ignoring case.
 */
public class VideoFormat extends FormatBase<VideoFormat> {

    private static HashMap<String, Integer> fourCcCodes = null;
    static  {
        if ((fourCcCodes == null)) {
            fourCcCodes = new HashMap<String, Integer>();
        }
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getRgb(), VideoFormat.packFourCc('r', 'a', 'w', ' '));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getBgr(), VideoFormat.packFourCc('2', '4', 'B', 'G'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getNv12(), VideoFormat.packFourCc('N', 'V', '1', '2'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getNv21(), VideoFormat.packFourCc('N', 'V', '2', '1'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getI420(), VideoFormat.packFourCc('I', '4', '2', '0'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getYv12(), VideoFormat.packFourCc('Y', 'V', '1', '2'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getArgb(), VideoFormat.packFourCc('A', 'R', 'G', 'B'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getAbgr(), VideoFormat.packFourCc('A', 'B', 'G', 'R'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getRgba(), VideoFormat.packFourCc('R', 'G', 'B', 'A'));
        MapUtil.asMap(fourCcCodes);
        MapUtil.putEntry(fourCcCodes, VideoFormat.getBgra(), VideoFormat.packFourCc('B', 'G', 'R', 'A'));
    }

    private boolean levelAsymmetryAllowed;
    private int channels;
    private boolean negotiable;
    private java.util.ArrayList<String> codecs = new java.util.ArrayList<String>();

    protected VideoFormat() {
    }

    public void setLevelAsymmetryAllowed(boolean value) { levelAsymmetryAllowed = value; }

    public void setChannels(int value) { channels = value; }

    /** Whether the format is offered in the stream's negotiation. */
    public void setNegotiable(boolean value) { negotiable = value; }

    /** Names a codec of the stream's elements that this negotiated format stands for. */
    public void addCodec(String name) {
        if (name != null && !codecs.contains(name)) {
            codecs.add(name);
        }
    }

    /**
     * Create a video format.
     * @param codec
     */
    public VideoFormat(String codec) {
        // Uses the 90000 Hz video clock rate when none is given.
        super(codec, VideoFormat.getVideoClockRate());
    }

    /**
     * Create a video format.
     * @param codec
     * @param clockRate
     */
    public VideoFormat(String codec, int clockRate) {
        super(codec, clockRate);
    }

    /**
     * Create a video format.
     * @param codec
     * @param clockRate
     * @param profile The profile (four-char code).
     * @param level The level (two-char code).
     */
    public VideoFormat(String codec, int clockRate, String profile, String level) {
        super(codec, clockRate, profile, level);
    }

    /**
     * Create a video format.
     * @param codec
     * @param clockRate
     * @param profile The profile (four-char code).
     * @param level The level (two-char code).
     * @param packetizationMode The packetization mode parameter.
     */
    public VideoFormat(String codec, int clockRate, String profile, String level, String packetizationMode) {
        super(codec, clockRate, profile, level, packetizationMode);
    }

    /**
     * Name for VP9 video frames.
     * @return The VP9 video name.
     */
    public static String getVp9() {
        return "VP9";
    }

    /**
     * Name for YV12 video frames.
     * @return The YV12 video name.
     */
    public static String getYv12() {
        return "YV12";
    }

    /**
     * Name for ABGR video frames.
     * @return The ABGR video name.
     */
    public static String getAbgr() {
        return "ABGR";
    }

    /**
     * Name for ARGB video frames.
     * @return The ARGB video name.
     */
    public static String getArgb() {
        return "ARGB";
    }

    /**
     * Name for BGR video frames.
     * @return The BGR video name.
     */
    public static String getBgr() {
        return "BGR";
    }

    /**
     * Name for BGRA video frames.
     * @return The BGRA video name.
     */
    public static String getBgra() {
        return "BGRA";
    }

    /**
     * RTP clock rate used with video content. Currently always 90000.
     * @return The video clock rate.
     */
    public static int getVideoClockRate() {
        // 90 kHz is the usual RTP timestamp rate for video, so one frame at 30 fps advances
        // timestamps by 3000.
        return 90000;
    }

    /**
     * Name for H264 video frames.
     * @return The H264 video name.
     */
    public static String getH264() {
        return "H264";
    }

    /**
     * Name for I420 video frames.
     * @return The I420 video name.
     */
    public static String getI420() {
        return "I420";
    }

    /**
     * Name for NV12 video frames.
     * @return The NV12 video name.
     */
    public static String getNv12() {
        return "NV12";
    }

    /**
     * Name for NV21 video frames.
     * @return The NV21 video name.
     */
    public static String getNv21() {
        return "NV21";
    }

    /**
     * Name for RGB video frames.
     * @return The RGB video name.
     */
    public static String getRgb() {
        return "RGB";
    }

    /**
     * Name for RGBA video frames.
     * @return The RGBA video name.
     */
    public static String getRgba() {
        return "RGBA";
    }

    /**
     * Name for VP8 video frames.
     * @return The VP8 video name.
     */
    public static String getVp8() {
        return "VP8";
    }

    /**
     * A human-readable description of the format.
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Packs the chars little-endian: a goes in the lowest byte and d in the highest. With
     * shiftLeftInt as a plain left shift, 'N','V','1','2' gives 0x3231564E. Each char is expected
     * to fit in one byte.
     */
    public static int packFourCc(char a, char b, char c, char d) {
        return ((a | ByteUtils.shiftLeftInt(b, 8)) | ByteUtils.shiftLeftInt(c, 16))
                    | ByteUtils.shiftLeftInt(d, 24);
    }

    /**
     * Returns 0 for any name not in the table, including null. Keys match exactly, so case matters
     * here, unlike the is* checks.
     */
    public static int lookupFourCc(String fourCc) {
        if (fourCcCodes.containsKey(fourCc)) {
            MapUtil.asMap(fourCcCodes);
            return fourCcCodes.get(fourCc);
        }
        return 0;
    }

    public static VideoFormat createI420() {
        return new VideoFormat(VideoFormat.getI420());
    }

    public static VideoFormat createNv21() {
        return new VideoFormat(VideoFormat.getNv21());
    }

    /**
     * Whether the four-char code is "older" than that of the specified
     * format.
     * @param other Other four-char code.
     * @return True if the four-char code of the current format is "older"
     *            than that of the specified format; false otherwise.
     */
    @Override
    protected boolean isLowerOrEqualFourCc(String other) {
        // Falls back to the base rule unless this is H264 and both codes are four hex digits.
        if (((!this.isH264() || Strings.lengthOf(super.getFourCc()) != 4) || Strings.lengthOf(other) != 4)) {
            return super.isLowerOrEqualFourCc(other);
        }
        byte[] myPap = ByteUtils.hexToBytes(super.getFourCc());
        byte[] otherPap = ByteUtils.hexToBytes(other);
        // Only the first decoded byte is compared, as a signed Java byte. "42e0" vs "4d00" is 0x42
        // <= 0x4D, which is true. A first byte of 0x80 or more counts as negative.
        return myPap[0] <= otherPap[0];
    }

    /**
     * Merge data from the given format.
     * @param from Format to merge.
     */
    @Override
    protected void mergeFormat(VideoFormat from) {
        // For H264 the incoming code wins unless both codes are four hex digits, in which case
        // they are combined. A null incoming code leaves the current one.
        if (this.isH264() && from.getFourCc() != null) {
            if ((super.getFourCc() != null && Strings.lengthOf(super.getFourCc()) == 4) && Strings.lengthOf(from.getFourCc()) == 4) {
                byte[] oldPap = ByteUtils.hexToBytes(super.getFourCc());
                byte[] newPap = ByteUtils.hexToBytes(from.getFourCc());
                // Keeps the new first byte and ORs the second bytes. Old "42e0" with new "4d40"
                // gives bytes 0x4D, 0xE0. The OR runs on sign-extended ints, but the cast back to
                // byte keeps the low 8 bits, so it matches a bytewise OR.
                byte[] mergedPap = new byte[]{(byte) newPap[0], (byte) (((int) (((byte) oldPap[1])) | ((byte) newPap[1])))};
                super.setFourCc(ByteUtils.toHex(mergedPap));
            } else {
                super.setFourCc(from.getFourCc());
            }
        }
        super.mergeFormat(from);
    }

    /**
     * Create a clone of the current VideoFormat object.
     * @return Clone object.
     */
    @Override
    public VideoFormat clone() {
        return super.clone();
    }

    /**
     * Create an empty object from the current format.
     * @return Empty object.
     */
    @Override
    protected VideoFormat createEmpty() {
        // Built with the protected constructor, which passes no codec or clock rate to the base.
        return new VideoFormat();
    }

    public int getFourCcValue() {
        // Returns 0 when the name has no packed code, e.g. for H264, VP8 or VP9.
        return VideoFormat.lookupFourCc(super.getName());
    }

    public boolean isAbgr() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getAbgr(), StringComparison.OrdinalIgnoreCase);
    }

    @Override
    public NetworkEndpoint createEndpoint() {
        return new NetworkEndpoint(this);
    }

    public boolean isArgb() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getArgb(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isBgr() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getBgr(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isBgra() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getBgra(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isH264() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getH264(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isI420() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getI420(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isNv12() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getNv12(), StringComparison.OrdinalIgnoreCase);
    }

    @Override
    protected String pickLower(String oldVal, String newVal) {
        // For H264 the value with the smaller first byte wins, and a tie keeps the old value. Old
        // "4d" with new "42" picks "42".
        if (this.isH264()) {
            byte[] oldPap = ByteUtils.hexToBytes(oldVal);
            byte[] newPap = ByteUtils.hexToBytes(newVal);
            if (oldPap[0] > newPap[0]) {
                return newVal;
            }
            return oldVal;
        }
        return super.pickLower(oldVal, newVal);
    }

    public boolean isNv21() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getNv21(), StringComparison.OrdinalIgnoreCase);
    }

    /** The raw pixel layouts are raw whether or not the flag is set. */
    @Override
    public boolean isRaw() {
        return super.isRaw() || isAnyKnown();
    }

    public boolean isAnyKnown() {
        // True only for raw pixel layouts. Encoded formats such as H264, VP8 and VP9 give false.
        return ((this.isNvFamily() || this.isRgbOrBgr()) || this.isRgbaLike());
    }

    public boolean isRgb() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getRgb(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isRgbOrBgr() {
        return this.isRgb() || this.isBgr();
    }

    public boolean isRgba() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getRgba(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isRgbaLike() {
        return ((this.isRgba() || this.isBgra()) || this.isArgb()) || this.isAbgr();
    }

    public boolean isVp8() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getVp8(), StringComparison.OrdinalIgnoreCase);
    }

    /**
     * VP8, VP9 and H.264, whose depacketizers read the RTP header of each packet.
     */
    public boolean isScalable() {
        return this.isVp8() || this.isVp9() || this.isH264();
    }

    public boolean isVp9() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getVp9(), StringComparison.OrdinalIgnoreCase);
    }

    public boolean isNvFamily() {
        // Also true for I420 and YV12, not only NV12 and NV21.
        return ((this.isI420() || this.isYv12()) || this.isNv12()) || this.isNv21();
    }

    public boolean isYv12() {
        return Strings.equalsWithComparison(super.getName(), VideoFormat.getYv12(), StringComparison.OrdinalIgnoreCase);
    }

    /**
     * Whether the two-char code is "older" than that of the specified
     * format.
     * @param other Other two-char code.
     * @return True if the two-char code of the current format is "older"
     *            than that of the specified format; false otherwise.
     */
    @Override
    protected boolean isLowerOrEqualTwoCc(String other) {
        // Same rule as for four-char codes, but the two hex digits decode to a single byte,
        // compared signed.
        if (((this.isH264() && Strings.lengthOf(super.getTwoCc()) == 2) && Strings.lengthOf(other) == 2)) {
            byte[] myPap = ByteUtils.hexToBytes(super.getTwoCc());
            byte[] otherPap = ByteUtils.hexToBytes(other);
            return myPap[0] <= otherPap[0];
        }
        return super.isLowerOrEqualTwoCc(other);
    }


}
