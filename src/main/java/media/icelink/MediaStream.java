package media.icelink;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.sdp.FormatParametersAttribute;
import fm.icelink.sdp.rtp.RtpMap;

/**
 * A media stream: the joint between the tracks and the transport. Its outputs are the last
 * elements of a sending track (packetizers, DTMF senders): each frame they raise goes out through
 * the stream's frame listeners, which the transport registers. Its inputs are the first elements
 * of a receiving track (depacketizers, DTMF receivers): each frame that the transport hands to
 * receiveFrame goes to every input whose format a buffer of the frame has. The stream has no
 * format of its own; it carries the policies that its negotiation offers.
 */
public abstract class MediaStream<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TIElement extends Destroyable, TSource extends SourceElement<TIOutput, TIInput, TIInputCollection, TSource, TFrame, TBuffer, TBufferCollection, TFormat>, TSink extends MediaSink<TIOutput, TIOutputCollection, TIInput, TSink, TFrame, TBuffer, TBufferCollection, TFormat>, TPipe extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat>, TTrack extends SourceContainer<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TBranch extends MediaTrackGroup<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>, TFormatCollection extends CollectionBase<TFormat, TFormatCollection>> extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat> implements FormatlessElement, StringsProvider {

    private MediaKind kind;
    private ChannelOptions options;
    private RedFecPolicy redFecPolicy;
    private NackPolicy nackPolicy;
    private NackPliPolicy nackPliPolicy;
    private NegotiationMode ccmFirPolicy;
    private ChannelNegotiation lrrPolicy;
    private ToggleState2 adaptationMode;
    private Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> rtpTransport;
    private Object localMedia;
    private Object remoteMedia;
    private TTrack localTrack;
    private TTrack remoteTrack;
    private TIOutputCollection streamOutputs;
    private TIInputCollection streamInputs;
    private List<Callback2<TFrame>> sendListeners = new ArrayList<Callback2<TFrame>>();
    private List<Callback2<TFrame>> receiveListeners = new ArrayList<Callback2<TFrame>>();
    private int sending;
    private TFormat sendFormat;
    private Object lastSent;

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
        super(null, null);
        this.kind = kind;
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
        return (kind == null ? "Media" : kind.toString()) + " Stream";
    }

    public MediaKind getKind()
    {
        return kind;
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

    public void setAdaptationMode(ToggleState2 value) { adaptationMode = value; }

    public ToggleState2 getAdaptationMode() { return adaptationMode; }

    /** The jitter buffer settings of the stream's RTP transport. */
    public ChannelOptions getOptions() { return options; }

    /** The RTP transport that carries the stream's frames. */
    public Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> getRtpTransport() { return rtpTransport; }

    public void setRtpTransport(Module<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> value) { rtpTransport = value; }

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

    @Override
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

    /**
     * The stream takes the frames of its outputs for as long as it stands.
     */
    @Override
    public boolean isInputReady()
    {
        return false;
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
        lastSent = frame;
        sending++;
        try
        {
            for (Callback2<TFrame> listener : new ArrayList<Callback2<TFrame>>(sendListeners))
            {
                listener.invoke(frame);
            }
        }
        finally
        {
            sending--;
        }
    }

    @Override
    protected void processFrame(TFrame frame, TBuffer buffer)
    {
        sendFrame(frame);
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

    @Override
    protected void onDestroy()
    {
        reset();
    }
}
