package fm.icelink;

import java.util.ArrayList;
import media.icelink.BundlePolicy;
import media.icelink.Callback2;
import media.icelink.ConnectionState3;
import media.icelink.ConnectionStateMachine2;
import media.icelink.Failure;
import media.icelink.Log;
import media.icelink.Promise;
import media.icelink.SessionDescriptionPayload;
import media.icelink.SignalingState;
import media.icelink.Strings;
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
    protected final Object n = new Object();
    private final String id = UuidFactory.newUuid().toString();
    private final ConnectionStateMachine2 stateMachine = new ConnectionStateMachine2();
    private SignalingState signalingState = SignalingState.Stable;
    private BundlePolicy bundlePolicy = BundlePolicy.Balanced;
    private Failure error;
    private boolean trickleIce = true;
    private int timeout = 15000;
    private final ArrayList<Callback2<TConnection>> stateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<TConnection>> gatheringStateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<TConnection>> iceConnectionStateChangeHandlers = new ArrayList<>();
    private final ArrayList<Callback2<Candidate>> localCandidateHandlers = new ArrayList<>();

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
            doAddRemoteCandidate(promise, candidate);
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
        return promise;
    }

    protected abstract boolean doCreateOffer(Promise<SessionDescriptionPayload> promise);

    protected abstract void doSetLocalDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description);

    protected abstract void doSetRemoteDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description);

    protected abstract void doAddRemoteCandidate(Promise<Candidate> promise, Candidate candidate);

    public abstract SessionDescriptionPayload getRemoteDescription();

    public abstract TStream[] getStreams();

    protected abstract TConnection getInstance();
}
