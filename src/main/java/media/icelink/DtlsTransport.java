/*
 * Runs one DTLS handshake over an ICE transport on a daemon thread and then relays application
 * data both ways. The constructor subscribes to the ICE transport and queues each packet whose
 * first byte falls in the DTLS range; the inner IceDatagramTransport drains that queue for
 * BouncyCastle's protocol and sends through the ICE transport. Callers must set the remote
 * parameters before start; the resolved local role picks the inner Client or Server, which check
 * the peer certificate against the remote fingerprints, settle on a use_srtp profile and export
 * the SRTP keys when the handshake completes. State moves from New to Connecting to Connected and
 * ends in Closed or Failed, which setState treats as final. Once connected, receiveLoop hands each
 * decrypted record to the receivers until stop sets the stopped flag.
 */
package media.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.tls.AlertDescription;
import org.bouncycastle.crypto.tls.Certificate;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.tls.ClientCertificateType;
import org.bouncycastle.crypto.tls.DTLSClientProtocol;
import org.bouncycastle.crypto.tls.DTLSServerProtocol;
import org.bouncycastle.crypto.tls.DTLSTransport;
import org.bouncycastle.crypto.tls.DatagramTransport;
import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.DefaultTlsServer;
import org.bouncycastle.crypto.tls.DefaultTlsSignerCredentials;
import org.bouncycastle.crypto.tls.ExporterLabel;
import org.bouncycastle.crypto.tls.ProtocolVersion;
import org.bouncycastle.crypto.tls.SignatureAlgorithm;
import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsContext;
import org.bouncycastle.crypto.tls.TlsCredentials;
import org.bouncycastle.crypto.tls.TlsFatalAlert;
import org.bouncycastle.crypto.tls.TlsSRTPUtils;
import org.bouncycastle.crypto.tls.TlsSignerCredentials;
import org.bouncycastle.crypto.tls.TlsUtils;
import org.bouncycastle.crypto.tls.UseSRTPData;

/**
 * The DTLS transport of one ICE transport, on BouncyCastle's DTLS client and server: it takes its
 * role from the local and remote setup roles, offers or picks a DTLS-SRTP protection profile,
 * checks the remote certificate against the remote fingerprints, exports the SRTP keys and salts,
 * and then carries application data (SCTP) both ways.
 */
public class DtlsTransport {

    /**
     * The send limit given to BouncyCastle, so handshake messages and records are fragmented to
     * fit 1200-byte datagrams.
     */
    private static final int MTU = 1200;
    /**
     * Per-side SRTP key and salt sizes; the exported keying material is 2 * (16 + 14) = 60 bytes.
     */
    private static final int SRTP_KEY_LENGTH = 16;
    private static final int SRTP_SALT_LENGTH = 14;

    /**
     * Lock shared with the caller; it guards state and both handler lists and is held only
     * briefly, never while handlers run.
     */
    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final String connectionId;
    private final IceTransport iceTransport;
    private final IceCertificate[] certificates;
    private final TlsCipherSuite[] cipherSuites;
    private final DtlsVersion minimumVersion;
    private final DtlsVersion maximumVersion;
    private final DtlsVersion clientVersion;
    /**
     * Starts with the constructor's role and one SHA-256 fingerprint per certificate;
     * setRemoteParameters resolves its current role in place.
     */
    private RoleResolver localParameters;
    /**
     * Index into certificates of the one the handshake presents; 0, the first certificate, unless
     * setCertificate finds a match.
     */
    private int certificateIndex;
    private RoleResolver remoteParameters;
    /**
     * Default offer: both AES-128 profiles, the Sha180 one first; setEncryptionModes replaces it.
     */
    private int[] srtpProfileIds = {SrtpProfiles.getAes128CmSha180Id(), SrtpProfiles.getAes128CmSha132Id()};

    /**
     * Values used here are New, Connecting, Connected, Closed and Failed; setState refuses any
     * change after Closed or Failed.
     */
    private p4 state = p4.New;
    private Failure failure;
    private boolean closingExpected;
    private boolean disabled;
    private final ArrayList<IdentifiedCallback<DtlsTransport>> stateHandlers = new ArrayList<>();
    private final ArrayList<Callback2<DataBuffer2>> receivers = new ArrayList<>();
    /**
     * Unbounded queue filled on the ICE transport's receive thread and drained by
     * IceDatagramTransport.receive on the handshake thread.
     */
    private final LinkedBlockingQueue<byte[]> records = new LinkedBlockingQueue<>();
    private final Object sendLock = new Object();
    /**
     * Volatile because the handshake thread assigns it while send and stop read it from other
     * threads.
     */
    private volatile DTLSTransport dtls;
    /**
     * Set only by stop; the receive loop, the datagram transport and fail all check it.
     */
    private volatile boolean stopped;

    /**
     * Written only by exportKeys when the handshake completes, so these stay 0 or null until then;
     * a profile id of 0 means none was agreed.
     */
    private int srtpProfileId;
    private DataBuffer2 localKey;
    private DataBuffer2 localSalt;
    private DataBuffer2 remoteKey;
    private DataBuffer2 remoteSalt;

    public DtlsTransport(Object lock, String connectionId, IceTransport iceTransport, IceCertificate[] certificates,
                         TlsCipherSuite[] cipherSuites, DtlsVersion minimumVersion, DtlsVersion maximumVersion,
                         DtlsVersion clientVersion, ConnectionRole role) {
        this.lock = lock;
        this.connectionId = connectionId;
        this.iceTransport = iceTransport;
        this.certificates = certificates;
        this.cipherSuites = cipherSuites;
        this.minimumVersion = minimumVersion;
        this.maximumVersion = maximumVersion;
        this.clientVersion = clientVersion;
        // Fingerprints line up with certificates by index; an empty certificate array gives an
        // empty fingerprint list.
        KeyValueEntry[] fingerprints = new KeyValueEntry[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            fingerprints[i] = certificates[i].getFingerprint(HashAlgorithm.getSha256());
        }
        this.localParameters = new RoleResolver(role, fingerprints);
        // Runs on the ICE transport's thread; each packet is copied to an array before it is
        // queued.
        iceTransport.addOnReceive(new Callback2<DataBuffer2>() {
            @Override
            public void invoke(DataBuffer2 packet) {
                byte[] data = packet.toArray();
                // DTLS records start with a content type from 20 to 63 (RFC 7983).
                if (data.length > 0 && (data[0] & 0xFF) >= 20 && (data[0] & 0xFF) <= 63) {
                    // offer on an unbounded queue never blocks or fails; records stay queued until
                    // read or until close clears them.
                    records.offer(data);
                }
            }
        });
    }

    public String getId() {
        return id;
    }

    public IceTransport getIceTransport() {
        return iceTransport;
    }

    public p4 getState() {
        // Read under the lock because setState writes state under it from the handshake thread.
        synchronized (lock) {
            return state;
        }
    }

    public Failure getFailure() {
        return failure;
    }

    public RoleResolver getLocalParameters() {
        return localParameters;
    }

    /**
     * Sets the local parameters (the role and the fingerprints of the certificates) that the
     * connection gives its streams; null keeps the ones made from this transport's certificates.
     */
    public void setLocalParameters(RoleResolver value) {
        // A null value is ignored rather than clearing the parameters.
        if (value != null) {
            localParameters = value;
        }
    }

    /**
     * Picks the certificate that the handshake presents: the one whose fingerprint under the
     * pair's hash algorithm (its name) is the pair's value. A null pair or one that matches no
     * certificate keeps the current one.
     */
    public void setCertificate(StringPair fingerprint) {
        if (fingerprint == null || fingerprint.getValue() == null) {
            return;
        }
        // A pair without a name is compared by SHA-256; the first certificate whose entry matches
        // wins.
        String algorithm = fingerprint.getName() == null ? HashAlgorithm.getSha256() : fingerprint.getName();
        for (int i = 0; i < certificates.length; i++) {
            KeyValueEntry entry = certificates[i].getFingerprint(algorithm);
            // The pair's value is compared, ignoring case, with the entry's type text; a
            // certificate with no fingerprint under that algorithm is skipped.
            if (entry != null && fingerprint.getValue().equalsIgnoreCase(entry.getType())) {
                certificateIndex = i;
                return;
            }
        }
    }

    public RoleResolver getRemoteParameters() {
        return remoteParameters;
    }

    /**
     * Sets the remote parameters; an automatic local role is resolved against the remote one
     * (the opposite of an explicit role, else the initial role's side, the client's by default).
     */
    public void setRemoteParameters(RoleResolver value) {
        // Rejects remote parameters without fingerprints before anything is stored, since
        // verifyRemoteCertificate needs at least one to accept a peer.
        if (value == null || value.getRoles() == null || value.getRoles().length == 0) {
            throw new IllegalArgumentException("Remote DTLS parameters have no certificate fingerprint.");
        }
        remoteParameters = value;
        // Resolves an automatic local role from the remote one; for example a remote Client gives
        // a local Server.
        localParameters.resolveRole(value.getCurrentRole());
        // After resolving, the local role must be explicit and must differ from the remote one, or
        // no side could act as client.
        if (localParameters.getCurrentRole() == ConnectionRole.Auto || localParameters.getCurrentRole() == value.getCurrentRole()) {
            throw new IllegalArgumentException("Local and remote DTLS roles are both " + value.getCurrentRole() + ".");
        }
    }

    /**
     * Sets the SRTP protection profiles offered or accepted, in order, from the stream's
     * encryption modes.
     */
    public void setEncryptionModes(EncryptionMode[] modes) {
        // Keeps the order of modes and adds two ids per recognised mode, Sha180 before Sha132; for
        // example [Null, Aes128Strong] gives the two null profiles and then the two AES ones,
        // while unrecognised modes add nothing.
        ArrayList<Integer> ids = new ArrayList<>();
        for (EncryptionMode mode : modes) {
            if (mode == EncryptionMode.Aes128Strong) {
                ids.add(SrtpProfiles.getAes128CmSha180Id());
                ids.add(SrtpProfiles.getAes128CmSha132Id());
            } else if (mode == EncryptionMode.Null) {
                ids.add(SrtpProfiles.getNullSha180Id());
                ids.add(SrtpProfiles.getNullSha132Id());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        // Client and Server read this list during the handshake, so a change counts only for a
        // handshake that has not yet reached the hello.
        srtpProfileIds = result;
    }

    public boolean isClosingExpected() {
        return closingExpected;
    }

    public void setClosingExpected(boolean value) {
        closingExpected = value;
    }

    /**
     * Marks the transport as not used for encryption (the stream does without DTLS).
     */
    public void disable() {
        // Only recorded here; within this class nothing but isDisabled reads it.
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getSrtpProfileId() {
        return srtpProfileId;
    }

    public DataBuffer2 getLocalKey() {
        return localKey;
    }

    public DataBuffer2 getLocalSalt() {
        return localSalt;
    }

    public DataBuffer2 getRemoteKey() {
        return remoteKey;
    }

    public DataBuffer2 getRemoteSalt() {
        return remoteSalt;
    }

    public void addOnStateChange(IdentifiedCallback<DtlsTransport> handler) {
        synchronized (lock) {
            stateHandlers.add(handler);
        }
    }

    public void removeOnStateChange(IdentifiedCallback<DtlsTransport> handler) {
        synchronized (lock) {
            // Handlers are removed by id, so the instance passed need not be the one that was
            // added.
            Asn1Utils.removeById(stateHandlers, handler.getId());
        }
    }

    /**
     * Adds a receiver of the application data that arrives once the handshake is done.
     */
    public void addOnReceive(Callback2<DataBuffer2> receiver) {
        synchronized (lock) {
            receivers.add(receiver);
        }
    }

    /**
     * Returns false and notifies nobody when the state is unchanged or already final; handlers run
     * outside the lock on a copy, so changes to the handler list during a notification do not
     * affect that pass.
     */
    private boolean setState(p4 value) {
        ArrayList<IdentifiedCallback<DtlsTransport>> handlers;
        synchronized (lock) {
            if (state == value || state == p4.Closed || state == p4.Failed) {
                return false;
            }
            state = value;
            handlers = new ArrayList<>(stateHandlers);
        }
        for (IdentifiedCallback<DtlsTransport> handler : handlers) {
            handler.invoke(this);
        }
        return true;
    }

    private void fail(Exception ex) {
        // Errors raised because stop closed the transport are expected and must not turn Closed
        // into Failed.
        if (stopped) {
            return;
        }
        // Keeps the first reason, such as the one verifyRemoteCertificate stores before its alert,
        // over the exception that follows it.
        if (failure == null) {
            failure = new Failure(FailureType.ConnectionTransportStartError, ex);
        }
        setState(p4.Failed);
    }

    /**
     * Starts the handshake in the resolved role on a thread of its own; the remote parameters
     * must be set. A server waits for the client's hello.
     */
    public void start() {
        // Checked before the state, so this throws even for a transport that already started.
        if (remoteParameters == null) {
            throw new IllegalStateException("Remote DTLS parameters are not set.");
        }
        synchronized (lock) {
            // Only a New transport starts; later calls return without effect.
            if (state != p4.New) {
                return;
            }
        }
        // Connecting is raised on the caller's thread before the handshake thread exists.
        setState(p4.Connecting);
        Thread thread = new Thread(this::handshake, "dtls-" + id);
        // A daemon thread, so a pending handshake does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void handshake() {
        try {
            SecureRandom random = new SecureRandom();
            DatagramTransport transport = new IceDatagramTransport();
            // Any resolved role other than Server, including Client, takes the client side.
            if (localParameters.getCurrentRole() == ConnectionRole.Server) {
                // accept and connect block until the handshake ends, retransmitting over the
                // datagram transport; alerts, timeouts and closing all land in fail.
                dtls = new DTLSServerProtocol(random).accept(new Server(), transport);
            } else {
                dtls = new DTLSClientProtocol(random).connect(new Client(), transport);
            }
            // If stop ran during the handshake the state is already Closed, setState returns false
            // and the loop is not entered.
            if (!setState(p4.Connected)) {
                return;
            }
            receiveLoop();
        } catch (Exception ex) {
            fail(ex);
        }
    }

    private void receiveLoop() {
        // Sized to the datagram transport's receive limit, and reused for every record.
        byte[] buffer = new byte[65536];
        while (!stopped) {
            int length;
            try {
                // The 100 ms wait makes the loop recheck stopped at least that often; a negative
                // length means nothing arrived in time.
                length = dtls.receive(buffer, 0, buffer.length, 100);
            } catch (IOException ex) {
                // A read error ends the loop as Closed unless stopping, in which case stop sets
                // Closed itself.
                if (!stopped) {
                    setState(p4.Closed);
                }
                return;
            }
            if (length < 0) {
                continue;
            }
            // An exact-length copy, because the buffer is overwritten on the next pass; receivers
            // get wrappers of this copy only.
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            ArrayList<Callback2<DataBuffer2>> current;
            synchronized (lock) {
                // A snapshot under the lock lets receivers be added while records are being
                // delivered.
                current = new ArrayList<>(receivers);
            }
            for (Callback2<DataBuffer2> receiver : current) {
                receiver.invoke(DataBuffer2.wrap(data));
            }
        }
    }

    /**
     * Sends application data over the connected transport.
     */
    public void send(byte[] data, int offset, int length) throws IOException {
        // getState takes the lock; until the handshake completes this throws instead of queuing
        // data.
        if (dtls == null || getState() != p4.Connected) {
            throw new IOException("DTLS transport " + id + " is not connected.");
        }
        // The record layer's cipher takes one record at a time.
        synchronized (sendLock) {
            dtls.send(data, offset, length);
        }
    }

    /**
     * Closes the transport. Answers false if it was closed already.
     */
    public boolean stop() {
        synchronized (lock) {
            // An already final transport is left alone and the call answers false.
            if (state == p4.Closed || state == p4.Failed) {
                return false;
            }
        }
        // Set before closing so the receive loop and fail treat the resulting errors as expected.
        stopped = true;
        DTLSTransport current = dtls;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ex) {
                Log.getLoggerFor(DtlsTransport.class).warnException("Could not close DTLS transport " + id + ".", ex);
            }
        }
        // False if the state became final in the meantime, for example through a failure.
        return setState(p4.Closed);
    }

    private ProtocolVersion toProtocolVersion(DtlsVersion version) {
        // Any version other than Dtls10 maps to DTLS 1.2.
        return version == DtlsVersion.Dtls10 ? ProtocolVersion.DTLSv10 : ProtocolVersion.DTLSv12;
    }

    /**
     * Keeps the given order and skips suites for which the helper returns a negative id; the
     * result can be empty.
     */
    private int[] getCipherSuiteIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (TlsCipherSuite suite : cipherSuites) {
            int suiteId = TlsCredentialHelper.getCipherSuiteId(suite);
            if (suiteId >= 0) {
                ids.add(suiteId);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Checks the peer's certificate against the remote fingerprints of the SDP.
     */
    private void verifyRemoteCertificate(Certificate certificate) throws IOException {
        // The reason is stored before the alert so that fail keeps this message rather than the
        // alert's.
        if (certificate == null || certificate.isEmpty()) {
            failure = new Failure(FailureType.ConnectionTransportStartError, new Exception("The remote peer sent no certificate."));
            throw new TlsFatalAlert(AlertDescription.bad_certificate);
        }
        // Only the first certificate of the chain is checked, and any one matching remote
        // fingerprint accepts it.
        byte[] encoded = certificate.getCertificateAt(0).getEncoded();
        for (KeyValueEntry fingerprint : remoteParameters.getRoles()) {
            if (CertificateFingerprints.matches(fingerprint, encoded)) {
                return;
            }
        }
        failure = new Failure(FailureType.ConnectionTransportStartError,
            new Exception("The remote certificate does not match the fingerprint of the remote description."));
        throw new TlsFatalAlert(AlertDescription.bad_certificate);
    }

    private TlsSignerCredentials createCredentials(TlsContext context) {
        // Uses the certificate chosen by setCertificate; under DTLS 1.2 the signature is declared
        // as ECDSA with SHA-256, otherwise null leaves the choice to BouncyCastle.
        IceCertificate certificate = certificates[certificateIndex];
        SignatureAndHashAlgorithm algorithm = null;
        if (TlsUtils.isTLSv12(context)) {
            algorithm = new SignatureAndHashAlgorithm(org.bouncycastle.crypto.tls.HashAlgorithm.sha256, SignatureAlgorithm.ecdsa);
        }
        return new DefaultTlsSignerCredentials(context, TlsCredentialHelper.toTlsCertificate(certificate),
            TlsCredentialHelper.getEcdsaPrivateKey(certificate), algorithm);
    }

    /**
     * Takes the negotiated profile's keys and salts out of the exported keying material
     * (client key, server key, client salt, server salt; RFC 5764 4.2).
     */
    private void exportKeys(TlsContext context, int profileId, boolean isClient) {
        // Layout of the 60 bytes: client key 0 to 15, server key 16 to 31, client salt 32 to 45,
        // server salt 46 to 59.
        byte[] material = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, 2 * (SRTP_KEY_LENGTH + SRTP_SALT_LENGTH));
        DataBuffer2 clientKey = DataBuffer2.wrap(material, 0, SRTP_KEY_LENGTH);
        DataBuffer2 serverKey = DataBuffer2.wrap(material, SRTP_KEY_LENGTH, SRTP_KEY_LENGTH);
        DataBuffer2 clientSalt = DataBuffer2.wrap(material, 2 * SRTP_KEY_LENGTH, SRTP_SALT_LENGTH);
        DataBuffer2 serverSalt = DataBuffer2.wrap(material, 2 * SRTP_KEY_LENGTH + SRTP_SALT_LENGTH, SRTP_SALT_LENGTH);
        // Each side's local key is what the other side holds as remote, so the role alone decides
        // which halves are swapped.
        localKey = isClient ? clientKey : serverKey;
        localSalt = isClient ? clientSalt : serverSalt;
        remoteKey = isClient ? serverKey : clientKey;
        remoteSalt = isClient ? serverSalt : clientSalt;
        srtpProfileId = profileId;
    }

    private class Client extends DefaultTlsClient {
        /**
         * Stays 0 unless the server's hello names exactly one profile.
         */
        private int selectedProfileId;

        @Override
        public ProtocolVersion getClientVersion() {
            return toProtocolVersion(clientVersion);
        }

        @Override
        public ProtocolVersion getMinimumVersion() {
            return toProtocolVersion(minimumVersion);
        }

        @Override
        public int[] getCipherSuites() {
            return getCipherSuiteIds();
        }

        @Override
        public Hashtable getClientExtensions() throws IOException {
            Hashtable extensions = ensure(super.getClientExtensions());
            // Offers every id in srtpProfileIds, in order, with an empty MKI.
            TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(srtpProfileIds, TlsUtils.EMPTY_BYTES));
            return extensions;
        }

        @Override
        public void processServerExtensions(Hashtable serverExtensions) throws IOException {
            super.processServerExtensions(serverExtensions);
            UseSRTPData data = serverExtensions == null ? null : TlsSRTPUtils.getUseSRTPExtension(serverExtensions);
            // A missing extension or a list other than one entry leaves no profile selected.
            selectedProfileId = data == null || data.getProtectionProfiles().length != 1 ? 0 : data.getProtectionProfiles()[0];
        }

        @Override
        public TlsAuthentication getAuthentication() {
            return new TlsAuthentication() {
                @Override
                public void notifyServerCertificate(Certificate serverCertificate) throws IOException {
                    verifyRemoteCertificate(serverCertificate);
                }

                @Override
                public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) {
                    return createCredentials(context);
                }
            };
        }

        @Override
        public void notifyHandshakeComplete() throws IOException {
            // The client takes the client key and salt as its own.
            exportKeys(context, selectedProfileId, true);
        }
    }

    private class Server extends DefaultTlsServer {
        private int selectedProfileId;

        @Override
        protected ProtocolVersion getMinimumVersion() {
            return toProtocolVersion(minimumVersion);
        }

        @Override
        protected ProtocolVersion getMaximumVersion() {
            return toProtocolVersion(maximumVersion);
        }

        @Override
        protected int[] getCipherSuites() {
            return getCipherSuiteIds();
        }

        @Override
        public void processClientExtensions(Hashtable clientExtensions) throws IOException {
            super.processClientExtensions(clientExtensions);
            UseSRTPData data = clientExtensions == null ? null : TlsSRTPUtils.getUseSRTPExtension(clientExtensions);
            // Reset for each client hello so an earlier choice cannot carry over.
            selectedProfileId = 0;
            if (data != null) {
                // The first of our profiles that the client offers.
                for (int ours : srtpProfileIds) {
                    for (int offered : data.getProtectionProfiles()) {
                        if (selectedProfileId == 0 && ours == offered) {
                            selectedProfileId = ours;
                        }
                    }
                }
            }
        }

        @Override
        public Hashtable getServerExtensions() throws IOException {
            Hashtable extensions = ensure(super.getServerExtensions());
            // With no common profile the extension is left out and the handshake continues without
            // one.
            if (selectedProfileId != 0) {
                TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(new int[]{selectedProfileId}, TlsUtils.EMPTY_BYTES));
            }
            return extensions;
        }

        @Override
        protected TlsSignerCredentials getECDSASignerCredentials() {
            return createCredentials(context);
        }

        @Override
        public CertificateRequest getCertificateRequest() {
            Vector algorithms = null;
            // Under DTLS 1.2 the request lists ECDSA and RSA signatures with SHA-256; earlier
            // versions send no algorithm list.
            if (TlsUtils.isTLSv12(context)) {
                algorithms = new Vector();
                algorithms.addElement(new SignatureAndHashAlgorithm(org.bouncycastle.crypto.tls.HashAlgorithm.sha256, SignatureAlgorithm.ecdsa));
                algorithms.addElement(new SignatureAndHashAlgorithm(org.bouncycastle.crypto.tls.HashAlgorithm.sha256, SignatureAlgorithm.rsa));
            }
            // Requesting a certificate lets notifyClientCertificate check the client against the
            // remote fingerprints.
            return new CertificateRequest(new short[]{ClientCertificateType.ecdsa_sign, ClientCertificateType.rsa_sign}, algorithms, null);
        }

        @Override
        public void notifyClientCertificate(Certificate clientCertificate) throws IOException {
            verifyRemoteCertificate(clientCertificate);
        }

        @Override
        public void notifyHandshakeComplete() throws IOException {
            // The server takes the server key and salt as its own.
            exportKeys(context, selectedProfileId, false);
        }
    }

    /**
     * Extension tables from the base classes may be null.
     */
    private static Hashtable ensure(Hashtable extensions) {
        return extensions == null ? new Hashtable() : extensions;
    }

    /**
     * The ICE transport's DTLS records as BouncyCastle's datagram transport.
     */
    private class IceDatagramTransport implements DatagramTransport {
        @Override
        public int getReceiveLimit() {
            // Matches the buffer size in receiveLoop.
            return 65536;
        }

        @Override
        public int getSendLimit() {
            return MTU;
        }

        @Override
        public int receive(byte[] buf, int off, int len, int waitMillis) throws IOException {
            // Once stopped, the throw ends a handshake still waiting for records.
            if (stopped) {
                throw new IOException("DTLS transport " + id + " is closed.");
            }
            byte[] record;
            try {
                // Waits up to waitMillis; -1 tells BouncyCastle nothing arrived in time.
                record = records.poll(waitMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
            if (record == null) {
                return -1;
            }
            // A record longer than len is cut to len bytes and the rest dropped.
            int length = Math.min(len, record.length);
            System.arraycopy(record, 0, buf, off, length);
            return length;
        }

        @Override
        public void send(byte[] buf, int off, int len) throws IOException {
            if (stopped) {
                throw new IOException("DTLS transport " + id + " is closed.");
            }
            // Handshake and application records go out through the ICE transport as given.
            iceTransport.send(buf, off, len);
        }

        @Override
        public void close() {
            // The ICE transport below stays open: the connection closes it after this one.
            records.clear();
        }
    }
}
