package media.icelink;

public class MediaSection extends DelayedStream {

    /**
     * Only reachable through newInstance, which creates an empty section for the base class.
     */
    private MediaSection() {
    }

    @Override
    protected DelayedStream createEmpty() {
        return new MediaSection();
    }

    /**
     * Creates a new instance of the <see cref="MediaSection"/> class.
     * @param data Data in the frame source.
     * @param codecInfo Codec info for the frame source.
     * @param header Header for the frame source.
     */
    public MediaSection(final DataBuffer2 data, final RtpCodecInfo codecInfo,
                        final RtpHeader header) {
        super(data, codecInfo);
        // The header is set only after the base constructor has stored the data and codec info.
        super.setChannel(header);
    }

    /**
     * Creates a new instance of the <see cref="MediaSection"/> class.
     * @param channelData Data in each channel of the frame source.
     * @param channelCodecInfo Codec info for each channel of the frame source.
     * @param channelHeader Header for each channel of the frame source.
     */
    public MediaSection(final DataBuffer2[] channelData, final RtpCodecInfo channelCodecInfo,
                        final RtpHeader[] channelHeader) {
        // Each array is indexed by channel, so the three arrays should line up entry for entry.
        super(channelData, channelCodecInfo);
        super.setChannels(channelHeader);
    }

    boolean isTerminal() {
        return true;
    }
}
