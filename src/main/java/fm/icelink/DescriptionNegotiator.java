package fm.icelink;

import java.util.HashMap;
import media.icelink.Failure;
import media.icelink.SessionDescriptionPayload;
import media.icelink.ThreadSafeRandom;

/**
 * The base of a connection's SDP negotiator: it takes each local and remote description that the
 * connection sets, keeps the session id of the descriptions it writes, and maps a stream's index
 * to the index of its media description in the negotiated descriptions.
 */
public abstract class DescriptionNegotiator<TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>
{
    private final long sessionId = ThreadSafeRandom.nextLong() & Long.MAX_VALUE;
    private final HashMap<Integer, Integer> mediaIndices = new HashMap<Integer, Integer>();

    /**
     * The session id of the origin line of the descriptions this side writes.
     */
    public long getSessionId()
    {
        return sessionId;
    }

    /**
     * The index of the media description that stands for the stream with the given index, or -1
     * when no description has placed the stream yet.
     */
    public int getMediaIndex(int streamIndex)
    {
        synchronized (mediaIndices)
        {
            Integer mediaIndex = mediaIndices.get(streamIndex);
            return mediaIndex == null ? -1 : mediaIndex.intValue();
        }
    }

    protected void setMediaIndex(int streamIndex, int mediaIndex)
    {
        synchronized (mediaIndices)
        {
            mediaIndices.put(streamIndex, mediaIndex);
        }
    }

    /**
     * Takes a description that the connection sets: a local one is the one this side sends, a
     * remote one is checked against the local streams. Returns the failure that makes the
     * description unusable, or null.
     */
    public abstract Failure setDescription(SessionDescriptionPayload description, boolean local);
}
