/*
 * Pipe that passes each audio frame, with the latency for that frame's format, to an
 * AudioCollection that synchronizes it. The collection calls back into raiseFrame, which emits the
 * frame downstream. Child and timestamp settings and destruction are also passed on to that
 * collection.
 */
package media.icelink;

public class AudioSynchronizer extends ScaledTrack implements TimedNode {

    public AudioSynchronizer(RtpCodecInfo codecInfo) {
        // Each of the two base-class arguments is a separate clone() of codecInfo.
        super(codecInfo.clone(), codecInfo.clone());

        // The callback routes frames released by the collection back through raiseFrame, so output
        // leaves through this pipe.
        frameRaiser = new AudioCollection(new IdentifiedCallback<AudioFrame>() {
            @Override
            public void invoke(AudioFrame args) {
                raiseFrame(args);
            }

            @Override
            public String getId() {
                return "fm.icelink.MediaPipe<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.AudioPipe,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat>.raiseFrame";
            }
        });
    }

    private AudioCollection frameRaiser;

    @Override
    protected void onDestroy() {
        // Destroys the collection created in the constructor; the destroy step is not repeated
        // anywhere else in this class.
        frameRaiser.destroy();
    }

    @Override
    public void setChildren(boolean recurse, TimedNode[] timedNodes) {
        frameRaiser.setChildren(recurse, timedNodes);
    }

    @Override
    public void setTimestamp2(long timestamp) {
        frameRaiser.setTimestamp2(timestamp);
    }

    @Override
    protected void processFrame(AudioFrame audioFrame, DelayedStream args) {
        // Frames are not raised here directly; they are raised later through the collection's
        // callback.
        frameRaiser.synchronize(audioFrame, super.getLatencyFor(args.getFormat()));
    }

    @Override
    public String getDescription() {
        return "Audio Synchronizer";
    }
}
