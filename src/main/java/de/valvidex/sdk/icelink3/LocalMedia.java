/*
 * Adapts an IceLink local media base class to Android by supplying the camera, microphone,
 * encoders and sinks it asks for through its create methods. Camera frames go to a CameraPreview
 * whose view is exposed by getView, and audio comes from AudioRecordSource; both recorder slots
 * get null sinks. Video size and frame rate come from Config, with a fixed fallback when all three
 * settings are zero. Optional helpers attach logging callbacks to the tracks, or keep the most
 * recent video frame in a volatile field for snapshots.
 */
package de.valvidex.sdk.icelink3;

import android.content.Context;
import android.view.View;

import de.valvidex.sdk.Config;
import de.valvidex.sdk.util.Util_Log;

import fm.icelink.android.AudioRecordSource;
import fm.icelink.android.CameraPreview;
import fm.icelink.android.CameraSource;
import fm.icelink.openh264.H264Encoder;
import fm.icelink.opus.OpusEncoder;
import fm.icelink.vp8.Vp8Encoder;
import fm.icelink.vp9.Vp9Encoder;
import fm.icelink.yuv.ImageConverter;
import media.icelink.AbstractViewHost;
import media.icelink.Action;
import media.icelink.AggregateMediaConstraints;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioSink;
import media.icelink.AudioSource;
import media.icelink.Handler2;
import media.icelink.MediaTrackBase;
import media.icelink.NullAudioSink;
import media.icelink.NullVideoSink;
import media.icelink.RtpCodecInfo;
import media.icelink.ScaleMode;
import media.icelink.SizedBufferLayout;
import media.icelink.SourceInput;
import media.icelink.TargetedVideoEncoder;
import media.icelink.VideoConfig;
import media.icelink.VideoEncoderBase;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * A utility class to allow simpler access to IceLink video and audio sources.
 * It allows frame capture (snapshot).
 */
public class LocalMedia extends media.icelink.LocalMedia<View> {
    private final String LOGTAG = "LocalMedia";
    /**
     * Width, height and frame rate are read from Config; the constructor treats all three being
     * zero as "not configured".
     */
    private final int width = Config.VIDEO_CONFIG_WIDTH;
    private final int height = Config.VIDEO_CONFIG_HEIGHT;
    private final int frameRate = Config.VIDEO_CONFIG_FRAME_RATE;
    private final boolean enableSoftwareH264;
    private final CameraPreview viewSink;
    private final VideoConfig videoConfig;
    /**
     * Volatile so that a getLastVideoFrame call on any thread sees the latest frame written by the
     * frame handler; it stays null until the first frame arrives.
     */
    private volatile VideoFrame lastVideoFrame;
    protected Context context;

    /**
     * Create a new instance of LocalMedia.
     *
     * @param context        Android context.
     */
    public LocalMedia(final Context context, final boolean enableSoftwareH264, final boolean enableAudio, final boolean enableVideo, AecContext aecContext) {
        super(enableAudio, enableVideo, aecContext);
        this.enableSoftwareH264 = enableSoftwareH264;
        this.context = context;
        // The same preview is handed to CameraSource in createVideoSource and supplies the view
        // returned by getView, so the camera renders into that view.
        this.viewSink = new CameraPreview(context, ScaleMode.Cover);
        // fall back to 640x480 at 15 fps when no video configuration is set
        if (width == 0 && height == 0 && frameRate == 0) {
            // Only the all-zero case falls back; with 1280, 720 and 0 the else branch builds
            // VideoConfig(1280, 720, 0), passing the zero frame rate through unchanged.
            this.videoConfig = new VideoConfig(640, 480, 15.0);
        } else {
            this.videoConfig = new VideoConfig(width, height, frameRate);
        }
        // Called last so that context, viewSink, videoConfig and enableSoftwareH264, which the
        // create methods read, are already assigned.
        super.initialize();
    }

    private void logState() {
        Util_Log.i(LOGTAG, "local media state: " + this.getState().name());
    }

    /**
     * Call after construction; each callback logs the current media state and then an event label,
     * and each call registers another full set of callbacks.
     */
    public void addStateLogging() {
        this.addOnVideoStarted(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "addOnVideoStarted");
            }
        });
        this.addOnAudioStarted(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "addOnAudioStarted");
            }
        });
        this.getAudioTrack().addOnStarted(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local audio track started");

            }
        });
        this.getAudioTrack().addOnStopped(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local audio track stopped");
            }
        });
        this.getVideoTrack().addOnStarted(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local video track started");
            }
        });
        this.getVideoTrack().addOnStopped(new Action() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local video track stopped");
            }
        });

        // The source inputs arrive asynchronously through the promise, and the name of each one is
        // logged at debug level.
        this.getVideoTrack().getSourceInputs().then(new Handler2<SourceInput[]>() {
            @Override
            public void invoke(SourceInput[] sourceInputs) {
                for (SourceInput sourceInput : sourceInputs) {
                    Util_Log.d(LOGTAG, "sourceInputs: " + sourceInput.getName());
                }
            }
        });
    }

    /**
     * Create an audio recorder.
     */
    @Override
    protected AudioSink createAudioRecorder(RtpCodecInfo audioCodec) {
        // A null sink, so local audio is not recorded.
        return new NullAudioSink();
    }

    @Override
    protected AudioSource createAudioSource(AudioCodecFormat format) {
        return new AudioRecordSource(context, format);
    }

    /**
     * Create an H.264 encoder.
     */
    @Override
    protected VideoEncoderBase createH264Encoder() {
        // With the constructor flag false this returns null, so no software H.264 encoder is
        // supplied.
        if (this.enableSoftwareH264) {
            return new H264Encoder();
        }
        return null;
    }

    /**
     * Create an image converter.
     */
    @Override
    protected AggregateMediaConstraints createImageConverter(VideoFormat format) {
        return new ImageConverter(format);
    }

    /**
     * Create an Opus encoder.
     */
    @Override
    protected SizedBufferLayout createOpusEncoder(AudioCodecFormat outputFormat) {
        return new OpusEncoder(outputFormat);
    }

    /**
     * Create a video recorder.
     */
    @Override
    protected MediaTrackBase createVideoRecorder(VideoFormat videoCodec) {
        return new NullVideoSink();
    }

    /**
     * Create a video source.
     */
    @Override
    protected TargetedVideoEncoder createVideoSource() {
        // Captures with the configured size and rate and renders into the shared viewSink.
        return new CameraSource(viewSink, this.videoConfig);
    }

    @Override
    protected AbstractViewHost<View> createViewSink() {
        // Returns null because getView is overridden to return the CameraPreview's view.
        return null;
    }

    /**
     * Create a VP8 encoder.
     */
    @Override
    protected VideoEncoderBase createVp8Encoder() {
        return new Vp8Encoder();
    }

    /**
     * Create a VP9 encoder.
     */
    @Override
    protected VideoEncoderBase createVp9Encoder() {
        return new Vp9Encoder();
    }

    /**
     * Each call adds another handler; every one of them overwrites the same field, so the stored
     * frame is always the most recent one.
     */
    public void enableFrameCapture() {
        this.getVideoTrack().addFrameHandler(new Handler2<VideoFrame>() {
            @Override
            public void invoke(VideoFrame frame) {
                lastVideoFrame = frame;
            }
        });
    }

    /**
     * Returns null until enableFrameCapture has been called and a frame has arrived.
     */
    public VideoFrame getLastVideoFrame() {
        return lastVideoFrame;
    }

    @Override
    public View getView() {
        return this.viewSink.getView();
    }
}
