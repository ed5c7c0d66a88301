/*
 * Audio media stream that keeps one DTMF sender per outgoing payload type and one DTMF receiver
 * per incoming payload type, held in two maps keyed by payload type. The constructors register the
 * given tracks and then call bindEvents, which creates those senders and receivers from the
 * enabled formats and hooks onAudioFrame into frame processing. For each processed frame,
 * onAudioFrame finds the sender for the frame's payload type and, when insertDtmfTones has queued
 * tones, sends the next chunk along with that frame. Tone events from senders and receivers are
 * forwarded to four callback fields through the raise helpers. reset destroys every sender and
 * receiver and empties both maps.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;
import fm.icelink.dtmf.DtmfEvent;
import fm.icelink.dtmf.DtmfReceiver;
import fm.icelink.dtmf.DtmfSender;
import fm.icelink.sdp.FormatParametersAttribute;
import fm.icelink.sdp.rtp.RtpMap;

/**
 * A media stream that (a) sends or receives audio and (b) facilitates
 * manipulation of the audio stream.
 */
public class AudioStream extends MediaStream<VideoTrack2, TrackCollection, Session, MediaTrackCollection, ManagedResource, AudioSource, AudioSink, ScaledTrack, AudioTrack, AudioTrackGroup, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> implements AudioStreamInterface, StringsProvider, Session, MediaTrack<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, MediaFilter<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, VideoTrack2, MediaPipe2<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, MediaComponent<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>, ManagedResource, Destroyable {
    // --- private instance fields ---

    private HashMap<Integer, DtmfSender> dtmfSenders = new HashMap<Integer, DtmfSender>();
    /**
     * Keyed by incoming payload type. createDtmfReceiver adds an entry only when the key is
     * absent, so each payload type has at most one receiver; dtmfSenders follows the same rule for
     * outgoing payload types.
     */
    private HashMap<Integer, DtmfReceiver> dtmfReceivers = new HashMap<Integer, DtmfReceiver>();

    // --- helper methods ---

    private void raiseDtmfReceiverTone(final DtmfEvent e)
    {
        // Copying the field into a local first means a callback cleared between the null check and
        // the call cannot cause a NullPointerException; the other three raise helpers use the same
        // pattern.
        Callback2<DtmfEvent> onDtmfReceiverTone = this.onDtmfReceiverTone;

        if (onDtmfReceiverTone != null)
        {
            onDtmfReceiverTone.invoke(e);
        }
    }

    private void raiseDtmfReceiverToneChange(final DtmfEvent e)
    {
        Callback2<DtmfEvent> onDtmfReceiverToneChange = this.onDtmfReceiverToneChange;

        if (onDtmfReceiverToneChange != null)
        {
            onDtmfReceiverToneChange.invoke(e);
        }
    }

    private void raiseDtmfSenderTone(final DtmfEvent e)
    {
        Callback2<DtmfEvent> onDtmfSenderTone = this.onDtmfSenderTone;

        if (onDtmfSenderTone != null)
        {
            onDtmfSenderTone.invoke(e);
        }
    }

    private void raiseDtmfSenderToneChange(final DtmfEvent e)
    {
        Callback2<DtmfEvent> onDtmfSenderToneChange = this.onDtmfSenderToneChange;

        if (onDtmfSenderToneChange != null)
        {
            onDtmfSenderToneChange.invoke(e);
        }
    }

    private DtmfSender getDtmfSenderForPayloadType(final int payloadType)
    {
        // The holder starts at null and is passed to getIfPresent to receive the sender stored
        // under payloadType.
        ValueHolder2<DtmfSender> valueHolder = new ValueHolder2<>(null);
        MapUtil.getIfPresent(dtmfSenders, payloadType, valueHolder);

        return valueHolder.getValue();
    }

    private DtmfSender getDtmfSenderForPacket(final DelayedStream packet)
    {
        if (packet == null)
        {
            return null;
        }

        RtpCodecInfo format = packet.getFormat();
        return getDtmfSenderForFormat(format);
    }

    private DtmfSender getDtmfSenderForFormat(final RtpCodecInfo format)
    {
        if (format == null)
        {
            return null;
        }

        // The lookup uses only the payload type, so two formats with the same payload type resolve
        // to the same sender.
        return getDtmfSenderForPayloadType(format.getPayloadType());
    }

    private DtmfSender getDtmfSenderForFrame(final AudioFrame frame)
    {
        if (frame == null)
        {
            return null;
        }

        // The buffer returned by findBufferByFlag(true) supplies the format; a null frame, buffer
        // or format at any step makes the lookup return null instead of throwing.
        DelayedStream oldestBuffer = frame.findBufferByFlag(true);
        return getDtmfSenderForPacket(oldestBuffer);
    }

    private void bindEvents()
    {
        // One DTMF sender is created per enabled outgoing format, and null or disabled formats are
        // skipped. Example: outputs with payload types 111, 111 and 0 yield senders for 111 and 0
        // only, because createDtmfSender checks the map first.
        VideoTrack2[] outgoingFormats = getOutputs();
        for (VideoTrack2 outgoingFormat : outgoingFormats)
        {
            RtpCodecInfo audioOutputFormat = (RtpCodecInfo)outgoingFormat.getFormat();

            if (audioOutputFormat != null && !audioOutputFormat.isDisabled())
            {
                createDtmfSender(audioOutputFormat.getPayloadType(), audioOutputFormat.getClockRate());
            }
        }

        // Same loop for incoming formats, creating a DTMF receiver at each enabled format's clock
        // rate.
        Session[] incomingFormats = getInputs();
        for (Session incomingFormat : incomingFormats)
        {
            RtpCodecInfo format = (RtpCodecInfo)incomingFormat.getFormat();

            if (format != null && !format.isDisabled())
            {
                createDtmfReceiver(format.getPayloadType(), format.getClockRate());
            }
        }

        // onAudioFrame is registered both as a frame receiver and as a frame listener, each under
        // the same id string.
        addFrameReceiver(new IdentifiedCallback<AudioFrame>()
        {
            @Override
            public void invoke(AudioFrame x)
            {
                AudioStream.this.onAudioFrame(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.AudioStream.audioStream_OnProcessFrame";
            }
        });

        addFrameListener(new IdentifiedCallback<AudioFrame>()
        {
            @Override
            public void invoke(AudioFrame x)
            {
                AudioStream.this.onAudioFrame(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.AudioStream.audioStream_OnProcessFrame";
            }
        });
    }

    private void createDtmfReceiver(final int receivePayloadType, final int clockRate)
    {
        // If a receiver already exists for this payload type, it is kept and the rest of the
        // method does nothing.
        if (!dtmfReceivers.containsKey(receivePayloadType))
        {
            DtmfReceiver dtmfReceiver = new DtmfReceiver(clockRate);

            // Each remove call is paired with an add whose callback carries the same id string,
            // for both the tone listener and the change listener.
            dtmfReceiver.removeToneListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e2)
                {
                    AudioStream.this.raiseDtmfReceiverTone(e2);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfReceiver_OnTone";
                }
            });
            dtmfReceiver.addToneListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e2)
                {
                    AudioStream.this.raiseDtmfReceiverTone(e2);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfReceiver_OnTone";
                }
            });
            dtmfReceiver.removeChangeListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e3)
                {
                    AudioStream.this.raiseDtmfReceiverToneChange(e3);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfReceiver_OnToneChange";
                }
            });
            dtmfReceiver.addChangeListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e3)
                {
                    AudioStream.this.raiseDtmfReceiverToneChange(e3);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfReceiver_OnToneChange";
                }
            });

            // The receiver joins the stream's inputs and is then stored under its payload type,
            // which is how reset later finds, removes and destroys it.
            addInput(dtmfReceiver);
            final HashMap<Integer, DtmfReceiver> finalDtmfReceivers = dtmfReceivers;
            MapUtil.asMap(finalDtmfReceivers);
            MapUtil.putEntry(finalDtmfReceivers, receivePayloadType, dtmfReceiver);
        }
    }

    private void createDtmfSender(final int sendPayloadType, final int clockRate)
    {
        // If a sender already exists for this payload type, it is kept; otherwise a sender is
        // built at the format's clock rate.
        if (!dtmfSenders.containsKey(sendPayloadType))
        {
            DtmfSender dtmfSender = new DtmfSender(clockRate);

            dtmfSender.removeToneListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e12)
                {
                    AudioStream.this.raiseDtmfSenderTone(e12);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfSender_OnTone";
                }
            });
            dtmfSender.removeChangeListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e2)
                {
                    AudioStream.this.raiseDtmfSenderToneChange(e2);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfSender_OnToneChange";
                }
            });
            dtmfSender.addToneListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e2)
                {
                    AudioStream.this.raiseDtmfSenderTone(e2);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfSender_OnTone";
                }
            });
            dtmfSender.addChangeListener(new IdentifiedCallback<DtmfEvent>()
            {
                @Override
                public void invoke(DtmfEvent e2)
                {
                    AudioStream.this.raiseDtmfSenderToneChange(e2);
                }

                @Override
                public String getId() {
                    return "fm.icelink.AudioStream.dtmfSender_OnToneChange";
                }
            });

            // The sender is added as an output and recorded under its payload type, the key
            // getDtmfSenderForFormat looks up during frame processing.
            addOutput(dtmfSender);
            final HashMap<Integer, DtmfSender> finalDtmfSenders = dtmfSenders;
            MapUtil.asMap(finalDtmfSenders);
            MapUtil.putEntry(finalDtmfSenders, sendPayloadType, dtmfSender);
        }
    }

    private void onAudioFrame(AudioFrame frame)
    {
        // The last buffer's format gates the work. If that format is disabled, or the frame is not
        // being sent, no DTMF chunk goes out.
        DelayedStream buffer = frame.getLastBuffer();

        if (!buffer.getFormat().isDisabled() && isFrameSent())
        {
            DtmfSender dtmfSender = getDtmfSenderForFrame(frame);

            // if there are pending DTMF tones, send the next chunk with this frame
            if (dtmfSender != null && dtmfSender.hasPendingTones())
            {
                // The frame's duration in milliseconds, end time and PTS offset are passed with
                // the chunk.
                dtmfSender.sendNextChunk(frame.getDurationMs(), frame.getEndTime(), frame.getPtsOffset());
            }
        }
    }

    /**
     * Queues DTMF tones on each sender; a chunk goes out with each audio frame that the stream sends.
     */
    public void insertDtmfTones(DtmfEvent[] tones)
    {
        // Every sender receives the same tone array. With no senders, because no enabled output
        // format existed at bind time, the loop does not run and the tones are not queued.
        for (DtmfSender dtmfSender : dtmfSenders.values())
        {
            dtmfSender.insertTones(tones);
        }
    }

    // --- events ---

    private Callback2<DtmfEvent> onDtmfReceiverTone;

    private Callback2<DtmfEvent> onDtmfReceiverToneChange;

    private Callback2<DtmfEvent> onDtmfSenderTone;

    private Callback2<DtmfEvent> onDtmfSenderToneChange;

    // --- overrides ---

    @Override
    protected MediaTrackCollection createInputCollection(VideoTrack2 track) {
        return new MediaTrackCollection(track);
    }

    @Override
    protected AudioFormatCollection createFormatCollection() {
        return new AudioFormatCollection();
    }

    @Override
    protected TrackCollection createOutputCollection(Session input) {
        return new TrackCollection(input);
    }

    @Override
    protected boolean needsFeedback(VideoTrack2 mediaFormat) {
        // An audio source answers for itself, a scaler needs feedback when any of its outputs
        // does, and any other track returns false.
        AudioSource audioSource = Asn1Utils.tryCast(mediaFormat, AudioSource.class);
        if (audioSource != null)
        {
            return audioSource.needsFeedback();
        }
        else
        {
            ScaledTrack audioScaler = Asn1Utils.tryCast(mediaFormat, ScaledTrack.class);
            if (audioScaler != null)
            {
                return anyOutputNeedsFeedback(audioScaler.getOutputs());
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    protected VideoTrack2[] toOutputArray(ArrayList<VideoTrack2> collection) {
        return collection.toArray(new VideoTrack2[0]);
    }

    @Override
    protected void applyOutputEnabled(VideoTrack2 outputTarget, boolean enabled) {
        // Disabling an output pauses an audio source, and enabling it unpauses it. A scaler passes
        // the flag on to all of its outputs, and other track types are left unchanged.
        AudioSource audio = Asn1Utils.tryCast(outputTarget, AudioSource.class);

        if (audio != null)
        {
            audio.setPaused(!enabled);
        }
        else
        {
            ScaledTrack audioScaler = Asn1Utils.tryCast(outputTarget, ScaledTrack.class);
            if (audioScaler != null)
            {
                applyOutputsEnabled(audioScaler.getOutputs(), enabled);
            }
        }
    }

    @Override
    void reset() {
        // The base reset runs first. Then every DTMF receiver and sender is removed from the
        // stream, destroyed and unhooked, and both maps are emptied.
        super.reset();

        final HashMap<Integer, DtmfReceiver> finalDtmfReceivers = dtmfReceivers;

        if (finalDtmfReceivers != null)
        {
            // Values are copied into an array before the loop, and the map is cleared only after
            // the loop, so the map does not change while its values are being walked.
            DtmfReceiver[] dtmfReceiverArray = MapUtil.values(finalDtmfReceivers).toArray(new DtmfReceiver[0]);
            for (DtmfReceiver dtmfReceiver : dtmfReceiverArray)
            {
                removeElement(dtmfReceiver);
                dtmfReceiver.destroy();

                dtmfReceiver.removeToneListener(new IdentifiedCallback<DtmfEvent>()
                {
                    @Override
                    public void invoke(DtmfEvent e2)
                    {
                        AudioStream.this.raiseDtmfReceiverTone(e2);
                    }

                    @Override
                    public String getId() {
                        return "fm.icelink.AudioStream.dtmfReceiver_OnTone";
                    }
                });
                dtmfReceiver.removeChangeListener(new IdentifiedCallback<DtmfEvent>()
                {
                    @Override
                    public void invoke(DtmfEvent e2)
                    {
                        AudioStream.this.raiseDtmfReceiverToneChange(e2);
                    }

                    @Override
                    public String getId() {
                        return "fm.icelink.AudioStream.dtmfReceiver_OnToneChange";
                    }
                });
            }

            finalDtmfReceivers.clear();
        }

        final HashMap<Integer, DtmfSender> finalDtmfSenders = dtmfSenders;

        if (finalDtmfSenders != null)
        {
            DtmfSender[] dtmfSenderArray = MapUtil.values(finalDtmfSenders).toArray(new DtmfSender[0]);
            for (DtmfSender dtmfSender : dtmfSenderArray)
            {
                removeElement(dtmfSender);
                dtmfSender.destroy();

                dtmfSender.removeToneListener(new IdentifiedCallback<DtmfEvent>()
                {
                    @Override
                    public void invoke(DtmfEvent e2)
                    {
                        AudioStream.this.raiseDtmfSenderTone(e2);
                    }

                    @Override
                    public String getId() {
                        return "fm.icelink.AudioStream.dtmfSender_OnTone";
                    }
                });
                dtmfSender.removeChangeListener(new IdentifiedCallback<DtmfEvent>()
                {
                    @Override
                    public void invoke(DtmfEvent e2)
                    {
                        AudioStream.this.raiseDtmfSenderToneChange(e2);
                    }

                    @Override
                    public String getId() {
                        return "fm.icelink.AudioStream.dtmfSender_OnToneChange";
                    }
                });
            }

            finalDtmfSenders.clear();
        }

        // Once the maps are cleared, the onAudioFrame frame receiver is registered again under the
        // same id used in bindEvents.
        addFrameReceiver(new IdentifiedCallback<AudioFrame>()
        {
            @Override
            public void invoke(AudioFrame x)
            {
                AudioStream.this.onAudioFrame(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.AudioStream.audioStream_OnProcessFrame";
            }
        });
    }

    /**
     * Gets whether G.722 is disabled.
     * @return <code>true</code> if G.722 is disabled.
     */
    @Override
    public boolean getG722Disabled() {
        return isFormatDisabled(RtpCodecInfo.getG722Name());
    }

    /**
     * Gets whether Opus is disabled.
     * @return <code>true</code> if Opus is disabled.
     */
    @Override
    public boolean getOpusDisabled() {
        return isFormatDisabled(RtpCodecInfo.getOpusName());
    }

    /**
     * Gets whether PCMA is disabled.
     * @return <code>true</code> if PCMA is disabled.
     */
    @Override
    public boolean getPcmaDisabled() {
        return isFormatDisabled(RtpCodecInfo.getPcmaName());
    }

    /**
     * Gets whether PCMU is disabled.
     * @return <code>true</code> if PCMU is disabled.
     */
    @Override
    public boolean getPcmuDisabled() {
        return isFormatDisabled(RtpCodecInfo.getPcmuName());
    }

    @Override
    protected RtpCodecInfo createFormat(final RtpMap rtpMap, final FormatParametersAttribute formatParametersAttr) {
        // Passes the rtpmap's encoding name, clock rate, raw channel string and parsed channel
        // count to createFecFormat.
        return createFecFormat(rtpMap.getEncodingName(), rtpMap.getClockRate(), rtpMap.getChannelsString(), rtpMap.getChannels());
    }

    @Override
    protected RtpCodecInfo createFecFormat(final String encodingName, final int clockRate, final String channelsString, final int parsedChannels) {
        // The writer starts at 1 before tryParseInt is tried on channelsString.
        IntWriter channels = new IntWriter(1);
        boolean canParse = StringParser.tryParseInt(channelsString, channels);

        // return null on invalid channel string
        int unparsedChannels = channels.getValue();

        // Only a non-empty string that fails to parse is rejected. For example, "2" continues,
        // "x2" returns null, and a null or empty string continues.
        if (!Strings.isEmpty(channelsString) && !canParse)
        {
            return null;
        }

        // The constructor receives the value held by the writer; setChannelCount then applies the
        // caller's parsedChannels.
        RtpCodecInfo format = new RtpCodecInfo(encodingName, clockRate, unparsedChannels);

        format.setChannelCount(parsedChannels);
        format.setEnabled(true);

        // Disable format if output has it disabled
        VideoTrack2[] outputs = getOutputs();
        // The new format starts enabled and becomes disabled once any compatible output format is
        // disabled. setDisabled is only ever called with true here, so a later match never
        // re-enables it.
        for (VideoTrack2 output : outputs)
        {
            RtpCodecInfo outputFormat = (RtpCodecInfo)output.getFormat();
            if (outputFormat != null && outputFormat.isDisabled() && outputFormat.isCompatible(format, false))
            {
                format.setDisabled(outputFormat.isDisabled());
            }
        }

        // Disable format if input has it disabled
        Session[] inputs = getInputs();
        // The same rule applies to inputs: one disabled compatible input format is enough to
        // disable the new format.
        for (Session oi : inputs)
        {
            RtpCodecInfo inputFormat = (RtpCodecInfo)oi.getFormat();
            if (inputFormat != null && inputFormat.isDisabled() && inputFormat.isCompatible(format, false))
            {
                format.setDisabled(inputFormat.isDisabled());
            }
        }

        return format;
    }

    @Override
    protected RtpCodecInfo createReceiveFormat()
    {
        return null;
    }

    @Override
    protected RtpCodecInfo createSendFormat()
    {
        return null;
    }

    /**
     * Creates a new audio stream with specified pipeline components.
     * @param inputs The inputs tracks.
     * @param outputs The outputs tracks.
     */
    public AudioStream(VideoTrack2[] inputs, Session[] outputs) {
        // RED/FEC, NACK, NACK/PLI, CCM/FIR and LRR policies all start disabled, and adaptation is
        // turned off, before any tracks are registered.
        super(MediaKind.Audio, new ChannelOptions());
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();

        // Only the case where both arrays are null is rejected. An empty array counts as provided,
        // which is why the no-argument constructor passes new VideoTrack2[0].
        if (inputs == null && outputs == null)
        {
            throw new java.lang.RuntimeException(new java.lang.Exception("Cannot initialize audio stream if no inputs and no outputs are provided."));
        }

        setRedFecPolicy(RedFecPolicy.Disabled);
        setNackPolicy(NackPolicy.Disabled);
        setNackPliPolicy(NackPliPolicy.Disabled);
        setCcmFirPolicy(NegotiationMode.Disabled);
        setLrrPolicy(ChannelNegotiation.Disabled);
        super.setAdaptationMode(ToggleState2.Disabled);

        if (inputs != null)
        {
            addOutputs(inputs);
        }

        if (outputs != null)
        {
            addInputs(outputs);
        }

        // bindEvents must run after the tracks are added, because it reads getOutputs and
        // getInputs to decide which DTMF senders and receivers to create.
        bindEvents();
    }

    /**
     * Creates a new audio stream with the specified send and receive sessions.
     * @param sendAudio A send audio session.
     * @param receiveAudio A receive audio session.
     */
    public AudioStream(LocalMedia sendAudio, RemoteMedia receiveAudio) {
        // A null session yields a null track. If both are null, the track constructor passes two
        // nulls on, and the main constructor throws for missing inputs and outputs.
        this((sendAudio == null ? null : (AudioTrack) sendAudio.getAudioTrack()), (receiveAudio != null ? (AudioTrack) receiveAudio.getAudioTrack() : null));

        setSession(sendAudio);
        onError(receiveAudio);
    }

    /**
     * Creates a new audio stream with the specified send and receive tracks.
     * @param sendTrack A send audio track.
     * @param receiveTrack A receive audio track.
     */
    public AudioStream(AudioTrack sendTrack, AudioTrack receiveTrack) {
        // The send track's outputs become the first array and the receive track's inputs become
        // the second array of the main constructor.
        this((sendTrack == null ? null : sendTrack.getOutputs()), (receiveTrack != null ? receiveTrack.getInputs() : null));

        setTrack(sendTrack);
        onTrackChanged(receiveTrack);
    }

    /**
     * Creates a new audio stream with no inputs.
     */
    public AudioStream() {
        this(new VideoTrack2[0]);
    }

    /**
     * Creates a new audio stream with the specified inputs.
     */
    public AudioStream(VideoTrack2[] inputs) {
        // A null inputs array makes both arguments null, so the main constructor throws.
        this(inputs, null);
    }

}
