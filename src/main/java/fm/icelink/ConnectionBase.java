package fm.icelink;

import java.util.ArrayList;
import media.icelink.BundlePolicy;
import media.icelink.Callback2;
import media.icelink.CandidateFilter;
import media.icelink.ConnectionState3;
import media.icelink.ConnectionStateMachine2;
import media.icelink.Failure;
import media.icelink.FailureType;
import media.icelink.Log;
import media.icelink.Promise;
import media.icelink.SessionDescriptionPayload;
import media.icelink.SignalingState;
import media.icelink.Strings;
import media.icelink.TrickleMode;
import media.icelink.UuidFactory;

/**
 * The base of a peer connection: its id, its lock, its connection and signalling states, its
 * last failure and its settings, and the entry points that hand offers, descriptions and remote
 * candidates to the connection's own work.
 */
public abstract class ConnectionBase<TConnection extends ConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>
{
    /**
     * The connection's lock; the connection hands it to its streams and transports.
     */
    protected final Object n;
    private final String id = UuidFactory.newUuid().toString();
    private final ConnectionStateMachine2 stateMachine = new ConnectionStateMachine2();
    private SignalingState signalingState = SignalingState.Stable;
    private BundlePolicy bundlePolicy = BundlePolicy.MaxBundle;
    private Failure error;
    private boolean trickleIce = true;
    private int timeout = 15000;
    private boolean timeoutIncludesGathering;
    private String sessionName;
    private CandidateFilter iceGatherPolicy = CandidateFilter.All;
    private int deadStreamTimeout = 30000;
    private media.icelink.IceServer[] iceServers = new media.icelink.IceServer[0];
    private final ArrayList<Callback2<TConnection>> stateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<TConnection>> gatheringStateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<TConnection>> iceConnectionStateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<Candidate>> localCandidateHandlers = new ArrayList<>();

    /**
     * Creates the base around the lock that the connection, its streams and its transports share.
     */
    protected ConnectionBase(Object lock)
    {
        n = lock;
    }

    public String getId()
    {
        return id;
    }

    public ConnectionState3 getState()
    {
        return stateMachine.getObject();
    }

    /**
     * Whether the connection is closing, failing, closed or failed.
     */
    public boolean isTerminatingOrTerminated()
    {
        ConnectionState3 state = getState();
        return state == ConnectionState3.Closing || state == ConnectionState3.Closed || state == ConnectionState3.Failing
            || state == ConnectionState3.Failed;
    }

    public Failure getError()
    {
        return error;
    }

    public BundlePolicy getBundlePolicy()
    {
        return bundlePolicy;
    }

    public void setBundlePolicy(BundlePolicy value)
    {
        bundlePolicy = value;
    }

    public SignalingState getSignalingState()
    {
        return signalingState;
    }

    protected void setSignalingState(SignalingState value)
    {
        signalingState = value;
    }

    /**
     * Whether local candidates are raised as they are found (true) or wait in the description
     * until gathering completes (false).
     */
    public boolean getTrickleIce()
    {
        return trickleIce;
    }

    public void setTrickleIce(boolean value)
    {
        trickleIce = value;
    }

    /**
     * How long, in milliseconds, the connection may take to connect before it fails.
     */
    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int value)
    {
        timeout = value;
    }

    /**
     * Whether the connect timeout runs from Initializing, so that it covers gathering (true), or
     * from Connecting (false).
     */
    public boolean getTimeoutIncludesGathering()
    {
        return timeoutIncludesGathering;
    }

    public void setTimeoutIncludesGathering(boolean value)
    {
        timeoutIncludesGathering = value;
    }

    /**
     * The session name of the descriptions the connection writes (null writes "-").
     */
    public String getSessionName()
    {
        return sessionName;
    }

    public void setSessionName(String value)
    {
        sessionName = value;
    }

    /**
     * Whether the gatherers report every local candidate or leave host candidates out.
     */
    public CandidateFilter getIceGatherPolicy()
    {
        return iceGatherPolicy;
    }

    public void setIceGatherPolicy(CandidateFilter value)
    {
        iceGatherPolicy = value;
    }

    /**
     * How long, in milliseconds, a connected candidate pair may go without an answered check
     * before its ICE transport counts as disconnected (0 for no limit).
     */
    public int getDeadStreamTimeout()
    {
        return deadStreamTimeout;
    }

    public void setDeadStreamTimeout(int value)
    {
        deadStreamTimeout = value;
    }

    /**
     * The STUN servers that the gatherers ask for server-reflexive candidates.
     */
    public media.icelink.IceServer[] getIceServers()
    {
        return iceServers;
    }

    public void setIceServers(media.icelink.IceServer[] value)
    {
        iceServers = value;
    }

    /**
     * The trickle mode the descriptions announce: full trickle while candidates are raised as
     * they are found, none while they wait in the description.
     */
    public TrickleMode getTrickleMode()
    {
        return trickleIce ? TrickleMode.FullTrickle : TrickleMode.NotSupported;
    }

    /**
     * The session id of the connection's descriptions, which its data streams also take.
     */
    public String getSessionId()
    {
        return String.valueOf(getNegotiator().getSessionId());
    }

    protected boolean transitionState(ConnectionState3 state)
    {
        return transitionState(state, null);
    }

    /**
     * Moves to the given state if the connection state lifecycle allows it, keeping the failure
     * that caused it, and raises the state change.
     */
    boolean transitionState(ConnectionState3 state, Failure failure)
    {
        synchronized (n)
        {
            if (!stateMachine.tryRefresh(state))
            {
                return false;
            }
            if (failure != null)
            {
                error = failure;
            }
            Log.info(Strings.format("Setting connection {0} state to {1}.", id, Strings.toLower(state.toString())));
        }
        onStateChanged();
        // Local candidates found before the connection connects are held back until then.
        if (state == ConnectionState3.Connecting && trickleIce)
        {
            raiseHeldCandidates();
        }
        return true;
    }

    /**
     * Raises the state change to the handlers.
     */
    protected void onStateChanged()
    {
        raise(stateChangeHandlers);
    }

    public void addOnStateChange(Callback2<TConnection> value)
    {
        stateChangeHandlers.add(value);
    }

    public void addOnGatheringStateChange(Callback2<TConnection> value)
    {
        gatheringStateChangeHandlers.add(value);
    }

    public void addOnIceConnectionStateChange(Callback2<TConnection> value)
    {
        iceConnectionStateChangeHandlers.add(value);
    }

    public void addOnLocalCandidate(Callback2<Candidate> value)
    {
        localCandidateHandlers.add(value);
    }

    protected void raiseGatheringStateChange(TConnection connection)
    {
        raise(gatheringStateChangeHandlers);
    }

    protected void raiseIceConnectionStateChange(TConnection connection)
    {
        raise(iceConnectionStateChangeHandlers);
    }

    protected void raiseLocalCandidate(Candidate candidate)
    {
        for (Callback2<Candidate> handler : new ArrayList<>(localCandidateHandlers))
        {
            handler.invoke(candidate);
        }
    }

    private void raise(ArrayList<Callback2<TConnection>> handlers)
    {
        TConnection connection = getInstance();
        for (Callback2<TConnection> handler : new ArrayList<>(handlers))
        {
            handler.invoke(connection);
        }
    }

    /**
     * Creates an offer; the promise resolves once the connection has built it.
     */
    public Promise<SessionDescriptionPayload> createOffer()
    {
        Promise<SessionDescriptionPayload> promise = new Promise<>();
        try
        {
            doCreateOffer(promise);
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
        return promise;
    }

    /**
     * Checks a description and hands it to applyDescription; returns the failure that refuses it,
     * or null once it is applied.
     */
    protected Failure processDescription(SessionDescriptionPayload description, boolean local)
    {
        if (description == null || description.getSdpMessage() == null)
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception(Strings.format("The {0} description has no SDP message.",
                local ? "local" : "remote")));
        }
        if (description.getRole() == null)
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception("The description is neither an offer nor an answer."));
        }
        if (!description.isOffer() && getSignalingState() != (local ? SignalingState.HaveRemoteOffer : SignalingState.HaveLocalOffer))
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception(Strings.format("Cannot set a {0} answer without a {1} offer.",
                local ? "local" : "remote", local ? "remote" : "local")));
        }
        return applyDescription(description, local);
    }

    /**
     * Gives the description to the negotiator, which keeps a local one and checks a remote one
     * against the streams.
     */
    protected Failure applyDescription(SessionDescriptionPayload description, boolean local)
    {
        return getNegotiator().setDescription(description, local);
    }

    /**
     * Records a stream that the connection adopts.
     */
    protected void addStream(TStream stream)
    {
        Log.debug(Strings.format("Connection {0} adds stream {1}.", id, stream.toString()));
    }

    /**
     * Records a stream that the connection drops because the remote peer removed it.
     */
    protected void removeStream(TStream stream)
    {
        Log.debug(Strings.format("Connection {0} removes stream {1}.", id, stream.toString()));
    }

    /**
     * Checks a remote candidate before the connection takes it: it must carry an SDP candidate
     * attribute and a media index.
     */
    void prepareRemoteCandidate(Candidate candidate)
    {
        if (candidate.getSdpCandidateAttribute() == null || candidate.getSdpMediaIndex() < 0)
        {
            throw new RuntimeException(new Exception("The remote candidate has no SDP candidate attribute or media index."));
        }
    }

    /**
     * Creates the answer to the remote offer; the promise resolves once the connection has built
     * it.
     */
    public Promise<SessionDescriptionPayload> createAnswer()
    {
        Promise<SessionDescriptionPayload> promise = new Promise<>();
        try
        {
            doCreateAnswer(promise);
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
        return promise;
    }

    public Promise<SessionDescriptionPayload> setLocalDescription(SessionDescriptionPayload description)
    {
        Promise<SessionDescriptionPayload> promise = new Promise<>();
        doSetLocalDescription(promise, description);
        return promise;
    }

    public Promise<SessionDescriptionPayload> setRemoteDescription(SessionDescriptionPayload description)
    {
        Promise<SessionDescriptionPayload> promise = new Promise<>();
        doSetRemoteDescription(promise, description);
        return promise;
    }

    /**
     * Adds a candidate of the remote peer; the promise resolves with it, or with null when the
     * connection does not use it.
     */
    public Promise<Candidate> addRemoteCandidate(Candidate candidate)
    {
        Promise<Candidate> promise = new Promise<>();
        try
        {
            prepareRemoteCandidate(candidate);
            doAddRemoteCandidate(promise, candidate);
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
        return promise;
    }

    protected abstract boolean doCreateOffer(Promise<SessionDescriptionPayload> promise);

    protected abstract boolean doCreateAnswer(Promise<SessionDescriptionPayload> promise);

    protected abstract void doSetLocalDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description);

    protected abstract void doSetRemoteDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description);

    protected abstract void doAddRemoteCandidate(Promise<Candidate> promise, Candidate candidate);

    public abstract SessionDescriptionPayload getRemoteDescription();

    public abstract TStream[] getStreams();

    protected abstract TConnection getInstance();

    /**
     * The connection as its base type.
     */
    protected abstract ConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel> getConnectionBase();

    /**
     * Raises the local candidates that were held back until the connection connects.
     */
    protected abstract void raiseHeldCandidates();

    /**
     * The connection's SDP negotiator.
     */
    abstract DescriptionNegotiator<TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel> getNegotiator();
}
