package media.icelink;

/**
 * A stream that a remote description announces and that no local stream answers yet: its media
 * kind, the index of its media description and the track id that the description gives it. The
 * connection hands it to the application, which creates the local stream to answer it.
 */
public class RemoteStream
{
    private final MediaKind type;
    private final int mediaIndex;
    private final String trackId;

    public RemoteStream(MediaKind type, int mediaIndex, String trackId)
    {
        this.type = type;
        this.mediaIndex = mediaIndex;
        this.trackId = trackId;
    }

    public MediaKind getType()
    {
        return type;
    }

    public int getMediaIndex()
    {
        return mediaIndex;
    }

    public String getTrackId()
    {
        return trackId;
    }
}
