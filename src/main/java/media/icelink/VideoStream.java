/*
 * Sets up a video media stream. Its constructors take outputs and/or inputs, either directly, from
 * local and remote media, or from two video tracks, then set default negotiation policies and
 * register a handler for discarded outbound control frames. Incoming frames are held back until
 * one carries a valid bitstream; until then each one raises a control frame for its SSRC and is
 * dropped. Formats are built from SDP rtpmap and fmtp data, with defaults for any missing H.264
 * parameters and the names of compatible codecs from outputs, then inputs. The trailing constraint
 * getters all return -1 or null.
 */
package media.icelink;

import java.util.ArrayList;
import fm.icelink.h264.ProfileLevelId;
import fm.icelink.sdp.FormatParametersAttribute;
import fm.icelink.sdp.rtp.RtpMap;

/**
 * Represents a media stream for video.
 */
public class VideoStream extends MediaStream<SourceB, ItemList, FrameRateNode, SourceList, TrackSet, TrackedStream, MediaTrackBase, AggregateMediaConstraints, VideoTrack, VideoBranch, EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> implements SourceProvider, StringsProvider, FrameRateNode, MediaTrack<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, MediaFilter<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, SourceB, MediaPipe2<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, MediaComponent<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, TrackSet, Destroyable
{

    
    /**
     * Shared by all instances; used here to warn about a malformed H.264 profile-level-id.
     */
    private static ILogger log2 = Log.getLoggerFor(VideoStream.class);

    /**
     * Initializes a new instance of the {@link #VideoStream} class. 
     */
    public VideoStream()
    {
        // Passes an empty outputs array rather than null, so the null check in the main
        // constructor passes even with no inputs.
        this(new SourceB[0]);
    }

    /**
     * Initializes a new instance of the {@link #VideoStream} class with the given outputs.
     * @param outputs The outputs.
     */
    public VideoStream(SourceB[] outputs)
    {
        // Inputs are null here, so a null outputs array makes the main constructor throw.
        this(outputs, null);
    }
    public VideoStream(SourceB[] outputs, FrameRateNode[] inputs)
    {
        super(MediaKind.Video, new ChannelOptions());

        new ArrayList<>();
        discardHandler = null;
        initialized = false;

        // Throws only when both are null; empty arrays are accepted.
        if (outputs == null && inputs == null) {
            throw new RuntimeException(new Exception("Cannot initialize video stream if no inputs and no outputs are provided."));
        }

        // red/fec disabled by default
        super.setRedFecPolicy(RedFecPolicy.Disabled);

        // nack negotiated by default
        super.setNackPolicy(NackPolicy.Negotiated);

        // nack/pli negotiated by default
        super.setNackPliPolicy(NackPliPolicy.Negotiated);

        // ccm/fir negotiated by default
        super.setCcmFirPolicy(NegotiationMode.Negotiated);

        // lrr disabled by default
        super.setLrrPolicy(ChannelNegotiation.Disabled);

        // rate adaptation enabled by default
        super.setAdaptationMode(ToggleState2.Enabled);

        // Each side is added only when given, so a stream can have only outputs or only inputs.
        if (outputs != null)
        {
            super.addOutputs(outputs);
        }

        if (inputs != null)
        {
            super.addInputs(inputs);
        }

        // handle discarded outbound control frames
        super.addControlHandler(new IdentifiedCallback<DataBuffer>()
        {
            // Forwards every discarded control frame to handleDiscardedFrame; getId gives the
            // callback a fixed identifier string.
            @Override
            public void invoke(DataBuffer arg0) { handleDiscardedFrame(arg0); } 
            @Override
            public String getId() { return "fm.icelink.VideoStream.videoStream_OnDiscardOutboundControlFrame"; } 
        });
    }

    /**
     * Initializes a new instance of the {@link #VideoStream} class with local and
     * remote media sessions.
     * @param localSession The local media session.
     * @param remoteSession The remote media session.
     */
    public VideoStream(LocalMedia localSession, RemoteMedia remoteSession)
    {
        // Each session supplies its video track to the track-based constructor, and a null session
        // becomes a null track. If both sessions are null, the chain ends in the exception for
        // missing inputs and outputs.
        this(
            (localSession == null) ? null : (VideoTrack)localSession.getVideoTrack(), 
            (remoteSession != null) ? (VideoTrack)remoteSession.getVideoTrack() : null);

        // The sessions are recorded only after the chained constructors have set policies and
        // added the tracks.
        super.setSession(localSession);
        super.onError(remoteSession);
    }

    /**
     * Initializes a new instance of the {@link #VideoStream} class with
     * primary and secondary video tracks.
     * @param primary The primary video track.
     * @param secondary The secondary video track.
     */
    public VideoStream(VideoTrack primary, VideoTrack secondary)
    {
        // Primary contributes its outputs and secondary its inputs; if both are null, the main
        // constructor throws.
        this(
            (primary == null) ? null : primary.getOutputs(), 
            (secondary != null) ? secondary.getInputs() : null);

        super.setTrack(primary);
        super.onTrackChanged(secondary);
    }

    /**
     * Starts null, and while it is null handleDiscardedFrame drops every discarded frame without a
     * callback.
     */
    private Callback2<long[]> discardHandler;

    /**
     * Volatile so that a value written on one thread is seen by the threads calling receiveFrame.
     * Once it becomes true, nothing in this class resets it.
     */
    private volatile boolean initialized;

    private void handleDiscardedFrame(DataBuffer buffer)
    {
        PayloadFeedbackPacket releasedPacket;
        // Only payload feedback packets are reported; any other buffer yields null from the cast
        // and is passed over.
        releasedPacket = Asn1Utils.cast(buffer, PayloadFeedbackPacket.class);
        if (releasedPacket != null) {
            // Copied to a local so that a change of handler between the null check and the call
            // cannot cause a NullPointerException.
            Callback2<long[]> temp = discardHandler;
            if (temp != null) {
                // The handler gets a one-element array holding the packet's media source id.
                long[] ssrcs = new long[] { releasedPacket.getMediaSourceId() };
                temp.invoke(ssrcs);
            }
        }    
    }

    @Override
    protected boolean needsFeedback(SourceB source)
    {
        TrackedStream trackedOutput;
        // A tracked stream answers for itself, an aggregate asks the base class about its outputs,
        // and any other source gets false.
        trackedOutput = Asn1Utils.cast(source, TrackedStream.class);
        if (trackedOutput != null) {
            return trackedOutput.needsFeedback();
        }
        else {
            AggregateMediaConstraints aggOutput;
            aggOutput = Asn1Utils.cast(source, AggregateMediaConstraints.class);
            if (aggOutput != null) {
                return super.anyOutputNeedsFeedback(aggOutput.getOutputs());
            }
        }
        return false;
    }

    /**
     * Converts an arraylist of outputs into an array.
     * @param outputList The list to convert.
     * @return The array to use.
     */
    @Override
    protected SourceB[] toOutputArray(java.util.ArrayList<SourceB> outputList)
    {
        // The zero-length array only fixes the element type; toArray allocates an array of the
        // right size.
        return outputList.toArray(new SourceB[0]);
    }

    @Override
    public boolean receiveFrame(EventArgs e) 
    { 
        // Frames the base class recognizes as sent skip the bitstream gate entirely.
        if (super.isSentFrame(e)) {
            return super.receiveFrame(e);
        }
        // Latches: the first frame with a valid bitstream opens the gate for every later frame.
        if (!initialized) {
            initialized = e.getFrame().isBitstreamValid();
        }
        if (!initialized) {
            // While the gate is closed, a control frame carrying this frame's SSRC and timestamp
            // is raised, and the frame is dropped by returning false.
            DataBufferArray bytes = new DataBufferArray(new DataBufferItem(e.getSsrc()));
            bytes.setTimestamp(e.getTimestamp());
            DataBufferArray buffer = bytes;
            super.raiseControlFrames(new DataBuffer[] { buffer });
            return false;
        }
        return super.receiveFrame(e); 
    }

    @Override
    protected void applyOutputEnabled(SourceB stream, boolean value)
    {
        TrackedStream trackedOutput;
        // Enabling maps to unpausing, so false pauses a tracked stream. An aggregate passes the
        // value on with its outputs, and any other stream is left alone.
        trackedOutput = Asn1Utils.cast(stream, TrackedStream.class);
        if (trackedOutput != null) {
            trackedOutput.setPaused(!value);
        }
        else {
            AggregateMediaConstraints aggOutput;
            aggOutput = Asn1Utils.cast(stream, AggregateMediaConstraints.class);
            if (aggOutput != null) {
                super.applyOutputsEnabled(aggOutput.getOutputs(), value);    
            }        
        }    
    }

    @Override
    public boolean getH264Disabled()
    {
        // Each codec check asks the base class whether that codec's format is disabled.
        return super.isFormatDisabled(VideoFormat.getH264());
    }

    /**
     * Gets a value indicating whether the VP8 format is disabled.
     * @return The value of VP8 Disabled.
     */
    @Override
    public boolean getVp8Disabled()
    {
        return super.isFormatDisabled(VideoFormat.getVp8());
    }

    /**
     * Gets a value indicating whether the VP9 format is disabled.
     * @return The value of VP9 Disabled.
     */
    @Override
    public boolean getVp9Disabled()
    {
        return super.isFormatDisabled(VideoFormat.getVp9());
    }

    @Override
    protected VideoFormat createFormat(RtpMap codec, FormatParametersAttribute parsedParams)
    {
        // Starts from the format carrying compatible codec names, then fills parameters for H.264
        // only; other codecs are returned as built.
        VideoFormat format = createFecFormat(codec.getEncodingName(), codec.getClockRate(), codec.getChannelsString(), codec.getChannels());
        if (format.isH264()) 
        {
            if (parsedParams != null) 
            {
                // Set packetization-mode.
                ValueHolder2<String> packetizationModeParam = new ValueHolder2<String>(null);
                // A missing packetization-mode defaults to 0.
                boolean packetizationModeParamPresent = parsedParams.tryGetParameter("packetization-mode", packetizationModeParam);
                String packetizationMode = packetizationModeParam.getValue();
                if (packetizationModeParamPresent) {
                    format.setPacketizationMode(packetizationMode);
                }
                else {
                    format.setPacketizationMode("0");
                }

                // Set profile-level-id.
                ValueHolder2<String> profileLevelIdParam = new ValueHolder2<String>(null);
                boolean profileLevelIdParamPresent = parsedParams.tryGetParameter("profile-level-id", profileLevelIdParam);
                String profileLevelId = profileLevelIdParam.getValue();
                if (profileLevelIdParamPresent) {
                    // A six-character value is split into its first four characters and its last
                    // two; for example, abcdef gives fourCc abcd and twoCc ef. Any other length
                    // only logs a warning and leaves both unset.
                    if (Strings.length(profileLevelId) == 6) {
                        format.setFourCc(Strings.substring(profileLevelId, 0, 4));
                        format.setTwoCc(Strings.substring(profileLevelId, 4, 2));
                    }
                    else {
                        log2.warn(Strings.format("Invalid H.264 profile-level-id: {0}", profileLevelId));
                    }             
                }
                else {
                    // A missing profile-level-id falls back to the baseline profile's hex profile
                    // and level values.
                    format.setFourCc(ProfileLevelId.createBaseline().getProfileHex());
                    format.setTwoCc(ProfileLevelId.createBaseline().getLevelHex());
                }

                // Set level-asymmetry-allowed.
                ValueHolder2<String> levelAsymmetryAllowedParam = new ValueHolder2<String>(null);
                boolean levelAsymmetryAllowedParamPresent = parsedParams.tryGetParameter("level-asymmetry-allowed", levelAsymmetryAllowedParam);
                String levelAsymmetryAllowed = levelAsymmetryAllowedParam.getValue();
                if (levelAsymmetryAllowedParamPresent) {
                    // A present value goes through Asn1Utils.toBoolean with 0 as its second
                    // argument; a missing one gives true.
                    format.setLevelAsymmetryAllowed(Asn1Utils.toBoolean(levelAsymmetryAllowed, "0"));                
                }
                else {
                    format.setLevelAsymmetryAllowed(true);
                }
            }
            else
            {
                // Without fmtp data, every parameter gets the same default it gets when missing
                // above.
                format.setPacketizationMode("0");
                format.setFourCc(ProfileLevelId.createBaseline().getProfileHex());
                format.setTwoCc(ProfileLevelId.createBaseline().getLevelHex());
                format.setLevelAsymmetryAllowed(true);    
            }
        }

        return format;
    }

    @Override
    protected VideoFormat createFecFormat(String name, int clockRate, String parameters, int channels)
    {
        // Every format built here is negotiable and collects the names of compatible output
        // formats before those of compatible inputs.
        VideoFormat format = new VideoFormat(name, clockRate);
        format.setChannels(channels);

        format.setNegotiable(true);

        // Outputs first.        
        for (SourceB output : super.getOutputs()) {
            FormatBase outputFormat = output.getOutputFormat();
            // The cast expects every output and input format to be a VideoFormat.
            VideoFormat outputVideoFormat = (VideoFormat)outputFormat;
            // Compatibility is checked with false as the second argument, and only matching
            // formats add their names.
            if (outputVideoFormat.isCompatible(format, false)) {
                format.addCodec(outputVideoFormat.getName());
            }
        }

        // Add inputs second.        
        for (FrameRateNode input : super.getInputs()) {
            FormatBase outputFormat = input.getFormat();
            VideoFormat outputVideoFormat = (VideoFormat)outputFormat;
            if (outputVideoFormat.isCompatible(format, false)) {
                format.addCodec(outputVideoFormat.getName());
            }
        }

        return format;
    }

    @Override
    protected SourceList createInputCollection(SourceB track)
    {
        // Each factory override returns a new collection on every call.
        return new SourceList(track);
    }

    @Override
    protected ElementCollection createFormatCollection()
    {
        return new ElementCollection();
    }

    @Override
    protected ItemList createOutputCollection(FrameRateNode source)
    {
        return new ItemList(source);
    }

    @Override
    protected VideoFormat createSendFormat()
    {
        // Send and receive formats use the generic name and are negotiable; neither sets a clock
        // rate or codecs here.
        VideoFormat format = new VideoFormat(FormatBase.getGenericName());

        format.setNegotiable(true);

        return format;
    }

    @Override
    protected VideoFormat createReceiveFormat()
    {
        VideoFormat format = new VideoFormat(FormatBase.getGenericName());

        format.setNegotiable(true);

        return format;
    }    

    /**
     * The numeric getters from here on return -1 and the Size3 getters return null, without any
     * calculation.
     */
    @Override
    public double getMinBitrate() {return -1;}

    @Override
    public double getMaxFrameRate2() {return -1;}

    @Override
    public double getMinFrameRateLimit() {return -1;}

    @Override
    public double getMinFrameRate() {return -1;}

    @Override
    public double getMaxFrameRate() {return -1;}

    @Override
    public Size3 getMinSize() {return null;}

    @Override
    public Size3 getBitrateRange() {return null;}

    @Override
    public double getFrameRate() {return -1;}

    @Override
    public double getMaxLatency() {return -1;}

    @Override
    public Size3 getMaxSize() {return null;}

    @Override
    public double getMaxDelay() {return -1;}

    @Override
    public double getScale() {return -1;}

    @Override
    public Size3 getFrameRateRange() {return null;}

    @Override
    public Size3 getLatencyRange() {return null;}

    @Override
    public double getMinHeight() {return -1;}

}
