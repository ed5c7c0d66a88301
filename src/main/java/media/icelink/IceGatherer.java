package media.icelink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fm.icelink.stun.MessageType;
import fm.icelink.stun.RequestMessage;
import fm.icelink.stun.StunMessage;
import fm.icelink.stun.XorMappedAddress;

/**
 * Gathers the local host candidates of one component: it binds a UDP socket on each local
 * address and reports each as a host candidate, then completes. The ICE transport checks from
 * the socket of its first candidate. Built from gather options, it takes the addresses of the
 * families they name from the machine's interfaces that are up (their local address lists
 * narrow them), and reports host candidates only where their candidate filter lets all through.
 */
public class IceGatherer {

    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final IceParameters localParameters;
    private final InetAddress[] addresses;
    private final GatherOptions options;
    private IceConnectionState state = IceConnectionState.New;
    private boolean closingExpected;
    private Failure failure;
    private IceGatherer alternate;
    private final ArrayList<DatagramSocket> sockets = new ArrayList<>();
    private final ArrayList<Candidate> candidates = new ArrayList<>();
    private final ArrayList<IdentifiedCallback<IceGatherer>> stateHandlers = new ArrayList<>();
    private final ArrayList<IdentifiedBiCallback<IceGatherer, Candidate>> candidateHandlers = new ArrayList<>();

    public IceGatherer(Object lock, IceParameters localParameters, InetAddress[] addresses) {
        this(lock, localParameters, addresses, null);
    }

    public IceGatherer(Object lock, Scheduler scheduler, GatherOptions options, IceParameters localParameters) {
        this(lock, localParameters, null, options);
    }

    private IceGatherer(Object lock, IceParameters localParameters, InetAddress[] addresses, GatherOptions options) {
        this.lock = lock;
        this.localParameters = localParameters;
        this.addresses = addresses;
        this.options = options;
    }

    public GatherOptions getOptions() {
        return options;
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
        IceGatherer other = new IceGatherer(lock, localParameters, addresses, options);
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
     * Binds a socket on each address and reports its host candidate; fails when none binds. Then
     * each socket asks the options' STUN servers for its server-reflexive address (RFC 8489
     * binding), reported unless the filter takes relayed candidates only.
     */
    public void start() {
        if (!setState(IceConnectionState.Gathering)) {
            return;
        }
        InetAddress[] targets = addresses != null ? addresses : findAddresses(options);
        boolean report = options == null || options.getFilter() == CandidateFilter.All;
        for (InetAddress address : targets) {
            DatagramSocket socket;
            try {
                socket = new DatagramSocket(new InetSocketAddress(address, 0));
            } catch (java.io.IOException ex) {
                Log.getLoggerFor(IceGatherer.class).warnException("Could not bind to " + address + ".", ex);
                continue;
            }
            // Host candidates of the first address rank first (RFC 8445 5.1.2.1, type preference 126).
            long priority = (126L << 24) + ((65535L - sockets.size()) << 8) + 255;
            synchronized (lock) {
                sockets.add(socket);
            }
            if (report) {
                report(new Candidate(CandidateType.Host, hostAddress(address), socket.getLocalPort(), priority),
                    options == null ? null : options.getHostCandidateHook());
            }
        }
        if (getSocket() == null) {
            failure = new Failure(FailureType.ConnectionTransportStartError, "No local address could be bound.");
            setState(IceConnectionState.Failed);
            return;
        }
        if (options != null && options.getServers() != null && options.getFilter() != CandidateFilter.Relay) {
            ArrayList<DatagramSocket> bound;
            synchronized (lock) {
                bound = new ArrayList<>(sockets);
            }
            for (IceServer server : options.getServers()) {
                InetSocketAddress serverAddress = parseStunUrl(server.getUrl());
                for (int i = 0; serverAddress != null && i < bound.size(); i++) {
                    Candidate reflexive = queryServer(bound.get(i), serverAddress, (100L << 24) + ((65535L - i) << 8) + 255);
                    InetSocketAddress local = (InetSocketAddress) bound.get(i).getLocalSocketAddress();
                    if (reflexive != null && (reflexive.getPort() != local.getPort()
                        || !Asn1Utils.isEqual(reflexive.getIpAddress(), hostAddress(local.getAddress())))) {
                        report(reflexive, options.getReflexiveCandidateHook());
                    }
                }
            }
        }
        setState(IceConnectionState.Complete);
    }

    private void report(Candidate candidate, UnaryFunction<Candidate, Candidate> hook) {
        Candidate reported = hook == null ? candidate : hook.invoke(candidate);
        if (reported == null) {
            return;
        }
        ArrayList<IdentifiedBiCallback<IceGatherer, Candidate>> handlers;
        synchronized (lock) {
            candidates.add(reported);
            handlers = new ArrayList<>(candidateHandlers);
        }
        for (IdentifiedBiCallback<IceGatherer, Candidate> handler : handlers) {
            handler.invoke(this, reported);
        }
    }

    /**
     * The server address of a "stun:host[:port]" URL (port 3478 by default), or null for other
     * URLs (no TURN client here) and hosts that do not resolve.
     */
    static InetSocketAddress parseStunUrl(String url) {
        if (url == null || !url.toLowerCase().startsWith("stun:")) {
            return null;
        }
        String rest = url.substring(5);
        if (rest.indexOf('?') >= 0) {
            rest = rest.substring(0, rest.indexOf('?'));
        }
        String host = rest;
        int port = 3478;
        int colon = rest.lastIndexOf(':');
        // A port follows the last colon after a bracketed IPv6 address, or the only colon.
        if (rest.startsWith("[") ? colon > rest.indexOf(']') : colon >= 0 && colon == rest.indexOf(':')) {
            host = rest.substring(0, colon);
            port = Integer.parseInt(rest.substring(colon + 1));
        }
        InetSocketAddress address = new InetSocketAddress(host.replace("[", "").replace("]", ""), port);
        return address.isUnresolved() ? null : address;
    }

    /**
     * Sends binding requests from the socket to the server, one per retry interval, until one is
     * answered with a mapped address, the attempts are used up or the server timeout passes.
     */
    private Candidate queryServer(DatagramSocket socket, InetSocketAddress server, long priority) {
        RequestMessage request = new RequestMessage();
        DataBuffer2 buffer = DataBuffer2.allocate(request.getLength());
        request.write(buffer);
        byte[] bytes = buffer.toArray();
        byte[] answer = new byte[2048];
        long deadline = System.currentTimeMillis() + options.getServerTimeout();
        try {
            for (int attempt = 0; attempt < options.getServerAttempts() && System.currentTimeMillis() < deadline; attempt++) {
                socket.send(new DatagramPacket(bytes, bytes.length, server));
                long waitUntil = Math.min(deadline, System.currentTimeMillis() + options.getServerRetryInterval());
                while (System.currentTimeMillis() < waitUntil) {
                    socket.setSoTimeout((int) Math.max(1, waitUntil - System.currentTimeMillis()));
                    DatagramPacket packet = new DatagramPacket(answer, answer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException ex) {
                        break;
                    }
                    StunMessage message = packet.getLength() < 20 ? null
                        : StunMessage.parse(DataBuffer2.wrap(Arrays.copyOf(answer, packet.getLength())));
                    if (message != null && message.getType() == MessageType.SuccessResponse && message.getXorMappedAddress() != null
                        && Arrays.equals(message.getTransactionId().toArray(), request.getTransactionId().toArray())) {
                        XorMappedAddress mapped = message.getXorMappedAddress();
                        return new Candidate(CandidateType.ServerReflexive, mapped.getAddress(), mapped.getPort(), priority);
                    }
                }
            }
        } catch (java.io.IOException ex) {
            Log.getLoggerFor(IceGatherer.class).warnException("Could not ask " + server + " for the mapped address.", ex);
        } finally {
            try {
                socket.setSoTimeout(0);
            } catch (SocketException ex) {
                Log.getLoggerFor(IceGatherer.class).warnException("Could not reset the socket timeout.", ex);
            }
        }
        return null;
    }

    /**
     * The address as text, without the scope that an IPv6 address carries on its interface.
     */
    static String hostAddress(InetAddress address) {
        String text = address.getHostAddress();
        return text.indexOf('%') >= 0 ? text.substring(0, text.indexOf('%')) : text;
    }

    /**
     * The addresses of the options' families (both where they name none) on the interfaces that
     * are up, link-local ones left out, in the order of the families with loopback addresses last
     * (the ICE transport checks from the first one), narrowed to the options' local addresses
     * where they list some and without their excluded ones.
     */
    static InetAddress[] findAddresses(GatherOptions options) {
        AddressType[] types = options.getAddressTypes() == null || options.getAddressTypes().length == 0
            ? AddressType.values() : options.getAddressTypes();
        List<String> only = options.getLocalAddresses() == null || options.getLocalAddresses().length == 0
            ? null : Arrays.asList(options.getLocalAddresses());
        List<String> excluded = options.getExcludedAddresses() == null ? Collections.<String>emptyList()
            : Arrays.asList(options.getExcludedAddresses());
        ArrayList<InetAddress> found = new ArrayList<>();
        try {
            for (AddressType type : types) {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!networkInterface.isUp()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        String text = hostAddress(address);
                        if ((address instanceof Inet4Address) == (type == AddressType.IPv4) && !address.isLinkLocalAddress()
                            && (only == null || only.contains(text)) && !excluded.contains(text) && !found.contains(address)) {
                            found.add(address);
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.getLoggerFor(IceGatherer.class).warnException("Could not list the local addresses.", ex);
        }
        found.sort((a, b) -> Boolean.compare(a.isLoopbackAddress(), b.isLoopbackAddress()));
        return found.toArray(new InetAddress[0]);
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
