package media.icelink;

/**
 * The remote side of a call: the track that plays the audio it receives.
 */
public class RemoteMedia
{
    private final AudioTrack audioTrack;

    public RemoteMedia(AudioTrack audioTrack)
    {
        this.audioTrack = audioTrack;
    }

    public AudioTrack getAudioTrack()
    {
        return audioTrack;
    }
}
