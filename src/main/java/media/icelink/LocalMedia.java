package media.icelink;

import java.util.ArrayList;
import fm.icelink.audioprocessing.AecProcessor;

/**
 * The local side of a call: the tracks that capture and send its audio and video. A platform's
 * local media makes its device's sources, encoders, converter and view through the create hooks;
 * initialize builds the tracks from them (audio: source, echo canceller, Opus encoder; video:
 * source, its view sink, the image converter to I420 and the VP8, VP9 and H.264 encoders that are
 * made), and start and stop run the sources.
 */
public abstract class LocalMedia<TView>
{
    private AudioTrack audioTrack;
    private VideoTrack videoTrack;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private AecProcessor aecProcessor;
    private AudioSource audioSource;
    private TrackedStream videoSource;
    private SourceState state = SourceState.New;
    private ArrayList<Action> audioStarted = new ArrayList<Action>();
    private ArrayList<Action> videoStarted = new ArrayList<Action>();

    public LocalMedia(AudioTrack audioTrack)
    {
        this.audioTrack = audioTrack;
    }

    public LocalMedia(AudioTrack audioTrack, VideoTrack videoTrack)
    {
        this.audioTrack = audioTrack;
        this.videoTrack = videoTrack;
    }

    /**
     * The tracks are built by initialize, which a subclass calls once its own fields are set.
     */
    protected LocalMedia(boolean enableAudio, boolean enableVideo, AecProcessor aecProcessor)
    {
        this.audioEnabled = enableAudio;
        this.videoEnabled = enableVideo;
        this.aecProcessor = aecProcessor;
    }

    protected abstract AudioSink createAudioRecorder(RtpCodecInfo audioCodec);

    protected abstract AudioSource createAudioSource(AudioCodecFormat config);

    protected abstract VideoEncoderBase createH264Encoder();

    protected abstract AggregateMediaConstraints createImageConverter(VideoFormat format);

    protected abstract SizedBufferLayout createOpusEncoder(AudioCodecFormat config);

    protected abstract MediaTrackBase createVideoRecorder(VideoFormat videoCodec);

    protected abstract TargetedVideoEncoder createVideoSource();

    protected abstract AbstractViewHost<TView> createViewSink();

    protected abstract VideoEncoderBase createVp8Encoder();

    protected abstract VideoEncoderBase createVp9Encoder();

    public abstract TView getView();

    protected void initialize()
    {
        if (audioEnabled)
        {
            AudioCodecFormat config = new AudioCodecFormat(48000, 2);
            audioSource = createAudioSource(config);
            ScaledTrack last = null;
            if (aecProcessor != null)
            {
                audioSource.addInput(aecProcessor);
                last = aecProcessor;
            }
            SizedBufferLayout opus = createOpusEncoder(config);
            if (opus != null)
            {
                if (last == null)
                    audioSource.addInput(opus);
                else
                    last.addInput(opus);
            }
            audioTrack = new AudioTrack(audioSource);
        }
        if (videoEnabled)
        {
            videoSource = createVideoSource();
            AbstractViewHost<TView> viewSink = createViewSink();
            if (viewSink != null)
            {
                videoSource.addInput(viewSink);
            }
            AggregateMediaConstraints converter = createImageConverter(VideoFormat.createI420());
            videoSource.addInput(converter);
            for (VideoEncoderBase encoder : new VideoEncoderBase[] { createVp8Encoder(), createVp9Encoder(), createH264Encoder() })
            {
                if (encoder != null)
                {
                    converter.addInput(encoder);
                }
            }
            videoTrack = new VideoTrack(videoSource);
        }
    }

    public SourceState getState()
    {
        return state;
    }

    public void addOnAudioStarted(Action action)
    {
        if (action != null)
            audioStarted.add(action);
    }

    public void addOnVideoStarted(Action action)
    {
        if (action != null)
            videoStarted.add(action);
    }

    /** Starts the audio source, then the video source, of the enabled tracks. */
    public void start()
    {
        if (audioSource != null)
        {
            audioSource.start();
            for (Action action : new ArrayList<Action>(audioStarted))
                action.invoke();
        }
        if (videoSource != null)
        {
            videoSource.start();
            for (Action action : new ArrayList<Action>(videoStarted))
                action.invoke();
        }
        state = SourceState.Started;
    }

    public void stop()
    {
        if (audioSource != null)
            audioSource.stop();
        if (videoSource != null)
            videoSource.stop();
        state = SourceState.Stopped;
    }

    public AudioTrack getAudioTrack()
    {
        return audioTrack;
    }

    public VideoTrack getVideoTrack()
    {
        return videoTrack;
    }
}
