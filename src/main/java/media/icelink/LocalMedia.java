package media.icelink;

/**
 * The local side of a call: the track that captures and sends its audio.
 */
public class LocalMedia
{
    private final AudioTrack audioTrack;

    public LocalMedia(AudioTrack audioTrack)
    {
        this.audioTrack = audioTrack;
    }

    public AudioTrack getAudioTrack()
    {
        return audioTrack;
    }
}
