package media.icelink;

/**
 * Base class for implementing scalable pipes.
 *
 */
public abstract class ScaledTrack
        extends MediaPipe<VideoTrack2, TrackCollection, Session, MediaTrackCollection, ScaledTrack, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>
        implements MediaPipe2<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>,
        VideoTrack2,
        Session,
        MediaTrack<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>,
        MediaFilter<VideoTrack2, Session, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo>,
        ManagedResource,
        Destroyable {

    /**
     * Accesses the current scaled X value of a scaled track.
     */
    public double getScaleX() {
        return this.scaleX;
    }

    /**
     * Both factors start at 1, meaning no scaling. A factor of 1 never touches a buffer.
     */
    private double scaleX = 1;
    private double scaleY = 1;

    public AudioCodecFormat getSecondRoute() {
        // Null until an output format is set; otherwise the format in RTP payload form.
        RtpCodecInfo super2Route = super.getOutputFormat();
        if (((super2Route != null))) {
            return super2Route.toRtpPayload();
        }
        return null;
    }
    /**
     * Audio output route (read only).
     */
    public AudioCodecFormat getRoute() {
        return this.getSecondRoute();
    }

    public AudioCodecFormat getFirstRoute() {
        // Reads the input format rather than the output one.
        RtpCodecInfo super1Route = super.getFormat();
        if (((super1Route != null))) {
            return super1Route.toRtpPayload();
        }
        return null;
    }

    /**
     * Accesses the current scaled Y value of a scaled track.
     */
    public double getScaleY() {
        return this.scaleY;
    }

    /**
     * Process audio stream filter tracks.
     * @param frame AudioFrame being received.
     * @return The result of the base implementation.
     */
    @Override
    public boolean receiveFrame(AudioFrame frame) {
        // X scaling happens on receive, and only when the input format is PCM. Other frames pass
        // through unchanged.
        if (super.getFormat().isPcm()) {
            // Scale a single buffer from the frame.
            DelayedStream pcmStream = frame.findBufferByName(RtpCodecInfo.getPcmName());
            if ((pcmStream != null)) {
                // Skipping factor 1 leaves any factor already on the buffer in place.
                if (this.getScaleX() != 1) {
                    pcmStream.setScaleFactor(this.getScaleX());
                }
            }
        }
        return super.receiveFrame(frame);
    }

    /**
     * Raise an audio frame to all listeners.
     * @param frame AudioFrame being raised.
     */
    protected void applyScaleY(AudioFrame frame) {
        // Y scaling mirrors receiveFrame but checks the output format, before the frame is raised
        // to listeners.
        if (super.getOutputFormat().isPcm()) {
            // Scale a single buffer from the frame.
            DelayedStream pcmStream = frame.findBufferByName(RtpCodecInfo.getPcmName());
            if ((pcmStream != null)) {
                if (this.getScaleY() != 1) {
                    pcmStream.setScaleFactor(this.getScaleY());
                }
            }
        }
        super.raiseFrame(frame);
    }


    /**
     * Create a scaled track without converter.
     * @param route Audio route.
     */
    public ScaledTrack(RtpCodecInfo route) {
        // A null source route means there is no conversion stage.
        super(null, route);
    }

    /**
     * Create a scaled track.
     * @param sourceRoute Source audio route.
     * @param route Converted audio route.
     */
    public ScaledTrack(RtpCodecInfo sourceRoute, RtpCodecInfo route) {
        super(sourceRoute, route);
    }

        /**
     * Create a first wrapper object.
     * @param track Track to wrap.
     */
    @Override
    protected MediaTrackCollection createInputCollection(VideoTrack2 track) {
        return new MediaTrackCollection(track);
    }

    /**
     * Create second wrapper object.
     * @param session Session to wrap.
     */
    @Override
    protected TrackCollection createOutputCollection(Session session) {
        return new TrackCollection(session);
    }

}
