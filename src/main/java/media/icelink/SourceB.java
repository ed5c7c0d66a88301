package media.icelink;

/**
 * A video output: a pipe whose frame constraints its video inputs are checked against.
 */
public interface SourceB extends MediaPipe2<SourceB, FrameRateNode, EventArgs, VideoFrame, FrameCollection, VideoFormat>, ManagedResource, Destroyable {
    double getMinFrameRateLimit();

    double getMinHeight();

    double getMaxFrameRate2();

    double getMinBitrate();

    double getMaxLatency();

    double getMaxDelay();

    Size3 getFrameRateRange();

    Size3 getBitrateRange();

    Size3 getLatencyRange();
}
