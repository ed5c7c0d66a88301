/*
 * Connects this side to one peer, and every step shares one lock with the channel parameters and
 * the ICE, DTLS, SCTP and reliable transports. The constructor binds the socket and creates the
 * ICE transport. setLocalDescription has to come before setRemoteDescription, because the latter
 * reads the stored username fragment and setup role. setRemoteDescription builds the whole stack
 * and chains it through state handlers: ICE connected starts DTLS, DTLS connected starts SCTP, and
 * SCTP connected starts the reliable transport. A failure at any layer goes to fail. close stops
 * the layers from the top down.
 */
package media.icelink;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import fm.icelink.sdp.SdpAttribute;
import fm.icelink.sdp.SetupAttribute;
import fm.icelink.sdp.ice.CandidateAttribute;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;

/**
 * The data stream that the data stream factory builds, to one peer over a UDP port of its own.
 * The descriptions are SDP attribute lines; one side's local description is the other's remote
 * one. The local description gives this side's ICE username fragment and DTLS setup role; the
 * remote one gives the peer's, with its certificate fingerprint and its candidates, and starts
 * ICE on the bound port, then DTLS with the local certificate within the version bounds, the
 * SCTP association and the data channels of the channel parameters over DCEP. The DCEP control
 * messages go to the control callback and the state listeners, the data messages to the payload
 * callback and the remote listeners.
 */
class DefaultTransport implements Transport {

    /**
     * The two ECDHE-ECDSA AES-128 suites that DTLS is built with.
     */
    private static final TlsCipherSuite[] CIPHER_SUITES = {TlsCipherSuite.EcdheEcdsaAes128GcmSha256, TlsCipherSuite.EcdheEcdsaAes128Sha};

    /**
     * The ICE, DTLS, SCTP and reliable transports and each channel parameter use this lock, and it
     * guards the three listener lists and the stack fields.
     */
    protected final Object lock = new Object();
    protected final ChannelOptions channelOptions;
    /**
     * The inner channels of the channel parameters, in the same order; they are fixed at
     * construction.
     */
    protected final InnerDataChannel[] channels;
    private final DtlsVersion minimumVersion;
    private final DtlsVersion maximumVersion;
    private final IceCertificate certificate;
    private final DatagramSocket socket;
    private final IceTransport iceTransport;
    private DtlsTransport dtlsTransport;
    private SctpTransport sctpTransport;
    private ReliableDataTransport reliableTransport;
    private String localFragment;
    private ConnectionRole localRole = ConnectionRole.Auto;
    /**
     * Volatile so that getDescription can read it without the lock. fail sets it once and never
     * changes it after that.
     */
    private volatile Failure failure;
    private final ArrayList<Callback2<DataBuffer2>> stateListeners = new ArrayList<>();
    private final ArrayList<Callback2<DataBuffer2>> remoteListeners = new ArrayList<>();
    private final ArrayList<Callback2<Exception>> errorListeners = new ArrayList<>();

    public DefaultTransport(ChannelOptions channelOptions, ChannelParameter[] channelParameters, DtlsVersion minimumVersion,
                            KeyValueEntry localCertificate, int[] localPorts, Callback2<byte[]> controlMessageReceived,
                            Callback2<DataBuffer2> payloadReceived) {
        // The public constructor caps DTLS at version 1.2.
        this(channelOptions, channelParameters, minimumVersion, DtlsVersion.Dtls12, localCertificate, localPorts,
            controlMessageReceived, payloadReceived);
    }

    protected DefaultTransport(ChannelOptions channelOptions, ChannelParameter[] channelParameters, DtlsVersion minimumVersion,
                               DtlsVersion maximumVersion, KeyValueEntry localCertificate, int[] localPorts,
                               Callback2<byte[]> controlMessageReceived, Callback2<DataBuffer2> payloadReceived) {
        this.channelOptions = channelOptions;
        this.minimumVersion = minimumVersion;
        this.maximumVersion = maximumVersion;
        certificate = IceCertificate.find(localCertificate);
        // Construction fails at once when no certificate matches the given entry, so a transport
        // always has a certificate for DTLS.
        if (certificate == null) {
            throw new IllegalArgumentException("No certificate has the fingerprint " + localCertificate.getType() + ".");
        }
        // Null parameters give zero channels; the SCTP association is still set up and the peer
        // can still open channels.
        channels = new InnerDataChannel[channelParameters == null ? 0 : channelParameters.length];
        for (int i = 0; i < channels.length; i++) {
            channelParameters[i].setLock(lock);
            channels[i] = channelParameters[i].getInnerChannel();
        }
        // The socket is bound here rather than in setRemoteDescription, so getPort already gives a
        // port for the local description.
        socket = bind(localPorts);
        iceTransport = new IceTransport(lock, UuidFactory.newUuid().toString());
        // This is the first state listener, so the control callback hears each control message
        // before any listener added later; the buffer is copied out as a byte array.
        stateListeners.add(data -> controlMessageReceived.invoke(data.toArray()));
        remoteListeners.add(payloadReceived);
    }

    /**
     * Binds the first of the ports that is free; none given takes any.
     */
    private static DatagramSocket bind(int[] ports) {
        SocketException last = null;
        // With null or no ports, the only candidate is port 0, and the system picks a free port.
        // With {5000, 5001} and 5000 in use, 5001 is bound. If every port fails, the last
        // SocketException becomes the cause.
        for (int port : ports == null || ports.length == 0 ? new int[]{0} : ports) {
            try {
                return new DatagramSocket(port);
            } catch (SocketException ex) {
                last = ex;
            }
        }
        throw new IllegalStateException("None of the local ports could be bound.", last);
    }

    public void addStateListener(Callback2<DataBuffer2> listener) {
        synchronized (lock) {
            stateListeners.add(listener);
        }
    }

    public void addRemoteListener(Callback2<DataBuffer2> listener) {
        synchronized (lock) {
            remoteListeners.add(listener);
        }
    }

    public void addErrorListener(Callback2<Exception> listener) {
        synchronized (lock) {
            errorListeners.add(listener);
        }
    }

    /**
     * The failure of the transport, null while it has none.
     */
    public Failure getDescription() {
        return failure;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * Takes this side's ICE username fragment and DTLS setup role from its description.
     */
    public void setLocalDescription(DataBuffer2 description) {
        // Attributes other than ice-ufrag and setup are skipped, and a later repeat of either one
        // overwrites the earlier value.
        for (SdpAttribute attribute : parse(description)) {
            if (attribute instanceof IceUfragAttribute) {
                localFragment = ((IceUfragAttribute) attribute).getUfrag();
            } else if (attribute instanceof SetupAttribute) {
                localRole = StreamNegotiator.toRole((SetupAttribute) attribute);
            }
        }
    }

    /**
     * Takes the peer's description and connects to it: ICE checks to its candidates, then DTLS
     * against its fingerprints, then SCTP and the data channels.
     */
    public void setRemoteDescription(DataBuffer2 description) {
        // localFragment and localRole come from setLocalDescription, so that call must already
        // have been made.
        String remoteFragment = null;
        SetupAttribute setup = null;
        ArrayList<KeyValueEntry> fingerprints = new ArrayList<>();
        ArrayList<Candidate> candidates = new ArrayList<>();
        for (SdpAttribute attribute : parse(description)) {
            if (attribute instanceof IceUfragAttribute) {
                remoteFragment = ((IceUfragAttribute) attribute).getUfrag();
            } else if (attribute instanceof SetupAttribute) {
                setup = (SetupAttribute) attribute;
            } else if (attribute instanceof FingerprintAttribute) {
                fingerprints.add(StreamNegotiator.toFingerprint((FingerprintAttribute) attribute));
            } else if (attribute instanceof CandidateAttribute) {
                candidates.add(Candidate.fromSdpCandidateAttribute((CandidateAttribute) attribute));
            }
        }
        // DTLS runs over the ICE transport, offers this side's certificate and suites, and starts
        // from the local setup role.
        DtlsTransport dtls = new DtlsTransport(lock, iceTransport.getConnectionId(), iceTransport, new IceCertificate[]{certificate},
            CIPHER_SUITES, minimumVersion, maximumVersion, maximumVersion, localRole);
        // The peer's setup role and every fingerprint in its description go to DTLS, which checks
        // the peer's certificate against those fingerprints.
        dtls.setRemoteParameters(new RoleResolver(StreamNegotiator.toRole(setup), fingerprints.toArray(new KeyValueEntry[0])));
        // SCTP runs over a bundle of the ICE and DTLS transports.
        SctpTransport sctp = new SctpTransport(lock, null, new BundleTransport(iceTransport, dtls), null, 65535, 65535, 5000L);
        // Every SCTP message goes to receive, which sorts it by payload protocol id.
        sctp.addOnMessage(this::receive);
        ReliableDataTransport reliable = new ReliableDataTransport(lock, sctp, channels, this::channelOpened);
        // The three layers are published together, so close sees either all of them or none.
        synchronized (lock) {
            dtlsTransport = dtls;
            sctpTransport = sctp;
            reliableTransport = reliable;
        }
        // A local channel counts as opened once its inner state becomes Open, which happens after
        // the peer acknowledges it.
        for (InnerDataChannel channel : channels) {
            channel.addInnerStateChangedHandler(stateHandler("channel", inner -> {
                if (inner.getState() == InnerDataChannelState.Open) {
                    channelOpened(inner);
                }
            }));
        }
        // The handlers are registered before iceTransport.start, so the chain is in place before
        // any state change can fire.
        iceTransport.addOnStateChange(stateHandler("ice", ice -> {
            if (ice.getState() == IceState.Connected) {
                dtls.start();
            } else if (ice.getState() == IceState.Failed) {
                fail(ice.getFailure());
            }
        }));
        dtls.addOnStateChange(stateHandler("dtls", transport -> {
            if (transport.getState() == p4.Connected) {
                sctp.start();
            } else if (transport.getState() == p4.Failed) {
                fail(transport.getFailure());
            }
        }));
        sctp.addOnStateChange(stateHandler("sctp", transport -> {
            if (transport.getState() == ConnectionState3.Connected) {
                // The reliable transport learns whether DTLS settled on the server role and
                // whether the local role was left to negotiation.
                reliable.start(dtls.getLocalParameters().getCurrentRole() == ConnectionRole.Server, localRole == ConnectionRole.Auto);
            } else if (transport.getState() == ConnectionState3.Failed) {
                fail(transport.getFailure());
            }
        }));
        // The remote candidates are added only after ICE has started with both username fragments.
        iceTransport.start(socket, localFragment, remoteFragment);
        for (Candidate candidate : candidates) {
            iceTransport.addRemoteCandidate(candidate);
        }
    }

    private static ArrayList<SdpAttribute> parse(DataBuffer2 description) {
        ArrayList<SdpAttribute> attributes = new ArrayList<>();
        // The description is decoded as UTF-8 and split on LF or CRLF. Only attribute lines ("a=")
        // are parsed, so lines such as "m=" or "c=" are ignored.
        for (String line : new String(description.toArray(), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("a=")) {
                attributes.add(SdpAttribute.parse(line));
            }
        }
        return attributes;
    }

    /**
     * The wrapper gives each handler a fixed id, for example "media.icelink.DefaultTransport.ice"
     * for the ICE handler.
     */
    private <T> IdentifiedCallback<T> stateHandler(String name, Callback2<T> handler) {
        return new IdentifiedCallback<T>() {
            @Override
            public void invoke(T sender) {
                handler.invoke(sender);
            }

            @Override
            public String getId() {
                return "media.icelink.DefaultTransport." + name;
            }
        };
    }

    private void receive(int streamId, long payloadProtocolId, byte[] data) {
        // Control messages go to the state listeners and all other messages go to the remote
        // listeners. For the two empty PPIDs, each listener gets an empty buffer whatever bytes
        // arrived.
        boolean control = payloadProtocolId == ReliableDataTransport.PPID_CONTROL;
        boolean empty = payloadProtocolId == ReliableDataTransport.PPID_STRING_EMPTY || payloadProtocolId == ReliableDataTransport.PPID_BINARY_EMPTY;
        ArrayList<Callback2<DataBuffer2>> listeners;
        // The list is copied under the lock and the listeners run outside it, so a listener may
        // add listeners or call back into the transport.
        synchronized (lock) {
            listeners = new ArrayList<>(control ? stateListeners : remoteListeners);
        }
        for (Callback2<DataBuffer2> listener : listeners) {
            // Each listener gets its own buffer object.
            listener.invoke(empty ? DataBuffer2.createEmpty() : DataBuffer2.wrap(data));
        }
    }

    /**
     * A local channel that the peer acknowledged or one that the peer opened; the data transport
     * sends on it.
     */
    protected void channelOpened(InnerDataChannel channel) {
    }

    /**
     * Only the first failure is kept and reported; later failures from other layers are dropped.
     */
    protected void fail(Failure value) {
        synchronized (lock) {
            if (failure != null) {
                return;
            }
            failure = value;
        }
        // The error is raised outside the lock, for the same reason as in receive.
        raiseError(value.getCause());
    }

    protected void raiseError(Exception error) {
        ArrayList<Callback2<Exception>> listeners;
        synchronized (lock) {
            listeners = new ArrayList<>(errorListeners);
        }
        for (Callback2<Exception> listener : listeners) {
            listener.invoke(error);
        }
    }

    public void close() {
        ReliableDataTransport reliable;
        SctpTransport sctp;
        DtlsTransport dtls;
        synchronized (lock) {
            reliable = reliableTransport;
            sctp = sctpTransport;
            dtls = dtlsTransport;
        }
        // setRemoteDescription sets the three fields together, so a non-null reliable transport
        // means SCTP and DTLS exist too; they stop from the top layer down.
        if (reliable != null) {
            reliable.stop();
            sctp.stop();
            dtls.stop();
        }
        // ICE stops before the socket closes, so it no longer uses the socket once it is closed.
        iceTransport.stop();
        socket.close();
    }
}
