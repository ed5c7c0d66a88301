package media.icelink;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.sdp.DirectionAttribute;
import fm.icelink.sdp.FormatParametersAttribute;
import fm.icelink.sdp.Media;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaTypeNames;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.rtp.RtpHeaderAttribute;
import fm.icelink.sdp.rtp.RtpMap;

/**
 * A media stream: a stream that a connection negotiates, and the joint between the tracks and the
 * transport. Its outputs are the last elements of a sending track (packetizers, DTMF senders):
 * each frame they raise goes out through the stream's RTP transport and its frame listeners. Its
 * inputs are the first elements of a receiving track (depacketizers, DTMF receivers): each frame
 * that the transport hands to receiveFrame goes to every input whose format a buffer of the frame
 * has. The stream is a pipe element of both tracks but has no format of its own; it carries the
 * policies that its negotiation offers and the settings that the connection hands to its RTP
 * transport.
 */
public abstract class MediaStream<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TIElement extends Destroyable, TSource extends SourceElement<TIOutput, TIInput, TIInputCollection, TSource, TFrame, TBuffer, TBufferCollection, TFormat>, TSink extends MediaSink<TIOutput, TIOutputCollection, TIInput, TSink, TFrame, TBuffer, TBufferCollection, TFormat>, TPipe extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat>, TTrack extends SourceContainer<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TBranch extends MediaTrackGroup<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>, TFormatCollection extends CollectionBase<TFormat, TFormatCollection>> extends NegotiableStream implements MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, FormatlessElement, StringsProvider, Destroyable {

    private ChannelOptions options;
    private RedFecPolicy redFecPolicy;
    private NackPolicy nackPolicy;
    private NackPliPolicy nackPliPolicy;
    private NegotiationMode ccmFirPolicy;
    private ChannelNegotiation lrrPolicy;
    private ToggleState2 adaptationMode;
    private RtcpMuxMode rtcpMuxPolicy = RtcpMuxMode.Negotiated;
    private final long ssrc = ThreadSafeRandom.nextLong() & 0xFFFFFFFFL;
    private Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> rtpTransport;
    private RtpExtensionMap<TFormat, TFormatCollection> formatMap;
    private RtpHeaderExtension2[] headerExtensions = new RtpHeaderExtension2[0];
    private AlgorithmInfo encryptionKeys;
    private AlgorithmInfo decryptionKeys;
    private Object localMedia;
    private Object remoteMedia;
    private TTrack localTrack;
    private TTrack remoteTrack;
    private TIOutputCollection streamOutputs;
    private TIInputCollection streamInputs;
    private List<Callback2<TFrame>> sendListeners = new ArrayList<Callback2<TFrame>>();
    private List<Callback2<TFrame>> receiveListeners = new ArrayList<Callback2<TFrame>>();
    private List<IdentifiedCallback<NegotiableStream>> adaptationModeListeners = new ArrayList<IdentifiedCallback<NegotiableStream>>();
    private List<Action> pausedListeners = new ArrayList<Action>();
    private List<Callback2<DataBuffer>> controlHandlers = new ArrayList<Callback2<DataBuffer>>();
    private int sending;
    private TFormat sendFormat;
    private Object lastSent;
    private boolean paused;
    private volatile boolean closed;
    private volatile boolean destroyed;
    private long timestampOffset = -1;

    /**
     * Each frame that an output raises is sent. The id lets removeOutput find the callback again.
     */
    private final IdentifiedCallback<TFrame> outputFrame = new IdentifiedCallback<TFrame>()
    {
        @Override
        public void invoke(TFrame frame)
        {
            sendFrame(frame);
        }

        @Override
        public String getId()
        {
            return "fm.icelink.MediaStream.output_OnRaiseFrame";
        }
    };

    public MediaStream(MediaKind kind, ChannelOptions options)
    {
        super(kind);
        this.options = options;
    }

    protected abstract TIInputCollection createInputCollection(TIOutput output);

    protected abstract TIOutputCollection createOutputCollection(TIInput input);

    protected abstract TFormatCollection createFormatCollection();

    protected abstract boolean needsFeedback(TIOutput output);

    protected abstract TIOutput[] toOutputArray(ArrayList<TIOutput> outputs);

    protected abstract void applyOutputEnabled(TIOutput output, boolean enabled);

    protected abstract TFormat createFormat(RtpMap rtpMap, FormatParametersAttribute formatParameters);

    protected abstract TFormat createFecFormat(String encodingName, int clockRate, String channels, int parsedChannels);

    protected abstract TFormat createReceiveFormat();

    protected abstract TFormat createSendFormat();

    @Override
    public String getDescription()
    {
        return (getType() == null ? "Media" : getType().toString()) + " Stream";
    }

    @Override
    public String toString()
    {
        return getDescription();
    }

    public MediaKind getKind()
    {
        return getType();
    }

    protected boolean anyOutputNeedsFeedback(TIOutput[] outputs)
    {
        for (TIOutput output : outputs)
        {
            if (needsFeedback(output))
            {
                return true;
            }
        }
        return false;
    }

    protected void applyOutputsEnabled(TIOutput[] outputs, boolean enabled)
    {
        for (TIOutput output : outputs)
        {
            applyOutputEnabled(output, enabled);
        }
    }

    public void setRedFecPolicy(RedFecPolicy value) { redFecPolicy = value; }

    public void setNackPolicy(NackPolicy value) { nackPolicy = value; }

    public void setNackPliPolicy(NackPliPolicy value) { nackPliPolicy = value; }

    public void setCcmFirPolicy(NegotiationMode value) { ccmFirPolicy = value; }

    public void setLrrPolicy(ChannelNegotiation value) { lrrPolicy = value; }

    /**
     * Sets the bandwidth adaptation mode; a change is raised to the adaptation mode listeners
     * (the connection then schedules or cancels the transport's bandwidth timers).
     */
    public void setAdaptationMode(ToggleState2 value)
    {
        boolean changed = adaptationMode != null && !Asn1Utils.areEqual(adaptationMode, value);
        adaptationMode = value;
        if (changed)
        {
            for (IdentifiedCallback<NegotiableStream> listener : new ArrayList<IdentifiedCallback<NegotiableStream>>(adaptationModeListeners))
            {
                listener.invoke(this);
            }
        }
    }

    public ToggleState2 getAdaptationMode() { return adaptationMode; }

    public void addOnAdaptationModeChange(IdentifiedCallback<NegotiableStream> listener)
    {
        if (listener != null)
        {
            adaptationModeListeners.add(listener);
        }
    }

    public void removeOnAdaptationModeChange(IdentifiedCallback<NegotiableStream> listener)
    {
        Asn1Utils.removeById(adaptationModeListeners, listener.getId());
    }

    /**
     * Whether a bundled or RTCP-multiplexed description may carry the stream's RTCP on its RTP
     * component.
     */
    public void setRtcpMuxPolicy(RtcpMuxMode value) { rtcpMuxPolicy = value; }

    public RtcpMuxMode getRtcpMuxPolicy() { return rtcpMuxPolicy; }

    /** The jitter buffer settings of the stream's RTP transport. */
    public ChannelOptions getOptions() { return options; }

    /**
     * The NACK limits of the transport's receivers; NACK is off (unbounded) while the stream's
     * NACK policy is disabled.
     */
    public SizeLimits getNackSettings()
    {
        SizeLimits settings = new SizeLimits();
        settings.setUnbounded(nackPolicy == null || nackPolicy == NackPolicy.Disabled);
        return settings;
    }

    /** The RED/FEC receive settings, disabled while the stream's RED/FEC policy is. */
    public RtpSettings getRedFecSettings()
    {
        RtpSettings settings = new RtpSettings();
        settings.setDisabled(redFecPolicy == null || redFecPolicy == RedFecPolicy.Disabled);
        return settings;
    }

    /**
     * Whether the receivers give RTCP feedback: one of the NACK, PLI, FIR or LRR policies is not
     * disabled.
     */
    public boolean getRtcpEnabled()
    {
        return (nackPolicy != null && nackPolicy != NackPolicy.Disabled)
            || (nackPliPolicy != null && nackPliPolicy != NackPliPolicy.Disabled)
            || (ccmFirPolicy != null && ccmFirPolicy != NegotiationMode.Disabled)
            || isLrrEnabled();
    }

    /** Whether layer refresh requests may be sent (the video bandwidth timer runs only then). */
    public boolean isLrrEnabled()
    {
        return lrrPolicy != null && lrrPolicy != ChannelNegotiation.Disabled;
    }

    /** The SSRC of the RTP packets that the stream sends. */
    public long getSsrc() { return ssrc; }

    /**
     * The payload types of the stream's formats, which its RTP transport sends and receives with:
     * the packetized formats of the outputs and inputs, each by its payload type.
     */
    public RtpExtensionMap<TFormat, TFormatCollection> getFormatMap()
    {
        if (formatMap == null)
        {
            formatMap = new RtpExtensionMap<TFormat, TFormatCollection>(createFormatCollection());
        }
        for (TFormat format : getPayloadFormats())
        {
            formatMap.setFormatAt(format.getPayloadType(), format);
        }
        return formatMap;
    }

    /**
     * The RTP header extensions that the negotiation settled for the stream (its extmap
     * attributes); the ones of unknown kinds are left out.
     */
    public void setHeaderExtensions(RtpHeaderAttribute[] attributes)
    {
        ArrayList<RtpHeaderExtension2> extensions = new ArrayList<RtpHeaderExtension2>();
        for (RtpHeaderAttribute attribute : attributes)
        {
            RtpHeaderExtension2 extension = RtpHeaderExtension2.parseExtension(attribute);
            if (extension != null)
            {
                extensions.add(extension);
            }
        }
        headerExtensions = extensions.toArray(new RtpHeaderExtension2[0]);
    }

    private RtpHeaderExtension2 getHeaderExtension(Packet type)
    {
        for (RtpHeaderExtension2 extension : headerExtensions)
        {
            if (extension.getType() == type)
            {
                return extension;
            }
        }
        return null;
    }

    /** The negotiated abs-send-time header extension; null when there is none. */
    public RtpHeaderExtension2 getAbsSendTimeExtension() { return getHeaderExtension(Packet.AbsSendTime); }

    /** The negotiated media id (sdes:mid) header extension; null when there is none. */
    public RtpHeaderExtension2 getSdesMidExtension() { return getHeaderExtension(Packet.SdesMid); }

    /** The negotiated RTP stream id (sdes:rtp-stream-id) header extension; null when there is none. */
    public RtpHeaderExtension2 getRtpStreamIdExtension() { return getHeaderExtension(Packet.SdesRtpStreamId); }

    /** The negotiated repaired RTP stream id header extension; null when there is none. */
    public RtpHeaderExtension2 getRepairedRtpStreamIdExtension() { return getHeaderExtension(Packet.SdesRepairedRtpStreamId); }

    /**
     * The direction of the remote side: what the stream sends, the remote side receives.
     */
    public MediaDirection getRemoteDirection()
    {
        MediaDirection direction = getDirection();
        if (direction == MediaDirection.SendOnly)
        {
            return MediaDirection.ReceiveOnly;
        }
        if (direction == MediaDirection.ReceiveOnly)
        {
            return MediaDirection.SendOnly;
        }
        return direction;
    }

    /**
     * The SRTP key sets that the stream's transport protects and unprotects with; a transport
     * that replaces it later gets them too.
     */
    public void setSrtpKeys(AlgorithmInfo encryption, AlgorithmInfo decryption)
    {
        encryptionKeys = encryption;
        decryptionKeys = decryption;
    }

    /** The RTP transport that carries the stream's frames. */
    public Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> getRtpTransport() { return rtpTransport; }

    public void setRtpTransport(Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> value)
    {
        rtpTransport = value;
        if (value != null && encryptionKeys != null)
        {
            value.setSrtpKeys(encryptionKeys, decryptionKeys);
        }
    }

    /**
     * Marks the stream as closed by its connection: it sends and takes no more frames.
     */
    public void setClosed(boolean value) { closed = value; }

    /** The local media that the stream sends from. */
    protected void setSession(Object value) { localMedia = value; }

    /** The remote media that the stream plays to. */
    protected void onError(Object value) { remoteMedia = value; }

    /** The track that the stream sends from. */
    protected void setTrack(TTrack value) { localTrack = value; }

    /** The track that the stream plays to. */
    protected void onTrackChanged(TTrack value) { remoteTrack = value; }

    public void addOutputs(TIOutput[] outputs)
    {
        for (TIOutput output : outputs)
        {
            addOutput(output);
        }
    }

    public void addInputs(TIInput[] inputs)
    {
        for (TIInput input : inputs)
        {
            addInput(input);
        }
    }

    @Override
    public void addOutput(TIOutput output)
    {
        if (streamOutputs == null)
        {
            streamOutputs = createOutputCollection((TIInput) this);
        }
        if (sendFormat == null && output.getOutputFormat() != null)
        {
            sendFormat = (TFormat) output.getOutputFormat().clone();
        }
        if (streamOutputs.add(output))
        {
            output.addFrameReceiver(outputFrame);
        }
    }

    @Override
    public boolean removeOutput(TIOutput output)
    {
        if (streamOutputs != null && streamOutputs.remove(output))
        {
            output.removeFrameReceiver(outputFrame);
            return true;
        }
        return false;
    }

    @Override
    public void addInput(TIInput input)
    {
        if (streamInputs == null)
        {
            streamInputs = createInputCollection((TIOutput) this);
        }
        streamInputs.add(input);
    }

    @Override
    public boolean removeInput(TIInput input)
    {
        return streamInputs != null && streamInputs.remove(input);
    }

    public TIOutput[] getOutputs()
    {
        ArrayList<TIOutput> outputs = new ArrayList<TIOutput>();
        if (streamOutputs != null)
        {
            for (TIOutput output : streamOutputs.toArray())
            {
                outputs.add(output);
            }
        }
        return toOutputArray(outputs);
    }

    @Override
    public TIInput[] getInputs()
    {
        if (streamInputs == null)
        {
            streamInputs = createInputCollection((TIOutput) this);
        }
        return streamInputs.toArray();
    }

    @Override
    public TIInput getInput()
    {
        TIInput[] inputs = getInputs();
        return inputs.length == 0 ? null : inputs[0];
    }

    private TIOutput getOutput()
    {
        TIOutput[] outputs = getOutputs();
        return outputs.length == 0 ? null : outputs[0];
    }

    /**
     * The format of the first output, as a pipe takes it: the output then hands its frames to
     * the stream as to any input that takes its format. Frames of other formats come through the
     * frame receivers that addOutput registers.
     */
    @Override
    public TFormat getFormat()
    {
        return sendFormat;
    }

    @Override
    public TFormat getOutputFormat()
    {
        return sendFormat;
    }

    /**
     * The stream takes the frames of its outputs for as long as it stands.
     */
    @Override
    public boolean isInputReady()
    {
        return false;
    }

    /**
     * True when none of the outputs is ready to raise frames, as for a pipe.
     */
    @Override
    public boolean isOutputReady()
    {
        for (TIOutput output : getOutputs())
        {
            if (output.isOutputReady())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void flush()
    {
        TIOutput output = getOutput();
        if (output != null)
        {
            output.flush();
        }
    }

    /**
     * A stream that its connection closed is suspended.
     */
    @Override
    public boolean isSuspended()
    {
        return closed;
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Pausing the stream pauses what its outputs take from (sources pause, scalers pass it on);
     * the paused listeners hear of each change.
     */
    @Override
    public void setPaused(boolean value)
    {
        if (paused != value)
        {
            paused = value;
            applyOutputsEnabled(getOutputs(), !value);
            for (Action listener : new ArrayList<Action>(pausedListeners))
            {
                listener.invoke();
            }
        }
    }

    @Override
    public void addPausedListener(Action listener)
    {
        if (listener != null)
        {
            pausedListeners.add(listener);
        }
    }

    @Override
    public void notifyListener(Action listener)
    {
        if (listener instanceof Identifiable)
        {
            Action found = Asn1Utils.findListener(pausedListeners, ((Identifiable) listener).getId());
            if (found != null)
            {
                listener = found;
            }
        }
        pausedListeners.remove(listener);
    }

    /**
     * The largest channel count of the outputs (-1 for none), within their size limit. (As a
     * pipe's index the stream reports its place in its connection, getIndex of StreamBase.)
     */
    @Override
    public int getChannelCount()
    {
        int channelCount = -1;
        for (TIOutput output : getOutputs())
        {
            channelCount = MinMaxHelper.maxInt(channelCount, output.getChannelCount());
        }
        return MinMaxHelper.clampInt(channelCount, getSize(), -1);
    }

    /**
     * The smallest channel count that the inputs take (-1 for no limit).
     */
    @Override
    public int getChannelCount2()
    {
        int channelCount = -1;
        for (TIInput input : getInputs())
        {
            channelCount = MinMaxHelper.minInt(channelCount, input.getChannelCount2());
        }
        return channelCount;
    }

    @Override
    public int getSize()
    {
        int size = -1;
        for (TIOutput output : getOutputs())
        {
            size = MinMaxHelper.minInt(size, output.getSize());
        }
        return size;
    }

    @Override
    public int getLevel()
    {
        int level = -1;
        for (TIInput input : getInputs())
        {
            level = MinMaxHelper.maxInt(level, input.getLevel());
        }
        return level;
    }

    @Override
    public int getHeight()
    {
        TIOutput output = getOutput();
        return output == null ? 0 : output.getHeight();
    }

    @Override
    public long getTimestamp()
    {
        for (TIOutput output : getOutputs())
        {
            long timestamp = output.getTimestamp();
            if (timestamp != -1)
            {
                return timestamp;
            }
        }
        return -1;
    }

    @Override
    public void setLatency(long value)
    {
        timestampOffset = value;
    }

    @Override
    public long getTimestamp2()
    {
        if (timestampOffset != -1)
        {
            return timestampOffset;
        }
        for (TIInput input : getInputs())
        {
            long timestamp = input.getTimestamp2();
            if (timestamp != -1)
            {
                return timestamp;
            }
        }
        return -1;
    }

    @Override
    public long getLatencyFor(TFormat format)
    {
        for (TIInput input : getInputs())
        {
            FormatBase inputFormat = input.getFormat();
            if (inputFormat != null && inputFormat.isCompatibleWith(format))
            {
                return input.getLatencyFor(format);
            }
        }
        return 0;
    }

    @Override
    public boolean isActive()
    {
        for (TIOutput output : getOutputs())
        {
            if (output.isActive())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The first input's name.
     */
    @Override
    public String getName()
    {
        for (TIInput input : getInputs())
        {
            if (input.getName() != null)
            {
                return input.getName();
            }
        }
        return null;
    }

    @Override
    public RtpStreamInfo getSettings()
    {
        RtpStreamInfo settings = new RtpStreamInfo();
        settings.setSsrc(getTimestamp());
        settings.setDeactivated(closed);
        settings.setBitrate(getChannelCount());
        return settings;
    }

    @Override
    public RtpStreamInfo getStats()
    {
        RtpStreamInfo stats = new RtpStreamInfo();
        stats.setStreamId(getName());
        stats.setSsrc(getTimestamp2());
        stats.setDeactivated(closed);
        stats.setBitrate(getLevel());
        return stats;
    }

    /**
     * Each output adds its part to the local description; the first failure ends it.
     */
    @Override
    public Failure createDescription(MediaDescription description, boolean asOffer, boolean bundled)
    {
        for (TIOutput output : getOutputs())
        {
            Failure failure = output.createDescription(description, asOffer, bundled);
            if (failure != null)
            {
                return failure;
            }
        }
        return null;
    }

    /**
     * Each input takes its part of the remote description; the first failure ends it.
     */
    @Override
    public Failure negotiate(MediaDescription description, boolean asOffer, boolean bundled)
    {
        for (TIInput input : getInputs())
        {
            Failure failure = input.negotiate(description, asOffer, bundled);
            if (failure != null)
            {
                return failure;
            }
        }
        return null;
    }

    /**
     * The stream's media description: the media line with the payload types of its formats on
     * the RTP endpoint, an rtpmap for each, its direction and RTCP multiplexing.
     */
    @Override
    MediaDescription createMediaDescription(SessionDescription sessionDescription, boolean useTricklePrefix, boolean requiresTricklePrefix, boolean muxDescription, BundlePolicy bundlePolicy)
    {
        ArrayList<TFormat> formats = getPayloadFormats();
        StringBuilder payloadTypes = new StringBuilder();
        for (TFormat format : formats)
        {
            payloadTypes.append(payloadTypes.length() == 0 ? "" : " ").append(format.getPayloadType());
        }
        String protocol = Asn1Utils.areEqual(getRequirement(), EncryptionRequirement.Disabled) ? "RTP/AVPF" : getUseDtls() ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";
        Endpoint endpoint = createEndpoint(getRtpRoute());
        MediaDescription description = new MediaDescription(new Media(MediaTypeNames.toName(getType()), endpoint.getPort(), protocol, payloadTypes.toString()));
        for (TFormat format : formats)
        {
            description.addAttribute(new RtpMap(format.getPayloadType(), format.getName(), format.getClockRate(), format.getPayloadTypeString()));
        }
        description.addAttribute(DirectionAttribute.create(getDirection()));
        if (muxDescription && rtcpMuxPolicy != RtcpMuxMode.Disabled)
        {
            description.setRtcpMux(true);
        }
        return description;
    }

    /**
     * The output formats of the outputs and the formats of the inputs, outputs first.
     */
    private ArrayList<FormatBase> getCandidateFormats()
    {
        ArrayList<FormatBase> candidates = new ArrayList<FormatBase>();
        for (TIOutput output : getOutputs())
        {
            candidates.add(output.getOutputFormat());
        }
        for (TIInput input : getInputs())
        {
            candidates.add(input.getFormat());
        }
        return candidates;
    }

    /**
     * Each packetized format of the outputs and inputs that an rtpmap of the remote offer's
     * section names (name, clock rate, channels) takes the offer's payload type.
     */
    void takePayloadTypes(MediaDescription offer)
    {
        for (FormatBase format : getCandidateFormats())
        {
            RtpMap rtpMap = format == null || !format.isPacketized() ? null : offer.getRtpMapByCodec(format.getName(), format.getClockRate(), format.getPayloadTypeString());
            if (rtpMap != null)
            {
                format.setPayloadType(rtpMap.getPayloadType());
            }
        }
    }

    /**
     * The enabled packetized formats of the outputs and inputs, one per payload type, outputs
     * first. A packetized format with no payload type (no static one) takes that of a compatible
     * format, or else the first dynamic one (96 to 127) that no format has.
     */
    private ArrayList<TFormat> getPayloadFormats()
    {
        ArrayList<FormatBase> candidates = getCandidateFormats();
        ArrayList<TFormat> formats = new ArrayList<TFormat>();
        ArrayList<Integer> payloadTypes = new ArrayList<Integer>();
        for (FormatBase format : candidates)
        {
            payloadTypes.add(format == null ? -1 : format.getPayloadType());
        }
        for (FormatBase format : candidates)
        {
            for (FormatBase other : candidates)
            {
                if (format != null && format.isPacketized() && format.getPayloadType() < 0 && other != null && other.getPayloadType() >= 0 && format.isCompatibleWith(other))
                {
                    format.setPayloadType(other.getPayloadType());
                }
            }
            for (int type = 96; format != null && format.isPacketized() && format.getPayloadType() < 0 && type < 128; type++)
            {
                if (!payloadTypes.contains(type))
                {
                    format.setPayloadType(type);
                    payloadTypes.add(type);
                }
            }
        }
        payloadTypes.clear();
        for (FormatBase format : candidates)
        {
            if (format != null && format.isPacketized() && !format.isDisabled() && format.getPayloadType() >= 0 && !payloadTypes.contains(format.getPayloadType()))
            {
                payloadTypes.add(format.getPayloadType());
                formats.add((TFormat) format);
            }
        }
        return formats;
    }

    /**
     * Removes an element from the stream's outputs or inputs, whichever holds it.
     */
    protected void removeElement(Object element)
    {
        for (TIOutput output : getOutputs())
        {
            if (output == element)
            {
                removeOutput(output);
            }
        }
        for (TIInput input : getInputs())
        {
            if (input == element)
            {
                removeInput(input);
            }
        }
    }

    /**
     * The names of the enabled formats of the stream's outputs and inputs.
     */
    @Override
    public String[] getStrings()
    {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<FormatBase> formats = new ArrayList<FormatBase>();
        for (TIOutput output : getOutputs())
        {
            formats.add(output.getFormat());
        }
        for (TIInput input : getInputs())
        {
            formats.add(input.getFormat());
        }
        for (FormatBase format : formats)
        {
            if (format != null && !format.isDisabled() && format.getName() != null && !names.contains(format.getName().toLowerCase()))
            {
                names.add(format.getName().toLowerCase());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * A format is disabled when no output or input of the stream has it enabled.
     */
    protected boolean isFormatDisabled(String name)
    {
        return name == null || !java.util.Arrays.asList(getStrings()).contains(name.toLowerCase());
    }

    /**
     * True while the stream sends a frame that one of its outputs raised.
     */
    protected boolean isFrameSent()
    {
        return sending > 0;
    }

    /**
     * True for the frame that the stream sent last, which the output that raised it hands on to
     * the stream as to its other inputs.
     */
    protected boolean isSentFrame(TFrame frame)
    {
        return frame == lastSent;
    }

    private void sendFrame(TFrame frame)
    {
        if (closed || destroyed)
        {
            return;
        }
        lastSent = frame;
        sending++;
        try
        {
            for (Callback2<TFrame> listener : new ArrayList<Callback2<TFrame>>(sendListeners))
            {
                listener.invoke(frame);
            }
            Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> transport = rtpTransport;
            if (transport != null)
            {
                transport.sendFrame(frame);
            }
        }
        finally
        {
            sending--;
        }
    }

    /**
     * Frames that the stream sends.
     */
    @Override
    public void addFrameListener(Callback2<TFrame> value)
    {
        if (value != null)
        {
            sendListeners.add(value);
        }
    }

    @Override
    public void removeFrameListener(Callback2<TFrame> value)
    {
        removeById(sendListeners, value);
    }

    /**
     * Frames that the stream receives.
     */
    @Override
    public void addFrameReceiver(Callback2<TFrame> value)
    {
        if (value != null)
        {
            receiveListeners.add(value);
        }
    }

    @Override
    public void removeFrameReceiver(Callback2<TFrame> value)
    {
        removeById(receiveListeners, value);
    }

    private static <T> void removeById(List<Callback2<T>> listeners, Callback2<T> value)
    {
        if (value instanceof IdentifiedCallback)
        {
            Callback2<T> found = Asn1Utils.findById(listeners, ((IdentifiedCallback<?>) value).getId());
            if (found != null)
            {
                value = found;
            }
        }
        listeners.remove(value);
    }

    /**
     * A frame from the transport (or, sent already, from an output): each input whose format one of the frame's buffers has takes it.
     */
    @Override
    public boolean receiveFrame(TFrame frame)
    {
        if (isSentFrame(frame))
        {
            // An output that raised the frame hands it to its inputs too: it was sent already.
            return true;
        }
        if (closed || destroyed)
        {
            return false;
        }
        for (Callback2<TFrame> listener : new ArrayList<Callback2<TFrame>>(receiveListeners))
        {
            listener.invoke(frame);
        }
        boolean received = false;
        for (TIInput input : getInputs())
        {
            TFormat format = (TFormat) input.getFormat();
            if (format != null && frame.findBufferByFormat(format) != null)
            {
                input.receiveFrame(frame);
                received = true;
            }
        }
        return received;
    }

    /**
     * Each control frame that the stream raises goes to the handler.
     */
    public void addControlHandler(Callback2<DataBuffer> handler)
    {
        if (handler != null)
        {
            controlHandlers.add(handler);
        }
    }

    /**
     * Control frames (RTCP feedback) for the stream's sending side, from its transport or its
     * inputs: the handlers hear of them, and the outputs that take them (the encoders answer
     * picture loss with a key frame) get them.
     */
    @Override
    public void setFormats(DataBuffer[] frames)
    {
        if (destroyed)
        {
            return;
        }
        for (Callback2<DataBuffer> handler : new ArrayList<Callback2<DataBuffer>>(controlHandlers))
        {
            for (DataBuffer frame : frames)
            {
                handler.invoke(frame);
            }
        }
        for (TIOutput output : getOutputs())
        {
            if (!output.isInputReady())
            {
                output.setFormats(frames);
            }
        }
    }

    /**
     * Control frames that the stream itself raises (a receiving stream's requests): they go out
     * through the RTP transport to the remote sender, and to the stream's own sending side.
     */
    protected void raiseControlFrames(DataBuffer[] frames)
    {
        if (destroyed)
        {
            return;
        }
        Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> transport = rtpTransport;
        if (transport != null)
        {
            transport.sendBuffers(frames);
        }
        setFormats(frames);
    }

    /**
     * Detaches every output and input.
     */
    void reset()
    {
        for (TIOutput output : getOutputs())
        {
            removeOutput(output);
        }
        for (TIInput input : getInputs())
        {
            removeInput(input);
        }
    }

    /**
     * Detaches the tracks; a destroyed stream sends, takes and raises nothing more.
     */
    @Override
    public boolean destroy()
    {
        if (!destroyed)
        {
            destroyed = true;
            reset();
        }
        return true;
    }
}
