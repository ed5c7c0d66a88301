package media.icelink;

/**
 * The local side of a call: the track that captures and sends its audio and video.
 */
public class LocalMedia
{
    private final AudioTrack audioTrack;
    private VideoTrack videoTrack;

    public LocalMedia(AudioTrack audioTrack)
    {
        this.audioTrack = audioTrack;
    }

    public LocalMedia(AudioTrack audioTrack, VideoTrack videoTrack)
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
