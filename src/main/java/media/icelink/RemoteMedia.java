package media.icelink;

/**
 * The remote side of a call: the track that plays the audio and video it receives.
 */
public class RemoteMedia
{
    private final AudioTrack audioTrack;
    private VideoTrack videoTrack;

    public RemoteMedia(AudioTrack audioTrack)
    {
        this.audioTrack = audioTrack;
    }

    public RemoteMedia(AudioTrack audioTrack, VideoTrack videoTrack)
    {
        this.audioTrack = audioTrack;
        this.videoTrack = videoTrack;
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
