package media.icelink;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Gathers the local host candidates of one component: it binds a UDP socket on each local
 * address and reports each as a host candidate, then completes. The ICE transport checks from
 * the socket of its first candidate.
 */
public class IceGatherer {

    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final IceParameters localParameters;
    private final InetAddress[] addresses;
    private IceConnectionState state = IceConnectionState.New;
    private boolean closingExpected;
    private Failure failure;
    private IceGatherer alternate;
    private final ArrayList<DatagramSocket> sockets = new ArrayList<>();
    private final ArrayList<Candidate> candidates = new ArrayList<>();
    private final ArrayList<IdentifiedCallback<IceGatherer>> stateHandlers = new ArrayList<>();
    private final ArrayList<IdentifiedBiCallback<IceGatherer, Candidate>> candidateHandlers = new ArrayList<>();

    public IceGatherer(Object lock, IceParameters localParameters, InetAddress[] addresses) {
        this.lock = lock;
        this.localParameters = localParameters;
        this.addresses = addresses;
    }

    public String getId() {
        return id;
    }

    public IceParameters getLocalParameters() {
        return localParameters;
    }

    public IceConnectionState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public Failure getFailure() {
        return failure;
    }

    public boolean isClosingExpected() {
        return closingExpected;
    }

    public void setClosingExpected(boolean value) {
        closingExpected = value;
    }

    /**
     * The gatherer of the other component (RTCP) of the same stream, if any.
     */
    public IceGatherer getAlternate() {
        return alternate;
    }

    public void setAlternate(IceGatherer value) {
        alternate = value;
    }

    /**
     * Makes the gatherer of the other component on the same addresses, as this one's alternate.
     */
    public IceGatherer createAlternate() {
        IceGatherer other = new IceGatherer(lock, localParameters, addresses);
        other.alternate = this;
        alternate = other;
        return other;
    }

    public Candidate[] getCandidates() {
        synchronized (lock) {
            return candidates.toArray(new Candidate[0]);
        }
    }

    /**
     * The socket bound for the first gathered candidate, or null before one.
     */
    public DatagramSocket getSocket() {
        synchronized (lock) {
            return sockets.isEmpty() ? null : sockets.get(0);
        }
    }

    /**
     * Hands the first candidate's socket over to the ICE transport; the gatherer no longer
     * closes it.
     */
    DatagramSocket takeSocket() {
        synchronized (lock) {
            return sockets.isEmpty() ? null : sockets.remove(0);
        }
    }

    public void addOnStateChange(IdentifiedCallback<IceGatherer> handler) {
        synchronized (lock) {
            stateHandlers.add(handler);
        }
    }

    public void removeOnStateChange(IdentifiedCallback<IceGatherer> handler) {
        synchronized (lock) {
            Asn1Utils.removeById(stateHandlers, handler.getId());
        }
    }

    public void addOnLocalCandidate(IdentifiedBiCallback<IceGatherer, Candidate> handler) {
        synchronized (lock) {
            candidateHandlers.add(handler);
        }
    }

    public void removeOnLocalCandidate(IdentifiedBiCallback<IceGatherer, Candidate> handler) {
        synchronized (lock) {
            Asn1Utils.removeById(candidateHandlers, handler.getId());
        }
    }

    private boolean setState(IceConnectionState value) {
        ArrayList<IdentifiedCallback<IceGatherer>> handlers;
        synchronized (lock) {
            if (state == value || state == IceConnectionState.Closed || state == IceConnectionState.Failed) {
                return false;
            }
            state = value;
            handlers = new ArrayList<>(stateHandlers);
        }
        for (IdentifiedCallback<IceGatherer> handler : handlers) {
            handler.invoke(this);
        }
        return true;
    }

    /**
     * Binds a socket on each address and reports its host candidate; fails when none binds.
     */
    public void start() {
        if (!setState(IceConnectionState.Gathering)) {
            return;
        }
        for (InetAddress address : addresses) {
            DatagramSocket socket;
            try {
                socket = new DatagramSocket(new InetSocketAddress(address, 0));
            } catch (java.io.IOException ex) {
                Log.getLoggerFor(IceGatherer.class).warnException("Could not bind to " + address + ".", ex);
                continue;
            }
            // Host candidates of the first address rank first (RFC 8445 5.1.2.1, type preference 126).
            long priority = (126L << 24) + ((65535L - sockets.size()) << 8) + 255;
            Candidate candidate = new Candidate(CandidateType.Host, address.getHostAddress(), socket.getLocalPort(), priority);
            ArrayList<IdentifiedBiCallback<IceGatherer, Candidate>> handlers;
            synchronized (lock) {
                sockets.add(socket);
                candidates.add(candidate);
                handlers = new ArrayList<>(candidateHandlers);
            }
            for (IdentifiedBiCallback<IceGatherer, Candidate> handler : handlers) {
                handler.invoke(this, candidate);
            }
        }
        if (getCandidates().length == 0) {
            failure = new Failure(FailureType.ConnectionTransportStartError, "No local address could be bound.");
            setState(IceConnectionState.Failed);
            return;
        }
        setState(IceConnectionState.Complete);
    }

    /**
     * Stops gathering for the other component: its gatherer is closed and dropped.
     */
    public void removeAlternate() {
        IceGatherer current = alternate;
        alternate = null;
        if (current != null) {
            current.setClosingExpected(true);
            current.stop();
        }
    }

    /**
     * Closes the sockets that no ICE transport took over. Answers false if stopped already.
     */
    public boolean stop() {
        synchronized (lock) {
            if (state == IceConnectionState.Closed || state == IceConnectionState.Failed) {
                return false;
            }
        }
        setState(IceConnectionState.Closing);
        ArrayList<DatagramSocket> current;
        synchronized (lock) {
            current = new ArrayList<>(sockets);
            sockets.clear();
        }
        for (DatagramSocket socket : current) {
            socket.close();
        }
        return setState(IceConnectionState.Closed);
    }
}
