package media.icelink;

import java.util.ArrayList;
import fm.icelink.Candidate;

/**
 * The base of every stream that a connection negotiates: its id and media kind, its direction,
 * its state, its place in the connection (the connection's id and lock, the stream's index and media id),
 * its local ICE credentials, the local candidates gathered for it, and the description
 * that the last negotiation settled for it.
 */
public abstract class StreamBase
{
    private final String id = UuidFactory.newUuid().toString();
    private final MediaKind type;
    private MediaDirection direction = MediaDirection.SendReceive;
    private NegotiatedDescription negotiatedDescription;
    private String connectionId;
    private Object connectionLock;
    private int index = -1;
    private String mediaId;
    private IceParameters localParameters;
    private boolean disabled;
    private final ConnectionStateMachine3 stateMachine = new ConnectionStateMachine3();
    private final ArrayList<Candidate> localCandidates = new ArrayList<Candidate>();

    public StreamBase(MediaKind type)
    {
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public MediaKind getType()
    {
        return type;
    }

    public MediaDirection getDirection()
    {
        return direction;
    }

    public void setDirection(MediaDirection value)
    {
        direction = value;
    }

    public ConnectionState5 getState()
    {
        return stateMachine.getObject();
    }

    /**
     * Moves the stream to the given state if its lifecycle allows it from the current one.
     */
    public boolean setState(ConnectionState5 value)
    {
        return stateMachine.tryRefresh(value);
    }

    NegotiatedDescription getNegotiatedDescription()
    {
        return negotiatedDescription;
    }

    void setNegotiatedDescription(NegotiatedDescription value)
    {
        negotiatedDescription = value;
    }

    /**
     * The id of the connection that adopted the stream; null while no connection holds it.
     */
    public String getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(String value)
    {
        connectionId = value;
    }

    protected Object getConnectionLock()
    {
        return connectionLock;
    }

    public void setConnectionLock(Object value)
    {
        connectionLock = value;
    }

    /**
     * The stream's index among the connection's streams, which is its media index in the
     * connection's descriptions.
     */
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int value)
    {
        index = value;
    }

    /**
     * The media id that ties the stream to its media description (and to a bundle group).
     */
    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String value)
    {
        mediaId = value;
    }

    public IceParameters getLocalParameters()
    {
        return localParameters;
    }

    public void setLocalParameters(IceParameters value)
    {
        localParameters = value;
    }

    /**
     * Whether the negotiation turned the stream down; a disabled stream is left out when the
     * connection waits for its streams to come up.
     */
    public boolean getDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean value)
    {
        disabled = value;
    }

    public void addLocalCandidate(Candidate candidate)
    {
        synchronized (localCandidates)
        {
            localCandidates.add(candidate);
        }
    }

    /**
     * Drops the local candidates of one component, as when RTCP is multiplexed onto RTP and the
     * RTCP component's candidates are no longer offered.
     */
    public void removeLocalCandidates(int component)
    {
        synchronized (localCandidates)
        {
            for (Candidate candidate : new ArrayList<Candidate>(localCandidates))
            {
                if (candidate.getSdpCandidateAttribute().getComponent() == component)
                {
                    localCandidates.remove(candidate);
                }
            }
        }
    }

    public Candidate[] getLocalCandidates()
    {
        synchronized (localCandidates)
        {
            return localCandidates.toArray(new Candidate[0]);
        }
    }
}
