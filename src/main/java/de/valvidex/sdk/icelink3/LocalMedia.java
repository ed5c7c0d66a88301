package de.valvidex.sdk.icelink3;

import android.content.Context;
import android.view.View;

import de.valvidex.sdk.Config;
import de.valvidex.sdk.util.Util_Log;

import media.icelink.am;
import fm.icelink.android.a;
import fm.icelink.android.c;
import fm.icelink.android.d;
import media.icelink.c1;
import media.icelink.cd;
import media.icelink.ck;
import media.icelink.d1;
import media.icelink.dd;
import media.icelink.dm;
import media.icelink.ea;
import media.icelink.fm_2;
import media.icelink.gm;
import media.icelink.h1;
import media.icelink.hm;
import media.icelink.j6;
import media.icelink.k6;
import media.icelink.lm;
import media.icelink.mm;
import fm.icelink.openh264.f;
import fm.icelink.opus.e;
import media.icelink.r0;
import media.icelink.te;
import media.icelink.u0;
import media.icelink.vl;
import media.icelink.w0;
import media.icelink.y7;
import media.icelink.yl;

/**
 * A utility class to allow simpler access to IceLink video and audio sources.
 * It allows frame capture (snapshot).
 */
public class LocalMedia extends te<View> {
    private final String LOGTAG = "LocalMedia";
    private final int width = Config.VIDEO_CONFIG_WIDTH;
    private final int height = Config.VIDEO_CONFIG_HEIGHT;
    private final int frameRate = Config.VIDEO_CONFIG_FRAME_RATE;
    private final boolean enableSoftwareH264;
    private final c viewSink;
    private final vl videoConfig;
    /**
     * Volatile so that a frame stored by the capture handler is visible to callers of
     * getLastVideoFrame on other threads.
     */
    private volatile dm lastVideoFrame;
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
        this.viewSink = new c(context, ea.Cover);
        // fall back to 640x480 at 15 fps when no video configuration is set
        if (width == 0 && height == 0 && frameRate == 0) {
            this.videoConfig = new vl(640, 480, 15.0);
        } else {
            // Used whenever any of the three values is non-zero, so a partial configuration, such
            // as width and height with frame rate 0, is passed through unchanged.
            this.videoConfig = new vl(width, height, frameRate);
        }
        // Kept as the last step so that viewSink, videoConfig and context, which the create
        // methods below read, are already assigned.
        super.initialize();
    }

    private void logState() {
        Util_Log.i(LOGTAG, "local media state: " + this.getState().name());
    }

    /**
     * Each call adds a fresh set of handlers, so calling it more than once logs every event
     * repeatedly.
     */
    public void addStateLogging() {
        this.addOnVideoStarted(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "addOnVideoStarted");
            }
        });
        this.addOnAudioStarted(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "addOnAudioStarted");
            }
        });
        ((h1) this.getAudioTrack()).w0(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local audio track started");

            }
        });
        ((h1) this.getAudioTrack()).x0(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local audio track stopped");
            }
        });
        ((lm) this.getVideoTrack()).w0(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local video track started");
            }
        });
        ((lm) this.getVideoTrack()).x0(new j6() {
            @Override
            public void invoke() {
                logState();
                Util_Log.i(LOGTAG, "local video track stopped");
            }
        });

        ((lm) this.getVideoTrack()).U0().j(new k6<ck[]>() {
            @Override
            public void invoke(ck[] sourceInputs) {
                for (ck sourceInput : sourceInputs) {
                    Util_Log.d(LOGTAG, "sourceInputs: " + sourceInput.e());
                }
            }
        });
    }

    /**
     * Create an audio recorder.
     */
    @Override
    protected c1 createAudioRecorder(w0 audioCodec) {
        return new cd();
    }

    @Override
    protected d1 createAudioSource(r0 format) {
        return new a(context, format);
    }

    /**
     * Create an H.264 encoder.
     */
    @Override
    protected yl createH264Encoder() {
        // Returns null unless software H.264 was requested in the constructor.
        if (this.enableSoftwareH264) {
            return new f();
        }
        return null;
    }

    /**
     * Create an image converter.
     */
    @Override
    protected fm_2 createImageConverter(am format) {
        return new fm.icelink.yuv.a(format);
    }

    /**
     * Create an Opus encoder.
     */
    @Override
    protected u0 createOpusEncoder(r0 outputFormat) {
        return new e(outputFormat);
    }

    /**
     * Create a video recorder.
     */
    @Override
    protected gm createVideoRecorder(am videoCodec) {
        return new dd();
    }

    /**
     * Create a video source.
     */
    @Override
    protected hm createVideoSource() {
        return new d(viewSink, this.videoConfig);
    }

    @Override
    protected mm<View> createViewSink() {
        // No separate view sink is built here; getView reads from viewSink, the same object the
        // video source draws into.
        return null;
    }

    /**
     * Create a VP8 encoder.
     */
    @Override
    protected yl createVp8Encoder() {
        return new fm.icelink.vp8.c();
    }

    /**
     * Create a VP9 encoder.
     */
    @Override
    protected yl createVp9Encoder() {
        return new fm.icelink.vp9.c();
    }

    /**
     * Each call registers another handler, so calling it twice stores every frame twice.
     */
    public void enableFrameCapture() {
        ((y7) ((lm) this.getVideoTrack()).N0()).y(new k6<dm>() {
            @Override
            public void invoke(dm frame) {
                lastVideoFrame = frame;
            }
        });
    }

    /**
     * Returns null until enableFrameCapture has been called and a frame has arrived; only the
     * newest frame is kept, each one replacing the last.
     */
    public dm getLastVideoFrame() {
        return lastVideoFrame;
    }

    @Override
    public View getView() {
        return this.viewSink.j();
    }
}
