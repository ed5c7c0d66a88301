package media.icelink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.RequestMessage;
import fm.icelink.stun.ResponseMessage;
import fm.icelink.stun.StunMessage;
import fm.icelink.stun.Username;
import fm.icelink.stun.ice.IceControlledAttribute;
import fm.icelink.stun.ice.IceControllingAttribute;

/**
 * The ICE transport of one component over UDP: it checks the pair of its local socket and the
 * remote candidate's address with STUN binding requests (username "remote:local" fragments),
 * answers the peer's checks, is connected once a check of its own is answered, and then carries
 * the other datagrams of the pair to its receivers. Built with transport options, it checks a
 * connected pair again at their keep-alive interval, counts as disconnected when no check is
 * answered within their consent timeout (and connected again on the next answer), and takes
 * datagrams from every remote candidate's address where their receive mode is All. With ICE
 * negotiation disabled it takes relayed remote candidates only.
 */
public class IceTransport extends ReadyHandler {

    private static final int CHECK_INTERVAL_MILLIS = 50;

    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final String connectionId;
    private IceState state = IceState.New;
    private final ArrayList<IdentifiedCallback<IceTransport>> stateHandlers = new ArrayList<>();
    private final ArrayList<Callback2<DataBuffer2>> receivers = new ArrayList<>();
    private DatagramSocket socket;
    private InetSocketAddress remoteAddress;
    private String localFragment;
    private String remoteFragment;
    private static final long CHECK_TIMEOUT_MILLIS = 10000;
    private long tieBreaker;
    private DataBuffer2 pendingCheck;
    private long pendingCheckSent;
    private IceRole pendingCheckRole;
    private final java.util.HashMap<java.nio.ByteBuffer, Long> sentChecks = new java.util.HashMap<>();
    private java.net.SocketAddress stunSource;
    private int roundTripTime = -1;
    private boolean closingExpected;
    private Failure failure;
    private PacketKind component = PacketKind.Rtp;
    private IceRole iceRole = IceRole.Controlling;
    private IceParameters remoteIceParameters;
    private Candidate localCandidate;
    private CandidatePair activePair;
    private final ArrayList<Candidate> remoteCandidates = new ArrayList<>();
    private final ArrayList<IdentifiedBiCallback<IceTransport, CandidatePair>> pairHandlers = new ArrayList<>();
    private final Scheduler scheduler;
    private final IceTransportOptions options;
    private NegotiationMode2 negotiationMode = NegotiationMode2.Required;
    private long lastAnswered;
    private IceTransport alternate;

    public IceTransport(Object lock, String connectionId) {
        this(lock, connectionId, null, null);
    }

    public IceTransport(Object lock, String connectionId, Scheduler scheduler, IceTransportOptions options) {
        this.lock = lock;
        this.connectionId = connectionId;
        this.scheduler = scheduler;
        this.options = options;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public IceTransportOptions getOptions() {
        return options;
    }

    public NegotiationMode2 getNegotiationMode() {
        return negotiationMode;
    }

    public void setNegotiationMode(NegotiationMode2 value) {
        negotiationMode = value;
    }

    /**
     * The transport of the other component (RTCP) of the same stream, if any.
     */
    public IceTransport getAlternate() {
        return alternate;
    }

    public void setAlternate(IceTransport value) {
        alternate = value;
    }

    /**
     * RTCP goes over this transport from now on: the other component's transport is closed, as
     * expected, and dropped.
     */
    public void removeAlternate() {
        IceTransport current = alternate;
        alternate = null;
        if (current != null) {
            current.setClosingExpected(true);
            current.stop();
        }
    }

    public String getId() {
        return id;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public IceState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public boolean isClosingExpected() {
        return closingExpected;
    }

    public void setClosingExpected(boolean value) {
        closingExpected = value;
    }

    public Failure getFailure() {
        return failure;
    }

    public PacketKind getComponent() {
        return component;
    }

    public void setComponent(PacketKind value) {
        component = value;
    }

    public Object getDynamicValue(String key) {
        synchronized (lock) {
            return getDynamicProperties() == null ? null : getDynamicProperties().get(key);
        }
    }

    public void setDynamicValue(String key, Object value) {
        synchronized (lock) {
            if (getDynamicProperties() == null) {
                setDynamicProperties(new java.util.HashMap<String, Object>());
            }
            getDynamicProperties().put(key, value);
        }
    }

    /**
     * Ready to carry the media transports' packets once connected.
     */
    @Override
    public boolean isReady() {
        return getState() == IceState.Connected;
    }

    @Override
    public void handle(DataBuffer2 data) {
        send(data.getBuffer(), data.getOffset(), data.getLength());
    }

    /**
     * The round-trip time of the last answered check in milliseconds, or -1 before one.
     */
    public int getRoundTripTime() {
        return roundTripTime;
    }

    /**
     * The round-trip time through the relay server, when the active pair's local candidate is a
     * relayed one; -1 otherwise.
     */
    public int getRelayRoundTripTime() {
        CandidatePair pair = activePair;
        return pair != null && pair.getLocalCandidate().getType() == CandidateType.Relayed ? roundTripTime : -1;
    }

    public CandidatePair getActiveCandidatePair() {
        return activePair;
    }

    public void addOnActiveCandidatePairChange(IdentifiedBiCallback<IceTransport, CandidatePair> handler) {
        synchronized (lock) {
            pairHandlers.add(handler);
        }
    }

    public void removeOnActiveCandidatePairChange(IdentifiedBiCallback<IceTransport, CandidatePair> handler) {
        synchronized (lock) {
            Asn1Utils.removeById(pairHandlers, handler.getId());
        }
    }

    /**
     * Adds a remote candidate of this component. The first one becomes the checked pair's remote
     * side; checks start once the transport is started.
     */
    public void addRemoteCandidate(Candidate candidate) {
        if (negotiationMode == NegotiationMode2.Disabled && candidate.getType() != CandidateType.Relayed) {
            return;
        }
        synchronized (lock) {
            remoteCandidates.add(candidate);
            if (remoteAddress == null) {
                remoteAddress = new InetSocketAddress(candidate.getIpAddress(), candidate.getPort());
                lock.notifyAll();
            }
        }
    }

    public void addOnStateChange(IdentifiedCallback<IceTransport> handler) {
        synchronized (lock) {
            stateHandlers.add(handler);
        }
    }

    public void removeOnStateChange(IdentifiedCallback<IceTransport> handler) {
        synchronized (lock) {
            Asn1Utils.removeById(stateHandlers, handler.getId());
        }
    }

    public void addOnReceive(Callback2<DataBuffer2> receiver) {
        synchronized (lock) {
            receivers.add(receiver);
        }
    }

    public InetSocketAddress getLocalAddress() {
        return socket == null ? null : (InetSocketAddress) socket.getLocalSocketAddress();
    }

    private void setState(IceState value) {
        ArrayList<IdentifiedCallback<IceTransport>> handlers;
        synchronized (lock) {
            if (state == value || state == IceState.Closed || state == IceState.Failed) {
                return;
            }
            state = value;
            handlers = new ArrayList<>(stateHandlers);
        }
        for (IdentifiedCallback<IceTransport> handler : handlers) {
            handler.invoke(this);
        }
    }

    /**
     * Starts the checks from the gatherer's host candidate with the local and remote ICE
     * parameters, in the given role, with the tie-breaker that settles a role conflict.
     */
    public void start(IceGatherer gatherer, IceParameters remoteParameters, IceRole role, long roleTieBreaker) {
        if (remoteParameters == null) {
            remoteParameters = remoteIceParameters;
        }
        if (remoteParameters == null) {
            throw new IllegalStateException("Remote ICE parameters of transport " + id + " are not set.");
        }
        remoteIceParameters = remoteParameters;
        tieBreaker = roleTieBreaker;
        iceRole = role;
        DatagramSocket gathered = gatherer.takeSocket();
        if (gathered == null) {
            throw new IllegalStateException("Gatherer " + gatherer.getId() + " has no local candidate.");
        }
        start(gathered, gatherer.getLocalParameters().getUsernameFragment(), remoteParameters.getUsernameFragment());
    }

    /**
     * Sets the remote ICE parameters that the remote description carries.
     */
    public void setRemoteParameters(IceParameters value) {
        remoteIceParameters = value;
    }

    public boolean isConnected() {
        return getState() == IceState.Connected;
    }

    public IceRole getIceRole() {
        synchronized (lock) {
            return iceRole;
        }
    }

    /**
     * Starts the transport on the socket of the local host candidate; checks begin with the first
     * remote candidate.
     */
    public void start(DatagramSocket localSocket, String localUsernameFragment, String remoteUsernameFragment) {
        synchronized (lock) {
            if (state != IceState.New) {
                throw new IllegalStateException("ICE transport " + id + " was started already.");
            }
            socket = localSocket;
            InetSocketAddress local = (InetSocketAddress) localSocket.getLocalSocketAddress();
            localCandidate = new Candidate(CandidateType.Host, IceGatherer.hostAddress(local.getAddress()), local.getPort(), 0);
            localFragment = localUsernameFragment;
            remoteFragment = remoteUsernameFragment;
        }
        setState(IceState.Checking);
        Thread receiveThread = new Thread(this::receiveLoop, "ice-receive-" + id);
        receiveThread.setDaemon(true);
        receiveThread.start();
        Thread checkThread = new Thread(this::checkLoop, "ice-check-" + id);
        checkThread.setDaemon(true);
        checkThread.start();
    }

    private void checkLoop() {
        long deadline = System.currentTimeMillis() + CHECK_TIMEOUT_MILLIS;
        while (getState() == IceState.Checking) {
            if (!negotiated) {
                deadline = System.currentTimeMillis() + CHECK_TIMEOUT_MILLIS;
            }
            if (System.currentTimeMillis() > deadline) {
                failure = new Failure(FailureType.ConnectionTransportStartError,
                    new Exception("No connectivity check of ICE transport " + id + " was answered."));
                setState(IceState.Failed);
                return;
            }
            synchronized (lock) {
                if (remoteAddress == null) {
                    try {
                        lock.wait(CHECK_INTERVAL_MILLIS);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    continue;
                }
            }
            sendCheck();
            try {
                Thread.sleep(CHECK_INTERVAL_MILLIS);
            } catch (InterruptedException ex) {
                return;
            }
        }
        keepAlive();
    }

    /**
     * Checks the connected pair again at the options' keep-alive interval; the transport is
     * disconnected while no check has been answered within their consent timeout.
     */
    private void keepAlive() {
        if (options == null || options.getKeepAliveInterval() <= 0) {
            return;
        }
        while (getState() == IceState.Connected || getState() == IceState.Disconnected) {
            try {
                Thread.sleep(options.getKeepAliveInterval());
            } catch (InterruptedException ex) {
                return;
            }
            long answered;
            synchronized (lock) {
                answered = lastAnswered;
            }
            if (options.getConsentTimeout() > 0 && System.currentTimeMillis() - answered > options.getConsentTimeout()) {
                setState(IceState.Disconnected);
            }
            if (getState() == IceState.Connected || getState() == IceState.Disconnected) {
                sendCheck();
            }
        }
    }

    private void sendCheck() {
        RequestMessage request = new RequestMessage();
        request.addUsername(new Username(remoteFragment + ":" + localFragment));
        IceRole sentRole = getIceRole();
        if (sentRole == IceRole.Controlling) {
            request.addIceControllingAttribute(new IceControllingAttribute(tieBreaker));
        } else {
            request.addIceControlledAttribute(new IceControlledAttribute(tieBreaker));
        }
        synchronized (lock) {
            pendingCheck = request.getTransactionId();
            pendingCheckSent = System.currentTimeMillis();
            pendingCheckRole = sentRole;
            sentChecks.values().removeIf(time -> pendingCheckSent - time > CHECK_TIMEOUT_MILLIS);
            sentChecks.put(java.nio.ByteBuffer.wrap(pendingCheck.toArray()), pendingCheckSent);
        }
        sendStun(request);
    }

    private void sendStun(StunMessage message) {
        sendStun(message, remoteAddress);
    }

    private void sendStun(StunMessage message, java.net.SocketAddress address) {
        DataBuffer2 buffer = DataBuffer2.allocate(message.getLength());
        message.write(buffer);
        byte[] bytes = buffer.toArray();
        sendRaw(bytes, 0, bytes.length, address);
    }

    private void sendRaw(byte[] data, int offset, int length) {
        sendRaw(data, offset, length, remoteAddress);
    }

    private void sendRaw(byte[] data, int offset, int length, java.net.SocketAddress address) {
        DatagramSocket target = socket;
        if (target == null || target.isClosed()) {
            return;
        }
        try {
            target.send(new DatagramPacket(data, offset, length, address));
        } catch (java.io.IOException ex) {
            Log.getLoggerFor(IceTransport.class).warnException("Could not send on ICE transport " + id + ".", ex);
        }
    }

    private void activatePair() {
        Candidate remote = null;
        ArrayList<IdentifiedBiCallback<IceTransport, CandidatePair>> handlers;
        synchronized (lock) {
            for (Candidate candidate : remoteCandidates) {
                if (remoteAddress.equals(new InetSocketAddress(candidate.getIpAddress(), candidate.getPort()))) {
                    remote = candidate;
                }
            }
            activePair = new CandidatePair(localCandidate, remote, iceRole == IceRole.Controlling);
            handlers = new ArrayList<>(pairHandlers);
        }
        for (IdentifiedBiCallback<IceTransport, CandidatePair> handler : handlers) {
            handler.invoke(this, activePair);
        }
    }

    /**
     * Sends a datagram over the connected pair.
     */
    public void send(byte[] data, int offset, int length) {
        IceState current = getState();
        if (current == IceState.Disconnected) {
            // Consent has lapsed (RFC 7675 5.1): nothing goes out until a check is answered again.
            return;
        }
        if (current != IceState.Connected) {
            throw new IllegalStateException("ICE transport " + id + " is not connected.");
        }
        sendRaw(data, offset, length);
    }

    private void receiveLoop() {
        byte[] bytes = new byte[65536];
        while (true) {
            DatagramSocket source = socket;
            if (source == null || source.isClosed()) {
                return;
            }
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
            try {
                source.receive(packet);
            } catch (java.io.IOException ex) {
                return;
            }
            if (remoteAddress == null || !remoteAddress.equals(packet.getSocketAddress()) && !isRemoteCandidateAddress(packet.getSocketAddress())) {
                continue;
            }
            byte[] data = new byte[packet.getLength()];
            System.arraycopy(bytes, packet.getOffset(), data, 0, data.length);
            // STUN messages start with 0 or 1 (RFC 7983); DTLS records with 20 to 63.
            StunMessage stun = data.length >= 20 && (data[0] & 0xFF) < 2 ? StunMessage.parse(DataBuffer2.wrap(data)) : null;
            if (stun != null) {
                stunSource = packet.getSocketAddress();
                processStun(stun);
                continue;
            }
            if (getState() != IceState.Connected) {
                continue;
            }
            ArrayList<Callback2<DataBuffer2>> current;
            synchronized (lock) {
                current = new ArrayList<>(receivers);
            }
            for (Callback2<DataBuffer2> receiver : current) {
                receiver.invoke(DataBuffer2.wrap(data));
            }
        }
    }

    /**
     * Whether datagrams are taken from every remote candidate and one of them has this address.
     */
    private boolean isRemoteCandidateAddress(java.net.SocketAddress address) {
        if (options == null || options.getReceiveMode() != SelectionMode.All) {
            return false;
        }
        synchronized (lock) {
            for (Candidate candidate : remoteCandidates) {
                if (address.equals(new InetSocketAddress(candidate.getIpAddress(), candidate.getPort()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void processStun(StunMessage message) {
        if (message.getType() == MessageType.Request) {
            Username username = message.getUsername();
            if (username != null && Asn1Utils.isEqual(username.getUsername(), localFragment + ":" + remoteFragment)) {
                sendStun(new ResponseMessage(message.getTransactionId(), !isRoleConflict(message)), stunSource);
            } else {
                sendStun(new ResponseMessage(message.getTransactionId(), false), stunSource);
            }
        } else if (message.getType() == MessageType.ErrorResponse) {
            // The peer kept its role in a conflict (RFC 8445 7.2.5.1): take the other one than
            // the check claimed.
            synchronized (lock) {
                if (pendingCheck != null && java.util.Arrays.equals(pendingCheck.toArray(), message.getTransactionId().toArray())) {
                    iceRole = pendingCheckRole == IceRole.Controlling ? IceRole.Controlled : IceRole.Controlling;
                }
            }
        } else if (message.getType() == MessageType.SuccessResponse) {
            DataBuffer2 expected;
            Long sent;
            synchronized (lock) {
                expected = pendingCheck;
                sent = sentChecks.get(java.nio.ByteBuffer.wrap(message.getTransactionId().toArray()));
            }
            if (expected != null && sent != null) {
                roundTripTime = (int) (System.currentTimeMillis() - sent);
                synchronized (lock) {
                    lastAnswered = System.currentTimeMillis();
                }
                if (activePair == null) {
                    activatePair();
                }
                setState(IceState.Connected);
            }
        }
    }

    /**
     * Settles a request that claims this side's role (RFC 8445 7.3.1.1): the larger tie-breaker
     * is controlling. Answers true where this side keeps its role and the request fails.
     */
    private boolean isRoleConflict(StunMessage request) {
        synchronized (lock) {
            IceControllingAttribute controlling = request.getIceControllingAttribute();
            IceControlledAttribute controlled = request.getIceControlledAttribute();
            if (iceRole == IceRole.Controlling && controlling != null) {
                if (Long.compareUnsigned(tieBreaker, controlling.getTieBreaker()) >= 0) {
                    return true;
                }
                iceRole = IceRole.Controlled;
            } else if (iceRole == IceRole.Controlled && controlled != null) {
                if (Long.compareUnsigned(tieBreaker, controlled.getTieBreaker()) < 0) {
                    return true;
                }
                iceRole = IceRole.Controlling;
            }
            return false;
        }
    }

    /**
     * Stops the transport. Answers false if it was stopped already.
     */
    public boolean stop() {
        DatagramSocket current;
        synchronized (lock) {
            current = socket;
            if (state == IceState.Closed || state == IceState.Failed) {
                if (current != null) {
                    current.close();
                }
                return false;
            }
        }
        setState(IceState.Closed);
        if (current != null) {
            current.close();
        }
        return true;
    }

    private volatile boolean negotiated = true;

    /**
     * Whether the descriptions that give the transport its remote parameters are negotiated:
     * until they are, the transport keeps checking without giving up.
     */
    public void setNegotiatedFlag(boolean value) {
        negotiated = value;
    }
}
