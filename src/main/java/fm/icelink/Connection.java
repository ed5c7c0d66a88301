package fm.icelink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import media.icelink.Triple;
import media.icelink.NegotiableStream;
import media.icelink.DataStream;
import media.icelink.RemoteStream;
import media.icelink.CandidatePair;
import media.icelink.VideoStream;
import media.icelink.AudioStream;
import media.icelink.MediaStream;
import media.icelink.DataChannel;
import media.icelink.Supplier;
import media.icelink.Pair;
import media.icelink.UnaryFunction;
import media.icelink.MediaTransport;
import media.icelink.ModuleDescriptor;
import media.icelink.VideoStreamManager;
import media.icelink.RtpReceiver;
import media.icelink.Module;
import media.icelink.DataBuffer;
import media.icelink.Component;
import media.icelink.RtpListener;
import media.icelink.ElementCollection;
import media.icelink.VideoFormat;
import media.icelink.FrameCollection;
import media.icelink.VideoFrame;
import media.icelink.EventArgs;
import media.icelink.AudioFormatCollection;
import media.icelink.RtpCodecInfo;
import media.icelink.ObjectCollection;
import media.icelink.DelayedStream;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.HashAlgorithm;
import media.icelink.CommonUtils;
import media.icelink.BitSerializer;
import media.icelink.ThreadSafeRandom;
import media.icelink.TimeUnits;
import media.icelink.Stopwatch;
import media.icelink.AddressType;
import media.icelink.EncryptionRequirement;
import media.icelink.EncryptionMode;
import media.icelink.ToggleState2;
import media.icelink.NegotiationMode2;
import media.icelink.RequirementMode;
import media.icelink.PacketKind;
import media.icelink.MediaDirection;
import media.icelink.ConnectionState;
import media.icelink.Scheduler;
import media.icelink.TimeSource;
import media.icelink.Promise;
import media.icelink.SessionDescriptionPayload;
import media.icelink.FailureType;
import media.icelink.Failure;
import media.icelink.ILogger;
import media.icelink.Log;
import media.icelink.IntegerFormatter;
import media.icelink.Lists;
import media.icelink.ArrayLengths;
import media.icelink.ValueHolder2;
import media.icelink.MapUtil;
import media.icelink.Strings;
import media.icelink.Asn1Utils;
import media.icelink.IdentifiedBiCallback;
import media.icelink.IdentifiedCallback;
import media.icelink.Callback2;
import media.icelink.BundlePolicy;
import media.icelink.CandidateFilter;
import media.icelink.GatherOptions;
import media.icelink.IceOptions;
import media.icelink.IceServer;
import media.icelink.IceTransportOptions;
import media.icelink.SelectionMode;
import media.icelink.ConnectionRole;
import media.icelink.ConnectionState2;
import media.icelink.ConnectionState3;
import media.icelink.DtlsVersion;
import media.icelink.IceConnectionState;
import media.icelink.IceRole;
import media.icelink.IceState;
import media.icelink.MediaKind;
import media.icelink.ServiceState;
import media.icelink.SignalingState;
import media.icelink.TlsCipherSuite;
import media.icelink.p4;
import media.icelink.IceCertificate;
import media.icelink.DtlsTransport;
import media.icelink.IceTransport;
import media.icelink.IceGatherer;
import media.icelink.Route;
import media.icelink.BundleTransport;
import media.icelink.SctpTransport;
import media.icelink.ReliableDataTransport;
import media.icelink.InnerDataChannel;
import media.icelink.KeyValueEntry;
import media.icelink.RoleResolver;
import media.icelink.MediaTrack2;
import media.icelink.TimedNode;
import media.icelink.Timeout;
import media.icelink.NegotiationOptions;
import media.icelink.ConnectionState5;
import media.icelink.IceParameters;
import media.icelink.AlgorithmInfo;

/**
 * Concrete connection type. It passes itself as the first type argument of ConnectionBase, and
 * getInstance and getConnectionBase both return this instance. Most handlers below take the
 * monitor of n before they read or change the maps declared here, so a maintainer adding a handler
 * should do the same before touching them.
 */
public class Connection extends ConnectionBase<Connection, NegotiableStream, AudioStream, VideoStream, DataStream, DataChannel>
{
    /**
     * Class-wide certificate set, read through J2. t3 copies it into a0 for each new connection;
     * while it is null, V2 generates a certificate for the connection on first use instead.
     */
    private static IceCertificate[] P0;
    /**
     * Class-wide logger for every connection. Transport progress and shutdown steps go to debug
     * level, while failures that end the connection are logged at error level just before f4 or a
     * state change.
     */
    private static ILogger O0 = Log.getLoggerFor(Connection.class);
    /**
     * ICE options. t3 sets a fresh IceOptions, and l2 hands the value to every new gatherer
     * through Q2 when it builds GatherOptions.
     */
    private IceOptions A0;
    /**
     * ICE role passed to each ICE transport start through R2. t3 sets Controlling,
     * doSetRemoteDescription switches to Controlled on a remote offer, and j4 may overwrite it
     * from a non-bundled stream on a core that has no DTLS transport.
     */
    private IceRole B0;
    /**
     * Multiplexing requirement. t3 sets Required, s2 forces Required under MaxBundle, and Y2 feeds
     * the value to every NegotiationOptions and to s2's choice of whether separate RTCP cores are
     * built.
     */
    private RequirementMode C0;
    /**
     * Handler read through Z2 and given to P3 on renegotiation. It turns each RemoteStream the
     * peer announces into a local stream, and a null result drops that entry.
     */
    private UnaryFunction<RemoteStream, NegotiableStream> D0;
    /**
     * Handler read through a3 and given to P3, which invokes it with each stream object the
     * negotiator reports next to the new remote streams.
     */
    private Callback2<NegotiableStream> E0;
    /**
     * Local addresses for gathering, set through setLocalAddresses and applied by l2 through c3
     * and GatherOptions.setLocalAddresses.
     */
    private String[] F0;
    /**
     * Addresses to exclude from gathering, read by d3 and applied in l2 with
     * GatherOptions.setExcludedAddresses.
     */
    private String[] G0;
    /**
     * Integer setting written by b4 (5 from t3) and read by i3 as the last GatherOptions
     * constructor argument in l2.
     */
    private int H0;
    /**
     * Integer setting written by c4 (2000 from t3) and read by j3 as a GatherOptions constructor
     * argument in l2.
     */
    private int I0;
    /**
     * Integer setting written by d4 (1000 from t3) and read by k3 as a GatherOptions constructor
     * argument in l2.
     */
    private int J0;
    /**
     * Send-side buffer transform. f2 reads it through l3 when it builds each RTP transport, so a
     * value set later reaches only transports built after the change.
     */
    private UnaryFunction<DataBuffer2, DataBuffer2> K0;
    /**
     * Receive-side buffer transform, read through n3 by f2 when it builds each RTP transport.
     */
    private UnaryFunction<DataBuffer2, DataBuffer2> L0;
    /**
     * Integer setting written by e4 (5 from t3) and read by o3 as a GatherOptions constructor
     * argument in l2.
     */
    private int M0;
    /**
     * Connect timeout timer. onStateChanged creates it at Initializing or Connecting;
     * transitionState unschedules it on Failing or Closing, and when it fires,
     * establishConnectionTimeout fails a connection still Initializing or Connecting.
     */
    private TimeSource R;
    /**
     * True while this side creates the offer (m2) and false when it creates an answer (k2).
     * processSctpTransportStateChange passes it as the second argument when it starts the reliable
     * data transport.
     */
    private boolean Y;
    /**
     * DTLS certificates for this connection. V2 fills the array on first use and regenerates
     * expired generated entries, always under the monitor of M.
     */
    private IceCertificate[] a0;
    /**
     * Fingerprint cache computed once by W2 with SHA-256 over V2's certificates, under the monitor
     * of b0.
     */
    private KeyValueEntry[] c0;
    /**
     * Scheduler for every timer here, created by t3 on n. onStateChanged starts it at
     * Initializing, and transitionState stops it before it applies Closed or Failed.
     */
    private Scheduler i0;
    /**
     * Negotiator. Only getNegotiator assigns it; T3 and getRemoteDescription test for null, while
     * doCreateOffer, k2, m2, applyDescription and doSetRemoteDescription dereference it directly.
     */
    private media.icelink.SdpNegotiator k0;
    /**
     * Last verifyGatherersDown timer, scheduled by processGathererStateChange or g4; each new
     * schedule overwrites the reference.
     */
    private TimeSource t0;
    /**
     * Host candidate hook returned by G2 and set on each GatherOptions in l2.
     */
    private UnaryFunction<media.icelink.Candidate, media.icelink.Candidate> u0;
    /**
     * Reflexive candidate hook returned by H2 and set on each GatherOptions in l2.
     */
    private UnaryFunction<media.icelink.Candidate, media.icelink.Candidate> v0;
    /**
     * Receive-rate interval supplier, read through L2 and passed to each RTP transport by f2.
     */
    private Supplier<Long> w0;
    /**
     * Send-rate interval supplier, read through M2 and passed to each RTP transport by f2.
     */
    private Supplier<Long> x0;
    /**
     * Report interval supplier, read through N2 and passed to each RTP transport by f2.
     */
    private Supplier<Long> y0;
    /**
     * Address families to gather on, IPv4 and IPv6 by default from t3, passed to GatherOptions
     * through O2.
     */
    private AddressType[] z0;
    /**
     * When true, processIceTransportStateChange logs every ICE transport state change before it
     * handles it; it starts false.
     */
    private boolean N0 = false;
    /**
     * Priority given to each RTP transport by f2 through m3; it starts at -1.
     */
    private int s0 = -1;
    /**
     * Round-trip logging timer. t3 builds it with logRTT as callback and 60000 in its third
     * argument; transitionState schedules it at Connected and unschedules it on Failing or
     * Closing.
     */
    private TimeSource e0 = null;
    /**
     * Negotiation mode applied to every IceTransport that r2 creates, read through P2; Required by
     * default.
     */
    private NegotiationMode2 V = NegotiationMode2.Required;
    /**
     * Value read through U2 and passed as the third IceTransportOptions argument in S2; 1000 by
     * default.
     */
    private int Z = 1000;
    /**
     * ICE tie-breaker given to every IceTransport.start in j4. t3 replaces the -1 default with 8
     * random bytes read as an unsigned 64-bit value.
     */
    private long W = -1L;
    /**
     * ICE transports by id, filled by r2. p4 folds their states into U, and t2 removes an entry
     * only when that transport's close was expected.
     */
    private HashMap<String, IceTransport> X = new HashMap<>();
    /**
     * Bundle transports by id. r2 adds each one it creates, and g4 and l4 remove the entry when
     * they stop it.
     */
    private HashMap<String, BundleTransport> D = new HashMap<>();
    /**
     * Aggregate ICE state derived by p4 and stored through W3, which raises a change event only
     * when the value differs.
     */
    private IceState U = IceState.New;
    /**
     * DTLS transports by id, added by r2. An expected DTLS close removes its entry in
     * processDtlsTransportStateChange before A3 runs.
     */
    private HashMap<String, DtlsTransport> Q = new HashMap<>();
    /**
     * Monitor object that V2 holds while it creates or regenerates certificates.
     */
    private Object M = new Object();
    /**
     * DTLS versions handed, in the order P, O, N, to each DtlsTransport and createRtcpRoute call
     * in r2.
     */
    private DtlsVersion P = DtlsVersion.Dtls10;
    private DtlsVersion O = DtlsVersion.Dtls12;
    /**
     * Initialised from O, so it starts as Dtls12; field initialisers run in declaration order, so
     * O is already set at this point.
     */
    private DtlsVersion N = O;
    /**
     * DTLS connection role given to each DtlsTransport in r2 and, through b3, to the RoleResolver
     * each stream gets in s2; Auto by default.
     */
    private ConnectionRole f0 = ConnectionRole.Auto;
    /**
     * Cipher suites passed in this order to every DtlsTransport built in r2 and to every
     * createRtcpRoute call that uses DTLS.
     */
    private TlsCipherSuite[] G = {
        TlsCipherSuite.EcdheEcdsaAes128Sha,
        TlsCipherSuite.EcdheEcdsaAes128GcmSha256,
        TlsCipherSuite.EcdheEcdsaAes128CbcSha256,
        TlsCipherSuite.EcdheRsaAes128Sha,
        TlsCipherSuite.EcdheRsaAes128GcmSha256,
        TlsCipherSuite.EcdheRsaAes128CbcSha256,
        TlsCipherSuite.RsaAes128Sha,
        TlsCipherSuite.RsaAes128GcmSha256,
        TlsCipherSuite.RsaAes128CbcSha256
    };
    /**
     * Monitor object for the c0 fingerprint cache. W2 holds it while it calls V2, which then takes
     * M in turn.
     */
    private Object b0 = new Object();
    /**
     * Local ICE credentials. X2 creates them once, and every stream adopted by R3 and every
     * gatherer built by r2 receives the same value.
     */
    private IceParameters d0 = null;
    /**
     * RTP cores in build order from r2. c2 starts each one, s3 starts their gatherers, o2 drops
     * cores made redundant by bundling, and an empty list tells doCreateOffer and
     * doSetRemoteDescription that no core has been built yet.
     */
    private ArrayList<Route> g0 = new ArrayList<>();
    /**
     * RTCP cores built by r2 when RTCP is not multiplexed; p2 removes a stream's core from here
     * once that stream multiplexes RTCP.
     */
    private ArrayList<Route> j0 = new ArrayList<>();
    /**
     * Gatherer id to the cores that use that gatherer. processNewLocalCandidate fans new
     * candidates out through it, D3 detaches a closing core, and y2 will not stop a gatherer while
     * its list still has entries.
     */
    private HashMap<String, ArrayList<Route>> J = new HashMap<>();
    /**
     * ICE transport id to its core, filled by r2. D3, r3 and u2 find the core for a reporting ICE
     * transport here.
     */
    private HashMap<String, Route> I = new HashMap<>();
    /**
     * DTLS transport id to its core, filled by r2. A3 removes the entry and stops the core's ICE
     * transport.
     */
    private HashMap<String, Route> H = new HashMap<>();
    /**
     * DTLS transport id to the streams carried over it. q2 and o2 add entries, and the DTLS
     * Connected handler walks the list to start SCTP or SRTP on each stream.
     */
    private HashMap<String, ArrayList<NegotiableStream>> q0 = new HashMap<>();
    /**
     * ICE transport id to the streams that use it, kept free of duplicates by a2. j4 needs at
     * least one entry to start a core, and m4 reads it to judge whether a core is still in use.
     */
    private HashMap<String, ArrayList<NegotiableStream>> r0 = new HashMap<>();
    /**
     * SCTP transport id to its data stream, set by e2 and read when that SCTP transport reports
     * Connected or closes.
     */
    private HashMap<String, DataStream> n0 = new HashMap<>();
    /**
     * Reliable data transport id to its data stream, set by e2 and removed by J3 during teardown.
     */
    private HashMap<String, DataStream> m0 = new HashMap<>();
    /**
     * Audio stream keyed by both its RTP transport id and its RTP listener id (f2 adds both), so a
     * callback from either object finds the stream.
     */
    private HashMap<String, AudioStream> l0 = new HashMap<>();
    /**
     * Video stream keyed by both its RTP transport id and its RTP listener id, filled by f2 the
     * same way as l0.
     */
    private HashMap<String, VideoStream> o0 = new HashMap<>();
    /**
     * Aggregate gathering state stored by U3 from o4, and read by K2 when deciding whether an
     * offer or answer can be built at once.
     */
    private IceConnectionState T = IceConnectionState.New;
    /**
     * Gatherers by id, for RTP and RTCP cores alike. o4 folds their states, verifyGatherersDown
     * waits for all of them, and an expected close removes an entry.
     */
    private HashMap<String, IceGatherer> S = new HashMap<>();
    /**
     * Local candidates held back until raiseHeldCandidates raises them.
     */
    private ArrayList<Candidate> E = new ArrayList<>();
    /**
     * Streams of this connection in adoption order; R3 gives each stream its position here as its
     * index.
     */
    private StreamCollection p0 = new StreamCollection();
    /**
     * Offer or answer promise parked until gathering completes when trickle ICE is off; U3
     * resolves it through m2 or k2, or rejects it.
     */
    private Promise<SessionDescriptionPayload> h0 = null;
    /**
     * Set when h0 holds an offer, so U3 finishes it with m2.
     */
    private boolean L = false;
    /**
     * Set when h0 holds an answer, so U3 finishes it with k2.
     */
    private boolean K = false;
    /**
     * Streams added by renegotiation (R3 with renegotiation true), waiting for i4 to bundle and
     * start them after the next accepted description.
     */
    private ArrayList<NegotiableStream> F = new ArrayList<>();

    /**
     * Creates the connection over the initial streams. t3 installs the defaults and adopts the
     * streams, and R3 throws for a null stream or one that already has a connection id.
     */
    public Connection(NegotiableStream[] streams)
    {
        super(new Object());
        t3(streams);
    }

    /**
     * Links rendering synchronizers for z2. Each master synchronizer receives the slave
     * synchronizers with setChildren(true, ...), and each slave synchronizer is reset with
     * setChildren(false, null). With an empty slave array the masters still receive the call with
     * that empty array.
     */
    private void A2(TimedNode[] masterSynchronizers, TimedNode[] slaveSynchronizers)
    {
        for (TimedNode synchronizer : masterSynchronizers)
        {
            synchronizer.setChildren(true, slaveSynchronizers);
        }
        for (TimedNode synchronizer : slaveSynchronizers)
        {
            synchronizer.setChildren(false, null);
        }
    }

    /**
     * Continues teardown below a DTLS transport that closed during shutdown or as expected. It
     * unregisters the DTLS handler, drops the stream list in q0, removes the core from H and stops
     * the ICE transport of that core; any exception becomes a ConnectionInvalidArchitecture
     * failure through f4.
     */
    private void A3(DtlsTransport dtlsTransport)
    {
        // The callback object is new, but its id equals the id registered in r2, so the removal
        // can match the handler by id rather than by instance.
        dtlsTransport.removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
        {
            @Override
            public void invoke(DtlsTransport transport)
            {
                Connection.this.processDtlsTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processDtlsTransportStateChange";
            }
        });
        // Once the q0 entry is gone, a later Connected report from this transport finds no streams
        // and starts nothing.
        MapUtil.removeKey(q0, dtlsTransport.getId());
        try
        {
            IceTransport iceTransportToClose = null;
            ValueHolder2 holder = new ValueHolder2<>(null);
            // Only a core registered in H has its ICE transport stopped; a DTLS transport unknown
            // to H leaves nothing below it to stop.
            boolean found = MapUtil.getIfPresent(H, dtlsTransport.getId(), holder);
            Route coreTransport = (Route) holder.getValue();
            if (found)
            {
                MapUtil.removeKey(H, dtlsTransport.getId());
                if (coreTransport != null)
                {
                    iceTransportToClose = coreTransport.getIceTransport();
                }
            }
            if (iceTransportToClose != null)
            {
                O0.logDebug(Strings.format("Shutting down Ice Transport {0} for connection {1}.", iceTransportToClose.getId(), super.getId()));
                iceTransportToClose.stop();
            }
        }
        catch (Exception ex)
        {
            // Reached only when a lookup or stop throws. f4 turns it into a connection failure
            // unless the connection is already terminating.
            String err = Strings.format("No Ice transport found for a core transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.warnException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.DtlsTransport, dtlsTransport.getId());
        }
    }

    /**
     * Callback of the connect timeout R. Under the monitor of n it fails the connection only while
     * the state is still Initializing or Connecting, so a connection that reached Connected or has
     * begun closing is left alone. The failure is reported with TransportKind.Unset and an empty
     * id.
     */
    private void establishConnectionTimeout(TimeSource timer)
    {
        synchronized (n)
        {
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Connecting) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Initializing))
            {
                f4(new Failure(FailureType.ConnectionNotEstablished,
                    new Exception("Could not establish connectivity with remote peer. Shutting down connection.")),
                    TransportKind.Unset, "");
            }
        }
    }

    /**
     * Handles DTLS transport reports under the monitor of n. Connected starts what runs on top of
     * each stream mapped in q0: SCTP for data streams and keyed RTP transports for audio and
     * video. Failed or Closed either fails the connection or continues a planned teardown,
     * depending on the transport's flags and the connection state. Other DTLS states are ignored.
     */
    private void processDtlsTransportStateChange(DtlsTransport dtlsTransport)
    {
        synchronized (n)
        {
            Enum state = dtlsTransport.getState();
            // Connected is acted on only while the connection is not terminating; a transport that
            // connects late during shutdown starts nothing.
            if (Asn1Utils.areEqual(state, p4.Connected))
            {
                if (!super.isTerminatingOrTerminated())
                {
                    ValueHolder2 holder = new ValueHolder2<>(null);
                    boolean found = MapUtil.getIfPresent(q0, dtlsTransport.getId(), holder);
                    ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
                    // A transport with no q0 entry, for example after A3 or r4 removed it, has no
                    // streams to start.
                    if (found)
                    {
                        O0.logDebug(Strings.format("DTLS transport {0} connected. Starting remaining transports on associated streams.",
                            dtlsTransport.getId()));
                        for (NegotiableStream stream : streams)
                        {
                            // Data streams only need their SCTP transport started here; the
                            // reliable transport follows later in processSctpTransportStateChange.
                            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
                            {
                                SctpTransport sctpTransport = ((DataStream) stream).getSctpTransport();
                                if (sctpTransport == null)
                                {
                                    f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                                        new Exception("Data stream does not have SCTP transport assigned.")),
                                        TransportKind.DtlsTransport, dtlsTransport.getId());
                                    continue;
                                }
                                sctpTransport.start();
                                continue;
                            }
                            // Only audio and video reach the SRTP path; any other kind fails the
                            // connection and the loop moves on to the next stream.
                            if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                            {
                                f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                                    new Exception(Strings.format("Unsupported data stream type {0}.",
                                        stream.getType().toString()))), TransportKind.DtlsTransport, dtlsTransport.getId());
                                continue;
                            }
                            // Both routes are read so a stream with a separate RTCP core can wait
                            // until both of its DTLS transports are Connected.
                            Route rtcpRoute = stream.getRtcpRoute();
                            Route rtpRoute = stream.getRtpRoute();
                            DtlsTransport rtpDtlsTransport;
                            if (rtpRoute == null)
                            {
                                rtpDtlsTransport = null;
                            }
                            else
                            {
                                rtpDtlsTransport = rtpRoute.getDtlsTransport();
                            }
                            DtlsTransport rtcpDtlsTransport;
                            if (rtcpRoute == null)
                            {
                                rtcpDtlsTransport = null;
                            }
                            else
                            {
                                rtcpDtlsTransport = rtcpRoute.getDtlsTransport();
                            }
                            // With a separate RTCP component, both DTLS transports must be connected first.
                            if (stream.getRtcpRoute() != null)
                            {
                                if (rtpDtlsTransport == null)
                                {
                                    continue;
                                }
                                if (!Asn1Utils.areEqual(rtpDtlsTransport.getState(), p4.Connected) || rtcpDtlsTransport == null
                                    || !Asn1Utils.areEqual(rtcpDtlsTransport.getState(), p4.Connected))
                                {
                                    continue;
                                }
                            }
                            // The SRTP profile comes from the RTP DTLS transport. A value of 0
                            // fails the connection with ConnectionTransportClosed instead of
                            // starting an unkeyed transport.
                            int profileId = rtpDtlsTransport.getSrtpProfileId();
                            if (profileId == 0)
                            {
                                f4(new Failure(FailureType.ConnectionTransportClosed,
                                    new Exception(Strings.format("DTLS-SRTP negotiation failed for {0} stream.",
                                        stream.getType().toString()))), TransportKind.DtlsTransport, dtlsTransport.getId());
                                continue;
                            }
                            // Keys and salts always come from the RTP DTLS transport, even when
                            // RTCP has its own. h4 uses the local pair to encrypt and the remote
                            // pair to decrypt.
                            DataBuffer2 localKey = rtpDtlsTransport.getLocalKey();
                            DataBuffer2 remoteKey = rtpDtlsTransport.getRemoteKey();
                            h4(stream, profileId, localKey, rtpDtlsTransport.getLocalSalt(), remoteKey, rtpDtlsTransport.getRemoteSalt());
                        }
                    }
                }
            }
            else if (Asn1Utils.areEqual(state, p4.Failed) || Asn1Utils.areEqual(state, p4.Closed))
            {
                // A Failed or Closed report while the connection is live is classified by the
                // transport's flags, as the comment below describes.
                if (!super.isTerminatingOrTerminated())
                {
                    // A J0() closure only logs, and the q0 entry is kept. An I0() closure is an
                    // expected shutdown, so the transport leaves Q and A3 closes the ICE transport
                    // under it. Any other Failed or Closed report while super.isTerminatingOrTerminated() is false fails
                    // the connection.
                    if (dtlsTransport.isDisabled())
                    {
                        ValueHolder2 holder = new ValueHolder2<>(null);
                        boolean found = MapUtil.getIfPresent(q0, dtlsTransport.getId(), holder);
                        ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
                        if (found)
                        {
                            for (NegotiableStream stream : streams)
                            {
                                O0.logDebug(Strings.format("DTLS transport {0} shut down expectedly. Encryption and Decryption on stream type {1} with id {2} will happen in SRTP transport.",
                                    dtlsTransport.getId(), stream.getType().toString(), stream.getId()));
                            }
                        }
                    }
                    else if (dtlsTransport.isClosingExpected())
                    {
                        O0.logDebug(Strings.format("DTLS transport {0} shut down expectedly. Proceeding with Ice Transport shutdown.",
                            dtlsTransport.getId()));
                        MapUtil.removeKey(Q, dtlsTransport.getId());
                        A3(dtlsTransport);
                    }
                    else
                    {
                        // An unexpected report: Failed carries the transport's own failure, and
                        // Closed is turned into ConnectionTransportClosed, before f4 shuts the
                        // connection down.
                        Failure failure;
                        if (Asn1Utils.areEqual(state, p4.Failed))
                        {
                            failure = dtlsTransport.getFailure();
                            O0.error(Strings.format("{0}. Connection {1} will shut down.", failure.getDescription(), super.getId()));
                        }
                        else
                        {
                            failure = new Failure(FailureType.ConnectionTransportClosed,
                                new Exception("DTLS transport shut down unexpectedly. Connection will shut down."));
                        }
                        f4(failure, TransportKind.DtlsTransport, dtlsTransport.getId());
                    }
                }
                else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                {
                    // Reached while terminating but neither Closing nor Failing. A late report
                    // once the connection is Closed or Failed only unregisters this handler, so
                    // the transport stops calling back.
                    if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
                    {
                        O0.logDebug(Strings.format("DTLS transport reports being in {1} state, but connection {0} is already closed.",
                            super.getId(), state.toString()));
                        dtlsTransport.removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
                        {
                            @Override
                            public void invoke(DtlsTransport transport)
                            {
                                Connection.this.processDtlsTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processDtlsTransportStateChange";
                            }
                        });
                    }
                }
                else if (state == p4.Closed || state == p4.Failed)
                {
                    // During Closing or Failing, a closed or failed DTLS transport continues the
                    // teardown through A3, which stops the ICE transport beneath it.
                    A3(dtlsTransport);
                }
            }
        }
    }

    /**
     * Applies Closed or Failed after the scheduler stop has settled. It calls
     * super.transitionState directly, so the override in this class does not stop the scheduler a
     * second time.
     */
    private void C2(ConnectionState3 state, Failure failure)
    {
        super.transitionState(state, failure);
    }

    /**
     * Handles gatherer reports under the monitor of n. New, Gathering and Complete only refresh
     * the aggregate gathering state, and Gathering also starts the alternate gatherer. Terminal
     * states are split by whether the close was expected and by the connection state, and o4 runs
     * at the end of every path.
     */
    private void processGathererStateChange(IceGatherer gatherer)
    {
        synchronized (n)
        {
            Enum state;
            if (gatherer != null)
            {
                state = gatherer.getState();
            }
            else
            {
                state = IceConnectionState.Failed;
            }
            // Working states. Gathering starts the alternate gatherer, if there is one, before o4
            // recomputes the aggregate.
            if (!Asn1Utils.areEqual(state, IceConnectionState.Failed) && !Asn1Utils.areEqual(state, IceConnectionState.Closing) && !Asn1Utils.areEqual(state, IceConnectionState.Closed))
            {
                if (Asn1Utils.areEqual(state, IceConnectionState.Gathering))
                {
                    IceGatherer alternate = gatherer.getAlternate();
                    if (alternate != null)
                    {
                        alternate.start();
                    }
                    o4();
                }
                else
                {
                    o4();
                }
            }
            else
            {
                // An unplanned terminal report while the connection is live. Failed is only logged
                // here, while Closing or Closed fails the whole connection through f4.
                if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing)
                    && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed) && !gatherer.isClosingExpected())
                {
                    if (Asn1Utils.areEqual(state, IceConnectionState.Failed))
                    {
                        String msg = Strings.format("Connection {0}: Gatherer {1} error {2}", super.getId(), gatherer.getId(),
                            gatherer.getFailure() != null ? gatherer.getFailure().getDescription() : "Generic gatherer error.");
                        O0.error(msg);
                    }
                    else
                    {
                        String msg = Strings.format("Connection {0}: Gatherer {1} shut down unexpectedly. Connection will shut down.",
                            super.getId(), gatherer.getId());
                        f4(new Failure(FailureType.ConnectionTransportClosed, new Exception(msg)), TransportKind.Gatherer, gatherer.getId());
                    }
                }
                else if (gatherer.isClosingExpected())
                {
                    if (state == IceConnectionState.Closed || state == IceConnectionState.Failed)
                    {
                        MapUtil.removeKey(S, gatherer.getId());
                        gatherer.removeOnStateChange(new IdentifiedCallback<IceGatherer>()
                        {
                            @Override
                            public void invoke(IceGatherer result)
                            {
                                Connection.this.processGathererStateChange(result);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processGathererStateChange";
                            }
                        });
                        gatherer.removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                        {
                            @Override
                            public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        O0.logDebug(Strings.format("Gatherer {0} shut down gracefully.", gatherer.getId()));
                    }
                }
                else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                {
                    // Late reports after the connection is already Closed or Failed only
                    // unregister the gatherer's handlers.
                    if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
                    {
                        O0.logDebug(Strings.format("Gatherer reports being in {1} state, but Connection {0} is already closed.",
                            super.getId(), state.toString()));
                        gatherer.removeOnStateChange(new IdentifiedCallback<IceGatherer>()
                        {
                            @Override
                            public void invoke(IceGatherer result)
                            {
                                Connection.this.processGathererStateChange(result);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processGathererStateChange";
                            }
                        });
                        gatherer.removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                        {
                            @Override
                            public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                    }
                }
                else if (Asn1Utils.areEqual(state, IceConnectionState.Closed))
                {
                    O0.logDebug(Strings.format("Gatherer {0} shut down gracefully.", gatherer.getId()));
                    TimeSource timer = t0 = new TimeSource(new IdentifiedCallback<TimeSource>()
                    {
                        @Override
                        public void invoke(TimeSource source)
                        {
                            Connection.this.verifyGatherersDown(source);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.verifyGatherersDown";
                        }
                    }, 1, TimeSource.getUnsetValue(), TimeSource.getUnsetValue(), 1);
                    i0.schedule(timer);
                }
                // o4 also runs for terminal reports, so the aggregate can move to Closed once
                // every gatherer has closed.
                o4();
            }
        }
    }

    /**
     * Returns the RTP core of the first stream, in stream order, that is not bundled, or null when
     * every stream is bundled. i4 puts renegotiated streams onto this core; for streams [audio not
     * bundled, video bundled] it returns the audio stream's RTP route.
     */
    private Route D2()
    {
        for (NegotiableStream stream : p0.toArray())
        {
            if (!stream.getBundled())
            {
                return stream.getRtpRoute();
            }
        }
        return null;
    }

    private void D3(IceTransport iceTransport)
    {
        O0.logDebug(Strings.format("IceTransport {0} shut down gracefully.", iceTransport.getId()));
        iceTransport.removeOnStateChange(new IdentifiedCallback<IceTransport>()
        {
            @Override
            public void invoke(IceTransport transport)
            {
                Connection.this.processIceTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processIceTransportStateChange";
            }
        });
        iceTransport.removeOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
        {
            @Override
            public void invoke(IceTransport transport, CandidatePair candidatePair)
            {
                Connection.this.processActiveCandidatePairChange(transport, candidatePair);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processActiveCandidatePairChange";
            }
        });
        try
        {
            MapUtil.removeKey(r0, iceTransport.getId());
            ValueHolder2 holder = new ValueHolder2<>(null);
            boolean found = MapUtil.getIfPresent(I, iceTransport.getId(), holder);
            Route coreTransport = (Route) holder.getValue();
            if (found)
            {
                MapUtil.removeKey(I, iceTransport.getId());
                if (coreTransport != null)
                {
                    // S3 runs before k4 because y2 counts the cores still listed for the gatherer.
                    // With two cores sharing one gatherer, the first close leaves one entry and
                    // the gatherer keeps running.
                    IceGatherer gatherer = coreTransport.getGatherer();
                    S3(J, gatherer.getId(), coreTransport);
                    k4(gatherer);
                }
            }
            else
            {
                f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                    new Exception("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.")),
                    TransportKind.IceTransport, iceTransport.getId());
            }
        }
        catch (Exception ex)
        {
            String err = Strings.format("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.warnException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.IceTransport, iceTransport.getId());
        }
    }

    /**
     * Builds fresh local ICE credentials. The user part is the first 8 characters of one generated
     * UUID, and the password is a second, complete UUID.
     */
    private IceParameters E2()
    {
        String user = Strings.substring(CommonUtils.generateUuid(), 0, 8);
        return new IceParameters(user, CommonUtils.generateUuid());
    }

    /**
     * Dispatches an ICE transport report under the monitor of n. p4 refreshes the aggregate ICE
     * state first, so its event precedes any follow-up work. Then the first Connected starts the
     * upper layers, a later Connected resumes receivers, Disconnected only logs through v2, Closed
     * goes to t2 and Failed fails the connection with the transport's own failure. New and
     * Checking need only the aggregate update.
     */
    private void processIceTransportStateChange(IceTransport iceTransport)
    {
        synchronized (n)
        {
            if (N0)
            {
                O0.logDebug(Strings.format("Ice transport {0} state change to {1}", iceTransport.getId(), iceTransport.getState().toString()));
            }
            IceState state = iceTransport.getState();
            p4();
            if (state == IceState.Connected)
            {
                // The dynamic value marks the first Connected. u2 starts the upper transports only
                // then. A later Connected after a Disconnected only re-enables receivers through
                // Route.
                if (iceTransport.getDynamicValue("fm.icelink.IceTransportAlreadyConnected") == null)
                {
                    iceTransport.setDynamicValue("fm.icelink.IceTransportAlreadyConnected", new Object());
                    u2(iceTransport);
                }
                else
                {
                    O0.logDebug(Strings.format("Connectivity is now available with peer for connection {0}.", super.getId()));
                    w2(iceTransport);
                }
            }
            else if (state == IceState.Disconnected)
            {
                v2(iceTransport);
            }
            else if (state == IceState.Closed)
            {
                t2(iceTransport);
            }
            else if (state == IceState.Failed)
            {
                f4(iceTransport.getFailure(), TransportKind.IceTransport, iceTransport.getId());
            }
        }
    }

    /**
     * Continues teardown below a stopped RTP transport. It unregisters the state handler, finds
     * the stream in l0 or o0 by transport id and drops that entry, removes the frame and buffer
     * listeners that h4 added, and clears the stream's RTP transport. Any exception fails the
     * connection through f4.
     */
    private void F3(Component transport)
    {
        transport.removeStateListener(new IdentifiedCallback<Component>()
        {
            @Override
            public void invoke(Component result)
            {
                Connection.this.processMediaTransportStateChange(result);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processMediaTransportStateChange";
            }
        });
        try
        {
            // ModuleDescriptor is the RTP transport class f2 builds for audio streams and
            // VideoStreamManager the one it builds for video, so these tests choose the map to
            // search.
            if (transport instanceof ModuleDescriptor)
            {
                if (l0.containsKey(transport.getId()))
                {
                    HashMap<String, AudioStream> audioStreams = l0;
                    MapUtil.asMap(audioStreams);
                    NegotiableStream stream = audioStreams.get(transport.getId());
                    // Only the entry under the transport id is removed here; the entry under the
                    // listener id is removed by L3 when the listener stops.
                    MapUtil.removeKey(l0, transport.getId());
                    AudioStream audioStream = (AudioStream) stream;
                    MediaTransport rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport != null)
                    {
                        // These callbacks carry the same ids as the ones h4 adds, so removing them
                        // cuts the stream off from this transport's frames and format updates.
                        rtpTransport.removeBufferListener(new IdentifiedCallback<DataBuffer[]>()
                        {
                            @Override
                            public void invoke(DataBuffer[] frames)
                            {
                                audioStream.setFormats(frames);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                            }
                        });
                        rtpTransport.removeFrameListener(new IdentifiedCallback<AudioFrame>()
                        {
                            @Override
                            public void invoke(AudioFrame frame)
                            {
                                audioStream.receiveFrame(frame);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                            }
                        });
                        if (transport instanceof ModuleDescriptor)
                        {
                            // The stream's RTP transport reference is cleared only after the
                            // listeners that feed the stream have been removed.
                            audioStream.setRtpTransport(null);
                        }
                    }
                }
            }
            else if (transport instanceof VideoStreamManager && o0.containsKey(transport.getId()))
            {
                // The video branch follows the same order as the audio one: drop the o0 entry,
                // detach the listeners, then clear the reference.
                HashMap<String, VideoStream> videoStreams = o0;
                MapUtil.asMap(videoStreams);
                NegotiableStream stream = videoStreams.get(transport.getId());
                MapUtil.removeKey(o0, transport.getId());
                VideoStream videoStream = (VideoStream) stream;
                MediaTransport rtpTransport = videoStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.removeBufferListener(new IdentifiedCallback<DataBuffer[]>()
                    {
                        @Override
                        public void invoke(DataBuffer[] frames)
                        {
                            videoStream.setFormats(frames);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                        }
                    });
                    rtpTransport.removeFrameListener(new IdentifiedCallback<EventArgs>()
                    {
                        @Override
                        public void invoke(EventArgs frame)
                        {
                            videoStream.receiveFrame(frame);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                        }
                    });
                    if (transport instanceof VideoStreamManager)
                    {
                        videoStream.setRtpTransport(null);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception during detachment fails the connection with
            // ConnectionInvalidArchitecture, attributed to the SCTP transport kind.
            String err = Strings.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.logErrorException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.SctpTransport, transport.getId());
        }
    }

    /**
     * State handler registered on each RTP transport by f2; it forwards the report to x2.
     */
    private void processMediaTransportStateChange(Component transport)
    {
        x2(transport);
    }

    /**
     * Handles a candidate found by a gatherer. Under the monitor of n, each core listed for that
     * gatherer in J turns it into one signalling candidate for each non-bundled stream whose RTP
     * route is that core. The candidates are raised at once while Connected or Connecting with
     * trickle ICE on, and held in E otherwise.
     */
    private void processNewLocalCandidate(IceGatherer gatherer, media.icelink.Candidate candidate)
    {
        ArrayList<Candidate> candidates = new ArrayList<>();
        synchronized (n)
        {
            boolean raise = true;
            if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing)
                && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.New))
            {
                ValueHolder2 holder = new ValueHolder2<>(null);
                boolean found = MapUtil.getIfPresent(J, gatherer.getId(), holder);
                ArrayList<Route> coreTransports = (ArrayList<Route>) holder.getValue();
                // A gatherer absent from J, for example after D3 detached its last core, produces
                // no candidates.
                if (found)
                {
                    for (Route coreTransport : coreTransports)
                    {
                        IceTransport iceTransport = coreTransport.getIceTransport();
                        ValueHolder2 streamsHolder = new ValueHolder2<>(null);
                        boolean streamsFound = MapUtil.getIfPresent(r0, iceTransport.getId(), streamsHolder);
                        ArrayList<NegotiableStream> targetStreams = (ArrayList<NegotiableStream>) streamsHolder.getValue();
                        // Streams are found through the core's ICE transport id in r0, the same
                        // list j4 relies on.
                        if (streamsFound)
                        {
                            // Component 1 is used when the core's ICE transport b1() is PacketKind.Rtp,
                            // and 2 otherwise. The same numbering selects the route in B0 and the
                            // candidates h2 drops.
                            int component = Asn1Utils.areEqual(coreTransport.getIceTransport().getComponent(), PacketKind.Rtp) ? 1 : 2;
                            for (NegotiableStream targetStream : targetStreams)
                            {
                                // Only a non-bundled stream whose RTP route is this exact core
                                // gets a candidate; bundled streams and streams whose RTP route is
                                // a different core are skipped.
                                if (!targetStream.getBundled() && Asn1Utils.areEqual(targetStream.getRtpRoute().getId(), coreTransport.getId()))
                                {
                                    // The candidate carries the component and the stream's index.
                                    // An unbundled audio stream at index 0 on its RTP core yields
                                    // component 1 and media index 0.
                                    Candidate localCandidate = candidate.toSignallingCandidate(component, targetStream.getIndex());
                                    localCandidate.setRemote(false);
                                    candidates.add(localCandidate);
                                    // The stream records every local candidate, including ones
                                    // held back in E.
                                    targetStream.addLocalCandidate(localCandidate);
                                }
                            }
                        }
                    }
                }
                // Candidates are held back until the connection is ready to raise them.
                if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Connecting) || !super.getTrickleIce())
                {
                    Lists.addAll(E, candidates);
                    raise = false;
                }
            }
            else
            {
                // In New, Closing, Closed, Failing or Failed the candidate is neither raised nor
                // held in E.
                raise = false;
            }
            // Raising happens while n is still held, in the order the candidates were built.
            if (raise)
            {
                for (Candidate localCandidate : candidates)
                {
                    raiseLocalCandidate(localCandidate);
                }
            }
        }
    }

    /**
     * Handles data channel reports without taking n itself. Connected re-runs Q3, which may mark
     * the data stream and the connection Connected; Closing, Closed and Failed only unregister
     * this handler. A null channel is treated as Failed.
     */
    private void processReliableDataChannelStateChange(DataChannel dataChannel)
    {
        ConnectionState state;
        if (dataChannel == null)
        {
            state = ConnectionState.Failed;
        }
        else
        {
            state = dataChannel.getState();
        }
        if (state == ConnectionState.Connected)
        {
            Q3();
        }
        else if (state == ConnectionState.Closing)
        {
            dataChannel.removeStateChangedHandler(new IdentifiedCallback<DataChannel>()
            {
                @Override
                public void invoke(DataChannel channel)
                {
                    Connection.this.processReliableDataChannelStateChange(channel);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processReliableDataChannelStateChange";
                }
            });
        }
        else if (state == ConnectionState.Closed)
        {
            dataChannel.removeStateChangedHandler(new IdentifiedCallback<DataChannel>()
            {
                @Override
                public void invoke(DataChannel channel)
                {
                    Connection.this.processReliableDataChannelStateChange(channel);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processReliableDataChannelStateChange";
                }
            });
        }
        else if (state == ConnectionState.Failed)
        {
            dataChannel.removeStateChangedHandler(new IdentifiedCallback<DataChannel>()
            {
                @Override
                public void invoke(DataChannel channel)
                {
                    Connection.this.processReliableDataChannelStateChange(channel);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processReliableDataChannelStateChange";
                }
            });
        }
    }

    /**
     * Returns the class-wide certificate set P0; t3 reads it when each connection is created.
     */
    public static IceCertificate[] J2()
    {
        return P0;
    }

    /**
     * Continues teardown below a closed reliable data transport. It unregisters the handler, finds
     * the data stream in m0 and drops that entry, then stops the stream's SCTP transport. Any
     * exception fails the connection with ConnectionInvalidArchitecture.
     */
    private void J3(ReliableDataTransport reliableDataTransport)
    {
        reliableDataTransport.removeOnStateChange(new IdentifiedCallback<ReliableDataTransport>()
        {
            @Override
            public void invoke(ReliableDataTransport transport)
            {
                Connection.this.processReliableDataTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processReliableDataTransportStateChange";
            }
        });
        try
        {
            HashMap<String, DataStream> dataStreams = m0;
            MapUtil.asMap(dataStreams);
            DataStream dataStream = dataStreams.get(reliableDataTransport.getId());
            MapUtil.removeKey(m0, reliableDataTransport.getId());
            // If the SCTP transport then reports Closed while the connection is Closing,
            // processSctpTransportStateChange continues the teardown with N3.
            SctpTransport sctpTransport = dataStream.getSctpTransport();
            if (sctpTransport != null)
            {
                sctpTransport.stop();
            }
        }
        catch (Exception ex)
        {
            String error = Strings.format("No Sctp transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.warnException(error, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.ReliableDataTransport, reliableDataTransport.getId());
        }
    }

    /**
     * Handles reliable data transport reports under the monitor of n. Nothing happens once the
     * connection is Closed, Failing or Failed, or while the transport is New, Opening or
     * Connected.
     */
    private void processReliableDataTransportStateChange(ReliableDataTransport reliableDataTransport)
    {
        Enum state = reliableDataTransport.getState();
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed)
                && !Asn1Utils.areEqual(state, ConnectionState2.New) && !Asn1Utils.areEqual(state, ConnectionState2.Opening) && !Asn1Utils.areEqual(state, ConnectionState2.Connected))
            {
                // While the connection is live, a Failed, Closing or Closed transport fails it:
                // Failed with the transport's own failure, the other two as
                // ConnectionTransportClosed. During Closing, a Closed transport continues the
                // teardown through J3.
                if (Asn1Utils.areEqual(state, ConnectionState2.Failed) || Asn1Utils.areEqual(state, ConnectionState2.Closing) || Asn1Utils.areEqual(state, ConnectionState2.Closed))
                {
                    if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed))
                    {
                        Failure failure;
                        if (Asn1Utils.areEqual(state, ConnectionState2.Failed))
                        {
                            failure = reliableDataTransport.getFailure();
                            if (failure != null)
                            {
                                O0.error(Strings.format("{0}. Connection {1} will shut down.", failure.getDescription(), super.getId()));
                            }
                            else
                            {
                                O0.error(Strings.format("Connection {0} will shut down.", super.getId()));
                            }
                        }
                        else
                        {
                            failure = new Failure(FailureType.ConnectionTransportClosed,
                                new Exception("Reliable Transport shut down unexpectedly. Connection will shut down."));
                        }
                        f4(failure, TransportKind.ReliableDataTransport, reliableDataTransport.getId());
                    }
                    else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                    {
                        if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
                        {
                            O0.logDebug(Strings.format("ReliableData transport reports being in {1} state, but Connection {0} is already closed.",
                                super.getId(), state.toString()));
                            reliableDataTransport.removeOnStateChange(new IdentifiedCallback<ReliableDataTransport>()
                            {
                                @Override
                                public void invoke(ReliableDataTransport transport)
                                {
                                    Connection.this.processReliableDataTransportStateChange(transport);
                                }

                                @Override
                                public String getId()
                                {
                                    return "fm.icelink.Connection.processReliableDataTransportStateChange";
                                }
                            });
                        }
                    }
                    else if (Asn1Utils.areEqual(state, ConnectionState2.Closed))
                    {
                        J3(reliableDataTransport);
                    }
                }
            }
        }
    }

    /**
     * Continues shutdown below a stopped listener. It unregisters the handler, finds the stream by
     * the listener id in o0 or l0 and drops that entry, and removes the stream from q0 under its
     * RTP DTLS id. The RTP core and any RTCP or primary core with a different g() then go to DtlsVersion.
     */
    private void L3(RtpListener rtpListener)
    {
        // The handler is removed first, so later reports from this listener no longer reach
        // processRtpListenerStateChange.
        rtpListener.removeStateListener(new IdentifiedCallback<RtpListener>()
        {
            @Override
            public void invoke(RtpListener listener)
            {
                Connection.this.processRtpListenerStateChange(listener);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processRtpListenerStateChange";
            }
        });
        NegotiableStream stream = null;
        try
        {
            // f2 stored the stream under the listener id as well as the transport id, so the
            // lookup by listener id finds it in whichever map holds it.
            if (o0.containsKey(rtpListener.getId2()))
            {
                HashMap<String, VideoStream> videoStreams = o0;
                MapUtil.asMap(videoStreams);
                stream = videoStreams.get(rtpListener.getId2());
                MapUtil.removeKey(o0, rtpListener.getId2());
            }
            else if (l0.containsKey(rtpListener.getId2()))
            {
                HashMap<String, AudioStream> audioStreams = l0;
                MapUtil.asMap(audioStreams);
                stream = audioStreams.get(rtpListener.getId2());
                MapUtil.removeKey(l0, rtpListener.getId2());
            }
            if (stream != null)
            {
                Route rtpCore = stream.getRtpRoute();
                Route rtcpCore = stream.getRtcpRoute();
                Route primaryRoute = stream.getPrimaryRoute();
                DtlsTransport dtlsTransport = rtpCore.getDtlsTransport();
                if (dtlsTransport != null)
                {
                    S3(q0, dtlsTransport.getId(), stream);
                }
                // m4 stops a core only once none of its streams is still running, so a core shared
                // with a live stream survives. RTCP and primary routes are checked separately only
                // when they are different cores.
                if (rtpCore != null)
                {
                    m4(rtpCore);
                    if (rtcpCore != null && !Asn1Utils.areEqual(rtcpCore.getId(), rtpCore.getId()))
                    {
                        m4(rtcpCore);
                    }
                    if (primaryRoute != null && !Asn1Utils.areEqual(primaryRoute.getId(), rtpCore.getId()))
                    {
                        m4(primaryRoute);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception fails the connection with ConnectionInvalidArchitecture, attributed to
            // the listener id.
            String err = Strings.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.logErrorException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.SctpTransport, rtpListener.getId2());
        }
    }

    /**
     * Handles RTP listener reports. A null listener is treated as Failed and ignored, and nothing
     * happens once the connection is Closed, Failing or Failed. Started re-runs Q3, which may move
     * the connection to Connected, and Stopped continues teardown through L3; that follow-up runs
     * after n is released, though Q3 takes it again.
     */
    private void processRtpListenerStateChange(RtpListener rtpListener)
    {
        ServiceState state;
        if (rtpListener == null)
        {
            state = ServiceState.Failed;
        }
        else
        {
            state = rtpListener.getState();
        }
        synchronized (n)
        {
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed)
                || rtpListener == null)
            {
                return;
            }
        }
        // New, Starting and Stopping are transitional and need no action; Failed passes this test
        // but matches neither branch below.
        if (state != ServiceState.New && state != ServiceState.Starting && state != ServiceState.Stopping)
        {
            if (state == ServiceState.Started)
            {
                Q3();
                return;
            }
            if (state == ServiceState.Stopped)
            {
                L3(rtpListener);
            }
        }
    }

    /**
     * Continues shutdown below a closed SCTP transport. It unregisters the handler, drops the
     * stream from n0 and from q0 under its RTP DTLS id, and passes the RTP core, and a distinct
     * primary core, to DtlsVersion.
     */
    private void N3(SctpTransport sctpTransport)
    {
        // The handler is removed first, so a repeated Closed report cannot run this teardown
        // twice.
        sctpTransport.removeOnStateChange(new IdentifiedCallback<SctpTransport>()
        {
            @Override
            public void invoke(SctpTransport transport)
            {
                Connection.this.processSctpTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processSctpTransportStateChange";
            }
        });
        try
        {
            HashMap<String, DataStream> dataStreams = n0;
            MapUtil.asMap(dataStreams);
            NegotiableStream dataStream = dataStreams.get(sctpTransport.getId());
            MapUtil.removeKey(n0, sctpTransport.getId());
            Route rtpCore = dataStream.getRtpRoute();
            Route primaryRoute = dataStream.getPrimaryRoute();
            // The stream leaves q0 under its RTP DTLS id before m4 decides, from r0, whether that
            // core can be shut down.
            S3(q0, rtpCore.getDtlsTransport().getId(), dataStream);
            m4(rtpCore);
            if (primaryRoute != null && !Asn1Utils.areEqual(rtpCore.getId(), primaryRoute.getId()))
            {
                m4(primaryRoute);
            }
        }
        catch (Exception ex)
        {
            // Any exception, for example a data stream missing from n0, fails the connection with
            // ConnectionInvalidArchitecture.
            String err = Strings.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.logErrorException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.SctpTransport, sctpTransport.getId());
        }
    }

    /**
     * Handles SCTP transport reports under the monitor of n; the SCTP state is compared against
     * the connection state values. New and Connecting need nothing, and reports after the
     * connection is Closed, Failing or Failed are ignored.
     */
    private void processSctpTransportStateChange(SctpTransport sctpTransport)
    {
        Enum state = sctpTransport.getState();
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed)
                && !Asn1Utils.areEqual(state, ConnectionState3.New) && !Asn1Utils.areEqual(state, ConnectionState3.Connecting))
            {
                // Connected starts the reliable data transport. The first argument is true when
                // the local DTLS role is Server, taken from the primary route's DTLS transport for
                // a bundled stream and from the RTP route's otherwise. The second is Y: an offerer
                // whose local role is Server calls start(true, true).
                if (Asn1Utils.areEqual(state, ConnectionState3.Connected))
                {
                    try
                    {
                        HashMap<String, DataStream> dataStreams = n0;
                        MapUtil.asMap(dataStreams);
                        DataStream dataStream = dataStreams.get(sctpTransport.getId());
                        ReliableDataTransport reliableTransport = dataStream.getReliableTransport();
                        if (dataStream.getBundled())
                        {
                            reliableTransport.start(Asn1Utils.areEqual(dataStream.getPrimaryRoute().getDtlsTransport().getLocalParameters().getCurrentRole(), ConnectionRole.Server), Y);
                        }
                        else
                        {
                            reliableTransport.start(Asn1Utils.areEqual(dataStream.getRtpRoute().getDtlsTransport().getLocalParameters().getCurrentRole(), ConnectionRole.Server), Y);
                        }
                    }
                    catch (Exception ex)
                    {
                        String err = Strings.format("SCTP transport started but corresponding reliable data transport cannot be found for the data stream on connection {0}.",
                            super.getId());
                        O0.logErrorException(err, ex);
                        f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.SctpTransport, sctpTransport.getId());
                    }
                }
                else if (!Asn1Utils.areEqual(state, ConnectionState3.Failing) && !Asn1Utils.areEqual(state, ConnectionState3.Closing))
                {
                    if (Asn1Utils.areEqual(state, ConnectionState3.Failed) || Asn1Utils.areEqual(state, ConnectionState3.Closed))
                    {
                        // While super.isTerminatingOrTerminated() is false, Failed or Closed fails the connection.
                        // Otherwise the report is either dropped, when the connection is already
                        // down, or continues the teardown through N3.
                        if (!super.isTerminatingOrTerminated())
                        {
                            Failure failure;
                            if (Asn1Utils.areEqual(state, ConnectionState3.Failed))
                            {
                                failure = sctpTransport.getFailure();
                                O0.error(Strings.format("{0}. Connection {1} will shut down.", failure.getDescription(), super.getId()));
                            }
                            else
                            {
                                failure = new Failure(FailureType.ConnectionTransportClosed,
                                    new Exception("SCTP transport shut down unexpectedly. Connection will shut down."));
                            }
                            f4(failure, TransportKind.SctpTransport, sctpTransport.getId());
                        }
                        else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                        {
                            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
                            {
                                O0.logDebug(Strings.format("SCTP transport reports being in {1} state, but connection {0} is already closed.",
                                    super.getId(), state.toString()));
                                sctpTransport.removeOnStateChange(new IdentifiedCallback<SctpTransport>()
                                {
                                    @Override
                                    public void invoke(SctpTransport transport)
                                    {
                                        Connection.this.processSctpTransportStateChange(transport);
                                    }

                                    @Override
                                    public String getId()
                                    {
                                        return "fm.icelink.Connection.processSctpTransportStateChange";
                                    }
                                });
                            }
                        }
                        else
                        {
                            N3(sctpTransport);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the peer's new streams during renegotiation. Each RemoteStream goes through
     * eventHandler, and a non-null result takes the remote track id as its media id when that id
     * is not empty. Each object in the second array goes to connectionEventHandler. A missing
     * handler throws only when there is something for it to handle.
     */
    static NegotiableStream[] P3(Pair<RemoteStream[], Object[]> newStreams, UnaryFunction<RemoteStream, NegotiableStream> eventHandler, Callback2<NegotiableStream> connectionEventHandler)
    {
        RemoteStream[] mediaInfos = newStreams.getFirst();
        ArrayList<NegotiableStream> mappedNewStreams = new ArrayList<>();
        if (eventHandler != null)
        {
            for (RemoteStream info : mediaInfos)
            {
                // The track id is read before the handler runs, so a handler that returns a fresh
                // stream still gets the remote id, for example a track id of a1 becomes the new
                // stream's media id.
                String trackId = info.getTrackId();
                NegotiableStream newStream = eventHandler.invoke(info);
                if (newStream != null)
                {
                    if (!Strings.isNullOrEmpty(trackId))
                    {
                        newStream.setMediaId(trackId);
                    }
                    mappedNewStreams.add(newStream);
                }
            }
        }
        else if (mediaInfos != null && ArrayLengths.objectArrayLength(mediaInfos) > 0)
        {
            // Without eventHandler an empty or null list is accepted, and any announced stream
            // throws.
            throw new RuntimeException(new Exception("Remote peer has added new streams but Connection.OnAddStream property is not assigned."));
        }
        Object[] userStreams = newStreams.getSecond();
        if (connectionEventHandler != null)
        {
            for (Object userStream : userStreams)
            {
                // Each object is cast with tryCast before it reaches the handler.
                connectionEventHandler.invoke(Asn1Utils.tryCast(userStream, NegotiableStream.class));
            }
        }
        else if (userStreams != null && ArrayLengths.objectArrayLength(userStreams) > 0)
        {
            throw new RuntimeException(new Exception("Remote peer has added new streams but Connection.OnAddStream property is not assigned."));
        }
        return mappedNewStreams.toArray(new NegotiableStream[0]);
    }

    /**
     * Tests, under the monitor of n, whether every enabled stream that is not Inactive is up, and
     * moves Connecting to Connected when all are. It returns false at the first stream that is not
     * ready, so earlier streams in the list may already have been marked Connected.
     */
    private boolean Q3()
    {
        synchronized (n)
        {
            for (NegotiableStream stream : getStreams())
            {
                // A data stream is ready when all of its channels are Connected, or, with no
                // channels declared, when its SCTP transport is Connected.
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application) && !stream.getDisabled() && !Asn1Utils.areEqual(stream.getDirection(), MediaDirection.Inactive))
                {
                    DataStream dataStream = (DataStream) stream;
                    DataChannel[] dataChannels = dataStream.getChannels();
                    if (dataChannels != null && ArrayLengths.objectArrayLength(dataChannels) != 0)
                    {
                        for (DataChannel dataChannel : dataStream.getChannels())
                        {
                            if (!Asn1Utils.areEqual(dataChannel.getState(), ConnectionState.Connected))
                            {
                                return false;
                            }
                        }
                    }
                    else
                    {
                        SctpTransport sctpTransport = dataStream.getSctpTransport();
                        if (sctpTransport == null)
                        {
                            return false;
                        }
                        if (!Asn1Utils.areEqual(sctpTransport.getState(), ConnectionState3.Connected))
                        {
                            return false;
                        }
                    }
                    // A ready stream still Connecting is marked Connected now, whether or not the
                    // remaining streams pass.
                    if (Asn1Utils.areEqual(dataStream.getState(), ConnectionState5.Connecting))
                    {
                        dataStream.setState(ConnectionState5.Connected);
                    }
                }
                else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) && !stream.getDisabled() && !Asn1Utils.areEqual(stream.getDirection(), MediaDirection.Inactive))
                {
                    // Audio and video are ready when both the RTP transport and its listener
                    // report Started.
                    AudioStream audioStream = (AudioStream) stream;
                    Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport == null)
                    {
                        return false;
                    }
                    if (!Asn1Utils.areEqual(rtpTransport.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener == null)
                    {
                        return false;
                    }
                    if (!Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    if (Asn1Utils.areEqual(audioStream.getState(), ConnectionState5.Connecting))
                    {
                        audioStream.setState(ConnectionState5.Connected);
                    }
                }
                else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video) && !stream.getDisabled() && !Asn1Utils.areEqual(stream.getDirection(), MediaDirection.Inactive))
                {
                    VideoStream videoStream = (VideoStream) stream;
                    Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = videoStream.getRtpTransport();
                    if (rtpTransport == null)
                    {
                        return false;
                    }
                    if (!Asn1Utils.areEqual(rtpTransport.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener == null)
                    {
                        return false;
                    }
                    if (!Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    if (Asn1Utils.areEqual(videoStream.getState(), ConnectionState5.Connecting))
                    {
                        videoStream.setState(ConnectionState5.Connected);
                    }
                }
            }
            // Only Connecting moves to Connected here; a connection already Connected or
            // terminating is left as it is.
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Connecting))
            {
                super.transitionState(ConnectionState3.Connected);
            }
            return true;
        }
    }

    /**
     * Adopts streams into this connection. Each stream is checked, given the next index, the
     * shared ICE credentials, the connection id and lock, the adaptation handler and the bundle
     * policy, then added to the base class; streams from renegotiation are also queued in F for
     * i4. p0 receives the whole batch afterwards, data streams get the session id, and q4
     * re-applies the RTCP mux policy.
     */
    private void R3(NegotiableStream[] streams, boolean renegotiation)
    {
        if (streams != null)
        {
            // Indexes continue after the streams already held: with two streams present, a
            // renegotiation adding audio and video gives them 2 and 3.
            int last = p0.getCount();
            for (NegotiableStream stream : streams)
            {
                if (stream == null)
                {
                    throw new RuntimeException(new Exception("Cannot initialize a connection with a null stream."));
                }
                // A stream that already carries a connection id belongs elsewhere and is refused
                // by throwing.
                if (stream.getConnectionId() != null)
                {
                    throw new RuntimeException(new Exception(Strings.format("Stream ({0}) is already associated with another connection.",
                        Strings.toLower(stream.getType().toString()))));
                }
                stream.setIndex(last++);
                // Every stream receives the same ICE credentials from X2.
                stream.setLocalParameters(X2());
                stream.setConnectionId(super.getId());
                stream.setConnectionLock(n);
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                {
                    MediaStream mediaStream = (AudioStream) stream;
                    // The handler is removed before it is added, with matching ids, so a stream
                    // set up again does not receive it twice.
                    mediaStream.removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    mediaStream.addOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                }
                else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    MediaStream mediaStream = (VideoStream) stream;
                    mediaStream.removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    mediaStream.addOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                }
                // The bundle policy is copied from the connection at adoption; a later policy
                // change does not reach streams already adopted here.
                stream.setBundlePolicy(super.getBundlePolicy());
                super.addStream(stream);
                if (renegotiation)
                {
                    F.add(stream);
                }
            }
            // p0 takes the batch only after every stream has passed the checks above.
            p0.addAll(streams);
            String sessionId = super.getSessionId();
            for (NegotiableStream stream : streams)
            {
                // Data streams share the connection's session id.
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
                {
                    ((DataStream) stream).setSessionId(sessionId);
                }
            }
            q4();
        }
    }

    /**
     * ICE transport options for each new core: SelectionMode.All, the base class dead-stream
     * timeout, and the value from U2.
     */
    private IceTransportOptions S2()
    {
        return new IceTransportOptions(SelectionMode.All, super.getDeadStreamTimeout(), U2());
    }

    /**
     * Removes item from the list stored under key, under the monitor of n, and drops the key when
     * the list becomes empty or was null. ArrayList.remove drops only the first match, which is
     * enough because a2 never stores duplicates.
     */
    private <T> void S3(HashMap<String, ArrayList<T>> dictionary, String key, T item)
    {
        synchronized (n)
        {
            ValueHolder2 holder = new ValueHolder2<>(null);
            boolean found = MapUtil.getIfPresent(dictionary, key, holder);
            ArrayList list = (ArrayList) holder.getValue();
            if (found)
            {
                if (list != null)
                {
                    list.remove(item);
                }
                if (list == null || Lists.size(list) == 0)
                {
                    MapUtil.removeKey(dictionary, key);
                }
            }
        }
    }

    /**
     * Hands a description to the negotiator. When it is accepted, a4 refreshes the RTP header
     * extensions of every stream, i4 starts streams queued by renegotiation, and c2 starts the
     * cores if the connection is still Initializing. A refused description, or no negotiator,
     * changes nothing.
     */
    private void T3(SessionDescriptionPayload description, boolean local)
    {
        media.icelink.SdpNegotiator negotiator = k0;
        if (negotiator != null && negotiator.acceptDescription(description, local))
        {
            for (NegotiableStream stream : getStreams())
            {
                a4(stream);
            }
            i4();
            c2();
        }
    }

    /**
     * Sets the ICE role that j4 passes to the next ICE transport start through R2.
     */
    private void Y3(IceRole role)
    {
        B0 = role;
    }

    /**
     * Adds item to the list under key unless it is already there, creating the list when the key
     * is absent. For an existing list [s1], adding s1 leaves [s1] and adding s2 gives [s1, s2];
     * the list is stored back in both cases.
     */
    private <T> void a2(HashMap<String, ArrayList<T>> dictionary, String key, T item)
    {
        ValueHolder2 holder = new ValueHolder2<>(null);
        boolean found = MapUtil.getIfPresent(dictionary, key, holder);
        ArrayList list = (ArrayList) holder.getValue();
        if (!found)
        {
            list = new ArrayList<>();
        }
        if (!list.contains(item))
        {
            list.add(item);
        }
        MapUtil.asMap(dictionary);
        MapUtil.putEntry(dictionary, key, list);
    }

    /**
     * Copies the negotiated RTP header extensions (absolute send time, SDES mid, RTP stream id and
     * repaired stream id) and the media id from an audio or video stream to its RTP transport,
     * under the monitor of n. Without an RTP transport it only warns, and other stream kinds are
     * skipped.
     */
    private void a4(NegotiableStream stream)
    {
        synchronized (n)
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
            {
                MediaStream audioStream = (AudioStream) stream;
                MediaTransport rtpTransport = audioStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.setHeaderExtension(audioStream.getAbsSendTimeExtension());
                    rtpTransport.setHeaderExtension(audioStream.getSdesMidExtension());
                    rtpTransport.setHeaderExtension(audioStream.getRtpStreamIdExtension());
                    rtpTransport.setHeaderExtension(audioStream.getRepairedRtpStreamIdExtension());
                    rtpTransport.setMediaId(audioStream.getMediaId());
                }
                else
                {
                    Log.warn("Attempting to set RTP Header Extensions To RTP Transports, but RTP Transport is not set.");
                }
            }
            else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                MediaStream videoStream = (VideoStream) stream;
                MediaTransport rtpTransport = videoStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.setHeaderExtension(videoStream.getAbsSendTimeExtension());
                    rtpTransport.setHeaderExtension(videoStream.getSdesMidExtension());
                    rtpTransport.setHeaderExtension(videoStream.getRtpStreamIdExtension());
                    rtpTransport.setHeaderExtension(videoStream.getRepairedRtpStreamIdExtension());
                    rtpTransport.setMediaId(videoStream.getMediaId());
                }
                else
                {
                    Log.warn("Attempting to set RTP Header Extensions To RTP Transports, but RTP Transport is not set.");
                }
            }
        }
    }

    /**
     * Runs q2 under the monitor of n. Java monitors are reentrant, so callers already holding n,
     * such as e2 and f2, do not block.
     */
    private Failure b2(NegotiableStream stream, Route rtpRoute, Route rtcpRoute, Route primaryRoute)
    {
        synchronized (n)
        {
            return q2(stream, rtpRoute, rtcpRoute, primaryRoute);
        }
    }

    /**
     * Moves Initializing to Connecting and starts ICE on every core with j4. The first failure
     * moves the connection to Failing and then straight to Failed and returns false. Any state
     * other than Initializing returns false without doing anything, which keeps a second accepted
     * description from starting the cores again.
     */
    private boolean c2()
    {
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Initializing))
            {
                return false;
            }
            super.transitionState(ConnectionState3.Connecting);
            // unifiedCoreTransports is g0 itself, so appending j0 adds the RTCP cores to g0, and
            // the loop starts RTP cores first and RTCP cores after them.
            ArrayList<Route> unifiedCoreTransports = g0;
            Lists.addAll(unifiedCoreTransports, j0);
            for (Route coreTransport : unifiedCoreTransports)
            {
                Failure failure = j4(coreTransport);
                if (failure != null)
                {
                    // Failed is applied through super.transitionState only when the move to
                    // Failing succeeded.
                    if (transitionState(ConnectionState3.Failing, failure))
                    {
                        O0.error(Strings.format("Cannot start internal transport core: {0}", failure.getDescription()));
                        super.transitionState(ConnectionState3.Failed);
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Runs r2 under the monitor of n; s2 calls it once for each core index.
     */
    private Failure d2(IceGatherer gatherer, IceGatherer secondaryGatherer, ValueHolder2<Route> coreHolder, ValueHolder2<Route> rtcpCoreHolder, boolean noRtcp,
                  boolean useDtls, int index)
    {
        synchronized (n)
        {
            return r2(gatherer, secondaryGatherer, coreHolder, rtcpCoreHolder, noRtcp, useDtls, index);
        }
    }

    /**
     * Builds the data path for a data stream: routes through b2, an SCTP transport over the
     * route's and the primary route's bundle transports, one inner channel per declared data
     * channel, and a reliable data transport over them. Both transports are registered in n0 or m0
     * with their state handlers. A missing bundle transport or an empty channel list fails the
     * connection and is returned.
     */
    private Failure e2(DataStream dataStream, Route dataRoute, Route primaryRoute)
    {
        synchronized (n)
        {
            Failure failure = b2(dataStream, dataRoute, null, primaryRoute);
            if (failure == null)
            {
                FailureType failureType = FailureType.ConnectionInternalError;
                BundleTransport bundleTransport = dataRoute.getBundleTransport();
                BundleTransport primaryBundleTransport = primaryRoute.getBundleTransport();
                SctpTransport sctpTransport;
                DataChannel[] dataChannels;
                String error;
                // Both bundle transports must exist; otherwise nothing is built and the error
                // below is reported.
                if (bundleTransport != null && primaryBundleTransport != null)
                {
                    sctpTransport = new SctpTransport(n, i0, bundleTransport, primaryBundleTransport, 65535, 65535, 5000L);
                    dataStream.setSctpTransport(sctpTransport);
                    dataChannels = dataStream.getChannels();
                    if (dataChannels != null && ArrayLengths.objectArrayLength(dataChannels) != 0)
                    {
                        error = null;
                    }
                    else
                    {
                        error = "Prior to building data stream architecture, data stream must have data channels declared.";
                    }
                    // The n0 entry and the SCTP handler are set before the channel check, so they
                    // exist even when the empty-channel error follows.
                    MapUtil.putValue(n0, sctpTransport.getId(), dataStream);
                    sctpTransport.removeOnStateChange(new IdentifiedCallback<SctpTransport>()
                    {
                        @Override
                        public void invoke(SctpTransport transport)
                        {
                            Connection.this.processSctpTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processSctpTransportStateChange";
                        }
                    });
                    sctpTransport.addOnStateChange(new IdentifiedCallback<SctpTransport>()
                    {
                        @Override
                        public void invoke(SctpTransport transport)
                        {
                            Connection.this.processSctpTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processSctpTransportStateChange";
                        }
                    });
                }
                else
                {
                    error = "Core not prepared prior to building data stream architecture. No Bundle Transport present.";
                    sctpTransport = null;
                    dataChannels = null;
                }
                // Build errors are reported through f4 as ReliableDataTransport problems and also
                // returned to s2, which stops building.
                if (error != null)
                {
                    Failure buildFailure = new Failure(failureType, new Exception(error));
                    f4(buildFailure, TransportKind.ReliableDataTransport, null);
                    return buildFailure;
                }
                // One inner channel per declared channel, in channel order, is given
                // to the reliable transport.
                InnerDataChannel[] channelDescriptors = new InnerDataChannel[ArrayLengths.objectArrayLength(dataChannels)];
                for (int index = 0; index < ArrayLengths.objectArrayLength(channelDescriptors); index++)
                {
                    channelDescriptors[index] = dataChannels[index].getInnerChannel();
                    dataChannels[index].removeStateChangedHandler(new IdentifiedCallback<DataChannel>()
                    {
                        @Override
                        public void invoke(DataChannel channel)
                        {
                            Connection.this.processReliableDataChannelStateChange(channel);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processReliableDataChannelStateChange";
                        }
                    });
                    dataChannels[index].addStateChangedHandler(new IdentifiedCallback<DataChannel>()
                    {
                        @Override
                        public void invoke(DataChannel channel)
                        {
                            Connection.this.processReliableDataChannelStateChange(channel);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processReliableDataChannelStateChange";
                        }
                    });
                }
                // The reliable transport owns the inner channels and takes the stream's handler
                // for channels the peer opens.
                ReliableDataTransport reliableTransport = new ReliableDataTransport(n, sctpTransport, channelDescriptors, dataStream.getRemoteChannelHandler());
                dataStream.setReliableTransport(reliableTransport);
                MapUtil.putValue(m0, reliableTransport.getId(), dataStream);
                reliableTransport.removeOnStateChange(new IdentifiedCallback<ReliableDataTransport>()
                {
                    @Override
                    public void invoke(ReliableDataTransport transport)
                    {
                        Connection.this.processReliableDataTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processReliableDataTransportStateChange";
                    }
                });
                reliableTransport.addOnStateChange(new IdentifiedCallback<ReliableDataTransport>()
                {
                    @Override
                    public void invoke(ReliableDataTransport transport)
                    {
                        Connection.this.processReliableDataTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processReliableDataTransportStateChange";
                    }
                });
                return null;
            }
            return failure;
        }
    }

    /**
     * Collects the synchronizers of the slave streams that have outputs. Slaves with no outputs
     * (q3 true) are skipped silently, and slaves with outputs but no synchronizers are logged as a
     * warning.
     */
    private TimedNode[] e3(MediaTrack2[] slaves)
    {
        ArrayList list = new ArrayList<>();
        for (MediaTrack2 slave : slaves)
        {
            if (!q3(Asn1Utils.tryCast(slave, NegotiableStream.class)))
            {
                TimedNode[] synchronizers = slave.getEncodings();
                if (synchronizers != null && ArrayLengths.objectArrayLength(synchronizers) != 0)
                {
                    Lists.addAllArray(list, synchronizers);
                }
                else
                {
                    O0.warn(Strings.format("Cannot synchronize slave {0} stream {1} rendering. Stream outputs do not contain any synchronizers.",
                        slave.getType().toString(), slave.getId()));
                }
            }
        }
        return (TimedNode[]) list.toArray(new TimedNode[0]);
    }

    /**
     * Builds the RTP path for an audio or video stream under the monitor of n. After b2 assigns
     * the routes, the stream gets an RTP transport (ModuleDescriptor for audio, VideoStreamManager
     * for video) over the RTP and RTCP ICE transports, configured from the connection settings,
     * with an RTP listener. Both are registered in l0 or o0 and with the bundle transports. A
     * routing failure is returned without building anything.
     */
    private Failure f2(NegotiableStream stream, Route rtpRoute, Route rtcpRoute, Route primaryRoute)
    {
        synchronized (n)
        {
            Failure failure = b2(stream, rtpRoute, rtcpRoute, primaryRoute);
            // Without a separate RTCP route, the RTP ICE transport carries RTCP as well.
            IceTransport rtcpIceTransport = rtcpRoute == null ? rtpRoute.getIceTransport() : rtcpRoute.getIceTransport();
            if (failure == null)
            {
                RtpListener listener;
                if (stream instanceof VideoStream)
                {
                    VideoStream videoStream = (VideoStream) stream;
                    // The video transport takes the stream's NACK, RED/FEC, options, RTCP flag and
                    // SSRC; the RTP transport settings, such as priority, transforms and rate and
                    // report intervals, come from this connection.
                    videoStream.setRtpTransport(new VideoStreamManager(n, videoStream.getNackSettings(), videoStream.getRedFecSettings(), videoStream.getOptions(), videoStream.getRtcpEnabled(),
                        rtpRoute.getIceTransport(), rtcpIceTransport, videoStream.getSsrc()));
                    videoStream.getRtpTransport().setFormatNegotiator(videoStream.getFormatMap());
                    videoStream.getRtpTransport().setPriority(m3());
                    videoStream.getRtpTransport().setSendTransform(l3());
                    videoStream.getRtpTransport().setReceiveTransform(n3());
                    videoStream.getRtpTransport().setSendRateInterval(M2());
                    videoStream.getRtpTransport().setReceiveRateInterval(L2());
                    videoStream.getRtpTransport().setReportInterval(N2());
                    listener = new RtpListener(n, (VideoStreamManager) videoStream.getRtpTransport());
                    videoStream.getRtpTransport().setListener(listener);
                    // The stream is stored under both ids, so F3 can find it from the transport
                    // and L3 from the listener.
                    MapUtil.putValue(o0, videoStream.getRtpTransport().getId(), videoStream);
                    MapUtil.putValue(o0, videoStream.getRtpTransport().getListener().getId2(), videoStream);
                    videoStream.getRtpTransport().addStateListener(new IdentifiedCallback<Component>()
                    {
                        @Override
                        public void invoke(Component transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    videoStream.getRtpTransport().getListener().addStateListener(new IdentifiedCallback<RtpListener>()
                    {
                        @Override
                        public void invoke(RtpListener rtpListener)
                        {
                            Connection.this.processRtpListenerStateChange(rtpListener);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processRtpListenerStateChange";
                        }
                    });
                }
                else if (stream instanceof AudioStream)
                {
                    AudioStream audioStream = (AudioStream) stream;
                    audioStream.setRtpTransport(new ModuleDescriptor(n, audioStream.getNackSettings(), audioStream.getRedFecSettings(), audioStream.getOptions(), audioStream.getRtcpEnabled(),
                        rtpRoute.getIceTransport(), rtcpIceTransport, audioStream.getSsrc()));
                    audioStream.getRtpTransport().setFormatNegotiator(audioStream.getFormatMap());
                    audioStream.getRtpTransport().setPriority(m3());
                    audioStream.getRtpTransport().setSendTransform(l3());
                    audioStream.getRtpTransport().setReceiveTransform(n3());
                    audioStream.getRtpTransport().setSendRateInterval(M2());
                    audioStream.getRtpTransport().setReceiveRateInterval(L2());
                    audioStream.getRtpTransport().setReportInterval(N2());
                    listener = new RtpListener(n, (ModuleDescriptor) audioStream.getRtpTransport());
                    audioStream.getRtpTransport().setListener(listener);
                    MapUtil.putValue(l0, audioStream.getRtpTransport().getId(), audioStream);
                    MapUtil.putValue(l0, audioStream.getRtpTransport().getListener().getId2(), audioStream);
                    audioStream.getRtpTransport().addStateListener(new IdentifiedCallback<Component>()
                    {
                        @Override
                        public void invoke(Component transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    audioStream.getRtpTransport().getListener().addStateListener(new IdentifiedCallback<RtpListener>()
                    {
                        @Override
                        public void invoke(RtpListener rtpListener)
                        {
                            Connection.this.processRtpListenerStateChange(rtpListener);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processRtpListenerStateChange";
                        }
                    });
                }
                else
                {
                    listener = null;
                }
                // A stream with a null media id is not registered with any bundle transport.
                String trackId = stream.getMediaId();
                if (trackId != null)
                {
                    // The listener is registered on every bundle transport the stream may receive
                    // on: RTP, then RTCP and primary when present.
                    rtpRoute.getBundleTransport().addListener(listener, trackId);
                    if (rtcpRoute != null)
                    {
                        rtcpRoute.getBundleTransport().addListener(listener, trackId);
                    }
                    if (primaryRoute != null)
                    {
                        primaryRoute.getBundleTransport().addListener(listener, trackId);
                    }
                }
                return null;
            }
            return failure;
        }
    }

    /**
     * This is the single entry for transport failures. Only the first failure has an effect. Once
     * super.isTerminatingOrTerminated() is true, or D1 refuses the move to Failing, later failures are ignored and g4
     * does not run again. transportKind is used only in the log line, and transportId is never
     * read.
     */
    private void f4(Failure failure, TransportKind transportKind, String transportId)
    {
        synchronized (n)
        {
            if (!super.isTerminatingOrTerminated() && transitionState(ConnectionState3.Failing, failure))
            {
                O0.error(Strings.format("Error encountered: {0} Causing transport: {1}. Connection will shut down.", failure.getDescription(),
                    transportKind.toString()));
                g4();
            }
        }
    }

    /**
     * Runs s2 under the monitor of n for s3.
     */
    private Failure g2(fm.icelink.sdp.BundleGroup[] bundleGroups)
    {
        synchronized (n)
        {
            return s2(bundleGroups);
        }
    }

    /**
     * Stops every transport of every stream after f4 has moved the connection to Failing. Each
     * object's state handler is removed before it is stopped, so these stops do not call back into
     * the teardown paths, and the cores under each stream's RTP and RTCP routes are stopped
     * top-down. The gatherer state handler is left registered, so each gatherer that reaches
     * Closed during Failing still schedules verifyGatherersDown.
     */
    private void g4()
    {
        for (NegotiableStream stream : getStreams())
        {
            // For data streams the reliable transport stops before the SCTP transport beneath it.
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
            {
                DataStream dataStream = (DataStream) stream;
                ReliableDataTransport reliableTransport = dataStream.getReliableTransport();
                if (reliableTransport != null)
                {
                    reliableTransport.removeOnStateChange(new IdentifiedCallback<ReliableDataTransport>()
                    {
                        @Override
                        public void invoke(ReliableDataTransport transport)
                        {
                            Connection.this.processReliableDataTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processReliableDataTransportStateChange";
                        }
                    });
                    reliableTransport.stop();
                }
                SctpTransport sctpTransport = dataStream.getSctpTransport();
                if (sctpTransport != null)
                {
                    sctpTransport.removeOnStateChange(new IdentifiedCallback<SctpTransport>()
                    {
                        @Override
                        public void invoke(SctpTransport transport)
                        {
                            Connection.this.processSctpTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processSctpTransportStateChange";
                        }
                    });
                    sctpTransport.stop();
                }
            }
            else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
            {
                AudioStream audioStream = (AudioStream) stream;
                // Audio and video streams are marked closed and destroyed before their RTP
                // transport and listener are stopped.
                audioStream.setClosed(true);
                audioStream.destroy();
                Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.removeStateListener(new IdentifiedCallback<Component>()
                    {
                        @Override
                        public void invoke(Component transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    rtpTransport.stop();
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener != null)
                    {
                        rtpListener.removeStateListener(new IdentifiedCallback<RtpListener>()
                        {
                            @Override
                            public void invoke(RtpListener listener)
                            {
                                Connection.this.processRtpListenerStateChange(listener);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processRtpListenerStateChange";
                            }
                        });
                        rtpListener.stop();
                    }
                }
            }
            else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                VideoStream videoStream = (VideoStream) stream;
                videoStream.setClosed(true);
                videoStream.destroy();
                Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = videoStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.removeStateListener(new IdentifiedCallback<Component>()
                    {
                        @Override
                        public void invoke(Component transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    rtpTransport.stop();
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener != null)
                    {
                        rtpListener.removeStateListener(new IdentifiedCallback<RtpListener>()
                        {
                            @Override
                            public void invoke(RtpListener listener)
                            {
                                Connection.this.processRtpListenerStateChange(listener);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processRtpListenerStateChange";
                            }
                        });
                        rtpListener.stop();
                    }
                }
            }
            Route rtpCoreTransport = stream.getRtpRoute();
            Route rtcpCoreTransport = stream.getRtcpRoute();
            if (rtpCoreTransport != null)
            {
                Route[] coreTransports;
                if (rtcpCoreTransport == null)
                {
                    coreTransports = new Route[]{rtpCoreTransport};
                }
                else
                {
                    coreTransports = new Route[]{rtpCoreTransport, rtcpCoreTransport};
                }
                // Each core is stopped in layer order: bundle, DTLS, ICE, then gatherer, with the
                // bundle entry also dropped from D.
                for (Route coreTransport : coreTransports)
                {
                    BundleTransport bundleTransport = coreTransport.getBundleTransport();
                    if (bundleTransport != null)
                    {
                        bundleTransport.stop();
                        MapUtil.removeKey(D, bundleTransport.getId());
                    }
                    DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
                    if (dtlsTransport != null)
                    {
                        dtlsTransport.removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
                        {
                            @Override
                            public void invoke(DtlsTransport transport)
                            {
                                Connection.this.processDtlsTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processDtlsTransportStateChange";
                            }
                        });
                        dtlsTransport.stop();
                    }
                    IceTransport iceTransport = coreTransport.getIceTransport();
                    if (iceTransport != null)
                    {
                        iceTransport.removeOnStateChange(new IdentifiedCallback<IceTransport>()
                        {
                            @Override
                            public void invoke(IceTransport transport)
                            {
                                Connection.this.processIceTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processIceTransportStateChange";
                            }
                        });
                        iceTransport.removeOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
                        {
                            @Override
                            public void invoke(IceTransport transport, CandidatePair candidatePair)
                            {
                                Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processActiveCandidatePairChange";
                            }
                        });
                        iceTransport.stop();
                    }
                    IceGatherer gatherer = coreTransport.getGatherer();
                    if (gatherer != null)
                    {
                        gatherer.removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                        {
                            @Override
                            public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        gatherer.stop();
                    }
                }
            }
            // The verification timer is created and scheduled once per stream, with 5000 in the
            // position where R takes its timeout, and t0 ends up holding the last one.
            TimeSource timer = t0 = new TimeSource(new IdentifiedCallback<TimeSource>()
            {
                @Override
                public void invoke(TimeSource source)
                {
                    Connection.this.verifyGatherersDown(source);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.verifyGatherersDown";
                }
            }, 5000, TimeSource.getUnsetValue(), TimeSource.getUnsetValue(), 1);
            i0.schedule(timer);
        }
    }

    /**
     * Removes held candidates for one stream index and component. It iterates a copy, so removal
     * from E cannot disturb the loop; h2(0, 2) drops the held component-2 candidates of stream 0.
     */
    private void h2(int sequence, int component)
    {
        ArrayList<Candidate> pending = E;
        for (Candidate candidate : pending.toArray(new Candidate[0]))
        {
            if (candidate.getSdpMediaIndex() == sequence && candidate.getSdpCandidateAttribute().getComponent() == component)
            {
                E.remove(candidate);
            }
        }
    }

    /**
     * Keys and starts the RTP transport of an audio or video stream. Both directions share the
     * negotiated profile; encryptingKey and encryptingSalt protect outgoing media and the
     * decrypting pair incoming media. The transport gets the connection id as description, the
     * stream id as name, fresh frame and buffer listeners, and both directions, then the listener
     * starts before the transport. A stream without an RTP transport throws.
     */
    private void h4(NegotiableStream stream, int negotiatedProfileId, DataBuffer2 encryptingKey, DataBuffer2 encryptingSalt, DataBuffer2 decryptingKey,
                    DataBuffer2 decryptingSalt)
    {
        AlgorithmInfo encryptionKeys = new AlgorithmInfo(negotiatedProfileId, encryptingKey, encryptingSalt);
        AlgorithmInfo decryptionKeys = new AlgorithmInfo(negotiatedProfileId, decryptingKey, decryptingSalt);
        if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
        {
            VideoStream videoStream = (VideoStream) stream;
            Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> videoTransport = videoStream.getRtpTransport();
            if (videoTransport == null)
            {
                throw new RuntimeException(new Exception(Strings.format("Could not start RTP transport for stream  {0} of type Video - no RTP Transport assigned.",
                    stream.getId())));
            }
            videoTransport.setDescription(super.getId());
            videoTransport.setName(stream.getId());
            videoTransport.setListener(stream.getType());
            // Each listener is removed before it is added, with matching ids, so a stream keyed
            // again, for example by i4 after renegotiation, does not deliver frames twice.
            videoTransport.removeFrameListener(new IdentifiedCallback<EventArgs>()
            {
                @Override
                public void invoke(EventArgs frame)
                {
                    videoStream.receiveFrame(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                }
            });
            videoTransport.removeBufferListener(new IdentifiedCallback<DataBuffer[]>()
            {
                @Override
                public void invoke(DataBuffer[] frames)
                {
                    videoStream.setFormats(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                }
            });
            videoTransport.addFrameListener(new IdentifiedCallback<EventArgs>()
            {
                @Override
                public void invoke(EventArgs frame)
                {
                    videoStream.receiveFrame(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                }
            });
            videoTransport.addBufferListener(new IdentifiedCallback<DataBuffer[]>()
            {
                @Override
                public void invoke(DataBuffer[] frames)
                {
                    videoStream.setFormats(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                }
            });
            videoTransport.setLocalDirection(videoStream.getDirection());
            videoTransport.setRemoteDirection(videoStream.getRemoteDirection());
            // The keys go to both the transport and the stream.
            videoTransport.setSrtpKeys(encryptionKeys, decryptionKeys);
            videoStream.setSrtpKeys(encryptionKeys, decryptionKeys);
            // The listener starts before the transport, so a Started report reaching Q3 finds the
            // listener running once the transport is up.
            videoTransport.getListener().start();
            videoTransport.start();
        }
        else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
        {
            AudioStream audioStream = (AudioStream) stream;
            Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> audioTransport = audioStream.getRtpTransport();
            if (audioTransport == null)
            {
                throw new RuntimeException(new Exception(Strings.format("Could not start RTP transport for stream  {0} of type Audio - no RTP Transport assigned.",
                    stream.getId())));
            }
            audioTransport.setDescription(super.getId());
            audioTransport.setName(stream.getId());
            audioTransport.setListener(stream.getType());
            audioTransport.removeFrameListener(new IdentifiedCallback<AudioFrame>()
            {
                @Override
                public void invoke(AudioFrame frame)
                {
                    audioStream.receiveFrame(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                }
            });
            audioTransport.removeBufferListener(new IdentifiedCallback<DataBuffer[]>()
            {
                @Override
                public void invoke(DataBuffer[] frames)
                {
                    audioStream.setFormats(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                }
            });
            audioTransport.addFrameListener(new IdentifiedCallback<AudioFrame>()
            {
                @Override
                public void invoke(AudioFrame frame)
                {
                    audioStream.receiveFrame(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                }
            });
            audioTransport.addBufferListener(new IdentifiedCallback<DataBuffer[]>()
            {
                @Override
                public void invoke(DataBuffer[] frames)
                {
                    audioStream.setFormats(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                }
            });
            audioTransport.setLocalDirection(audioStream.getDirection());
            audioTransport.setRemoteDirection(audioStream.getRemoteDirection());
            audioTransport.setSrtpKeys(encryptionKeys, decryptionKeys);
            audioStream.setSrtpKeys(encryptionKeys, decryptionKeys);
            audioTransport.getListener().start();
            audioTransport.start();
        }
    }

    /**
     * Starts streams added by renegotiation. F is emptied before processing, so a throw cannot
     * leave them queued for a second run. Each audio or video stream is bundled onto the first
     * non-bundled RTP core from D2 and keyed from that core's DTLS transport; data and other kinds
     * throw.
     */
    private void i4()
    {
        ArrayList<NegotiableStream> pending = F;
        NegotiableStream[] streams = pending.toArray(new NegotiableStream[0]);
        F.clear();
        for (NegotiableStream stream : streams)
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
            {
                throw new RuntimeException(new Exception("Adding new stream of type Application to an existing connection is not supported."));
            }
            if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                throw new RuntimeException(new Exception(Strings.format("Adding new stream of type {0} to an existing connection is not supported.",
                    stream.getType().toString())));
            }
            // Without any unbundled core to join, the added stream cannot be carried, and this
            // throws.
            Route coreTransport = D2();
            if (coreTransport == null)
            {
                throw new RuntimeException(new Exception("Cannot find an existing CoreTransport to add a new media stream."));
            }
            // The same core serves as both RTP and primary route, with no RTCP route.
            Failure failure = f2(stream, coreTransport, null, coreTransport);
            if (failure != null)
            {
                f4(failure, TransportKind.Unset, null);
            }
            else
            {
                // The stream is marked bundled only after its RTP path was built.
                stream.setBundled(true);
                a4(stream);
                DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
                DataBuffer2 localKey = dtlsTransport.getLocalKey();
                DataBuffer2 remoteKey = dtlsTransport.getRemoteKey();
                DataBuffer2 localSalt = dtlsTransport.getLocalSalt();
                DataBuffer2 remoteSalt = dtlsTransport.getRemoteSalt();
                h4(stream, dtlsTransport.getSrtpProfileId(), localKey, localSalt, remoteKey, remoteSalt);
            }
        }
    }

    /**
     * Starts gathering on one core under the monitor of n. A missing gatherer or an exception from
     * start is returned as a Failure for s3 to handle instead of going through f4.
     */
    private Failure j2(Route coreTransport)
    {
        synchronized (n)
        {
            IceGatherer gatherer = coreTransport.getGatherer();
            if (gatherer == null)
            {
                return new Failure(FailureType.ConnectionInternalError,
                    new Exception("Core transport not prepared prior to commencing to gather."));
            }
            try
            {
                gatherer.start();
                return null;
            }
            catch (Exception ex)
            {
                return new Failure(FailureType.ConnectionTransportStartError, ex);
            }
        }
    }

    /**
     * Starts ICE on one core under the monitor of n. The core needs a gatherer, an ICE transport
     * and at least one stream in r0; the remote ICE credentials come from the first of those
     * streams, and r3 prepares DTLS before the ICE start. Each problem is returned as a Failure
     * for c2.
     */
    private Failure j4(Route coreTransport)
    {
        synchronized (n)
        {
            IceGatherer gatherer = coreTransport.getGatherer();
            IceTransport iceTransport = coreTransport.getIceTransport();
            DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
            if (gatherer != null && iceTransport != null)
            {
                ValueHolder2 holder = new ValueHolder2<>(null);
                boolean found = MapUtil.getIfPresent(r0, iceTransport.getId(), holder);
                ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
                if (found && Lists.size(streams) >= 1)
                {
                    if (dtlsTransport == null)
                    {
                        // Without DTLS, the ICE role comes from getSessionBundle of each
                        // non-bundled stream on the core, the last one winning, and the start is
                        // refused when any stream on it asks for DTLS.
                        boolean dtlsRequired = false;
                        for (NegotiableStream stream : streams)
                        {
                            if (!stream.getBundled())
                            {
                                Y3(stream.getSessionBundle());
                            }
                            if (stream.getUseDtls())
                            {
                                dtlsRequired = true;
                            }
                        }
                        if (dtlsRequired)
                        {
                            return new Failure(FailureType.ConnectionInternalError,
                                new Exception("Core transport not prepared prior to starting internal stream transports. Dtls transport is missing."));
                        }
                    }
                    Lists.identity(streams);
                    // Only the first stream's remote ICE parameters are used for the whole core.
                    IceParameters remoteIceParameters = streams.get(0).getRemoteParameters();
                    if (remoteIceParameters == null)
                    {
                        String error = Strings.format("Core transport cannot start because RemoteIceParameters for this connection are not set.",
                            new Object[0]);
                        return new Failure(FailureType.ConnectionInternalError, new Exception(error));
                    }
                    // r3 applies the remote DTLS parameters before ICE starts. Any failure there
                    // goes through f4 and does not stop the start call.
                    r3(coreTransport.getIceTransport());
                    try
                    {
                        // ICE starts with the core's gatherer, the remote credentials, the role
                        // from R2 and the tie-breaker W.
                        coreTransport.getIceTransport().start(gatherer, remoteIceParameters, R2(), W);
                        return null;
                    }
                    catch (Exception ex)
                    {
                        return new Failure(FailureType.ConnectionTransportStartError, ex);
                    }
                }
                String error = Strings.format("Core transport {0} cannot start because there are no streams associated with core transport.",
                    coreTransport.getId());
                return new Failure(FailureType.ConnectionInternalError, new Exception(error));
            }
            return new Failure(FailureType.ConnectionInternalError,
                new Exception("Core transport not prepared prior to starting internal stream transports."));
        }
    }

    /**
     * Creates an answer through the negotiator after clearing Y, so the reliable transport later
     * starts as the answering side.
     */
    private void k2(NegotiationOptions options, Promise<SessionDescriptionPayload> promise)
    {
        Y = false;
        k0.createAnswer(options, promise);
    }

    /**
     * Runs y2 under the monitor of n; D3 calls it once the closing core has been detached from the
     * gatherer.
     */
    private boolean k4(IceGatherer gatherer)
    {
        synchronized (n)
        {
            return y2(gatherer);
        }
    }

    /**
     * Builds gather options for the core at index from the connection's ICE servers, gather
     * policy, ICE options, address types, integer settings, excluded and local addresses, and
     * candidate hooks.
     */
    private GatherOptions l2(int index)
    {
        GatherOptions gatherOptions = new GatherOptions(super.getIceServers(), super.getIceGatherPolicy(), Q2(), O2(), j3(), k3(), o3(), i3());
        gatherOptions.setIndex(index);
        gatherOptions.setExcludedAddresses(d3());
        gatherOptions.setLocalAddresses(c3());
        gatherOptions.setHostCandidateHook(G2());
        gatherOptions.setReflexiveCandidateHook(H2());
        return gatherOptions;
    }

    /**
     * Tears down a core that no running stream uses. It drops the core's r0 entry, stops the
     * bundle transport, then stops DTLS, or ICE when there is no DTLS. A false result from stop
     * sends the teardown straight to A3 or D3 instead of waiting for a state report. An exception
     * fails the connection.
     */
    private void l4(Route coreTransport)
    {
        try
        {
            BundleTransport bundleTransport = coreTransport.getBundleTransport();
            IceTransport iceTransport = coreTransport.getIceTransport();
            DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
            MapUtil.removeKey(r0, iceTransport.getId());
            if (bundleTransport != null)
            {
                bundleTransport.stop();
                MapUtil.removeKey(D, bundleTransport.getId());
            }
            if (dtlsTransport != null)
            {
                if (!dtlsTransport.stop())
                {
                    A3(dtlsTransport);
                }
            }
            else if (!iceTransport.stop())
            {
                // With no DTLS, the ICE transport's own teardown is continued by D3 when stop
                // returns false.
                D3(iceTransport);
            }
        }
        catch (Exception ex)
        {
            String err = Strings.format("Could not shut down Dtls transport. Will attempt to shut down ICE transport.",
                new Object[0]);
            O0.logErrorException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.Unset, null);
        }
    }

    /**
     * Creates an offer through the negotiator after setting Y, so the reliable transport later
     * starts as the offering side.
     */
    private void m2(NegotiationOptions options, Promise<SessionDescriptionPayload> promise)
    {
        Y = true;
        k0.createOffer(options, promise);
    }

    /**
     * Shuts down a core only when no stream listed for its ICE transport in r0 is still running. A
     * core with no ICE transport or no r0 entry counts as unused and goes straight to l4.
     */
    private void m4(Route coreTransport)
    {
        IceTransport iceTransport = coreTransport.getIceTransport();
        // The core transport is only shut down when no stream on it is still running.
        boolean unused = true;
        if (iceTransport != null)
        {
            ValueHolder2 holder = new ValueHolder2<>(null);
            boolean found = MapUtil.getIfPresent(r0, iceTransport.getId(), holder);
            ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
            if (found)
            {
                // A data stream counts as running until its SCTP transport is missing, Closed or
                // Failed, and a media stream until its RTP listener is missing, Stopped or Failed.
                // With audio (listener Stopped) and video (listener Started) on one core, the
                // video keeps the core alive; a kind other than these three throws.
                for (NegotiableStream stream : streams)
                {
                    if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
                    {
                        SctpTransport sctpTransport = ((DataStream) stream).getSctpTransport();
                        if (sctpTransport == null || Asn1Utils.areEqual(sctpTransport.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(sctpTransport.getState(), ConnectionState3.Failed))
                        {
                            continue;
                        }
                    }
                    else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                    {
                        Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = ((VideoStream) stream).getRtpTransport();
                        RtpListener rtpListener;
                        if (rtpTransport == null)
                        {
                            rtpListener = null;
                        }
                        else
                        {
                            rtpListener = rtpTransport.getListener();
                        }
                        if (rtpListener == null || Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Stopped) || Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Failed))
                        {
                            continue;
                        }
                    }
                    else
                    {
                        if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                        {
                            throw new RuntimeException(new Exception(Strings.format("Unexpected stream type {0}",
                                stream.getType().toString())));
                        }
                        Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = ((AudioStream) stream).getRtpTransport();
                        RtpListener rtpListener;
                        if (rtpTransport == null)
                        {
                            rtpListener = null;
                        }
                        else
                        {
                            rtpListener = rtpTransport.getListener();
                        }
                        if (rtpListener == null || Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Stopped) || Asn1Utils.areEqual(rtpListener.getState(), ServiceState.Failed))
                        {
                            continue;
                        }
                    }
                    unused = false;
                }
            }
        }
        if (unused)
        {
            l4(coreTransport);
        }
    }

    /**
     * Disables a core that bundling or multiplexing made redundant. The DTLS, ICE and gatherer are
     * flagged as closing expected first, so their close reports are treated as planned. The bundle
     * transport stops, and then only the top-most remaining layer is stopped: DTLS, else ICE, else
     * the gatherer.
     */
    private void n2(Route coreTransport)
    {
        BundleTransport bundleTransport = coreTransport.getBundleTransport();
        DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
        IceTransport iceTransport = coreTransport.getIceTransport();
        IceGatherer gatherer = coreTransport.getGatherer();
        if (dtlsTransport != null)
        {
            dtlsTransport.setClosingExpected(true);
        }
        if (iceTransport != null)
        {
            iceTransport.setClosingExpected(true);
        }
        if (gatherer != null)
        {
            gatherer.setClosingExpected(true);
        }
        if (bundleTransport != null)
        {
            bundleTransport.stop();
        }
        if (dtlsTransport != null)
        {
            dtlsTransport.stop();
        }
        else if (iceTransport != null)
        {
            iceTransport.stop();
        }
        else if (gatherer != null)
        {
            gatherer.stop();
        }
    }

    /**
     * Removes streams the remote peer dropped. Handlers are unregistered and the l0 or o0 entries
     * are removed by both transport id and listener id before super.removeStream and p0.remove remove the stream.
     * A null entry throws.
     */
    private void n4(Object[] streams)
    {
        if (streams != null)
        {
            for (Object item : streams)
            {
                NegotiableStream stream = (NegotiableStream) item;
                if (stream == null)
                {
                    throw new RuntimeException(new Exception("Cannot remove a null stream."));
                }
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                {
                    MediaStream audioStream = (AudioStream) stream;
                    audioStream.removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    // Both l0 keys are removed, the one under the transport id and the one under
                    // the listener id that f2 added.
                    MapUtil.removeKey(l0, audioStream.getRtpTransport().getId());
                    MapUtil.removeKey(l0, audioStream.getRtpTransport().getListener().getId2());
                    Module rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport != null)
                    {
                        rtpTransport.removeStateListener(new IdentifiedCallback<Component>()
                        {
                            @Override
                            public void invoke(Component transport)
                            {
                                Connection.this.processMediaTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processMediaTransportStateChange";
                            }
                        });
                        RtpListener rtpListener = rtpTransport.getListener();
                        if (rtpListener != null)
                        {
                            rtpListener.removeStateListener(new IdentifiedCallback<RtpListener>()
                            {
                                @Override
                                public void invoke(RtpListener listener)
                                {
                                    Connection.this.processRtpListenerStateChange(listener);
                                }

                                @Override
                                public String getId()
                                {
                                    return "fm.icelink.Connection.processRtpListenerStateChange";
                                }
                            });
                        }
                    }
                }
                else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    MediaStream videoStream = (VideoStream) stream;
                    videoStream.removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                    {
                        @Override
                        public void invoke(NegotiableStream negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    MapUtil.removeKey(o0, videoStream.getRtpTransport().getId());
                    MapUtil.removeKey(o0, videoStream.getRtpTransport().getListener().getId2());
                    Module rtpTransport = videoStream.getRtpTransport();
                    if (rtpTransport != null)
                    {
                        rtpTransport.removeStateListener(new IdentifiedCallback<Component>()
                        {
                            @Override
                            public void invoke(Component transport)
                            {
                                Connection.this.processMediaTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processMediaTransportStateChange";
                            }
                        });
                        RtpListener rtpListener = rtpTransport.getListener();
                        if (rtpListener != null)
                        {
                            rtpListener.removeStateListener(new IdentifiedCallback<RtpListener>()
                            {
                                @Override
                                public void invoke(RtpListener listener)
                                {
                                    Connection.this.processRtpListenerStateChange(listener);
                                }

                                @Override
                                public String getId()
                                {
                                    return "fm.icelink.Connection.processRtpListenerStateChange";
                                }
                            });
                        }
                    }
                }
                // The stream leaves the base class and p0 only after its handlers and map entries
                // are gone.
                super.removeStream(stream);
                p0.remove(stream);
            }
        }
    }

    /**
     * Disables a core made redundant by bundling. The held component-1 candidates for sequence are
     * dropped unless sequence is -1, the streams listed for the core are copied into the r0 and q0
     * lists of bundleCoreTransport when there is one, and the core leaves g0 and is disabled with
     * n2.
     */
    private void o2(Route coreTransport, Route bundleCoreTransport, int sequence)
    {
        if (sequence != -1)
        {
            h2(sequence, 1);
        }
        if (coreTransport != null)
        {
            String description = "";
            ValueHolder2 holder = new ValueHolder2<>(null);
            boolean found = MapUtil.getIfPresent(r0, coreTransport.getIceTransport().getId(), holder);
            ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
            if (found)
            {
                // The log text lists the stream ids: one stream a gives stream a is, and streams a
                // and b give streams a b are.
                int count = Lists.size(streams);
                for (NegotiableStream stream : streams)
                {
                    description = Strings.concat(description, stream.getId(), " ");
                }
                description = count == 1 ? Strings.concat("stream ", description, "is") : Strings.concat("streams ", description, "are");
                // The streams keep their entries under the old core's ids as well; only the new
                // core's lists gain them.
                if (bundleCoreTransport != null)
                {
                    for (NegotiableStream stream : streams)
                    {
                        DtlsTransport dtlsTransport = bundleCoreTransport.getDtlsTransport();
                        IceTransport iceTransport = bundleCoreTransport.getIceTransport();
                        if (iceTransport != null)
                        {
                            String id = iceTransport.getId();
                            a2(r0, id, stream);
                        }
                        if (dtlsTransport != null)
                        {
                            String id = dtlsTransport.getId();
                            a2(q0, id, stream);
                        }
                    }
                }
            }
            O0.logDebug(Strings.format("Core Transport {0} will be disabled because {1} now bundled with other stream.", coreTransport.getId(), description));
            // Leaving g0 means later shutdown and start paths no longer see the disabled core.
            g0.remove(coreTransport);
            n2(coreTransport);
        }
    }

    private void o4()
    {
        // Derives the overall gathering state from the states of all gatherers.
        boolean allNew = true;
        boolean noneGatheringOrNew = true;
        boolean allClosed = true;
        boolean anyGathering = false;
        for (Iterator iterator = MapUtil.values(S).iterator(); iterator.hasNext();)
        {
            IceGatherer gatherer = (IceGatherer) iterator.next();
            if (Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.New))
            {
                noneGatheringOrNew = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Gathering))
            {
                anyGathering = true;
                allNew = false;
                noneGatheringOrNew = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Complete))
            {
                allNew = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Closing) || Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Closed) || Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Failed))
            {
                allNew = false;
            }
        }
        // With gatherers {Complete, Closed}, only noneGatheringOrNew stays true, so U3 gets
        // Complete; {New, Complete} matches no branch and leaves the state as it is; an empty S
        // gives New.
        if (allNew)
        {
            U3(IceConnectionState.New);
        }
        else if (anyGathering)
        {
            U3(IceConnectionState.Gathering);
        }
        else if (noneGatheringOrNew && !allClosed)
        {
            U3(IceConnectionState.Complete);
        }
        else if (allClosed)
        {
            U3(IceConnectionState.Closed);
        }
    }

    /**
     * Turns on RTCP multiplexing for one stream. Its pending component-2 candidates are dropped,
     * e1(2) is set, and the RTP core's ICE transport and gatherer are told through removeAlternate. The
     * RTCP core is then detached from the stream and from j0 and closed with n2. Every stream that
     * is not audio is handled with the video cast.
     */
    private void p2(NegotiableStream stream, int sequence)
    {
        h2(sequence, 2);
        stream.removeLocalCandidates(2);
        Route rtcpCore = stream.getRtcpRoute();
        Route rtpCore = stream.getRtpRoute();
        MediaKind type = stream.getType();
        if (Asn1Utils.areEqual(type, MediaKind.Audio))
        {
            Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = ((AudioStream) stream).getRtpTransport();
            if (rtpTransport != null)
            {
                // The RTCP handler is replaced with the RTP handler, so both kinds of packets are
                // handled through the RTP path.
                rtpTransport.setRtcpHandler(rtpTransport.getRtpHandler());
            }
        }
        else
        {
            Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = ((VideoStream) stream).getRtpTransport();
            if (rtpTransport != null)
            {
                rtpTransport.setRtcpHandler(rtpTransport.getRtpHandler());
            }
        }
        // The RTP core's ICE transport and gatherer drop their alternates, the component-2
        // partners of this core.
        if (rtpCore != null)
        {
            IceTransport iceTransport = rtpCore.getIceTransport();
            IceGatherer gatherer = rtpCore.getGatherer();
            iceTransport.removeAlternate();
            gatherer.removeAlternate();
        }
        if (rtcpCore != null)
        {
            O0.logDebug(Strings.format("Multiplexing is supported for stream {0} of type {1}. Secondary (Rtcp) component will be disabled and related sockets will be closed.",
                stream.getId(), Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) ? "Audio" : Asn1Utils.areEqual(stream.getType(), MediaKind.Video) ? "Video" : "Data"));
            // The RTCP route is cleared before n2 runs, so the stream no longer refers to a core
            // being closed.
            stream.setRtcpRoute(null);
            j0.remove(rtcpCore);
            n2(rtcpCore);
        }
    }

    private void p4()
    {
        // Derives the overall ICE state from the states of all ICE transports.
        boolean allNew = true;
        boolean allConnectedOrClosed = true;
        boolean allClosed = true;
        boolean anyFailed = false;
        boolean anyChecking = false;
        boolean anyDisconnected = false;
        for (Iterator iterator = MapUtil.values(X).iterator(); iterator.hasNext();)
        {
            IceTransport iceTransport = (IceTransport) iterator.next();
            if (Asn1Utils.areEqual(iceTransport.getState(), IceState.New))
            {
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(iceTransport.getState(), IceState.Checking))
            {
                anyChecking = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(iceTransport.getState(), IceState.Connected))
            {
                allNew = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(iceTransport.getState(), IceState.Disconnected))
            {
                anyDisconnected = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(iceTransport.getState(), IceState.Failed))
            {
                anyFailed = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (Asn1Utils.areEqual(iceTransport.getState(), IceState.Closed))
            {
                allNew = false;
            }
        }
        // The first matching rule wins. {Connected, Checking} gives Checking, {Connected, Failed,
        // Checking} gives Failed, {New, Connected} matches nothing and leaves U unchanged, and an
        // empty X gives New.
        if (allNew)
        {
            W3(IceState.New);
        }
        else if (allConnectedOrClosed)
        {
            W3(IceState.Connected);
        }
        else if (allClosed)
        {
            W3(IceState.Closed);
        }
        else if (anyFailed)
        {
            W3(IceState.Failed);
        }
        else if (anyChecking)
        {
            W3(IceState.Checking);
        }
        else if (anyDisconnected)
        {
            W3(IceState.Disconnected);
        }
    }

    /**
     * Assigns routes to a stream and records it in the lookup maps. The stream goes under its RTP
     * ICE id in r0, under a different primary ICE id too, and, when DTLS is used, under the
     * matching DTLS ids in q0, whose transports also receive the stream's encryption modes. An
     * RTCP route is recorded the same way. Any exception fails the connection and is returned.
     */
    private Failure q2(NegotiableStream stream, Route rtpRoute, Route rtcpRoute, Route primaryRoute)
    {
        try
        {
            // The primary route is recorded before the RTP route; applyDescription later clears it
            // for streams that bundling settled.
            stream.setPrimaryRoute(primaryRoute);
            stream.setRtpRoute(rtpRoute);
            String rtpId = rtpRoute.getIceTransport().getId();
            a2(r0, rtpId, stream);
            MediaKind type = stream.getType();
            if (!Asn1Utils.areEqual(type, MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                if (Asn1Utils.areEqual(type, MediaKind.Application))
                {
                    O0.logDebug(Strings.format("Assigned IceTransport with ID {0} to a {1} stream with ID {2}.", rtpId, "Data", stream.getId()));
                }
            }
            else
            {
                O0.logDebug(Strings.format("Assigned {3}IceTransport with ID {0} to {1} stream with ID {2}.",
                    new Object[]{rtpId, Asn1Utils.areEqual(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId(),
                        rtcpRoute == null ? "" : "RTP component "}));
            }
            String primaryId;
            if (primaryRoute == null)
            {
                primaryId = null;
            }
            else
            {
                primaryId = primaryRoute.getIceTransport().getId();
            }
            // A primary route on another ICE transport also lists the stream, so candidates and
            // starts on that core include it if bundling is negotiated.
            if (primaryId != null && !Asn1Utils.areEqual(rtpId, primaryId))
            {
                a2(r0, primaryId, stream);
                if (!Asn1Utils.areEqual(type, MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    if (Asn1Utils.areEqual(type, MediaKind.Application))
                    {
                        O0.logDebug(Strings.format("If stream bundling is negotiated, {1} stream with ID {2} will use IceTransport with ID {0}.",
                            primaryId, "Data", stream.getId()));
                    }
                }
                else
                {
                    O0.logDebug(Strings.format("If stream bundling is negotiated, {1} stream with ID {2} will use {3}IceTransport with ID {0}.",
                        new Object[]{primaryId, Asn1Utils.areEqual(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId(),
                            rtcpRoute != null ? "RTP and RTCP components" : ""}));
                }
            }
            // The q0 entries exist only for DTLS streams, so the DTLS Connected handler never sees
            // SDES streams.
            if (stream.getUseDtls())
            {
                a2(q0, rtpRoute.getDtlsTransport().getId(), stream);
                String primaryDtlsId;
                if (primaryRoute == null)
                {
                    primaryDtlsId = null;
                }
                else
                {
                    primaryDtlsId = primaryRoute.getDtlsTransport().getId();
                }
                if (primaryDtlsId != null && !Asn1Utils.areEqual(rtpRoute.getDtlsTransport().getId(), primaryDtlsId))
                {
                    a2(q0, primaryDtlsId, stream);
                }
                DtlsTransport dtlsTransport = rtpRoute.getDtlsTransport();
                if (dtlsTransport != null)
                {
                    dtlsTransport.setEncryptionModes(stream.getEncryptionModes());
                }
            }
            if (rtcpRoute != null)
            {
                String rtcpId = rtcpRoute.getIceTransport().getId();
                if (Asn1Utils.areEqual(type, MediaKind.Audio) || Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    O0.logDebug(Strings.format("Assigned RTCP component IceTransport with ID {0} to {1} stream with ID {2}.", rtcpId,
                        Asn1Utils.areEqual(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId()));
                }
                stream.setRtcpRoute(rtcpRoute);
                a2(r0, rtcpId, stream);
                if (stream.getUseDtls())
                {
                    a2(q0, rtcpRoute.getDtlsTransport().getId(), stream);
                    DtlsTransport dtlsTransport = rtcpRoute.getDtlsTransport();
                    if (dtlsTransport != null)
                    {
                        dtlsTransport.setEncryptionModes(stream.getEncryptionModes());
                    }
                }
            }
            return null;
        }
        catch (Exception ex)
        {
            String error = Strings.format("Could not assign core transport for stream {0}.", stream.getId());
            O0.logErrorException(error, ex);
            Failure failure = new Failure(FailureType.ConnectionInternalError, ex);
            failure.setCause(ex);
            f4(failure, TransportKind.Unset, null);
            return failure;
        }
    }

    /**
     * True when an audio or video stream has no outputs, either null or empty. Other stream kinds
     * throw.
     */
    private boolean q3(NegotiableStream stream)
    {
        if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
        {
            return Asn1Utils.tryCast(stream, AudioStream.class).getOutputs() == null || ArrayLengths.objectArrayLength(Asn1Utils.tryCast(stream, AudioStream.class).getOutputs()) == 0;
        }
        if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
        {
            throw new RuntimeException(new Exception("Cannot test whether a stream other than of type Audio and Video has null outputs"));
        }
        return Asn1Utils.tryCast(stream, VideoStream.class).getOutputs() == null || ArrayLengths.objectArrayLength(Asn1Utils.tryCast(stream, VideoStream.class).getOutputs()) == 0;
    }

    /**
     * Unless the bundle policy is Disabled, every audio and video stream is set to
     * h5(RtcpMuxMode.Negotiated).
     */
    private void q4()
    {
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.Disabled))
            {
                for (NegotiableStream stream : getStreams())
                {
                    if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                    {
                        ((AudioStream) stream).setRtcpMuxPolicy(media.icelink.RtcpMuxMode.Negotiated);
                    }
                    else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                    {
                        ((VideoStream) stream).setRtcpMuxPolicy(media.icelink.RtcpMuxMode.Negotiated);
                    }
                }
            }
        }
    }

    /**
     * Builds one core under the monitor of n: a gatherer, an ICE transport, a bundle transport
     * and, when DTLS is used, a DTLS transport, plus an RTCP core derived from it unless noRtcp.
     * Every part is registered in the id maps with its state handlers, and the cores join g0 and
     * j0. On any exception all registries are cleared and a Failure is returned.
     */
    private Failure r2(IceGatherer gatherer, IceGatherer secondaryGatherer, ValueHolder2<Route> coreHolder, ValueHolder2<Route> rtcpCoreHolder, boolean noRtcp,
                  boolean useDtls, int index)
    {
        try
        {
            // Both holders are cleared first, so a caller never reads a value left from an earlier
            // index.
            coreHolder.setValue(null);
            rtcpCoreHolder.setValue(null);
            // s2 passes a null gatherer through d2, so every call from it builds a new core.
            if (gatherer == null)
            {
                IceGatherer newGatherer = new IceGatherer(n, i0, l2(index), X2());
                GatherOptions gatherOptions = newGatherer.getOptions();
                IceServer[] servers = gatherOptions.getServers();
                CandidateFilter gatherPolicy = gatherOptions.getFilter();
                String serverDescription;
                // The log lists server URLs, a null URL shown empty: one server gives server:
                // followed by its URL, two give servers: followed by both URLs with a comma
                // between them.
                if (servers != null && ArrayLengths.objectArrayLength(servers) != 0)
                {
                    String[] urls = new String[ArrayLengths.objectArrayLength(servers)];
                    for (int serverIndex = 0; serverIndex < ArrayLengths.objectArrayLength(servers); serverIndex++)
                    {
                        String url = servers[serverIndex].getUrl();
                        if (url == null)
                        {
                            url = "";
                        }
                        urls[serverIndex] = url;
                    }
                    serverDescription = Strings.concat(ArrayLengths.objectArrayLength(urls) == 1 ? "server: " : "servers: ", Strings.join(", ", urls));
                }
                else
                {
                    serverDescription = "no stun or turn servers";
                }
                // Any filter other than All and NoHost is logged as relay only.
                String policyName = Asn1Utils.areEqual(gatherPolicy, CandidateFilter.All) ? "All" : Asn1Utils.areEqual(gatherPolicy, CandidateFilter.NoHost) ? "No host" : "Relay only";
                O0.logDebug(Strings.format("Prepared Gatherer {0} with gather policy {1} and {2}.", newGatherer.getId(), policyName, serverDescription));
                IceTransport iceTransport = new IceTransport(n, super.getId(), i0, S2());
                iceTransport.setNegotiationMode(P2());
                // The bundle transport sits on the ICE transport; with DTLS the DTLS transport is
                // then attached to it as well.
                BundleTransport bundleTransport = new BundleTransport(iceTransport, null);
                MapUtil.putValue(D, bundleTransport.getId(), bundleTransport);
                if (useDtls)
                {
                    DtlsTransport dtlsTransport = new DtlsTransport(n, super.getId(), iceTransport, V2(), G, P, O, N, f0);
                    bundleTransport.setDtlsTransport(dtlsTransport);
                    coreHolder.setValue(new Route(n, super.getId(), i0, newGatherer, iceTransport, dtlsTransport, bundleTransport));
                }
                else
                {
                    coreHolder.setValue(new Route(n, super.getId(), i0, newGatherer, iceTransport, null, bundleTransport));
                }
                HashMap<String, IceGatherer> gatherers = S;
                MapUtil.asMap(gatherers);
                MapUtil.putEntry(gatherers, coreHolder.getValue().getGatherer().getId(), coreHolder.getValue().getGatherer());
                // Each handler is removed before it is added, with matching ids, so a gatherer
                // never holds the same handler twice.
                coreHolder.getValue().getGatherer().removeOnStateChange(new IdentifiedCallback<IceGatherer>()
                {
                    @Override
                    public void invoke(IceGatherer result)
                    {
                        Connection.this.processGathererStateChange(result);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processGathererStateChange";
                    }
                });
                coreHolder.getValue().getGatherer().addOnStateChange(new IdentifiedCallback<IceGatherer>()
                {
                    @Override
                    public void invoke(IceGatherer result)
                    {
                        Connection.this.processGathererStateChange(result);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processGathererStateChange";
                    }
                });
                coreHolder.getValue().getGatherer().removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                {
                    @Override
                    public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                    {
                        Connection.this.processNewLocalCandidate(source, candidate);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processNewLocalCandidate";
                    }
                });
                coreHolder.getValue().getGatherer().addOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                {
                    @Override
                    public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                    {
                        Connection.this.processNewLocalCandidate(source, candidate);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processNewLocalCandidate";
                    }
                });
                // The RTCP core is derived from the RTP core through createRtcpRoute, with DTLS when
                // DTLS is used. It gets its own gatherer entry in S.
                if (!noRtcp)
                {
                    if (useDtls)
                    {
                        rtcpCoreHolder.setValue(coreHolder.getValue().createRtcpRoute(V2(), G, P, O, N, f0));
                    }
                    else
                    {
                        rtcpCoreHolder.setValue(coreHolder.getValue().createRtcpRoute());
                    }
                    HashMap<String, IceGatherer> rtcpGatherers = S;
                    MapUtil.asMap(rtcpGatherers);
                    MapUtil.putEntry(rtcpGatherers, rtcpCoreHolder.getValue().getGatherer().getId(), rtcpCoreHolder.getValue().getGatherer());
                    rtcpCoreHolder.getValue().getGatherer().removeOnStateChange(new IdentifiedCallback<IceGatherer>()
                    {
                        @Override
                        public void invoke(IceGatherer result)
                        {
                            Connection.this.processGathererStateChange(result);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processGathererStateChange";
                        }
                    });
                    rtcpCoreHolder.getValue().getGatherer().addOnStateChange(new IdentifiedCallback<IceGatherer>()
                    {
                        @Override
                        public void invoke(IceGatherer result)
                        {
                            Connection.this.processGathererStateChange(result);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processGathererStateChange";
                        }
                    });
                    rtcpCoreHolder.getValue().getGatherer().removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                    {
                        @Override
                        public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                        {
                            Connection.this.processNewLocalCandidate(source, candidate);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processNewLocalCandidate";
                        }
                    });
                    rtcpCoreHolder.getValue().getGatherer().addOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                    {
                        @Override
                        public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                        {
                            Connection.this.processNewLocalCandidate(source, candidate);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processNewLocalCandidate";
                        }
                    });
                }
            }
            // The core is registered under its gatherer in J and under its ICE id in X and I, so
            // later candidate, state and teardown handlers can find it.
            a2(J, coreHolder.getValue().getGatherer().getId(), coreHolder.getValue());
            HashMap<String, IceTransport> iceTransports = X;
            MapUtil.asMap(iceTransports);
            MapUtil.putEntry(iceTransports, coreHolder.getValue().getIceTransport().getId(), coreHolder.getValue().getIceTransport());
            HashMap<String, Route> coresByIce = I;
            MapUtil.asMap(coresByIce);
            MapUtil.putEntry(coresByIce, coreHolder.getValue().getIceTransport().getId(), coreHolder.getValue());
            coreHolder.getValue().getIceTransport().removeOnStateChange(new IdentifiedCallback<IceTransport>()
            {
                @Override
                public void invoke(IceTransport transport)
                {
                    Connection.this.processIceTransportStateChange(transport);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processIceTransportStateChange";
                }
            });
            coreHolder.getValue().getIceTransport().addOnStateChange(new IdentifiedCallback<IceTransport>()
            {
                @Override
                public void invoke(IceTransport transport)
                {
                    Connection.this.processIceTransportStateChange(transport);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processIceTransportStateChange";
                }
            });
            coreHolder.getValue().getIceTransport().removeOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
            {
                @Override
                public void invoke(IceTransport transport, CandidatePair candidatePair)
                {
                    Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processActiveCandidatePairChange";
                }
            });
            coreHolder.getValue().getIceTransport().addOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
            {
                @Override
                public void invoke(IceTransport transport, CandidatePair candidatePair)
                {
                    Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processActiveCandidatePairChange";
                }
            });
            // DTLS cores also go into Q and H, and get the DTLS state handler.
            if (useDtls)
            {
                HashMap<String, DtlsTransport> dtlsTransports = Q;
                MapUtil.asMap(dtlsTransports);
                MapUtil.putEntry(dtlsTransports, coreHolder.getValue().getDtlsTransport().getId(), coreHolder.getValue().getDtlsTransport());
                HashMap<String, Route> coresByDtls = H;
                MapUtil.asMap(coresByDtls);
                MapUtil.putEntry(coresByDtls, coreHolder.getValue().getDtlsTransport().getId(), coreHolder.getValue());
                coreHolder.getValue().getDtlsTransport().removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
                {
                    @Override
                    public void invoke(DtlsTransport transport)
                    {
                        Connection.this.processDtlsTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processDtlsTransportStateChange";
                    }
                });
                coreHolder.getValue().getDtlsTransport().addOnStateChange(new IdentifiedCallback<DtlsTransport>()
                {
                    @Override
                    public void invoke(DtlsTransport transport)
                    {
                        Connection.this.processDtlsTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processDtlsTransportStateChange";
                    }
                });
            }
            // The RTP core joins g0 only after all of its registrations succeeded.
            g0.add(coreHolder.getValue());
            if (rtcpCoreHolder.getValue() != null)
            {
                a2(J, rtcpCoreHolder.getValue().getGatherer().getId(), rtcpCoreHolder.getValue());
                HashMap<String, IceTransport> rtcpIceTransports = X;
                MapUtil.asMap(rtcpIceTransports);
                MapUtil.putEntry(rtcpIceTransports, rtcpCoreHolder.getValue().getIceTransport().getId(), rtcpCoreHolder.getValue().getIceTransport());
                HashMap<String, Route> rtcpCoresByIce = I;
                MapUtil.asMap(rtcpCoresByIce);
                MapUtil.putEntry(rtcpCoresByIce, rtcpCoreHolder.getValue().getIceTransport().getId(), rtcpCoreHolder.getValue());
                rtcpCoreHolder.getValue().getIceTransport().removeOnStateChange(new IdentifiedCallback<IceTransport>()
                {
                    @Override
                    public void invoke(IceTransport transport)
                    {
                        Connection.this.processIceTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processIceTransportStateChange";
                    }
                });
                rtcpCoreHolder.getValue().getIceTransport().addOnStateChange(new IdentifiedCallback<IceTransport>()
                {
                    @Override
                    public void invoke(IceTransport transport)
                    {
                        Connection.this.processIceTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processIceTransportStateChange";
                    }
                });
                rtcpCoreHolder.getValue().getIceTransport().removeOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
                {
                    @Override
                    public void invoke(IceTransport transport, CandidatePair candidatePair)
                    {
                        Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processActiveCandidatePairChange";
                    }
                });
                rtcpCoreHolder.getValue().getIceTransport().addOnActiveCandidatePairChange(new IdentifiedBiCallback<IceTransport, CandidatePair>()
                {
                    @Override
                    public void invoke(IceTransport transport, CandidatePair candidatePair)
                    {
                        Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processActiveCandidatePairChange";
                    }
                });
                if (useDtls)
                {
                    HashMap<String, DtlsTransport> rtcpDtlsTransports = Q;
                    MapUtil.asMap(rtcpDtlsTransports);
                    MapUtil.putEntry(rtcpDtlsTransports, rtcpCoreHolder.getValue().getDtlsTransport().getId(), rtcpCoreHolder.getValue().getDtlsTransport());
                    HashMap<String, Route> rtcpCoresByDtls = H;
                    MapUtil.asMap(rtcpCoresByDtls);
                    MapUtil.putEntry(rtcpCoresByDtls, rtcpCoreHolder.getValue().getDtlsTransport().getId(), rtcpCoreHolder.getValue());
                    rtcpCoreHolder.getValue().getDtlsTransport().removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
                    {
                        @Override
                        public void invoke(DtlsTransport transport)
                        {
                            Connection.this.processDtlsTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processDtlsTransportStateChange";
                        }
                    });
                    rtcpCoreHolder.getValue().getDtlsTransport().addOnStateChange(new IdentifiedCallback<DtlsTransport>()
                    {
                        @Override
                        public void invoke(DtlsTransport transport)
                        {
                            Connection.this.processDtlsTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processDtlsTransportStateChange";
                        }
                    });
                }
                j0.add(rtcpCoreHolder.getValue());
            }
            return null;
        }
        catch (Exception ex)
        {
            // After an exception every registry is cleared, including entries from cores built
            // earlier in the same s2 run, and the Failure is returned without f4.
            coreHolder.setValue(null);
            rtcpCoreHolder.setValue(null);
            S.clear();
            g0.clear();
            j0.clear();
            I.clear();
            H.clear();
            Q.clear();
            X.clear();
            String error = Strings.format("Could not build core transport for connection {0}.", super.getId());
            O0.logErrorException(error, ex);
            Failure failure = new Failure(FailureType.ConnectionInternalError, ex);
            failure.setCause(ex);
            return failure;
        }
    }

    /**
     * Prepares DTLS on the core of an ICE transport about to start. Remote DTLS parameters come
     * from getLocalKey of the first stream listed in r0; if they are missing, or no stream is
     * listed, the connection fails through f4. A DTLS transport whose current local role is Server
     * is started at once, and otherwise u2 starts it when ICE first connects. A core without DTLS
     * is left untouched.
     */
    private void r3(IceTransport iceTransport)
    {
        TransportKind faultedKind = TransportKind.Unset;
        FailureType failureType = FailureType.ConnectionInternalError;
        String error = null;
        ValueHolder2 holder = new ValueHolder2<>(null);
        boolean found = MapUtil.getIfPresent(I, iceTransport.getId(), holder);
        Route coreTransport = (Route) holder.getValue();
        DtlsTransport dtlsTransport;
        if (found && coreTransport != null)
        {
            dtlsTransport = coreTransport.getDtlsTransport();
        }
        else
        {
            dtlsTransport = null;
        }
        if (dtlsTransport != null)
        {
            ValueHolder2 streamsHolder = new ValueHolder2<>(null);
            boolean streamsFound = MapUtil.getIfPresent(r0, iceTransport.getId(), streamsHolder);
            ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) streamsHolder.getValue();
            RoleResolver remoteDtlsParameters;
            if (streamsFound && Lists.size(streams) >= 1)
            {
                Lists.identity(streams);
                remoteDtlsParameters = streams.get(0).getLocalKey();
                if (remoteDtlsParameters == null)
                {
                    error = Strings.format("Remote DTLS parameters are not set for connection {0}. Connection will shut down.",
                        super.getId());
                    faultedKind = TransportKind.DtlsTransport;
                }
            }
            else
            {
                error = Strings.format("Core transport {0} cannot start because there are no streams associated with core transport.",
                    coreTransport.getId());
                remoteDtlsParameters = null;
            }
            if (error == null)
            {
                try
                {
                    dtlsTransport.setRemoteParameters(remoteDtlsParameters);
                    // Only the Server side starts DTLS this early; the other side starts it on the
                    // first ICE Connected in u2.
                    if (Asn1Utils.areEqual(dtlsTransport.getLocalParameters().getCurrentRole(), ConnectionRole.Server))
                    {
                        dtlsTransport.start();
                    }
                }
                catch (Exception ex)
                {
                    failureType = FailureType.ConnectionTransportStartError;
                    error = ex.getMessage();
                    faultedKind = TransportKind.DtlsTransport;
                }
            }
        }
        // The DTLS id is reported only when the fault was attributed to the DTLS transport, and an
        // empty string otherwise.
        if (error != null)
        {
            f4(new Failure(failureType, new Exception(error)), faultedKind,
                !Asn1Utils.areEqual(faultedKind, TransportKind.Unset) && dtlsTransport != null ? dtlsTransport.getId() : Strings.EMPTY);
        }
    }

    /**
     * Removes DTLS from the cores of every stream that does not support it (A1 false). The
     * transports are collected first and closed after the loop. Each is dropped from q0, flagged
     * (j1(true)), unregistered, then F0() and r1() are called. rtpCore.removeDtlsTransport() and rtcpCore.removeDtlsTransport() run
     * for those streams inside the loop.
     */
    private void r4()
    {
        synchronized (n)
        {
            ArrayList<DtlsTransport> dtlsTransports = new ArrayList<>();
            for (NegotiableStream stream : getStreams())
            {
                if (!stream.getUseDtls())
                {
                    O0.logDebug(Strings.format("DTLS encryption is not supported for {0} stream {1}. DTLS transport will be disabled.",
                        Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) ? "audio" : Asn1Utils.areEqual(stream.getType(), MediaKind.Video) ? "video" : "data",
                        stream.getId()));
                    Route rtpCore = stream.getRtpRoute();
                    Route rtcpCore = stream.getRtcpRoute();
                    if (rtpCore != null)
                    {
                        DtlsTransport dtlsTransport = rtpCore.getDtlsTransport();
                        if (dtlsTransport != null)
                        {
                            dtlsTransports.add(dtlsTransport);
                        }
                        rtpCore.removeDtlsTransport();
                    }
                    if (rtcpCore != null)
                    {
                        DtlsTransport dtlsTransport = rtcpCore.getDtlsTransport();
                        if (dtlsTransport != null)
                        {
                            dtlsTransports.add(dtlsTransport);
                        }
                        rtcpCore.removeDtlsTransport();
                    }
                }
            }
            // Removal from q0 and the closing-expected flag come before stop, so the resulting
            // close is handled as planned and starts nothing.
            for (DtlsTransport dtlsTransport : dtlsTransports)
            {
                MapUtil.removeKey(q0, dtlsTransport.getId());
                dtlsTransport.setClosingExpected(true);
                dtlsTransport.removeOnStateChange(new IdentifiedCallback<DtlsTransport>()
                {
                    @Override
                    public void invoke(DtlsTransport transport)
                    {
                        Connection.this.processDtlsTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processDtlsTransportStateChange";
                    }
                });
                dtlsTransport.disable();
                dtlsTransport.stop();
            }
        }
    }

    /**
     * Builds the transport architecture for all streams. Under MaxBundle one multiplexed core is
     * built; otherwise one per stream, or one per bundle group when groups are given and the
     * policy is not Disabled. RTCP cores exist only when RTCP is not multiplexed, one per audio or
     * video stream. Each stream is then routed, keyed and applied to its routes; Balanced throws.
     */
    private Failure s2(fm.icelink.sdp.BundleGroup[] bundleGroups)
    {
        try
        {
            AudioStream[] audioStreams = h3(MediaKind.Audio).toArray(new AudioStream[0]);
            VideoStream[] videoStreams = h3(MediaKind.Video).toArray(new VideoStream[0]);
            DataStream[] dataStreams = h3(MediaKind.Application).toArray(new DataStream[0]);
            if (Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.Balanced))
            {
                throw new RuntimeException(new Exception("Balanced Bundle Policy is not supported."));
            }
            boolean multiplexed;
            int coreCount;
            // MaxBundle also forces the requirement to Required, so Y2 agrees with the single
            // shared core.
            if (Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.MaxBundle))
            {
                Z3(RequirementMode.Required);
                multiplexed = true;
                coreCount = 1;
            }
            else
            {
                coreCount = ArrayLengths.objectArrayLength(audioStreams) + ArrayLengths.objectArrayLength(videoStreams) + ArrayLengths.objectArrayLength(dataStreams);
                multiplexed = Asn1Utils.areEqual(Y2(), RequirementMode.Required);
                if (bundleGroups != null && ArrayLengths.objectArrayLength(bundleGroups) > 0 && !Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.Disabled))
                {
                    coreCount = ArrayLengths.objectArrayLength(bundleGroups);
                    multiplexed = true;
                }
            }
            // With MaxCompatibility, no groups, one audio, one video and one data stream and a
            // requirement other than Required: 3 cores, 2 RTCP cores, and core index 2 gets
            // noRtcp. With Required, the default from t3, no RTCP core is built.
            int rtcpCoreCount = !multiplexed ? ArrayLengths.objectArrayLength(videoStreams) + ArrayLengths.objectArrayLength(audioStreams) : 0;
            Route[] coreTransports = new Route[coreCount];
            Route[] rtcpCoreTransports = new Route[rtcpCoreCount];
            // DTLS is used for every core when any stream wants it.
            boolean useDtls = false;
            for (NegotiableStream stream : getStreams())
            {
                useDtls = useDtls || stream.getUseDtls();
            }
            Route coreTransport = null;
            Route rtcpCoreTransport = null;
            Failure failure = null;
            for (int index = 0; index < ArrayLengths.objectArrayLength(coreTransports); index++)
            {
                // The core at index gets an RTCP core only when an RTCP slot exists for it; with
                // no slots every index has noRtcp true.
                boolean noRtcp = index > ArrayLengths.objectArrayLength(rtcpCoreTransports) - 1;
                ValueHolder2 coreHolder = new ValueHolder2<>(coreTransport);
                ValueHolder2 rtcpCoreHolder = new ValueHolder2<>(rtcpCoreTransport);
                failure = d2(null, null, coreHolder, rtcpCoreHolder, noRtcp, useDtls, index);
                coreTransport = (Route) coreHolder.getValue();
                rtcpCoreTransport = (Route) rtcpCoreHolder.getValue();
                if (failure != null)
                {
                    return failure;
                }
                coreTransports[index] = coreTransport;
                if (!noRtcp)
                {
                    rtcpCoreTransports[index] = rtcpCoreTransport;
                }
            }
            int primaryIndex = -1;
            int coreIndex = 0;
            for (int streamIndex = 0; streamIndex < ArrayLengths.objectArrayLength(getStreams()); streamIndex++)
            {
                NegotiableStream stream = getStreams()[streamIndex];
                if (!Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.Disabled) && !Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.Balanced))
                {
                    // Under MaxCompatibility with groups, every stream uses core 0 and all but the
                    // first mid of the first group are marked bundled; without groups each stream
                    // has its own core and core 0 is primary.
                    if (Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.MaxCompatibility))
                    {
                        if (bundleGroups != null && ArrayLengths.objectArrayLength(bundleGroups) > 0)
                        {
                            String[] mids = bundleGroups[0].getMids();
                            if (!Asn1Utils.areEqual(stream.getMediaId(), mids[0]))
                            {
                                stream.setBundled(true);
                            }
                            primaryIndex = 0;
                            coreIndex = primaryIndex;
                        }
                        else
                        {
                            coreIndex = streamIndex;
                            primaryIndex = 0;
                        }
                    }
                    else if (Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.MaxBundle))
                    {
                        // Under MaxBundle every stream stays on core 0, the primary, and each
                        // stream whose mid is not the first mid of the first group is marked
                        // bundled.
                        if (bundleGroups != null)
                        {
                            String[] mids = bundleGroups[0].getMids();
                            if (!Asn1Utils.areEqual(stream.getMediaId(), mids[0]))
                            {
                                stream.setBundled(true);
                            }
                        }
                        primaryIndex = 0;
                    }
                }
                else
                {
                    // Disabled gives each stream its own core as both RTP and primary route.
                    primaryIndex = streamIndex;
                    coreIndex = primaryIndex;
                }
                Route streamCore = coreTransports[coreIndex];
                Route streamRtcpCore = coreIndex < ArrayLengths.objectArrayLength(rtcpCoreTransports) ? rtcpCoreTransports[coreIndex] : null;
                if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
                    {
                        failure = e2((DataStream) stream, streamCore, coreTransports[primaryIndex]);
                    }
                }
                else
                {
                    failure = f2(stream, streamCore, streamRtcpCore, coreTransports[primaryIndex]);
                }
                // Unless encryption is disabled, the stream receives a RoleResolver with the local
                // fingerprints from W2 and the role from b3.
                if (!Asn1Utils.areEqual(stream.getRequirement(), EncryptionRequirement.Disabled))
                {
                    stream.setKeyMaterial(new RoleResolver(ConnectionRole.Auto, W2(), b3()));
                }
                if (failure != null)
                {
                    return failure;
                }
                // The routes are applied only after the stream passed its build step; the first
                // failure stops the loop and is returned.
                stream.applyToRoutes();
            }
            return null;
        }
        catch (Exception ex)
        {
            return new Failure(FailureType.ConnectionInvalidArchitecture, ex);
        }
    }

    /**
     * Builds the architecture and starts gathering on every RTP core, under the monitor of n. A
     * build or gather failure moves the connection to Failing and then Failed, unless it is
     * already Closing or Closed, and returns false.
     */
    private boolean s3(fm.icelink.sdp.BundleGroup[] bundleGroups)
    {
        synchronized (n)
        {
            Failure failure = g2(bundleGroups);
            if (failure != null && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing))
            {
                if (transitionState(ConnectionState3.Failing, failure))
                {
                    O0.error(Strings.format("Connection: internal transports could not be initialised: {0}", failure.getDescription()));
                    super.transitionState(ConnectionState3.Failed);
                }
                return false;
            }
            if (failure != null)
            {
                return false;
            }
            // The RTP cores in g0 are the ones started; the first gather failure returns false.
            for (Route coreTransport : g0)
            {
                Failure gatherFailure = j2(coreTransport);
                if (gatherFailure != null && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing))
                {
                    if (transitionState(ConnectionState3.Failing, gatherFailure))
                    {
                        O0.error(Strings.format("Cannot start gathering: {0}", gatherFailure.getDescription()));
                        super.transitionState(ConnectionState3.Failed);
                    }
                    return false;
                }
                if (gatherFailure != null)
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Finishes a shutdown once every gatherer is down. If some gatherer is still running, nothing
     * happens and nothing is rescheduled here. When all are down, g0 and j0 are cleared, getStreams() runs
     * on every stream, and Closing becomes Closed while Failing becomes Failed.
     */
    private void verifyGatherersDown(TimeSource timer)
    {
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed))
            {
                HashMap<String, IceGatherer> gatherers = S;
                boolean allDown = true;
                if (gatherers != null)
                {
                    for (String gathererId : MapUtil.keys(gatherers))
                    {
                        HashMap<String, IceGatherer> current = S;
                        MapUtil.asMap(current);
                        IceGatherer gatherer = current.get(gathererId);
                        // During Failing every gatherer counts as down whatever its state;
                        // otherwise only Closed or Failed gatherers count, and only those have
                        // their handlers removed.
                        if (!Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Closed) && !Asn1Utils.areEqual(gatherer.getState(), IceConnectionState.Failed) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                        {
                            allDown = false;
                            continue;
                        }
                        gatherer.removeOnLocalCandidate(new IdentifiedBiCallback<IceGatherer, media.icelink.Candidate>()
                        {
                            @Override
                            public void invoke(IceGatherer source, media.icelink.Candidate candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        gatherer.removeOnStateChange(new IdentifiedCallback<IceGatherer>()
                        {
                            @Override
                            public void invoke(IceGatherer result)
                            {
                                Connection.this.processGathererStateChange(result);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processGathererStateChange";
                            }
                        });
                    }
                }
                // A single gatherer still running leaves the state unchanged until the next
                // scheduled check.
                if (allDown)
                {
                    g0.clear();
                    j0.clear();
                    for (NegotiableStream stream : p0.toArray())
                    {
                        stream.clearRoutes();
                    }
                    if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing))
                    {
                        super.transitionState(ConnectionState3.Closed);
                    }
                    else if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
                    {
                        super.transitionState(ConnectionState3.Failed);
                    }
                    O0.logDebug("Connection shut down.");
                }
            }
        }
    }

    /**
     * An ICE close that is not expected (a1() false) while super.isTerminatingOrTerminated() is false fails the
     * connection. Otherwise D3 continues the teardown. Only an a1() transport leaves X, so p4
     * keeps counting any others.
     */
    private void t2(IceTransport iceTransport)
    {
        if (!super.isTerminatingOrTerminated() && !iceTransport.isClosingExpected())
        {
            f4(new Failure(FailureType.ConnectionTransportClosed,
                new Exception("IceTransport shut down unexpectedly. Connection will shut down.")), TransportKind.IceTransport,
                iceTransport.getId());
        }
        else
        {
            if (iceTransport.isClosingExpected())
            {
                MapUtil.removeKey(X, iceTransport.getId());
            }
            D3(iceTransport);
        }
    }

    /**
     * Sets the defaults and adopts the initial streams. The stream step R3 runs last because each
     * stream takes X2() and super.getBundlePolicy() from the state set here.
     */
    private void t3(NegotiableStream[] streams)
    {
        e0 = new TimeSource(new IdentifiedCallback<TimeSource>()
        {
            @Override
            public void invoke(TimeSource timer)
            {
                Connection.this.logRTT(timer);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.logRTT";
            }
        }, 0, 60000, TimeSource.getUnsetValue(), TimeSource.getUnsetValue());
        // The class-wide certificates, if any, are adopted before any core is built.
        a0 = J2();
        // The scheduler uses n, the same object the handlers synchronize on.
        i0 = new Scheduler(n);
        Z3(RequirementMode.Required);
        X3(new IceOptions());
        V3(new AddressType[]{AddressType.IPv4, AddressType.IPv6});
        d4(1000);
        e4(5);
        b4(5);
        c4(2000);
        Y3(IceRole.Controlling);
        // The tie-breaker is drawn once per connection from 8 random bytes.
        byte[] tieBreakerBytes = new byte[8];
        ThreadSafeRandom.nextBytes(tieBreakerBytes);
        W = BitSerializer.readUInt64(tieBreakerBytes, 0, false);
        R3(streams, false);
    }

    /**
     * Tests whether a new remote description can replace the existing one in renegotiation. Mid
     * use must agree, judged by the first media section. With equal section counts and no mids, or
     * every new mid present in the existing description, it is accepted; otherwise both
     * descriptions need exactly one bundle group with the same tagged mid.
     */
    static boolean t4(SessionDescriptionPayload newDescription, SessionDescriptionPayload existingDescription)
    {
        int newStreamsCount = ArrayLengths.objectArrayLength(newDescription.getSdpMessage().getMediaDescriptions());
        int existingStreamsCount = ArrayLengths.objectArrayLength(existingDescription.getSdpMessage().getMediaDescriptions());
        boolean newHasMid = newDescription.getSdpMessage().getMediaDescriptions()[0].getMediaStreamId() != null;
        boolean existingHasMid = existingDescription.getSdpMessage().getMediaDescriptions()[0].getMediaStreamId() != null;
        // One description with mids and the other without is refused before anything else is
        // compared.
        if (newHasMid && !existingHasMid || !newHasMid && existingHasMid)
        {
            if (newHasMid)
            {
                Log.warn("Attempted to renegotiate session, where the existing remote description did not contain SDP mid attributes, but the new remote description contains SDP mid attributes.");
                return false;
            }
            Log.warn("Attempted to renegotiate session, where the existing remote description contained SDP mid attributes, but the new remote description did not contain SDP mid attributes.");
            return false;
        }
        if (newStreamsCount == existingStreamsCount)
        {
            String[] existingMids = new String[newStreamsCount];
            String[] newMids = new String[newStreamsCount];
            // Equal counts without any mids are taken as the same layout.
            if (!newHasMid && !existingHasMid)
            {
                return true;
            }
            for (int streamIndex = 0; streamIndex < newStreamsCount; streamIndex++)
            {
                fm.icelink.sdp.MediaStreamIdAttribute newMidField = newDescription.getSdpMessage().getMediaDescriptions()[streamIndex].getMediaStreamId();
                if (newMidField != null)
                {
                    // newHasMid reflects only the first section, so a later section with a mid
                    // when the first has none is refused, and the reverse case below too.
                    if (!newHasMid)
                    {
                        Log.warn("Attempted to renegotiate session, where the remote description contains SDP mid attributes for some but not for all the streams.");
                        return false;
                    }
                    newMids[streamIndex] = newMidField.getIdentifier();
                }
                else if (newHasMid)
                {
                    Log.warn("Attempted to renegotiate session, where the remote description contains SDP mid attributes for some but not for all the streams.");
                    return false;
                }
                fm.icelink.sdp.MediaStreamIdAttribute existingMidField = existingDescription.getSdpMessage().getMediaDescriptions()[streamIndex].getMediaStreamId();
                if (existingMidField != null)
                {
                    existingMids[streamIndex] = existingMidField.getIdentifier();
                }
            }
            boolean midsMatched = true;
            // Every new mid must appear somewhere among the existing mids, in any order: existing
            // [a, v] with new [v, a] passes, while new [a, x] falls through to the bundle group
            // check.
            for (int streamIndex = 0; streamIndex < newStreamsCount; streamIndex++)
            {
                String midValue = newMids[streamIndex];
                boolean midExists = false;
                for (int otherIndex = 0; otherIndex < newStreamsCount; otherIndex++)
                {
                    if (Asn1Utils.areEqual(existingMids[otherIndex], midValue))
                    {
                        midExists = true;
                    }
                }
                midsMatched &= midExists;
            }
            if (midsMatched)
            {
                return true;
            }
        }
        // The streams do not match, so compare the tagged stream of the bundle group.
        fm.icelink.sdp.BundleGroup[] existingBundleGroups = existingDescription.getSdpMessage().getBundleGroups();
        fm.icelink.sdp.BundleGroup[] newBundleGroups = newDescription.getSdpMessage().getBundleGroups();
        // A change in layout is accepted only with exactly one bundle group on each side.
        if (ArrayLengths.objectArrayLength(existingBundleGroups) != 1 || ArrayLengths.objectArrayLength(newBundleGroups) != 1)
        {
            Log.warn("Attempted to renegotiate session by changing number of streams, where bundling is either not supported or number of bundle groups is greater than 1.");
            return false;
        }
        String existingTag = existingBundleGroups[0].getPrimary().getMediaStreamId().getIdentifier();
        String newTag = newBundleGroups[0].getPrimary().getMediaStreamId().getIdentifier();
        if (!Asn1Utils.areEqual(existingTag, newTag))
        {
            Log.warn(Strings.format("Attempted to renegotiate session by changing the stream in tagged m section. Existing {0}, now is {1}.",
                existingTag, newTag));
            return false;
        }
        return true;
    }

    /**
     * Runs on the first ICE Connected of a transport. With DTLS on the core it starts the DTLS
     * transport, whose Connected report keys the streams later. Without DTLS it starts SRTP
     * directly for each audio or video stream on the transport from its SDES keys, and fails the
     * connection for data or other kinds or when SDES values are partly missing.
     */
    private void u2(IceTransport iceTransport)
    {
        TransportKind faultedKind = TransportKind.Unset;
        FailureType failureType = FailureType.ConnectionInternalError;
        String error = null;
        ValueHolder2 holder = new ValueHolder2<>(null);
        boolean found = MapUtil.getIfPresent(I, iceTransport.getId(), holder);
        Route coreTransport = (Route) holder.getValue();
        DtlsTransport dtlsTransport;
        if (found && coreTransport != null)
        {
            dtlsTransport = coreTransport.getDtlsTransport();
        }
        else
        {
            dtlsTransport = null;
        }
        if (dtlsTransport != null)
        {
            try
            {
                dtlsTransport.start();
            }
            catch (Exception ex)
            {
                failureType = FailureType.ConnectionTransportStartError;
                error = ex.getMessage();
                faultedKind = TransportKind.DtlsTransport;
            }
        }
        else
        {
            ValueHolder2 streamsHolder = new ValueHolder2<>(null);
            boolean streamsFound = MapUtil.getIfPresent(r0, iceTransport.getId(), streamsHolder);
            ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) streamsHolder.getValue();
            if (streamsFound)
            {
                O0.logDebug(Strings.format("ICE transport {0} connected. Starting remaining transports on associated streams.",
                    iceTransport.getId()));
                for (NegotiableStream stream : streams)
                {
                    // Any non-media stream on a DTLS-less core fails the connection and ends the
                    // loop; data streams get a message stating that they require DTLS.
                    if (!Asn1Utils.areEqual(stream.getType(), MediaKind.Audio) && !Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                    {
                        if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
                        {
                            f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                                new Exception(Strings.format("Data streams must use DTLS, but no DTLS transport has been prepared.",
                                    stream.getType().toString()))), TransportKind.DtlsTransport, Strings.EMPTY);
                        }
                        else
                        {
                            f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                                new Exception(Strings.format("Unsupported data stream type {0}.", stream.getType().toString()))),
                                TransportKind.DtlsTransport, Strings.EMPTY);
                        }
                        return;
                    }
                    Route rtcpRoute = stream.getRtcpRoute();
                    Route rtpRoute = stream.getRtpRoute();
                    // With a separate RTCP component, both ICE transports must have connected.
                    if (stream.getRtcpRoute() != null)
                    {
                        if (!Asn1Utils.areEqual(rtpRoute.getIceTransport().getState(), IceState.Connected) && !Asn1Utils.areEqual(rtpRoute.getIceTransport().getState(), IceState.Disconnected)
                            || !Asn1Utils.areEqual(rtcpRoute.getIceTransport().getState(), IceState.Connected) && !Asn1Utils.areEqual(rtcpRoute.getIceTransport().getState(), IceState.Disconnected))
                        {
                            continue;
                        }
                    }
                    DataBuffer2 localKey = stream.getLocalSrtpKey();
                    DataBuffer2 remoteKey = stream.getRemoteSrtpKey();
                    DataBuffer2 localSalt = stream.getLocalSrtpSalt();
                    DataBuffer2 remoteSalt = stream.getRemoteSrtpSalt();
                    // All four SDES values must be present. The profile is SrtpProfiles.fromEncryptionMode of the first entry
                    // in l1(), or EncryptionMode.Null when the list is empty.
                    if (localKey != null && remoteKey != null && localSalt != null && remoteSalt != null)
                    {
                        EncryptionMode[] srtpProfiles = stream.getEncryptionModes();
                        h4(stream, media.icelink.SrtpProfiles.fromEncryptionMode(srtpProfiles != null && ArrayLengths.objectArrayLength(srtpProfiles) > 0 ? srtpProfiles[0] : EncryptionMode.Null),
                            localKey, localSalt, remoteKey, remoteSalt);
                        continue;
                    }
                    if (!Asn1Utils.areEqual(stream.getEncryptionMode(), EncryptionMode.Null))
                    {
                        // The message names the missing side: local key and salt present but no
                        // remote pair gives remote, only the remote pair present gives local,
                        // neither pair complete gives local and remote.
                        String missing = localKey != null && localSalt != null || remoteKey != null && remoteSalt != null
                            ? localKey != null && localSalt != null ? "remote" : "local" : "local and remote";
                        f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                            new Exception(Strings.format("SDES is in use for stream {0} of type {1}. But {2} attributes are missing",
                                stream.getId(), stream.getType().toString(), missing))), TransportKind.SrtpTransport, Strings.EMPTY);
                        return;
                    }
                    // Reached only when k1() is EncryptionMode.Null and the SDES values are incomplete. The
                    // stream starts with profile 0 and no keys.
                    h4(stream, 0, null, null, null, null);
                }
            }
        }
        if (error != null)
        {
            f4(new Failure(failureType, new Exception(error)), faultedKind,
                !Asn1Utils.areEqual(faultedKind, TransportKind.Unset) && dtlsTransport != null ? dtlsTransport.getId() : Strings.EMPTY);
        }
    }

    /**
     * Logs the round-trip time of one ICE transport, labelled as primary or secondary and by media
     * kind. A value of -1 logs nothing, and the relay round-trip time is logged only after a valid
     * direct value.
     */
    private void u3(IceTransport iceTransport, MediaKind mediaKind, boolean primary)
    {
        if (iceTransport != null)
        {
            int rtt = iceTransport.getRoundTripTime();
            String id = iceTransport.getId();
            String transmissionType;
            if (primary)
            {
                transmissionType = "primary";
            }
            else
            {
                transmissionType = "secondary";
            }
            String mediaType;
            if (Asn1Utils.areEqual(mediaKind, MediaKind.Audio))
            {
                mediaType = "Audio";
            }
            else if (Asn1Utils.areEqual(mediaKind, MediaKind.Application))
            {
                mediaType = "Data";
            }
            else if (Asn1Utils.areEqual(mediaKind, MediaKind.Video))
            {
                mediaType = "Video";
            }
            else
            {
                mediaType = "Undefined";
            }
            if (rtt != -1)
            {
                O0.logDebug(Strings.format("Round Trip Time on the {3} IceTransport {0} for {2} stream is {1} ms.",
                    new Object[]{id, IntegerFormatter.format(rtt), mediaType, transmissionType}));
                int relayRtt = iceTransport.getRelayRoundTripTime();
                if (relayRtt != -1)
                {
                    O0.logDebug(Strings.format("Round Trip Time to the relay server on the {3} IceTransport {0} for {2} stream is {1} ms.",
                        new Object[]{id, IntegerFormatter.format(relayRtt), mediaType, transmissionType}));
                }
            }
        }
    }

    /**
     * Logs the loss of connectivity unless the connection is terminating; nothing is stopped, and
     * a later Connected resumes through w2.
     */
    private void v2(IceTransport iceTransport)
    {
        if (!super.isTerminatingOrTerminated())
        {
            O0.logDebug(Strings.format("Connectivity currently not available with peer for connection {0}.", super.getId()));
        }
    }

    /**
     * Callback of e0. Logs round-trip times for the RTP and RTCP ICE transports of each
     * non-bundled stream; bundled streams share another stream's core.
     */
    private void logRTT(TimeSource timer)
    {
        for (NegotiableStream stream : p0.toArray())
        {
            if (!stream.getBundled())
            {
                Route rtpCore = stream.getRtpRoute();
                if (rtpCore != null)
                {
                    u3(rtpCore.getIceTransport(), stream.getType(), true);
                }
                Route rtcpCore = stream.getRtcpRoute();
                if (rtcpCore != null)
                {
                    u3(rtcpCore.getIceTransport(), stream.getType(), false);
                }
            }
        }
    }

    /**
     * Runs when an ICE transport reconnects after a Disconnected. Every receiver of each audio or
     * video stream on it is flagged NACK-pending; data streams are skipped.
     */
    private void w2(IceTransport iceTransport)
    {
        ValueHolder2 holder = new ValueHolder2<>(null);
        boolean found = MapUtil.getIfPresent(r0, iceTransport.getId(), holder);
        ArrayList<NegotiableStream> streams = (ArrayList<NegotiableStream>) holder.getValue();
        if (found)
        {
            for (NegotiableStream stream : streams)
            {
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                {
                    Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = ((AudioStream) stream).getRtpTransport();
                    if (rtpTransport != null)
                    {
                        RtpReceiver<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection>[] receivers = rtpTransport.getReceivers();
                        if (receivers != null)
                        {
                            for (RtpReceiver<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> receiver : receivers)
                            {
                                receiver.setNackPending(true);
                            }
                        }
                    }
                    continue;
                }
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = ((VideoStream) stream).getRtpTransport();
                    if (rtpTransport != null)
                    {
                        RtpReceiver<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection>[] receivers = rtpTransport.getReceivers();
                        if (receivers != null)
                        {
                            for (RtpReceiver<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> receiver : receivers)
                            {
                                receiver.setNackPending(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the cores and starts gathering through s3, returning false on failure.
     */
    private boolean w3(fm.icelink.sdp.BundleGroup[] bundleGroups)
    {
        return s3(bundleGroups);
    }

    /**
     * Handles RTP transport reports after checking, under the monitor of n, that the connection is
     * not Closed, Failing or Failed. Started re-runs Q3, Stopped continues teardown with F3, and
     * Failed fails the connection with MediaTransportFailed. It returns false only when the
     * connection state stops it early.
     */
    private boolean x2(Component transport)
    {
        synchronized (n)
        {
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
            {
                return false;
            }
        }
        if (Asn1Utils.areEqual(transport.getState(), ServiceState.Started))
        {
            Q3();
        }
        else if (Asn1Utils.areEqual(transport.getState(), ServiceState.Stopped))
        {
            F3(transport);
        }
        else if (Asn1Utils.areEqual(transport.getState(), ServiceState.Failed))
        {
            f4(new Failure(FailureType.MediaTransportFailed, new Exception("Media Transport failed.")), TransportKind.MediaTransport, transport.getId());
        }
        return true;
    }

    /**
     * Stops a gatherer only when no core is listed for it in J. For a gatherer still used by 2
     * cores it logs that count and returns false. An exception fails the connection; every other
     * path returns true.
     */
    private boolean y2(IceGatherer gatherer)
    {
        try
        {
            ValueHolder2 holder = new ValueHolder2<>(null);
            boolean found = MapUtil.getIfPresent(J, gatherer.getId(), holder);
            ArrayList coreTransports = (ArrayList) holder.getValue();
            if (found && Lists.size(coreTransports) > 0)
            {
                O0.logDebug(Strings.format("A request to stop gatherer {0} has been made; however, {1} transports still use it.", gatherer.getId(),
                    IntegerFormatter.format(Lists.size(coreTransports))));
                return false;
            }
            O0.logDebug(Strings.format("Shutting down gatherer {0}.", gatherer.getId()));
            gatherer.stop();
        }
        catch (Exception ex)
        {
            String err = Strings.format("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.logErrorException(err, ex);
            f4(new Failure(FailureType.ConnectionInvalidArchitecture, ex), TransportKind.Gatherer, gatherer.getId());
        }
        return true;
    }

    /**
     * Applies a description once super.processDescription accepts it. r4 runs first so DTLS is stripped from
     * streams that do not use it before T3 can start cores through c2. An offer moves the
     * signalling state to HaveLocalOffer or HaveRemoteOffer, and an answer moves it to Stable. The
     * promise resolves only after that move. A rejected description fails the whole connection
     * through f4 before the exception is thrown.
     */
    private void y3(SessionDescriptionPayload description, boolean local, Promise<SessionDescriptionPayload> promise)
    {
        // A description refused by the base class fails the whole connection before anything is
        // applied, and the cause is rethrown for the caller to reject.
        Failure failure = super.processDescription(description, local);
        if (failure != null)
        {
            f4(failure, TransportKind.Unset, null);
            if (failure.getCause() != null)
            {
                throw new RuntimeException(failure.getCause());
            }
            throw new RuntimeException(new Exception(failure.toString()));
        }
        r4();
        if (local)
        {
            T3(description, true);
            if (description.isOffer())
            {
                super.setSignalingState(SignalingState.HaveLocalOffer);
            }
            else
            {
                super.setSignalingState(SignalingState.Stable);
            }
        }
        else
        {
            T3(description, false);
            if (description.isOffer())
            {
                super.setSignalingState(SignalingState.HaveRemoteOffer);
            }
            else
            {
                super.setSignalingState(SignalingState.Stable);
            }
        }
        promise.resolve(description);
    }

    /**
     * Makes master lead the rendering of the slaves. The master's synchronizers are linked to the
     * slaves' through A2, the master's ready value is copied to each slave with setDescription,
     * the slaves are deactivated and the master is activated. A master without synchronizers is
     * only logged, but the ready callback and activation still happen.
     */
    private void z2(MediaTrack2 master, MediaTrack2[] slaves)
    {
        TimedNode[] synchronizers = master.getEncodings();
        if (synchronizers == null)
        {
            O0.warn(Strings.format("Cannot synchronize master {0} stream {1} rendering. Stream outputs do not contain any synchronizers.",
                master.getType().toString(), master.getId()));
        }
        else
        {
            A2(synchronizers, e3(slaves));
        }
        master.onReady(new Callback2<Timeout>()
        {
            @Override
            public void invoke(Timeout value)
            {
                for (MediaTrack2 slave : slaves)
                {
                    slave.setDescription(value);
                }
            }
        });
        for (MediaTrack2 slave : slaves)
        {
            slave.setActive(false);
        }
        master.setActive(true);
    }

    /**
     * Re-evaluates the bandwidth adaptation timers of one stream under the monitor of n. Only
     * Connected, Closing or Failing act. In Connected with adaptation Enabled the rate and report
     * timers are scheduled; otherwise, including every Closing or Failing case, they are
     * unscheduled.
     */
    private void processBandwidthAdaptationPolicyChanged(NegotiableStream stream)
    {
        synchronized (n)
        {
            boolean stopping = Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing);
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected) || stopping)
            {
                if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                {
                    MediaStream videoStream = (VideoStream) stream;
                    Module rtpTransport = videoStream.getRtpTransport();
                    boolean enabled = Asn1Utils.areEqual(videoStream.getAdaptationMode(), ToggleState2.Enabled) && !stopping;
                    if (rtpTransport != null && enabled)
                    {
                        // Video schedules the receive-rate timer only when LRR is enabled, but the
                        // unschedule branch below removes all three timers regardless.
                        if (videoStream.isLrrEnabled())
                        {
                            TimeSource timer = rtpTransport.getReceiveRateTimer();
                            i0.schedule(timer);
                        }
                        TimeSource timer = rtpTransport.getSendRateTimer();
                        i0.schedule(timer);
                        TimeSource secondTimer = rtpTransport.getReportTimer();
                        i0.schedule(secondTimer);
                    }
                    else if (rtpTransport != null)
                    {
                        TimeSource timer = rtpTransport.getReceiveRateTimer();
                        i0.unschedule(timer);
                        TimeSource secondTimer = rtpTransport.getSendRateTimer();
                        i0.unschedule(secondTimer);
                        TimeSource thirdTimer = rtpTransport.getReportTimer();
                        i0.unschedule(thirdTimer);
                    }
                }
                else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                {
                    // Audio has no receive-rate timer here; only the send-rate and report timers
                    // are scheduled or removed.
                    MediaStream audioStream = (AudioStream) stream;
                    Module rtpTransport = audioStream.getRtpTransport();
                    boolean enabled = Asn1Utils.areEqual(audioStream.getAdaptationMode(), ToggleState2.Enabled) && !stopping;
                    if (rtpTransport != null && enabled)
                    {
                        TimeSource timer = rtpTransport.getSendRateTimer();
                        i0.schedule(timer);
                        TimeSource secondTimer = rtpTransport.getReportTimer();
                        i0.schedule(secondTimer);
                    }
                    else if (rtpTransport != null)
                    {
                        TimeSource timer = rtpTransport.getSendRateTimer();
                        i0.unschedule(timer);
                        TimeSource secondTimer = rtpTransport.getReportTimer();
                        i0.unschedule(secondTimer);
                    }
                }
            }
        }
    }

    /**
     * Routes a remote candidate to the ICE transport of its stream: component 1 goes to the RTP
     * route and any other to the RTCP route. A bundled stream or a missing route resolves the
     * promise with null instead of adding. An index past the last stream, or a route without an
     * ICE transport, throws.
     */
    @Override
    protected void doAddRemoteCandidate(Promise<Candidate> promise, Candidate candidate)
    {
        int streamIndex = candidate.getSdpMediaIndex();
        fm.icelink.sdp.ice.CandidateAttribute sdpCandidate = candidate.getSdpCandidateAttribute();
        if (streamIndex >= ArrayLengths.objectArrayLength(getStreams()))
        {
            throw new RuntimeException(new Exception("Candidate received with invalid media index."));
        }
        NegotiableStream stream = getStreams()[streamIndex];
        Route coreTransport;
        if (sdpCandidate.getComponent() == 1)
        {
            coreTransport = stream.getRtpRoute();
        }
        else
        {
            coreTransport = stream.getRtcpRoute();
        }
        boolean bundled;
        synchronized (n)
        {
            bundled = stream.getBundled();
        }
        if (coreTransport != null && !bundled)
        {
            media.icelink.Candidate remoteCandidate = media.icelink.Candidate.fromSdpCandidateAttribute(sdpCandidate);
            IceTransport iceTransport = coreTransport.getIceTransport();
            if (iceTransport == null)
            {
                throw new RuntimeException(new Exception(Strings.format("Could not add SDP candidate '{0}' for {1} stream. No Ice transport has been prepared.",
                    sdpCandidate.toString(), stream.getType().toString(), IntegerFormatter.format(Integer.valueOf(sdpCandidate.getComponent())))));
            }
            iceTransport.addRemoteCandidate(remoteCandidate);
            promise.resolve(candidate);
        }
        else
        {
            promise.resolve(null);
        }
    }

    /**
     * Starts an offer. New moves to Initializing and Connected allows renegotiation; other states
     * reject. After the negotiator learns the current streams, cores are built when none exist.
     * When the build succeeds, the next test still runs, so a non-trickle offer is parked in h0
     * until gathering completes and the offer is created there by U3.
     */
    @Override
    protected boolean doCreateOffer(Promise<SessionDescriptionPayload> promise)
    {
        synchronized (n)
        {
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.New))
            {
                super.transitionState(ConnectionState3.Initializing);
            }
            else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected))
            {
                promise.reject(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
                return false;
            }
            k0.updateStreams(F2(), p3(), I2());
            // A failed build rejects the promise with the cause of the base class error and drops
            // any parked request.
            if (Lists.size(g0) == 0 && !w3(null))
            {
                promise.reject(super.getError().getCause());
                h0 = null;
                L = false;
                K = false;
            }
            else if (!super.getTrickleIce() && !Asn1Utils.areEqual(K2(), IceConnectionState.Complete))
            {
                // The offer is created once gathering completes.
                h0 = promise;
                L = true;
            }
            else
            {
                h0 = null;
                L = false;
                K = false;
                m2(new NegotiationOptions(super.getSessionName(), super.getTrickleMode(), Y2(), super.getBundlePolicy()), promise);
            }
            return true;
        }
    }

    /**
     * Creates the local answer to the remote offer. Without trickle ICE the answer waits for
     * gathering to complete (K marks the parked promise as an answer, so U3 finishes it with k2).
     */
    @Override
    protected boolean doCreateAnswer(Promise<SessionDescriptionPayload> promise)
    {
        synchronized (n)
        {
            SessionDescriptionPayload remoteDescription = getRemoteDescription();
            if (remoteDescription == null || !remoteDescription.isOffer())
            {
                promise.reject(new Exception("Cannot create an answer without a remote offer."));
                return false;
            }
            if (!super.getTrickleIce() && !Asn1Utils.areEqual(K2(), IceConnectionState.Complete))
            {
                h0 = promise;
                L = false;
                K = true;
            }
            else
            {
                h0 = null;
                L = false;
                K = false;
                k2(new NegotiationOptions(super.getSessionName(), super.getTrickleMode(), Y2(), super.getBundlePolicy()), promise);
            }
            return true;
        }
    }

    /**
     * Applies a description to the negotiator and then adjusts the cores. Under MaxBundle the
     * description must carry exactly one bundle group, or this throws. A failure from super.applyDescription is
     * returned before any candidate or core is touched.
     */
    @Override
    protected Failure applyDescription(SessionDescriptionPayload description, boolean local)
    {
        // Pending negotiator work is cleared before the description is checked against the bundle
        // policy.
        k0.clearPending();
        if (Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.MaxBundle))
        {
            fm.icelink.sdp.BundleGroup[] bundleGroups = description.getSdpMessage().getBundleGroups();
            if (bundleGroups == null || ArrayLengths.objectArrayLength(bundleGroups) != 1)
            {
                throw new RuntimeException(new Exception(Strings.concat("Local bundle policy is set to MaxBundle, but ",
                    local ? "local" : "remote", " description does not indicate support for bundling.")));
            }
        }
        Failure failure = super.applyDescription(description, local);
        if (failure != null)
        {
            return failure;
        }
        // Candidates embedded in the description are added as remote candidates before
        // multiplexing and bundling adjust the cores.
        Candidate[] candidates = k0.getRemoteCandidates();
        for (Candidate candidate : candidates)
        {
            super.addRemoteCandidate(candidate);
        }
        // Each pair from k0.getMultiplexedStreams() is a stream whose RTCP is now multiplexed, together with its
        // sequence number. p2 removes that stream's RTCP core.
        for (Pair<NegotiableStream, Integer> multiplexedStream : k0.getMultiplexedStreams())
        {
            p2(multiplexedStream.getFirst(), multiplexedStream.getSecond().intValue());
        }
        // Bundling is resolved only from an answer or from a local description. o2 disables each
        // core that bundling made redundant. Each stream in bundling.getSecond() is then removed from the
        // ICE and DTLS lists of a primary route that differs from its RTP route. Every one of
        // those streams has its primary route cleared with I1(null).
        if (!description.isOffer() || local)
        {
            Pair bundling = Bundling.resolve(description, getStreams(), local);
            for (Triple disabledCore : (Triple[]) bundling.getFirst())
            {
                o2((Route) disabledCore.getFirst(), (Route) disabledCore.getSecond(), ((Integer) disabledCore.getThird()).intValue());
            }
            for (NegotiableStream stream : (NegotiableStream[]) bundling.getSecond())
            {
                Route primaryRoute = stream.getPrimaryRoute();
                Route rtpRoute = stream.getRtpRoute();
                if (primaryRoute != null && !Asn1Utils.areEqual(primaryRoute.getId(), rtpRoute.getId()))
                {
                    IceTransport iceTransport = primaryRoute.getIceTransport();
                    DtlsTransport dtlsTransport = primaryRoute.getDtlsTransport();
                    ValueHolder2 holder = new ValueHolder2<>(null);
                    boolean found = iceTransport != null && MapUtil.getIfPresent(r0, iceTransport.getId(), holder);
                    ArrayList streams = (ArrayList) holder.getValue();
                    if (found)
                    {
                        streams.remove(stream);
                    }
                    ValueHolder2 dtlsHolder = new ValueHolder2<>(streams);
                    boolean dtlsFound = dtlsTransport != null && MapUtil.getIfPresent(q0, dtlsTransport.getId(), dtlsHolder);
                    ArrayList dtlsStreams = (ArrayList) dtlsHolder.getValue();
                    if (dtlsFound)
                    {
                        dtlsStreams.remove(stream);
                    }
                }
                stream.setPrimaryRoute(null);
            }
        }
        // Only a first remote description groups streams. Each MediaTrack2 that is not active is
        // grouped by getName, and a group with more than one member makes its first entry master
        // in z2, unless that master has no outputs. With names [x, x, y], the two x streams form a
        // group and y is left alone.
        if (!description.isRenegotiation() && !local)
        {
            // Group the streams by synchronization source to synchronize their rendering.
            HashMap map = new HashMap<>();
            for (NegotiableStream stream : getStreams())
            {
                MediaTrack2 mediaStream = Asn1Utils.tryCast(stream, MediaTrack2.class);
                if (mediaStream != null && !mediaStream.isActive())
                {
                    String key = mediaStream.getName();
                    if (key != null)
                    {
                        ValueHolder2 holder = new ValueHolder2<>(null);
                        boolean found = MapUtil.getIfPresent(map, key, holder);
                        ArrayList group = (ArrayList) holder.getValue();
                        if (!found)
                        {
                            MapUtil.asMap(map);
                            group = new ArrayList<>();
                            MapUtil.putEntry(map, key, group);
                        }
                        group.add(mediaStream);
                    }
                }
            }
            for (Iterator iterator = MapUtil.keys(map).iterator(); iterator.hasNext();)
            {
                String key = (String) iterator.next();
                MapUtil.asMap(map);
                ArrayList group = (ArrayList) map.get(key);
                if (Lists.size(group) > 1)
                {
                    Lists.identity(group);
                    MediaTrack2 master = (MediaTrack2) group.get(0);
                    if (!q3(Asn1Utils.tryCast(master, NegotiableStream.class)))
                    {
                        z2(master, (MediaTrack2[]) Lists.copyRange(group, 1, Lists.size(group) - 1).toArray(new MediaTrack2[0]));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Closed and Failed are not applied here. For those states the call returns true at once, and
     * C2 applies the state only after the result of i0.stop() settles, whether it succeeds or fails.
     * With no scheduler (i0 null), Closed and Failed go straight to super.D1 like every other
     * state. Connected schedules e0, the logRTT timer. Failing and Closing cancel e0 and the
     * connect timeout R.
     */
    @Override
    boolean transitionState(ConnectionState3 state, Failure failure)
    {
        Scheduler scheduler = i0;
        if (!Asn1Utils.areEqual(state, ConnectionState3.Closed) && !Asn1Utils.areEqual(state, ConnectionState3.Failed) || scheduler == null)
        {
            if (Asn1Utils.areEqual(state, ConnectionState3.Connected))
            {
                scheduler.schedule(e0);
            }
            else if (Asn1Utils.areEqual(state, ConnectionState3.Failing) || Asn1Utils.areEqual(state, ConnectionState3.Closing))
            {
                scheduler.unschedule(R);
                scheduler.unschedule(e0);
            }
            return super.transitionState(state, failure);
        }
        Callback2 onSuccess = new Callback2<Object>()
        {
            @Override
            public void invoke(Object result)
            {
                Connection.this.C2(state, failure);
            }
        };
        Callback2 onFailure = new Callback2<Exception>()
        {
            @Override
            public void invoke(Exception ex)
            {
                Connection.this.C2(state, failure);
            }
        };
        scheduler.stop().then(onSuccess).fail(onFailure);
        return true;
    }

    /**
     * Raises every candidate held in E, in arrival order. E is emptied before the loop, so
     * candidates added while raising start a new held list.
     */
    @Override
    protected void raiseHeldCandidates()
    {
        Candidate[] candidates = E.toArray(new Candidate[0]);
        E.clear();
        for (Candidate candidate : candidates)
        {
            raiseLocalCandidate(candidate);
        }
    }

    /**
     * Sets the local description under the monitor of n. A local offer is refused while a remote
     * offer is pending, and any exception, including one from y3, rejects the promise instead of
     * propagating.
     */
    @Override
    protected void doSetLocalDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description)
    {
        try
        {
            synchronized (n)
            {
                if (description.isOffer() && Asn1Utils.areEqual(super.getSignalingState(), SignalingState.HaveRemoteOffer))
                {
                    throw new RuntimeException(new Exception("Cannot set a local offer when we have a remote offer."));
                }
                y3(description, true, promise);
            }
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
    }

    /**
     * Audio streams of this connection in stream order, cast from getStreams; used to inform the
     * negotiator.
     */
    public AudioStream[] F2()
    {
        ArrayList<AudioStream> list = new ArrayList<>();
        for (NegotiableStream stream : getStreams())
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
            {
                list.add((AudioStream) stream);
            }
        }
        return list.toArray(new AudioStream[0]);
    }

    /**
     * Host candidate hook for l2; null unless u0 was assigned.
     */
    public UnaryFunction<media.icelink.Candidate, media.icelink.Candidate> G2()
    {
        return u0;
    }

    /**
     * Applies a remote description. On renegotiation (isRenegotiation() true), streams added and removed by the
     * peer are reconciled first, so Bundling.getBundleGroups and any cores built by w3 see the final stream set.
     * Renegotiation is allowed from Connected, or from Initializing while no remote description is
     * held yet (k0.getRemoteDescription() is null). Every exception rejects the promise instead of propagating.
     */
    @Override
    protected void doSetRemoteDescription(Promise<SessionDescriptionPayload> promise, SessionDescriptionPayload description)
    {
        try
        {
            synchronized (n)
            {
                // The description takes the negotiator's tie-breaker before remote streams are
                // compared.
                description.setTieBreaker(k0.getTieBreaker());
                // The negotiator reports which streams the peer added and which it dropped; the
                // second element lists streams to remove.
                Pair newStreams = k0.processRemoteStreams(description, F2(), p3(), I2());
                if (description.isRenegotiation())
                {
                    // Tests whether the new description can replace the one held now. getRemoteDescription() still
                    // returns the existing description at this point.
                    if (!t4(description, getRemoteDescription()))
                    {
                        promise.reject(new Exception("Remote description cannot replace the existing remote description."));
                        return;
                    }
                    // Added streams are adopted with renegotiation true, so they wait in F until
                    // T3 runs i4.
                    R3(P3(newStreams, Z2(), a3()), true);
                    n4((Object[]) newStreams.getSecond());
                }
                // Bundle groups are taken after any stream changes, so they match the final stream
                // list.
                fm.icelink.sdp.BundleGroup[] bundleGroups = Bundling.getBundleGroups(description, getStreams());
                if ((bundleGroups == null || ArrayLengths.objectArrayLength(bundleGroups) == 0) && Asn1Utils.areEqual(super.getBundlePolicy(), BundlePolicy.MaxBundle))
                {
                    throw new RuntimeException(new Exception("Local bundle policy is set to MaxBundle, but remote description does not indicate support for bundling."));
                }
                if (Asn1Utils.areEqual(super.getState(), ConnectionState3.New))
                {
                    super.transitionState(ConnectionState3.Initializing);
                }
                else if (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected) && (!Asn1Utils.areEqual(super.getState(), ConnectionState3.Initializing) || k0.getRemoteDescription() != null))
                {
                    promise.reject(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
                    return;
                }
                // A first-time remote description (isRenegotiation() false) is refused when one is already set.
                if (!description.isRenegotiation() && getRemoteDescription() != null)
                {
                    throw new RuntimeException(new Exception("Remote description is already set."));
                }
                // A remote offer makes this side Controlled and builds the cores when none exist
                // yet; a failed build rejects with the cause of the base class error, or null.
                if (description.isOffer())
                {
                    Y3(IceRole.Controlled);
                    if (Lists.size(g0) == 0 && !w3(bundleGroups))
                    {
                        promise.reject(super.getError() == null ? null : super.getError().getCause());
                        return;
                    }
                }
                y3(description, false, promise);
            }
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
    }

    /**
     * Reflexive candidate hook for l2; null unless v0 was assigned.
     */
    public UnaryFunction<media.icelink.Candidate, media.icelink.Candidate> H2()
    {
        return v0;
    }

    /**
     * Data streams of this connection in stream order, cast from getStreams; used to inform the
     * negotiator.
     */
    public DataStream[] I2()
    {
        ArrayList<DataStream> list = new ArrayList<>();
        for (NegotiableStream stream : getStreams())
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
            {
                list.add((DataStream) stream);
            }
        }
        return list.toArray(new DataStream[0]);
    }

    /**
     * The candidate's index is remapped through the negotiator, getNegotiator().getMediaIndex, after super.prepareRemoteCandidate has run.
     */
    @Override
    void prepareRemoteCandidate(Candidate candidate)
    {
        super.prepareRemoteCandidate(candidate);
        candidate.setSdpMediaIndex(getNegotiator().getMediaIndex(candidate.getSdpMediaIndex()));
    }

    /**
     * Aggregate gathering state; doCreateOffer and doCreateAnswer create at once only when it is
     * Complete or trickle ICE is on.
     */
    public IceConnectionState K2()
    {
        return T;
    }

    /**
     * Receive-rate interval supplier given to RTP transports by f2.
     */
    Supplier<Long> L2()
    {
        return w0;
    }

    /**
     * Send-rate interval supplier given to RTP transports by f2.
     */
    Supplier<Long> M2()
    {
        return x0;
    }

    /**
     * Report interval supplier given to RTP transports by f2.
     */
    Supplier<Long> N2()
    {
        return y0;
    }

    /**
     * Address families used by l2 for gathering.
     */
    public AddressType[] O2()
    {
        return z0;
    }

    /**
     * Negotiation mode that r2 applies to each new ICE transport.
     */
    public NegotiationMode2 P2()
    {
        return V;
    }

    /**
     * getInstance() returns this, so the call only returns this connection.
     */
    @Override
    protected ConnectionBase getConnectionBase()
    {
        getInstance();
        return this;
    }

    /**
     * ICE options that l2 passes to each gatherer.
     */
    public IceOptions Q2()
    {
        return A0;
    }

    /**
     * ICE role that j4 passes to each ICE transport start.
     */
    public IceRole R2()
    {
        return B0;
    }

    /**
     * Value that S2 passes as the third IceTransportOptions argument.
     */
    public int U2()
    {
        return Z;
    }

    /**
     * Stores a new gathering state and, when it differs, raises the event under the monitor of n.
     * Complete creates the parked offer or answer from h0; Failed, Closing or Closed reject it. On
     * any change L and K are reset, so a parked request is completed at most once.
     */
    protected void U3(IceConnectionState state)
    {
        IceConnectionState previous = T;
        synchronized (n)
        {
            if (!Asn1Utils.areEqual(T, state))
            {
                T = state;
                super.raiseGatheringStateChange(this);
            }
        }
        if (!Asn1Utils.areEqual(previous, state))
        {
            if (Asn1Utils.areEqual(state, IceConnectionState.Complete))
            {
                // The options are rebuilt at this moment, so settings changed while gathering ran
                // are used.
                if (h0 != null)
                {
                    NegotiationOptions options = new NegotiationOptions(super.getSessionName(), super.getTrickleMode(), Y2(), super.getBundlePolicy());
                    if (L)
                    {
                        m2(options, h0);
                    }
                    else if (K)
                    {
                        k2(options, h0);
                    }
                    h0 = null;
                }
            }
            else if (Asn1Utils.areEqual(state, IceConnectionState.Failed))
            {
                Promise pendingPromise = h0;
                if (pendingPromise != null)
                {
                    pendingPromise.reject(new Exception("Gathering failed."));
                }
                h0 = null;
            }
            else if (Asn1Utils.areEqual(state, IceConnectionState.Closing) || Asn1Utils.areEqual(state, IceConnectionState.Closed))
            {
                Promise pendingPromise = h0;
                if (pendingPromise != null)
                {
                    pendingPromise.reject(new Exception("Gathering could not be completed because gathering on this connection was shutdown."));
                }
                h0 = null;
            }
            L = false;
            K = false;
        }
    }

    /**
     * Returns the negotiator's remote description, or null before getNegotiator has created k0.
     */
    @Override
    public SessionDescriptionPayload getRemoteDescription()
    {
        media.icelink.SdpNegotiator negotiator = k0;
        if (negotiator != null)
        {
            return negotiator.getRemoteDescription();
        }
        return null;
    }

    /**
     * Returns this connection's certificates under the monitor of M. When a0 is null one
     * certificate is generated, timed at debug level. Then every generated certificate that has
     * expired is regenerated in place; certificates with isGenerated false are returned as they
     * are.
     */
    public IceCertificate[] V2()
    {
        synchronized (M)
        {
            IceCertificate[] certificates = a0;
            if (certificates == null)
            {
                if (O0.isDebugEnabled())
                {
                    O0.info(Strings.format("Generating {0} certificate for connection {1}...", Strings.toLower(IceCertificate.getDefaultKeyType().toString()),
                        super.getId()));
                }
                long start = Stopwatch.now();
                a0 = new IceCertificate[]{IceCertificate.generate()};
                if (O0.isDebugEnabled())
                {
                    int elapsed = (int) ((Stopwatch.now() - start) / TimeUnits.getTicksPerMillisecond());
                    O0.info(Strings.format("{0} certificate generated in {1}ms for connection {2}.", Strings.toLower(IceCertificate.getDefaultKeyType().toString()),
                        IntegerFormatter.format(elapsed), super.getId()));
                }
            }
            for (int index = 0; index < ArrayLengths.objectArrayLength(a0); index++)
            {
                if (a0[index].isGenerated() && a0[index].isExpired())
                {
                    O0.info(Strings.format("Regenerating certificate for connection {0}.", super.getId()));
                    a0[index].regenerate();
                }
            }
            return a0;
        }
    }

    /**
     * Sets the address families for gatherers built after the call.
     */
    public void V3(AddressType[] addressTypes)
    {
        z0 = addressTypes;
    }

    /**
     * Returns the negotiator, creating it on the first call; later calls return the same instance.
     */
    @Override
    DescriptionNegotiator<NegotiableStream, AudioStream, VideoStream, DataStream, DataChannel> getNegotiator()
    {
        if (k0 == null)
        {
            k0 = new media.icelink.SdpNegotiator();
        }
        return k0;
    }

    /**
     * Returns the local fingerprints, computed on first use under the monitor of b0 with SHA-256
     * over V2's certificates, one per certificate. With no certificates, c0 stays null and null is
     * returned.
     */
    KeyValueEntry[] W2()
    {
        synchronized (b0)
        {
            if (c0 == null)
            {
                IceCertificate[] certificates = V2();
                String algorithm = HashAlgorithm.getSha256();
                if (certificates != null && ArrayLengths.objectArrayLength(certificates) > 0)
                {
                    c0 = new KeyValueEntry[ArrayLengths.objectArrayLength(certificates)];
                    for (int index = 0; index < ArrayLengths.objectArrayLength(certificates); index++)
                    {
                        c0[index] = certificates[index].getFingerprint(algorithm);
                    }
                }
            }
            return c0;
        }
    }

    /**
     * Stores the aggregate ICE state and raises the change event only when it differs, so repeated
     * p4 results raise nothing.
     */
    protected void W3(IceState state)
    {
        if (!Asn1Utils.areEqual(state, U))
        {
            U = state;
            super.raiseIceConnectionStateChange(this);
        }
    }

    /**
     * Returns the connection's ICE credentials, creating them with E2 on first use under the
     * monitor of n.
     */
    public IceParameters X2()
    {
        synchronized (n)
        {
            if (d0 == null)
            {
                d0 = E2();
            }
            return d0;
        }
    }

    /**
     * Sets the ICE options for gatherers built after the call.
     */
    public void X3(IceOptions value)
    {
        A0 = value;
    }

    /**
     * Multiplexing requirement used by s2 and in every NegotiationOptions.
     */
    public RequirementMode Y2()
    {
        return C0;
    }

    /**
     * Stream factory that P3 uses on renegotiation.
     */
    public UnaryFunction<RemoteStream, NegotiableStream> Z2()
    {
        return D0;
    }

    /**
     * Sets the multiplexing requirement; s2 also calls it under MaxBundle.
     */
    public void Z3(RequirementMode value)
    {
        C0 = value;
    }

    /**
     * Handler that P3 invokes for each stream object from renegotiation.
     */
    public Callback2<NegotiableStream> a3()
    {
        return E0;
    }

    /**
     * DTLS role used in each stream's RoleResolver.
     */
    public ConnectionRole b3()
    {
        return f0;
    }

    public void b4(int value)
    {
        H0 = value;
    }

    public String[] c3()
    {
        return F0;
    }

    public void setLocalAddresses(String[] value)
    {
        F0 = value;
    }

    public void c4(int value)
    {
        I0 = value;
    }

    public String[] d3()
    {
        return G0;
    }

    public void d4(int value)
    {
        J0 = value;
    }

    public void e4(int value)
    {
        M0 = value;
    }

    /**
     * Returns the first stream of the given kind from p0.
     */
    public <TStream extends NegotiableStream> TStream f3(MediaKind type)
    {
        return p0.getFirst(type);
    }

    /**
     * Runs on each connection state change. The connect timeout R is scheduled at Initializing
     * when super.getTimeoutIncludesGathering() is true, which covers gathering, and at Connecting otherwise. It fires once
     * after super.getTimeout(). Closed and Failed unregister the bandwidth handlers. Connected, Closing
     * and Failing re-evaluate each stream's bandwidth timers.
     */
    @Override
    protected void onStateChanged()
    {
        // The base class handler runs first, then the timer work for the new state.
        super.onStateChanged();
        if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Initializing))
        {
            i0.start();
            if (super.getTimeoutIncludesGathering())
            {
                TimeSource timer = R = new TimeSource(new IdentifiedCallback<TimeSource>()
                {
                    @Override
                    public void invoke(TimeSource source)
                    {
                        Connection.this.establishConnectionTimeout(source);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.establishConnectionTimeout";
                    }
                }, super.getTimeout(), TimeSource.getUnsetValue(), TimeSource.getUnsetValue(), 1);
                i0.schedule(timer);
            }
        }
        else if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Connecting))
        {
            if (!super.getTimeoutIncludesGathering())
            {
                TimeSource timer = R = new TimeSource(new IdentifiedCallback<TimeSource>()
                {
                    @Override
                    public void invoke(TimeSource source)
                    {
                        Connection.this.establishConnectionTimeout(source);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.establishConnectionTimeout";
                    }
                }, super.getTimeout(), TimeSource.getUnsetValue(), TimeSource.getUnsetValue(), 1);
                i0.schedule(timer);
            }
        }
        else
        {
            boolean connected = Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected);
            if (!connected && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) && !Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing))
            {
                if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
                {
                    for (NegotiableStream stream : getStreams())
                    {
                        if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
                        {
                            ((AudioStream) stream).removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                            {
                                @Override
                                public void invoke(NegotiableStream negotiableStream)
                                {
                                    Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                                }

                                @Override
                                public String getId()
                                {
                                    return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                                }
                            });
                        }
                        else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
                        {
                            ((VideoStream) stream).removeOnAdaptationModeChange(new IdentifiedCallback<NegotiableStream>()
                            {
                                @Override
                                public void invoke(NegotiableStream negotiableStream)
                                {
                                    Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                                }

                                @Override
                                public String getId()
                                {
                                    return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                                }
                            });
                        }
                    }
                }
            }
            else
            {
                for (NegotiableStream stream : getStreams())
                {
                    processBandwidthAdaptationPolicyChanged(stream);
                }
            }
        }
    }

    /**
     * All streams of this connection in index order, taken from p0.
     */
    @Override
    public NegotiableStream[] getStreams()
    {
        return p0.toArray();
    }

    /**
     * Streams of one kind from p0, in stream order; s2 splits the streams by kind with it.
     */
    public <TStream extends NegotiableStream> ArrayList<TStream> h3(MediaKind type)
    {
        return p0.getByType(type);
    }

    /**
     * Closes the connection. It returns false when already closing or failing, and a New
     * connection goes straight through Closing to Closed. Otherwise it moves to Closing, stops
     * each stream's reliable or RTP transport and listener, and closes and destroys audio and
     * video streams. A connection that was Connected stays Closing while the transport reports
     * finish the teardown; any other one is set Closed right after the stops.
     */
    public boolean i2()
    {
        boolean wasConnected;
        synchronized (n)
        {
            // Closing, Closed, Failing and Failed return false without touching anything.
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.Closing) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Closed) || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failing)
                || Asn1Utils.areEqual(super.getState(), ConnectionState3.Failed))
            {
                return false;
            }
            if (Asn1Utils.areEqual(super.getState(), ConnectionState3.New))
            {
                if (super.transitionState(ConnectionState3.Closing))
                {
                    super.transitionState(ConnectionState3.Closed);
                }
                return false;
            }
            // Read before Closing replaces the state, since it decides at the end whether Closed
            // is applied at once.
            wasConnected = Asn1Utils.areEqual(super.getState(), ConnectionState3.Connected);
            if (!super.transitionState(ConnectionState3.Closing))
            {
                return false;
            }
        }
        // The stops run without n held; the handlers they trigger take n themselves.
        for (NegotiableStream stream : getStreams())
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Application))
            {
                ReliableDataTransport reliableTransport = ((DataStream) stream).getReliableTransport();
                if (reliableTransport != null)
                {
                    reliableTransport.stop();
                }
                else
                {
                    f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                        new Exception(Strings.format("Connection cannot shut down Reliable Data Transport for data stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                            stream.getId()))), TransportKind.Unset, Strings.EMPTY);
                }
            }
            else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Audio))
            {
                AudioStream audioStream = (AudioStream) stream;
                Module<AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.stop();
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener != null)
                    {
                        rtpListener.stop();
                    }
                    else
                    {
                        f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                            new Exception(Strings.format("Connection cannot shut down RTP listener for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                                stream.getId()))), TransportKind.Unset, Strings.EMPTY);
                    }
                }
                else
                {
                    f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                        new Exception(Strings.format("Connection cannot shut down RTP Transport for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                            stream.getId()))), TransportKind.Unset, Strings.EMPTY);
                }
                audioStream.setClosed(true);
                audioStream.destroy();
            }
            else if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                VideoStream videoStream = (VideoStream) stream;
                Module<EventArgs, VideoFrame, FrameCollection, VideoFormat, ElementCollection> rtpTransport = videoStream.getRtpTransport();
                if (rtpTransport != null)
                {
                    rtpTransport.stop();
                    RtpListener rtpListener = rtpTransport.getListener();
                    if (rtpListener != null)
                    {
                        rtpListener.stop();
                    }
                    else
                    {
                        f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                            new Exception(Strings.format("Connection cannot shut down RTP listener for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.",
                                stream.getId()))), TransportKind.Unset, Strings.EMPTY);
                    }
                }
                else
                {
                    f4(new Failure(FailureType.ConnectionInvalidArchitecture,
                        new Exception(Strings.format("Connection cannot shut down RTP Transport for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.",
                            stream.getId()))), TransportKind.Unset, Strings.EMPTY);
                }
                videoStream.setClosed(true);
                videoStream.destroy();
            }
        }
        synchronized (n)
        {
            // Only a connection that never reached Connected is closed here; the others reach
            // Closed through verifyGatherersDown.
            if (!wasConnected)
            {
                super.transitionState(ConnectionState3.Closed);
            }
            return true;
        }
    }

    public int i3()
    {
        return H0;
    }

    public int j3()
    {
        return I0;
    }

    public int k3()
    {
        return J0;
    }

    /**
     * Maps the candidate's stream index to the negotiator's media index before the base class
     * raises it. A mapping of -1 or less throws, so a stream unknown to the negotiator never leaks
     * a candidate.
     */
    @Override
    protected void raiseLocalCandidate(Candidate candidate)
    {
        int mappedIndex = getNegotiator().getMediaIndex(candidate.getSdpMediaIndex());
        if (mappedIndex <= -1)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot raise local candidate. Mapping for the stream index {0} does not exist.",
                IntegerFormatter.format(Integer.valueOf(candidate.getSdpMediaIndex())))));
        }
        candidate.setSdpMediaIndex(mappedIndex);
        super.raiseLocalCandidate(candidate);
    }

    /**
     * Send transform given to new RTP transports by f2.
     */
    public UnaryFunction<DataBuffer2, DataBuffer2> l3()
    {
        return K0;
    }

    /**
     * Sets the send transform; f2 reads it for transports built after the call.
     */
    public void setSendTransform(UnaryFunction<DataBuffer2, DataBuffer2> value)
    {
        K0 = value;
    }

    /**
     * Priority given to new RTP transports by f2.
     */
    public int m3()
    {
        return s0;
    }

    /**
     * Receive transform given to new RTP transports by f2.
     */
    public UnaryFunction<DataBuffer2, DataBuffer2> n3()
    {
        return L0;
    }

    public int o3()
    {
        return M0;
    }

    /**
     * Video streams of this connection in stream order, cast from getStreams; used to inform the
     * negotiator.
     */
    public VideoStream[] p3()
    {
        ArrayList<VideoStream> list = new ArrayList<>();
        for (NegotiableStream stream : getStreams())
        {
            if (Asn1Utils.areEqual(stream.getType(), MediaKind.Video))
            {
                list.add((VideoStream) stream);
            }
        }
        return list.toArray(new VideoStream[0]);
    }

    private void processActiveCandidatePairChange(IceTransport iceTransport, CandidatePair candidatePair)
    {
    }

    /**
     * Returns this connection as the concrete type for the base class.
     */
    @Override
    protected Connection getInstance()
    {
        return this;
    }
}
