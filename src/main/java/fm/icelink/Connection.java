package fm.icelink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import media.icelink.IdentifiedBiCallback;
import media.icelink.IdentifiedCallback;
import media.icelink.Callback2;
import media.icelink.BundlePolicy;
import media.icelink.CandidateFilter;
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

/**
 * Connection builds the per-stream transport stacks, called cores here, and reacts to their state
 * callbacks. The lock n is also passed to every stream (U0) and to every object built here. The
 * process* handlers check the connection state and update the id maps below under that lock.
 * Handlers are registered in pairs such as e0/m, z1/Q0, x1/O0, g1/E0, I/f and s/f. The first call
 * of each pair is also the only call the shutdown paths make, so those paths always pass a fresh
 * handler with the same getId.
 */
public class Connection extends p2<Connection, kk, e1, im, k3, e3>
{
    private static c4[] P0;
    private static g7 O0 = qa.i(Connection.class);
    private u8 A0;
    private IceRole B0;
    private uc C0;
    private b7<nk, kk> D0;
    private Callback2<kk> E0;
    private String[] F0;
    private String[] G0;
    private int H0;
    private int I0;
    private int J0;
    private b7<z2, z2> K0;
    private b7<z2, z2> L0;
    private int M0;
    private og R;
    private boolean Y;
    private c4[] a0;
    private g4[] c0;
    private pg i0;
    private mj k0;
    private og t0;
    private b7<p3, o3> u0;
    private b7<sk, rk> v0;
    private a7<Long> w0;
    private a7<Long> x0;
    private a7<Long> y0;
    private a[] z0;
    /**
     * When true, every ICE state change is logged before it is handled.
     */
    private boolean N0 = false;
    private int s0 = -1;
    private og e0 = null;
    private t8 V = t8.Required;
    private int Z = 1000;
    /**
     * -1 until t3 replaces it.
     */
    private long W = -1L;
    /**
     * Every ICE transport, by id. p4 derives the aggregated ICE state from it. Entries are removed
     * only in t2, and only for a1() transports.
     */
    private HashMap<String, g9> X = new HashMap<>();
    private HashMap<String, v1> D = new HashMap<>();
    /**
     * The aggregated ICE state. It changes only through W3, which notifies only on a real change.
     */
    private IceState U = IceState.New;
    private HashMap<String, o4> Q = new HashMap<>();
    /**
     * Lock for the certificate array a0 only.
     */
    private Object M = new Object();
    private DtlsVersion P = DtlsVersion.Dtls10;
    private DtlsVersion O = DtlsVersion.Dtls12;
    /**
     * Starts equal to O. P, O and N are passed together to every DTLS transport built here.
     */
    private DtlsVersion N = O;
    private ConnectionRole f0 = ConnectionRole.Auto;
    /**
     * Passed unchanged, in this order, to every DTLS transport and RTCP core built here.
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
     * Lock for the fingerprint cache c0 only.
     */
    private Object b0 = new Object();
    private s8 d0 = null;
    /**
     * RTP cores built by r2. C0 and H0 build cores only while this list is empty. It is cleared by
     * verifyGatherersDown and by a failed r2.
     */
    private ArrayList<w2> g0 = new ArrayList<>();
    /**
     * RTCP cores. p2 removes a core from this list when its stream starts multiplexing.
     */
    private ArrayList<w2> j0 = new ArrayList<>();
    /**
     * Gatherer id to the cores using that gatherer. y2 will not stop a gatherer while its list is
     * non-empty.
     */
    private HashMap<String, ArrayList<w2>> J = new HashMap<>();
    /**
     * ICE transport id to its core.
     */
    private HashMap<String, w2> I = new HashMap<>();
    /**
     * DTLS transport id to its core.
     */
    private HashMap<String, w2> H = new HashMap<>();
    /**
     * DTLS transport id to the streams keyed by it. A Connected report starts these streams.
     */
    private HashMap<String, ArrayList<kk>> q0 = new HashMap<>();
    /**
     * ICE transport id to the streams using it. Bundling moves streams between these lists.
     */
    private HashMap<String, ArrayList<kk>> r0 = new HashMap<>();
    /**
     * SCTP transport id (n()) to its data stream.
     */
    private HashMap<String, k3> n0 = new HashMap<>();
    /**
     * Reliable transport id (h()) to its data stream.
     */
    private HashMap<String, k3> m0 = new HashMap<>();
    /**
     * Audio streams, keyed both by RTP transport id and by listener id.
     */
    private HashMap<String, e1> l0 = new HashMap<>();
    private HashMap<String, im> o0 = new HashMap<>();
    /**
     * The aggregated gathering state. It changes only through U3.
     */
    private IceConnectionState T = IceConnectionState.New;
    /**
     * Gatherer id to gatherer. o4 derives the aggregated gathering state from it.
     */
    private HashMap<String, l8> S = new HashMap<>();
    /**
     * Local candidates held back until E0 raises them.
     */
    private ArrayList<a2> E = new ArrayList<>();
    private mk p0 = new mk();
    /**
     * An offer promise parked until gathering completes. U3 serves it and then clears it.
     */
    private sd<lj> h0 = null;
    /**
     * L selects m2 and K selects k2 when U3 serves the parked promise in h0.
     */
    private boolean L = false;
    private boolean K = false;
    /**
     * Streams added by renegotiation that are waiting for i4 to start them.
     */
    private ArrayList<kk> F = new ArrayList<>();

    public Connection(kk[] streams)
    {
        super(new Object());
        t3(streams);
    }

    /**
     * Masters get b0(true) with every slave synchronizer. Slaves get b0(false) with none.
     */
    private void A2(u7[] masterSynchronizers, u7[] slaveSynchronizers)
    {
        for (u7 synchronizer : masterSynchronizers)
        {
            synchronizer.b0(true, slaveSynchronizers);
        }
        for (u7 synchronizer : slaveSynchronizers)
        {
            synchronizer.b0(false, null);
        }
    }

    /**
     * Continues shutdown below a closed DTLS transport. It unregisters the handler, drops the DTLS
     * id from q0 and H, and closes the ICE transport of the core recorded in H for that id. Errors
     * become a ConnectionInvalidArchitecture failure.
     */
    private void A3(o4 dtlsTransport)
    {
        dtlsTransport.g1(new IdentifiedCallback<o4>()
        {
            @Override
            public void invoke(o4 transport)
            {
                Connection.this.processDtlsTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processDtlsTransportStateChange";
            }
        });
        g6.f(q0, dtlsTransport.getId());
        try
        {
            g9 iceTransportToClose = null;
            i6 holder = new i6<>(null);
            boolean found = g6.h(H, dtlsTransport.getId(), holder);
            w2 coreTransport = (w2) holder.a();
            if (found)
            {
                g6.f(H, dtlsTransport.getId());
                if (coreTransport != null)
                {
                    iceTransportToClose = coreTransport.f();
                }
            }
            if (iceTransportToClose != null)
            {
                O0.a(zk.f("Shutting down Ice Transport {0} for connection {1}.", iceTransportToClose.getId(), super.getId()));
                iceTransportToClose.L1();
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("No Ice transport found for a core transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.b(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.DtlsTransport, dtlsTransport.getId());
        }
    }

    /**
     * Fires once from the timer set in g1. It fails the connection only if it is still Connecting
     * or Initializing. A connection that reached Connected, or that is already stopping, is left
     * alone.
     */
    private void establishConnectionTimeout(og timer)
    {
        synchronized (n)
        {
            if (c6.a(super.Y0(), ConnectionState3.Connecting) || c6.a(super.Y0(), ConnectionState3.Initializing))
            {
                f4(new z4(a5.ConnectionNotEstablished,
                    new Exception("Could not establish connectivity with remote peer. Shutting down connection.")),
                    jl.Unset, "");
            }
        }
    }

    /**
     * Handles DTLS state reports for every core. On Connected, it starts each stream registered in
     * q0 under this DTLS id. Data streams start their SCTP transport (V()). Audio and video
     * streams get SRTP keys via h4, but only once both their RTP and RTCP DTLS transports are
     * connected. A stream whose RTP route has no DTLS transport is skipped and is never started
     * from here.
     */
    private void processDtlsTransportStateChange(o4 dtlsTransport)
    {
        synchronized (n)
        {
            Enum state = dtlsTransport.V0();
            if (c6.a(state, p4.Connected))
            {
                if (!super.T0())
                {
                    i6 holder = new i6<>(null);
                    boolean found = g6.h(q0, dtlsTransport.getId(), holder);
                    ArrayList<kk> streams = (ArrayList<kk>) holder.a();
                    if (found)
                    {
                        O0.a(zk.e("DTLS transport {0} connected. Starting remaining transports on associated streams.",
                            dtlsTransport.getId()));
                        for (kk stream : streams)
                        {
                            if (c6.a(stream.getType(), MediaKind.Application))
                            {
                                yi sctpTransport = ((k3) stream).m2();
                                if (sctpTransport == null)
                                {
                                    f4(new z4(a5.ConnectionInvalidArchitecture,
                                        new Exception("Data stream does not have SCTP transport assigned.")),
                                        jl.DtlsTransport, dtlsTransport.getId());
                                    continue;
                                }
                                sctpTransport.V();
                                continue;
                            }
                            if (!c6.a(stream.getType(), MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
                            {
                                f4(new z4(a5.ConnectionInvalidArchitecture,
                                    new Exception(zk.e("Unsupported data stream type {0}.",
                                        stream.getType().toString()))), jl.DtlsTransport, dtlsTransport.getId());
                                continue;
                            }
                            w2 rtcpRoute = stream.i1();
                            w2 rtpRoute = stream.j1();
                            o4 rtpDtlsTransport;
                            if (rtpRoute == null)
                            {
                                rtpDtlsTransport = null;
                            }
                            else
                            {
                                rtpDtlsTransport = rtpRoute.d();
                            }
                            o4 rtcpDtlsTransport;
                            if (rtcpRoute == null)
                            {
                                rtcpDtlsTransport = null;
                            }
                            else
                            {
                                rtcpDtlsTransport = rtcpRoute.d();
                            }
                            // With a separate RTCP component, both DTLS transports must be connected first.
                            if (stream.i1() != null)
                            {
                                if (rtpDtlsTransport == null)
                                {
                                    continue;
                                }
                                if (!c6.a(rtpDtlsTransport.V0(), p4.Connected) || rtcpDtlsTransport == null
                                    || !c6.a(rtcpDtlsTransport.V0(), p4.Connected))
                                {
                                    continue;
                                }
                            }
                            // A profile id of 0 is treated as failed SRTP negotiation. That stream
                            // is reported through f4 and is not started.
                            int profileId = rtpDtlsTransport.T0();
                            if (profileId == 0)
                            {
                                f4(new z4(a5.ConnectionTransportClosed,
                                    new Exception(zk.e("DTLS-SRTP negotiation failed for {0} stream.",
                                        stream.getType().toString()))), jl.DtlsTransport, dtlsTransport.getId());
                                continue;
                            }
                            // Keys always come from the RTP-side DTLS transport, even when a
                            // separate RTCP DTLS transport exists. The local key and salt encrypt,
                            // and the remote key and salt decrypt.
                            z2 localKey = rtpDtlsTransport.N0();
                            z2 remoteKey = rtpDtlsTransport.Q0();
                            h4(stream, profileId, localKey, rtpDtlsTransport.P0(), remoteKey, rtpDtlsTransport.S0());
                        }
                    }
                }
            }
            else if (c6.a(state, p4.Failed) || c6.a(state, p4.Closed))
            {
                if (!super.T0())
                {
                    // A J0() closure only logs, and the q0 entry is kept. An I0() closure is an
                    // expected shutdown, so the transport leaves Q and A3 closes the ICE transport
                    // under it. Any other Failed or Closed report while super.T0() is false fails
                    // the connection.
                    if (dtlsTransport.J0())
                    {
                        i6 holder = new i6<>(null);
                        boolean found = g6.h(q0, dtlsTransport.getId(), holder);
                        ArrayList<kk> streams = (ArrayList<kk>) holder.a();
                        if (found)
                        {
                            for (kk stream : streams)
                            {
                                O0.a(zk.g("DTLS transport {0} shut down expectedly. Encryption and Decryption on stream type {1} with id {2} will happen in SRTP transport.",
                                    dtlsTransport.getId(), stream.getType().toString(), stream.getId()));
                            }
                        }
                    }
                    else if (dtlsTransport.I0())
                    {
                        O0.a(zk.e("DTLS transport {0} shut down expectedly. Proceeding with Ice Transport shutdown.",
                            dtlsTransport.getId()));
                        g6.f(Q, dtlsTransport.getId());
                        A3(dtlsTransport);
                    }
                    else
                    {
                        z4 failure;
                        if (c6.a(state, p4.Failed))
                        {
                            failure = dtlsTransport.L0();
                            O0.error(zk.f("{0}. Connection {1} will shut down.", failure.b(), super.getId()));
                        }
                        else
                        {
                            failure = new z4(a5.ConnectionTransportClosed,
                                new Exception("DTLS transport shut down unexpectedly. Connection will shut down."));
                        }
                        f4(failure, jl.DtlsTransport, dtlsTransport.getId());
                    }
                }
                else if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing))
                {
                    // The connection is already down, so the only work left is dropping the
                    // handler.
                    if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failed))
                    {
                        O0.a(zk.f("DTLS transport reports being in {1} state, but connection {0} is already closed.",
                            super.getId(), state.toString()));
                        dtlsTransport.g1(new IdentifiedCallback<o4>()
                        {
                            @Override
                            public void invoke(o4 transport)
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
                    // The connection is Closing or Failing, so a closed DTLS transport continues
                    // the teardown down to ICE.
                    A3(dtlsTransport);
                }
            }
        }
    }

    private void C2(ConnectionState3 state, z4 failure)
    {
        super.D1(state, failure);
    }

    /**
     * Handles gatherer state reports. Active states (New, Gathering, Complete) only recompute the
     * aggregated state through o4. Gathering also starts the gatherer's O() alternate. Terminal
     * states are handled by how the connection and the gatherer's C() flag stand.
     */
    private void processGathererStateChange(l8 gatherer)
    {
        synchronized (n)
        {
            Enum state;
            if (gatherer != null)
            {
                state = gatherer.P();
            }
            else
            {
                state = IceConnectionState.Failed;
            }
            if (!c6.a(state, IceConnectionState.Failed) && !c6.a(state, IceConnectionState.Closing) && !c6.a(state, IceConnectionState.Closed))
            {
                if (c6.a(state, IceConnectionState.Gathering))
                {
                    l8 alternate = gatherer.O();
                    if (alternate != null)
                    {
                        alternate.q0();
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
                // While the connection is running and C() is false, a Failed gatherer is only
                // logged. A Closing or Closed gatherer fails the connection.
                if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Failing)
                    && !c6.a(super.Y0(), ConnectionState3.Failed) && !gatherer.C())
                {
                    if (c6.a(state, IceConnectionState.Failed))
                    {
                        String msg = zk.g("Connection {0}: Gatherer {1} error {2}", super.getId(), gatherer.I(),
                            gatherer.H() != null ? gatherer.H().b() : "Generic gatherer error.");
                        O0.error(msg);
                    }
                    else
                    {
                        String msg = zk.f("Connection {0}: Gatherer {1} shut down unexpectedly. Connection will shut down.",
                            super.getId(), gatherer.I());
                        f4(new z4(a5.ConnectionTransportClosed, new Exception(msg)), jl.Gatherer, gatherer.I());
                    }
                }
                else if (gatherer.C())
                {
                    // With C() true, a Closed or Failed gatherer leaves S and loses both handlers,
                    // while the connection keeps running.
                    if (state == IceConnectionState.Closed || state == IceConnectionState.Failed)
                    {
                        g6.f(S, gatherer.I());
                        gatherer.e0(new IdentifiedCallback<l8>()
                        {
                            @Override
                            public void invoke(l8 result)
                            {
                                Connection.this.processGathererStateChange(result);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processGathererStateChange";
                            }
                        });
                        gatherer.d0(new IdentifiedBiCallback<l8, d8>()
                        {
                            @Override
                            public void invoke(l8 source, d8 candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        O0.a(zk.e("Gatherer {0} shut down gracefully.", gatherer.I()));
                    }
                }
                else if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing))
                {
                    if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failed))
                    {
                        O0.a(zk.f("Gatherer reports being in {1} state, but Connection {0} is already closed.",
                            super.getId(), state.toString()));
                        gatherer.e0(new IdentifiedCallback<l8>()
                        {
                            @Override
                            public void invoke(l8 result)
                            {
                                Connection.this.processGathererStateChange(result);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processGathererStateChange";
                            }
                        });
                        gatherer.d0(new IdentifiedBiCallback<l8, d8>()
                        {
                            @Override
                            public void invoke(l8 source, d8 candidate)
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
                else if (c6.a(state, IceConnectionState.Closed))
                {
                    O0.a(zk.e("Gatherer {0} shut down gracefully.", gatherer.I()));
                    // During Closing or Failing, each Closed gatherer schedules
                    // verifyGatherersDown to check whether every gatherer has stopped.
                    og timer = t0 = new og(new IdentifiedCallback<og>()
                    {
                        @Override
                        public void invoke(og source)
                        {
                            Connection.this.verifyGatherersDown(source);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.verifyGatherersDown";
                        }
                    }, 1, og.u(), og.u(), 1);
                    i0.f(timer);
                }
                o4();
            }
        }
    }

    /**
     * Returns the RTP core of the first non-bundled stream, or null when none exists.
     */
    private w2 D2()
    {
        for (kk stream : p0.i())
        {
            if (!stream.h1())
            {
                return stream.j1();
            }
        }
        return null;
    }

    /**
     * Continues shutdown below a closed ICE transport. It unregisters both handlers, drops the ICE
     * id from r0 and I, removes the core from its gatherer's list in J, and asks k4 to stop that
     * gatherer. The gatherer stops only when no core uses it any more.
     */
    private void D3(g9 iceTransport)
    {
        O0.a(zk.e("IceTransport {0} shut down gracefully.", iceTransport.getId()));
        iceTransport.z1(new IdentifiedCallback<g9>()
        {
            @Override
            public void invoke(g9 transport)
            {
                Connection.this.processIceTransportStateChange(transport);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processIceTransportStateChange";
            }
        });
        iceTransport.x1(new IdentifiedBiCallback<g9, e8>()
        {
            @Override
            public void invoke(g9 transport, e8 candidatePair)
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
            g6.f(r0, iceTransport.getId());
            i6 holder = new i6<>(null);
            boolean found = g6.h(I, iceTransport.getId(), holder);
            w2 coreTransport = (w2) holder.a();
            if (found)
            {
                g6.f(I, iceTransport.getId());
                if (coreTransport != null)
                {
                    l8 gatherer = coreTransport.e();
                    S3(J, gatherer.I(), coreTransport);
                    k4(gatherer);
                }
            }
            else
            {
                f4(new z4(a5.ConnectionInvalidArchitecture,
                    new Exception("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.")),
                    jl.IceTransport, iceTransport.getId());
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.b(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.IceTransport, iceTransport.getId());
        }
    }

    private s8 E2()
    {
        String user = zk.w(rl.c(), 0, 8);
        return new s8(user, rl.c());
    }

    /**
     * Handles ICE state reports. p4 recomputes the aggregated state before any branch runs.
     */
    private void processIceTransportStateChange(g9 iceTransport)
    {
        synchronized (n)
        {
            if (N0)
            {
                O0.a(zk.f("Ice transport {0} state change to {1}", iceTransport.getId(), iceTransport.l1().toString()));
            }
            IceState state = iceTransport.l1();
            p4();
            if (state == IceState.Connected)
            {
                // The dynamic value marks the first Connected. u2 starts the upper transports only
                // then. A later Connected after a Disconnected only re-enables receivers through
                // w2.
                if (iceTransport.getDynamicValue("fm.icelink.IceTransportAlreadyConnected") == null)
                {
                    iceTransport.setDynamicValue("fm.icelink.IceTransportAlreadyConnected", new Object());
                    u2(iceTransport);
                }
                else
                {
                    O0.a(zk.e("Connectivity is now available with peer for connection {0}.", super.getId()));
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
                f4(iceTransport.c1(), jl.IceTransport, iceTransport.getId());
            }
        }
    }

    /**
     * Continues shutdown for a stopped RTP transport. It unregisters the handler, drops the stream
     * from l0 or o0 by transport id, removes its frame handlers (D and E) and clears the stream's
     * transport (e5(null)). The listener key stays until L3 removes it.
     */
    private void F3(o7 transport)
    {
        transport.a(new IdentifiedCallback<o7>()
        {
            @Override
            public void invoke(o7 result)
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
            if (transport instanceof ye)
            {
                if (l0.containsKey(transport.getId()))
                {
                    HashMap<String, e1> audioStreams = l0;
                    g6.c(audioStreams);
                    kk stream = audioStreams.get(transport.getId());
                    g6.f(l0, transport.getId());
                    e1 audioStream = (e1) stream;
                    sc rtpTransport = audioStream.U3();
                    if (rtpTransport != null)
                    {
                        rtpTransport.D(new IdentifiedCallback<ub[]>()
                        {
                            @Override
                            public void invoke(ub[] frames)
                            {
                                audioStream.u4(frames);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                            }
                        });
                        rtpTransport.E(new IdentifiedCallback<y0>()
                        {
                            @Override
                            public void invoke(y0 frame)
                            {
                                audioStream.v4(frame);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                            }
                        });
                        if (transport instanceof ye)
                        {
                            audioStream.e5(null);
                        }
                    }
                }
            }
            else if (transport instanceof mg && o0.containsKey(transport.getId()))
            {
                HashMap<String, im> videoStreams = o0;
                g6.c(videoStreams);
                kk stream = videoStreams.get(transport.getId());
                g6.f(o0, transport.getId());
                im videoStream = (im) stream;
                sc rtpTransport = videoStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.D(new IdentifiedCallback<ub[]>()
                    {
                        @Override
                        public void invoke(ub[] frames)
                        {
                            videoStream.u4(frames);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                        }
                    });
                    rtpTransport.E(new IdentifiedCallback<dm>()
                    {
                        @Override
                        public void invoke(dm frame)
                        {
                            videoStream.v4(frame);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                        }
                    });
                    if (transport instanceof mg)
                    {
                        videoStream.e5(null);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.n(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.SctpTransport, transport.getId());
        }
    }

    private void processMediaTransportStateChange(o7 transport)
    {
        x2(transport);
    }

    /**
     * Maps a new local candidate from a gatherer onto every stream fed by that gatherer. The
     * candidates are recorded on each stream at once, even when raising them is deferred. In New,
     * Closing, Closed, Failing or Failed they are dropped entirely.
     */
    private void processNewLocalCandidate(l8 gatherer, d8 candidate)
    {
        ArrayList<a2> candidates = new ArrayList<>();
        synchronized (n)
        {
            boolean raise = true;
            if (!c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing)
                && !c6.a(super.Y0(), ConnectionState3.Failed) && !c6.a(super.Y0(), ConnectionState3.New))
            {
                i6 holder = new i6<>(null);
                boolean found = g6.h(J, gatherer.I(), holder);
                ArrayList<w2> coreTransports = (ArrayList<w2>) holder.a();
                if (found)
                {
                    for (w2 coreTransport : coreTransports)
                    {
                        g9 iceTransport = coreTransport.f();
                        i6 streamsHolder = new i6<>(null);
                        boolean streamsFound = g6.h(r0, iceTransport.getId(), streamsHolder);
                        ArrayList<kk> targetStreams = (ArrayList<kk>) streamsHolder.a();
                        if (streamsFound)
                        {
                            // Component 1 is used when the core's ICE transport b1() is g8.Rtp,
                            // and 2 otherwise. The same numbering selects the route in B0 and the
                            // candidates h2 drops.
                            int component = c6.a(coreTransport.f().b1(), g8.Rtp) ? 1 : 2;
                            for (kk targetStream : targetStreams)
                            {
                                // Bundled streams are skipped. A stream receives the candidate
                                // only when its RTP core has the same g() as the core being
                                // scanned.
                                if (!targetStream.h1() && c6.a(targetStream.j1().g(), coreTransport.g()))
                                {
                                    a2 localCandidate = candidate.d0(component, targetStream.o1());
                                    localCandidate.e(false);
                                    candidates.add(localCandidate);
                                    targetStream.X0(localCandidate);
                                }
                            }
                        }
                    }
                }
                // Candidates are held back until the connection is ready to raise them.
                if (!c6.a(super.Y0(), ConnectionState3.Connected) && !c6.a(super.Y0(), ConnectionState3.Connecting) || !super.d1())
                {
                    i.a(E, candidates);
                    raise = false;
                }
            }
            else
            {
                raise = false;
            }
            if (raise)
            {
                for (a2 localCandidate : candidates)
                {
                    l1(localCandidate);
                }
            }
        }
    }

    /**
     * Connected re-checks readiness through Q3. Closing, Closed and Failed only unregister the
     * handler. No lock is taken here; Q3 takes n itself.
     */
    private void processReliableDataChannelStateChange(e3 dataChannel)
    {
        i3 state;
        if (dataChannel == null)
        {
            state = i3.Failed;
        }
        else
        {
            state = dataChannel.B0();
        }
        if (state == i3.Connected)
        {
            Q3();
        }
        else if (state == i3.Closing)
        {
            dataChannel.O0(new IdentifiedCallback<e3>()
            {
                @Override
                public void invoke(e3 channel)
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
        else if (state == i3.Closed)
        {
            dataChannel.O0(new IdentifiedCallback<e3>()
            {
                @Override
                public void invoke(e3 channel)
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
        else if (state == i3.Failed)
        {
            dataChannel.O0(new IdentifiedCallback<e3>()
            {
                @Override
                public void invoke(e3 channel)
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

    public static c4[] J2()
    {
        return P0;
    }

    /**
     * Continues shutdown below a closed reliable transport. It unregisters the handler, drops the
     * stream from m0 and stops its SCTP transport (W()).
     */
    private void J3(he reliableDataTransport)
    {
        reliableDataTransport.s(new IdentifiedCallback<he>()
        {
            @Override
            public void invoke(he transport)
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
            HashMap<String, k3> dataStreams = m0;
            g6.c(dataStreams);
            k3 dataStream = dataStreams.get(reliableDataTransport.h());
            g6.f(m0, reliableDataTransport.h());
            yi sctpTransport = dataStream.m2();
            if (sctpTransport != null)
            {
                sctpTransport.W();
            }
        }
        catch (Exception ex)
        {
            String error = zk.o("No Sctp transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.b(error, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.ReliableDataTransport, reliableDataTransport.h());
        }
    }

    /**
     * Only Failed, Closing and Closed reports pass the first test, and none are handled once the
     * connection is Closed, Failing or Failed. If the connection is not Closing, they fail it.
     * While it is Closing, a Closed transport continues shutdown through J3, and Failed or Closing
     * reports are ignored.
     */
    private void processReliableDataTransportStateChange(he reliableDataTransport)
    {
        Enum state = reliableDataTransport.j();
        synchronized (n)
        {
            if (!c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Failing) && !c6.a(super.Y0(), ConnectionState3.Failed)
                && !c6.a(state, ConnectionState2.New) && !c6.a(state, ConnectionState2.Opening) && !c6.a(state, ConnectionState2.Connected))
            {
                if (c6.a(state, ConnectionState2.Failed) || c6.a(state, ConnectionState2.Closing) || c6.a(state, ConnectionState2.Closed))
                {
                    if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Closed))
                    {
                        z4 failure;
                        if (c6.a(state, ConnectionState2.Failed))
                        {
                            failure = reliableDataTransport.g();
                            if (failure != null)
                            {
                                O0.error(zk.f("{0}. Connection {1} will shut down.", failure.b(), super.getId()));
                            }
                            else
                            {
                                O0.error(zk.e("Connection {0} will shut down.", super.getId()));
                            }
                        }
                        else
                        {
                            failure = new z4(a5.ConnectionTransportClosed,
                                new Exception("Reliable Transport shut down unexpectedly. Connection will shut down."));
                        }
                        f4(failure, jl.ReliableDataTransport, reliableDataTransport.h());
                    }
                    else if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing))
                    {
                        if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failed))
                        {
                            O0.a(zk.f("ReliableData transport reports being in {1} state, but Connection {0} is already closed.",
                                super.getId(), state.toString()));
                            reliableDataTransport.s(new IdentifiedCallback<he>()
                            {
                                @Override
                                public void invoke(he transport)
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
                    else if (c6.a(state, ConnectionState2.Closed))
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
    private void L3(xf rtpListener)
    {
        rtpListener.r(new IdentifiedCallback<xf>()
        {
            @Override
            public void invoke(xf listener)
            {
                Connection.this.processRtpListenerStateChange(listener);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.processRtpListenerStateChange";
            }
        });
        kk stream = null;
        try
        {
            if (o0.containsKey(rtpListener.k()))
            {
                HashMap<String, im> videoStreams = o0;
                g6.c(videoStreams);
                stream = videoStreams.get(rtpListener.k());
                g6.f(o0, rtpListener.k());
            }
            else if (l0.containsKey(rtpListener.k()))
            {
                HashMap<String, e1> audioStreams = l0;
                g6.c(audioStreams);
                stream = audioStreams.get(rtpListener.k());
                g6.f(l0, rtpListener.k());
            }
            if (stream != null)
            {
                w2 rtpCore = stream.j1();
                w2 rtcpCore = stream.i1();
                w2 primaryRoute = stream.f1();
                o4 dtlsTransport = rtpCore.d();
                if (dtlsTransport != null)
                {
                    S3(q0, dtlsTransport.getId(), stream);
                }
                if (rtpCore != null)
                {
                    m4(rtpCore);
                    if (rtcpCore != null && !c6.a(rtcpCore.g(), rtpCore.g()))
                    {
                        m4(rtcpCore);
                    }
                    if (primaryRoute != null && !c6.a(primaryRoute.g(), rtpCore.g()))
                    {
                        m4(primaryRoute);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.n(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.SctpTransport, rtpListener.k());
        }
    }

    /**
     * The lock is held only for the state check. Started calls Q3 and Stopped calls L3 outside n.
     * A null listener returns before its state is used.
     */
    private void processRtpListenerStateChange(xf rtpListener)
    {
        ServiceState state;
        if (rtpListener == null)
        {
            state = ServiceState.Failed;
        }
        else
        {
            state = rtpListener.m();
        }
        synchronized (n)
        {
            if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failing) || c6.a(super.Y0(), ConnectionState3.Failed)
                || rtpListener == null)
            {
                return;
            }
        }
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
    private void N3(yi sctpTransport)
    {
        sctpTransport.I(new IdentifiedCallback<yi>()
        {
            @Override
            public void invoke(yi transport)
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
            HashMap<String, k3> dataStreams = n0;
            g6.c(dataStreams);
            kk dataStream = dataStreams.get(sctpTransport.n());
            g6.f(n0, sctpTransport.n());
            w2 rtpCore = dataStream.j1();
            w2 primaryRoute = dataStream.f1();
            S3(q0, rtpCore.d().getId(), dataStream);
            m4(rtpCore);
            if (primaryRoute != null && !c6.a(rtpCore.g(), primaryRoute.g()))
            {
                m4(primaryRoute);
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.n(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.SctpTransport, sctpTransport.n());
        }
    }

    /**
     * Handles SCTP state reports. Connected starts the stream's reliable transport with a flag
     * that is true when the relevant DTLS role is Server, and with Y. A bundled stream takes the
     * role from its primary route's DTLS, and any other stream from its RTP route's DTLS. Failing
     * and Closing are ignored.
     */
    private void processSctpTransportStateChange(yi sctpTransport)
    {
        Enum state = sctpTransport.v();
        synchronized (n)
        {
            if (!c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Failing) && !c6.a(super.Y0(), ConnectionState3.Failed)
                && !c6.a(state, ConnectionState3.New) && !c6.a(state, ConnectionState3.Connecting))
            {
                if (c6.a(state, ConnectionState3.Connected))
                {
                    try
                    {
                        HashMap<String, k3> dataStreams = n0;
                        g6.c(dataStreams);
                        k3 dataStream = dataStreams.get(sctpTransport.n());
                        he reliableTransport = dataStream.k2();
                        if (dataStream.h1())
                        {
                            reliableTransport.z(c6.a(dataStream.f1().d().O0().d(), ConnectionRole.Server), Y);
                        }
                        else
                        {
                            reliableTransport.z(c6.a(dataStream.j1().d().O0().d(), ConnectionRole.Server), Y);
                        }
                    }
                    catch (Exception ex)
                    {
                        String err = zk.e("SCTP transport started but corresponding reliable data transport cannot be found for the data stream on connection {0}.",
                            super.getId());
                        O0.n(err, ex);
                        f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.SctpTransport, sctpTransport.n());
                    }
                }
                else if (!c6.a(state, ConnectionState3.Failing) && !c6.a(state, ConnectionState3.Closing))
                {
                    if (c6.a(state, ConnectionState3.Failed) || c6.a(state, ConnectionState3.Closed))
                    {
                        // While super.T0() is false, Failed or Closed fails the connection.
                        // Otherwise the report is either dropped, when the connection is already
                        // down, or continues the teardown through N3.
                        if (!super.T0())
                        {
                            z4 failure;
                            if (c6.a(state, ConnectionState3.Failed))
                            {
                                failure = sctpTransport.m();
                                O0.error(zk.f("{0}. Connection {1} will shut down.", failure.b(), super.getId()));
                            }
                            else
                            {
                                failure = new z4(a5.ConnectionTransportClosed,
                                    new Exception("SCTP transport shut down unexpectedly. Connection will shut down."));
                            }
                            f4(failure, jl.SctpTransport, sctpTransport.n());
                        }
                        else if (!c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing))
                        {
                            if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failed))
                            {
                                O0.a(zk.f("SCTP transport reports being in {1} state, but connection {0} is already closed.",
                                    super.getId(), state.toString()));
                                sctpTransport.I(new IdentifiedCallback<yi>()
                                {
                                    @Override
                                    public void invoke(yi transport)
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
     * Turns streams the remote peer added into local streams. Each media info goes through
     * eventHandler, null results are skipped, and a track id is copied unless zk.s rejects it. If
     * infos exist but no eventHandler is set, this throws. User streams go to
     * connectionEventHandler and are not part of the returned array. If user streams exist with no
     * such handler, this also throws.
     */
    static kk[] P3(kd<nk[], Object[]> newStreams, b7<nk, kk> eventHandler, Callback2<kk> connectionEventHandler)
    {
        nk[] mediaInfos = newStreams.a();
        ArrayList<kk> mappedNewStreams = new ArrayList<>();
        if (eventHandler != null)
        {
            for (nk info : mediaInfos)
            {
                String trackId = info.b();
                kk newStream = eventHandler.invoke(info);
                if (newStream != null)
                {
                    if (!zk.s(trackId))
                    {
                        newStream.S0(trackId);
                    }
                    mappedNewStreams.add(newStream);
                }
            }
        }
        else if (mediaInfos != null && h.d(mediaInfos) > 0)
        {
            throw new RuntimeException(new Exception("Remote peer has added new streams but Connection.OnAddStream property is not assigned."));
        }
        Object[] userStreams = newStreams.b();
        if (connectionEventHandler != null)
        {
            for (Object userStream : userStreams)
            {
                connectionEventHandler.invoke(c6.h(userStream, kk.class));
            }
        }
        else if (userStreams != null && h.d(userStreams) > 0)
        {
            throw new RuntimeException(new Exception("Remote peer has added new streams but Connection.OnAddStream property is not assigned."));
        }
        return mappedNewStreams.toArray(new kk[0]);
    }

    /**
     * Returns true only when every stream that is not j0() and not Inactive is up. A data stream
     * is up when all its channels are Connected, or, with no channels, when its SCTP transport is
     * Connected. An audio or video stream is up when both its RTP transport and its listener are
     * Started. Each ready stream moves from Connecting to Connected as it is reached, so some
     * streams can be Connected while the method returns false at a later one. The connection moves
     * to Connected only from Connecting.
     */
    private boolean Q3()
    {
        synchronized (n)
        {
            for (kk stream : Z0())
            {
                if (c6.a(stream.getType(), MediaKind.Application) && !stream.j0() && !c6.a(stream.v0(), ok.Inactive))
                {
                    k3 dataStream = (k3) stream;
                    e3[] dataChannels = dataStream.b2();
                    if (dataChannels != null && h.d(dataChannels) != 0)
                    {
                        for (e3 dataChannel : dataStream.b2())
                        {
                            if (!c6.a(dataChannel.B0(), i3.Connected))
                            {
                                return false;
                            }
                        }
                    }
                    else
                    {
                        yi sctpTransport = dataStream.m2();
                        if (sctpTransport == null)
                        {
                            return false;
                        }
                        if (!c6.a(sctpTransport.v(), ConnectionState3.Connected))
                        {
                            return false;
                        }
                    }
                    if (c6.a(dataStream.C0(), tk.Connecting))
                    {
                        dataStream.T0(tk.Connected);
                    }
                }
                else if (c6.a(stream.getType(), MediaKind.Audio) && !stream.j0() && !c6.a(stream.v0(), ok.Inactive))
                {
                    e1 audioStream = (e1) stream;
                    kg<y0, p0, q0, w0, x0> rtpTransport = audioStream.U3();
                    if (rtpTransport == null)
                    {
                        return false;
                    }
                    if (!c6.a(rtpTransport.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener == null)
                    {
                        return false;
                    }
                    if (!c6.a(rtpListener.m(), ServiceState.Started))
                    {
                        return false;
                    }
                    if (c6.a(audioStream.C0(), tk.Connecting))
                    {
                        audioStream.T0(tk.Connected);
                    }
                }
                else if (c6.a(stream.getType(), MediaKind.Video) && !stream.j0() && !c6.a(stream.v0(), ok.Inactive))
                {
                    im videoStream = (im) stream;
                    kg<dm, tl, ul, am, bm> rtpTransport = videoStream.U3();
                    if (rtpTransport == null)
                    {
                        return false;
                    }
                    if (!c6.a(rtpTransport.getState(), ServiceState.Started))
                    {
                        return false;
                    }
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener == null)
                    {
                        return false;
                    }
                    if (!c6.a(rtpListener.m(), ServiceState.Started))
                    {
                        return false;
                    }
                    if (c6.a(videoStream.C0(), tk.Connecting))
                    {
                        videoStream.T0(tk.Connected);
                    }
                }
            }
            if (c6.a(super.Y0(), ConnectionState3.Connecting))
            {
                super.C1(ConnectionState3.Connected);
            }
            return true;
        }
    }

    /**
     * Adopts streams into this connection. A null stream, or one whose u0() is already set,
     * throws. Each stream gets the next index, the local ICE parameters from X2, the connection
     * id, the lock n and bandwidth handlers. Example: if p0.g() returns 2 and two streams are
     * passed, they get indices 2 and 3 in array order. Renegotiated streams wait in F for i4. Data
     * streams receive the session id only after all streams are added.
     */
    private void R3(kk[] streams, boolean renegotiation)
    {
        if (streams != null)
        {
            int last = p0.g();
            for (kk stream : streams)
            {
                if (stream == null)
                {
                    throw new RuntimeException(new Exception("Cannot initialize a connection with a null stream."));
                }
                if (stream.u0() != null)
                {
                    throw new RuntimeException(new Exception(zk.e("Stream ({0}) is already associated with another connection.",
                        zk.x(stream.getType().toString()))));
                }
                stream.R1(last++);
                stream.T1(X2());
                stream.O0(super.getId());
                stream.U0(n);
                if (c6.a(stream.getType(), MediaKind.Audio))
                {
                    lc mediaStream = (e1) stream;
                    mediaStream.y4(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    mediaStream.I2(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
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
                else if (c6.a(stream.getType(), MediaKind.Video))
                {
                    lc mediaStream = (im) stream;
                    mediaStream.y4(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    mediaStream.I2(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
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
                stream.J1(super.J0());
                super.r1(stream);
                if (renegotiation)
                {
                    F.add(stream);
                }
            }
            p0.b(streams);
            String sessionId = super.K0();
            for (kk stream : streams)
            {
                if (c6.a(stream.getType(), MediaKind.Application))
                {
                    ((k3) stream).f2(sessionId);
                }
            }
            q4();
        }
    }

    private h9 S2()
    {
        return new h9(n8.All, super.L0(), U2());
    }

    /**
     * Removes item from the list under key, and drops the key when the list becomes empty or is
     * null. The lock n is taken here because the shutdown handlers call it outside n.
     */
    private <T> void S3(HashMap<String, ArrayList<T>> dictionary, String key, T item)
    {
        synchronized (n)
        {
            i6 holder = new i6<>(null);
            boolean found = g6.h(dictionary, key, holder);
            ArrayList list = (ArrayList) holder.a();
            if (found)
            {
                if (list != null)
                {
                    list.remove(item);
                }
                if (list == null || i.d(list) == 0)
                {
                    g6.f(dictionary, key);
                }
            }
        }
    }

    /**
     * Only when the negotiator accepts the description (L returns true) are stream settings
     * applied, renegotiated streams started and the cores started. c2 does nothing outside
     * Initializing.
     */
    private void T3(lj description, boolean local)
    {
        mj negotiator = k0;
        if (negotiator != null && negotiator.L(description, local))
        {
            for (kk stream : Z0())
            {
                a4(stream);
            }
            i4();
            c2();
        }
    }

    private void Y3(IceRole role)
    {
        B0 = role;
    }

    /**
     * Adds item to the list under key, creating the list if the key is missing. An item already
     * present is not added twice.
     */
    private <T> void a2(HashMap<String, ArrayList<T>> dictionary, String key, T item)
    {
        i6 holder = new i6<>(null);
        boolean found = g6.h(dictionary, key, holder);
        ArrayList list = (ArrayList) holder.a();
        if (!found)
        {
            list = new ArrayList<>();
        }
        if (!list.contains(item))
        {
            list.add(item);
        }
        g6.c(dictionary);
        g6.g(dictionary, key, list);
    }

    /**
     * Copies five per-stream settings onto the RTP transport's l() of an audio or video stream. A
     * missing transport only goes to qa.c, and other stream types are left alone.
     */
    private void a4(kk stream)
    {
        synchronized (n)
        {
            if (c6.a(stream.getType(), MediaKind.Audio))
            {
                lc audioStream = (e1) stream;
                sc rtpTransport = audioStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.l().j(audioStream.S3());
                    rtpTransport.l().g(audioStream.c3());
                    rtpTransport.l().a(audioStream.V3());
                    rtpTransport.l().i(audioStream.b4());
                    rtpTransport.l().f(audioStream.Y3());
                }
                else
                {
                    qa.c("Attempting to set RTP Header Extensions To RTP Transports, but RTP Transport is not set.");
                }
            }
            else if (c6.a(stream.getType(), MediaKind.Video))
            {
                lc videoStream = (im) stream;
                sc rtpTransport = videoStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.l().j(videoStream.S3());
                    rtpTransport.l().g(videoStream.c3());
                    rtpTransport.l().a(videoStream.V3());
                    rtpTransport.l().i(videoStream.b4());
                    rtpTransport.l().f(videoStream.Y3());
                }
                else
                {
                    qa.c("Attempting to set RTP Header Extensions To RTP Transports, but RTP Transport is not set.");
                }
            }
        }
    }

    private z4 b2(kk stream, w2 rtpRoute, w2 rtcpRoute, w2 primaryRoute)
    {
        synchronized (n)
        {
            return q2(stream, rtpRoute, rtcpRoute, primaryRoute);
        }
    }

    /**
     * Starts every core, but only from Initializing; any other state returns false. The connection
     * moves to Connecting first. The first core that fails stops the loop. D1 moves the connection
     * to Failing, and Failed is set only if D1 accepted Failing.
     */
    private boolean c2()
    {
        synchronized (n)
        {
            if (!c6.a(super.Y0(), ConnectionState3.Initializing))
            {
                return false;
            }
            super.C1(ConnectionState3.Connecting);
            // unifiedCoreTransports is the g0 list itself, not a copy. The i.a call is made on g0.
            ArrayList<w2> unifiedCoreTransports = g0;
            i.a(unifiedCoreTransports, j0);
            for (w2 coreTransport : unifiedCoreTransports)
            {
                z4 failure = j4(coreTransport);
                if (failure != null)
                {
                    if (D1(ConnectionState3.Failing, failure))
                    {
                        O0.error(zk.e("Cannot start internal transport core: {0}", failure.b()));
                        super.C1(ConnectionState3.Failed);
                    }
                    return false;
                }
            }
            return true;
        }
    }

    private z4 d2(l8 gatherer, l8 secondaryGatherer, i6<w2> coreHolder, i6<w2> rtcpCoreHolder, boolean noRtcp,
                  boolean useDtls, int index)
    {
        synchronized (n)
        {
            return r2(gatherer, secondaryGatherer, coreHolder, rtcpCoreHolder, noRtcp, useDtls, index);
        }
    }

    /**
     * Builds the SCTP and reliable transports of a data stream on its core. Both the data route
     * and the primary route need a bundle transport. The stream must declare its data channels
     * before this runs. Otherwise the failure is sent to f4 and also returned.
     */
    private z4 e2(k3 dataStream, w2 dataRoute, w2 primaryRoute)
    {
        synchronized (n)
        {
            z4 failure = b2(dataStream, dataRoute, null, primaryRoute);
            if (failure == null)
            {
                a5 failureType = a5.ConnectionInternalError;
                v1 bundleTransport = dataRoute.c();
                v1 primaryBundleTransport = primaryRoute.c();
                yi sctpTransport;
                e3[] dataChannels;
                String error;
                if (bundleTransport != null && primaryBundleTransport != null)
                {
                    sctpTransport = new yi(n, i0, bundleTransport, primaryBundleTransport, 65535, 65535, 5000L);
                    dataStream.q2(sctpTransport);
                    dataChannels = dataStream.b2();
                    if (dataChannels != null && h.d(dataChannels) != 0)
                    {
                        error = null;
                    }
                    else
                    {
                        error = "Prior to building data stream architecture, data stream must have data channels declared.";
                    }
                    g6.a(n0, sctpTransport.n(), dataStream);
                    sctpTransport.I(new IdentifiedCallback<yi>()
                    {
                        @Override
                        public void invoke(yi transport)
                        {
                            Connection.this.processSctpTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processSctpTransportStateChange";
                        }
                    });
                    sctpTransport.f(new IdentifiedCallback<yi>()
                    {
                        @Override
                        public void invoke(yi transport)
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
                if (error != null)
                {
                    z4 buildFailure = new z4(failureType, new Exception(error));
                    f4(buildFailure, jl.ReliableDataTransport, null);
                    return buildFailure;
                }
                // One descriptor per declared channel, taken from a1() in channel order, is given
                // to the reliable transport.
                zd[] channelDescriptors = new zd[h.d(dataChannels)];
                for (int index = 0; index < h.d(channelDescriptors); index++)
                {
                    channelDescriptors[index] = dataChannels[index].a1();
                    dataChannels[index].O0(new IdentifiedCallback<e3>()
                    {
                        @Override
                        public void invoke(e3 channel)
                        {
                            Connection.this.processReliableDataChannelStateChange(channel);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processReliableDataChannelStateChange";
                        }
                    });
                    dataChannels[index].w0(new IdentifiedCallback<e3>()
                    {
                        @Override
                        public void invoke(e3 channel)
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
                he reliableTransport = new he(n, sctpTransport, channelDescriptors, dataStream.i2());
                dataStream.o2(reliableTransport);
                g6.a(m0, reliableTransport.h(), dataStream);
                reliableTransport.s(new IdentifiedCallback<he>()
                {
                    @Override
                    public void invoke(he transport)
                    {
                        Connection.this.processReliableDataTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processReliableDataTransportStateChange";
                    }
                });
                reliableTransport.f(new IdentifiedCallback<he>()
                {
                    @Override
                    public void invoke(he transport)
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
     * Collects synchronizers from the slaves that have outputs. Slaves with outputs but no
     * synchronizers are only warned about.
     */
    private u7[] e3(t7[] slaves)
    {
        ArrayList list = new ArrayList<>();
        for (t7 slave : slaves)
        {
            if (!q3(c6.h(slave, kk.class)))
            {
                u7[] synchronizers = slave.i();
                if (synchronizers != null && h.d(synchronizers) != 0)
                {
                    i.b(list, synchronizers);
                }
                else
                {
                    O0.warn(zk.f("Cannot synchronize slave {0} stream {1} rendering. Stream outputs do not contain any synchronizers.",
                        slave.getType().toString(), slave.getId()));
                }
            }
        }
        return (u7[]) list.toArray(new u7[0]);
    }

    /**
     * Builds the RTP transport and listener of an audio or video stream once b2 has assigned its
     * routes. Without an RTCP route, RTCP uses the RTP route's ICE transport.
     */
    private z4 f2(kk stream, w2 rtpRoute, w2 rtcpRoute, w2 primaryRoute)
    {
        synchronized (n)
        {
            z4 failure = b2(stream, rtpRoute, rtcpRoute, primaryRoute);
            g9 rtcpIceTransport = rtcpRoute == null ? rtpRoute.f() : rtcpRoute.f();
            if (failure == null)
            {
                xf listener;
                if (stream instanceof im)
                {
                    lc videoStream = (im) stream;
                    videoStream.e5(new mg(n, videoStream.A3(), videoStream.L3(), videoStream.s3(), videoStream.k3(),
                        rtpRoute.f(), rtcpIceTransport, videoStream.G3()));
                    videoStream.U3().l1(videoStream.t3());
                    videoStream.U3().w1(m3());
                    videoStream.U3().v1(l3());
                    videoStream.U3().x1(n3());
                    videoStream.U3().i1(M2());
                    videoStream.U3().h1(L2());
                    videoStream.U3().j1(N2());
                    listener = new xf(n, (mg) videoStream.U3());
                    videoStream.U3().m1(listener);
                    // The stream is keyed in o0, and in l0 for audio, by both the transport id and
                    // the listener id, so whichever of F3 and L3 runs first finds it.
                    g6.a(o0, videoStream.U3().getId(), videoStream);
                    g6.a(o0, videoStream.U3().r0().k(), videoStream);
                    videoStream.U3().g(new IdentifiedCallback<o7>()
                    {
                        @Override
                        public void invoke(o7 transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    videoStream.U3().r0().h(new IdentifiedCallback<xf>()
                    {
                        @Override
                        public void invoke(xf rtpListener)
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
                else if (stream instanceof e1)
                {
                    lc audioStream = (e1) stream;
                    audioStream.e5(new ye(n, audioStream.A3(), audioStream.L3(), audioStream.s3(), audioStream.k3(),
                        rtpRoute.f(), rtcpIceTransport, audioStream.G3()));
                    audioStream.U3().l1(audioStream.t3());
                    audioStream.U3().w1(m3());
                    audioStream.U3().v1(l3());
                    audioStream.U3().x1(n3());
                    audioStream.U3().i1(M2());
                    audioStream.U3().h1(L2());
                    audioStream.U3().j1(N2());
                    listener = new xf(n, (ye) audioStream.U3());
                    audioStream.U3().m1(listener);
                    g6.a(l0, audioStream.U3().getId(), audioStream);
                    g6.a(l0, audioStream.U3().r0().k(), audioStream);
                    audioStream.U3().g(new IdentifiedCallback<o7>()
                    {
                        @Override
                        public void invoke(o7 transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    audioStream.U3().r0().h(new IdentifiedCallback<xf>()
                    {
                        @Override
                        public void invoke(xf rtpListener)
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
                // The listener is attached under the stream's B0() id to the bundle transport of
                // every route present. A null B0() attaches it nowhere.
                String trackId = stream.B0();
                if (trackId != null)
                {
                    rtpRoute.c().b(listener, trackId);
                    if (rtcpRoute != null)
                    {
                        rtcpRoute.c().b(listener, trackId);
                    }
                    if (primaryRoute != null)
                    {
                        primaryRoute.c().b(listener, trackId);
                    }
                }
                return null;
            }
            return failure;
        }
    }

    /**
     * This is the single entry for transport failures. Only the first failure has an effect. Once
     * super.T0() is true, or D1 refuses the move to Failing, later failures are ignored and g4
     * does not run again. transportKind is used only in the log line, and transportId is never
     * read.
     */
    private void f4(z4 failure, jl transportKind, String transportId)
    {
        synchronized (n)
        {
            if (!super.T0() && D1(ConnectionState3.Failing, failure))
            {
                O0.error(zk.f("Error encountered: {0} Causing transport: {1}. Connection will shut down.", failure.b(),
                    transportKind.toString()));
                g4();
            }
        }
    }

    private z4 g2(t1[] bundleGroups)
    {
        synchronized (n)
        {
            return s2(bundleGroups);
        }
    }

    /**
     * Tears down every stream and core after a failure. Each object's process* handler is
     * unregistered before the object is told to stop, so its own Closed or Failed report cannot
     * re-enter f4 or the step-by-step shutdown chains (A3, D3, J3, N3, L3). Upper layers stop
     * first: the reliable transport before SCTP, the RTP transport before its listener, and then
     * the bundle, DTLS, ICE and gatherer of each core. This method takes no lock itself; f4, its
     * caller here, already holds n.
     */
    private void g4()
    {
        for (kk stream : Z0())
        {
            if (c6.a(stream.getType(), MediaKind.Application))
            {
                k3 dataStream = (k3) stream;
                he reliableTransport = dataStream.k2();
                if (reliableTransport != null)
                {
                    reliableTransport.s(new IdentifiedCallback<he>()
                    {
                        @Override
                        public void invoke(he transport)
                        {
                            Connection.this.processReliableDataTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processReliableDataTransportStateChange";
                        }
                    });
                    reliableTransport.A();
                }
                yi sctpTransport = dataStream.m2();
                if (sctpTransport != null)
                {
                    sctpTransport.I(new IdentifiedCallback<yi>()
                    {
                        @Override
                        public void invoke(yi transport)
                        {
                            Connection.this.processSctpTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processSctpTransportStateChange";
                        }
                    });
                    sctpTransport.W();
                }
            }
            else if (c6.a(stream.getType(), MediaKind.Audio))
            {
                e1 audioStream = (e1) stream;
                // N1(true) is set before destroy() on audio and video streams, the same order i2
                // uses.
                audioStream.N1(true);
                audioStream.destroy();
                kg<y0, p0, q0, w0, x0> rtpTransport = audioStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.a(new IdentifiedCallback<o7>()
                    {
                        @Override
                        public void invoke(o7 transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    rtpTransport.N();
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener != null)
                    {
                        rtpListener.r(new IdentifiedCallback<xf>()
                        {
                            @Override
                            public void invoke(xf listener)
                            {
                                Connection.this.processRtpListenerStateChange(listener);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processRtpListenerStateChange";
                            }
                        });
                        rtpListener.u();
                    }
                }
            }
            else if (c6.a(stream.getType(), MediaKind.Video))
            {
                im videoStream = (im) stream;
                videoStream.N1(true);
                videoStream.destroy();
                kg<dm, tl, ul, am, bm> rtpTransport = videoStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.a(new IdentifiedCallback<o7>()
                    {
                        @Override
                        public void invoke(o7 transport)
                        {
                            Connection.this.processMediaTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processMediaTransportStateChange";
                        }
                    });
                    rtpTransport.N();
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener != null)
                    {
                        rtpListener.r(new IdentifiedCallback<xf>()
                        {
                            @Override
                            public void invoke(xf listener)
                            {
                                Connection.this.processRtpListenerStateChange(listener);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processRtpListenerStateChange";
                            }
                        });
                        rtpListener.u();
                    }
                }
            }
            w2 rtpCoreTransport = stream.j1();
            w2 rtcpCoreTransport = stream.i1();
            if (rtpCoreTransport != null)
            {
                w2[] coreTransports;
                if (rtcpCoreTransport == null)
                {
                    coreTransports = new w2[]{rtpCoreTransport};
                }
                else
                {
                    coreTransports = new w2[]{rtpCoreTransport, rtcpCoreTransport};
                }
                // A stream with a separate RTCP core has both cores closed. Each bundle transport
                // is also dropped from D under its p() id.
                for (w2 coreTransport : coreTransports)
                {
                    v1 bundleTransport = coreTransport.c();
                    if (bundleTransport != null)
                    {
                        bundleTransport.G();
                        g6.f(D, bundleTransport.p());
                    }
                    o4 dtlsTransport = coreTransport.d();
                    if (dtlsTransport != null)
                    {
                        dtlsTransport.g1(new IdentifiedCallback<o4>()
                        {
                            @Override
                            public void invoke(o4 transport)
                            {
                                Connection.this.processDtlsTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processDtlsTransportStateChange";
                            }
                        });
                        dtlsTransport.r1();
                    }
                    g9 iceTransport = coreTransport.f();
                    if (iceTransport != null)
                    {
                        iceTransport.z1(new IdentifiedCallback<g9>()
                        {
                            @Override
                            public void invoke(g9 transport)
                            {
                                Connection.this.processIceTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processIceTransportStateChange";
                            }
                        });
                        iceTransport.x1(new IdentifiedBiCallback<g9, e8>()
                        {
                            @Override
                            public void invoke(g9 transport, e8 candidatePair)
                            {
                                Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processActiveCandidatePairChange";
                            }
                        });
                        iceTransport.L1();
                    }
                    l8 gatherer = coreTransport.e();
                    if (gatherer != null)
                    {
                        gatherer.d0(new IdentifiedBiCallback<l8, d8>()
                        {
                            @Override
                            public void invoke(l8 source, d8 candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        gatherer.r0();
                    }
                }
            }
            // This timer is created inside the per-stream loop. One verifyGatherersDown run is
            // therefore scheduled for each stream, and t0 holds only the last one.
            og timer = t0 = new og(new IdentifiedCallback<og>()
            {
                @Override
                public void invoke(og source)
                {
                    Connection.this.verifyGatherersDown(source);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.verifyGatherersDown";
                }
            }, 5000, og.u(), og.u(), 1);
            i0.f(timer);
        }
    }

    /**
     * Drops pending local candidates that are still waiting in E for a given stream sequence and
     * component. It iterates over a copy because E is modified in the loop.
     */
    private void h2(int sequence, int component)
    {
        ArrayList<a2> pending = E;
        for (a2 candidate : pending.toArray(new a2[0]))
        {
            if (candidate.d() == sequence && candidate.c().V0() == component)
            {
                E.remove(candidate);
            }
        }
    }

    /**
     * Starts one audio or video stream. Encryption uses the local key and salt and decryption uses
     * the remote ones, both under negotiatedProfileId. u2 passes 0 and nulls for an unencrypted
     * start. A missing RTP transport throws. Keys are set on the transport and the stream before
     * the listener (t()) and the transport (M()) are started.
     */
    private void h4(kk stream, int negotiatedProfileId, z2 encryptingKey, z2 encryptingSalt, z2 decryptingKey,
                    z2 decryptingSalt)
    {
        fk encryptionKeys = new fk(negotiatedProfileId, encryptingKey, encryptingSalt);
        fk decryptionKeys = new fk(negotiatedProfileId, decryptingKey, decryptingSalt);
        if (c6.a(stream.getType(), MediaKind.Video))
        {
            im videoStream = (im) stream;
            kg<dm, tl, ul, am, bm> videoTransport = videoStream.U3();
            if (videoTransport == null)
            {
                throw new RuntimeException(new Exception(zk.e("Could not start RTP transport for stream  {0} of type Video - no RTP Transport assigned.",
                    stream.getId())));
            }
            videoTransport.H(super.getId());
            videoTransport.L(stream.getId());
            videoTransport.J(stream.getType());
            // E and D are the calls the shutdown paths make for the frame handlers; f and e then
            // add them. Because this runs on every start, a second start keeps a single handler
            // pair.
            videoTransport.E(new IdentifiedCallback<dm>()
            {
                @Override
                public void invoke(dm frame)
                {
                    videoStream.v4(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                }
            });
            videoTransport.D(new IdentifiedCallback<ub[]>()
            {
                @Override
                public void invoke(ub[] frames)
                {
                    videoStream.u4(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                }
            });
            videoTransport.f(new IdentifiedCallback<dm>()
            {
                @Override
                public void invoke(dm frame)
                {
                    videoStream.v4(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveFrame";
                }
            });
            videoTransport.e(new IdentifiedCallback<ub[]>()
            {
                @Override
                public void invoke(ub[] frames)
                {
                    videoStream.u4(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IVideoOutput,fm.icelink.IVideoOutputCollection,fm.icelink.IVideoInput,fm.icelink.IVideoInputCollection,fm.icelink.IVideoElement,fm.icelink.VideoSource,fm.icelink.VideoSink,fm.icelink.VideoPipe,fm.icelink.VideoTrack,fm.icelink.VideoBranch,fm.icelink.VideoFrame,fm.icelink.VideoBuffer,fm.icelink.VideoBufferCollection,fm.icelink.VideoFormat,fm.icelink.VideoFormatCollection>.receiveControlFrames";
                }
            });
            videoTransport.I(videoStream.q());
            videoTransport.K(videoStream.T3());
            videoTransport.q1(encryptionKeys, decryptionKeys);
            videoStream.X4(encryptionKeys, decryptionKeys);
            videoTransport.r0().t();
            videoTransport.M();
        }
        else if (c6.a(stream.getType(), MediaKind.Audio))
        {
            e1 audioStream = (e1) stream;
            kg<y0, p0, q0, w0, x0> audioTransport = audioStream.U3();
            if (audioTransport == null)
            {
                throw new RuntimeException(new Exception(zk.e("Could not start RTP transport for stream  {0} of type Audio - no RTP Transport assigned.",
                    stream.getId())));
            }
            audioTransport.H(super.getId());
            audioTransport.L(stream.getId());
            audioTransport.J(stream.getType());
            audioTransport.E(new IdentifiedCallback<y0>()
            {
                @Override
                public void invoke(y0 frame)
                {
                    audioStream.v4(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                }
            });
            audioTransport.D(new IdentifiedCallback<ub[]>()
            {
                @Override
                public void invoke(ub[] frames)
                {
                    audioStream.u4(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                }
            });
            audioTransport.f(new IdentifiedCallback<y0>()
            {
                @Override
                public void invoke(y0 frame)
                {
                    audioStream.v4(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveFrame";
                }
            });
            audioTransport.e(new IdentifiedCallback<ub[]>()
            {
                @Override
                public void invoke(ub[] frames)
                {
                    audioStream.u4(frames);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaStream<fm.icelink.IAudioOutput,fm.icelink.IAudioOutputCollection,fm.icelink.IAudioInput,fm.icelink.IAudioInputCollection,fm.icelink.IAudioElement,fm.icelink.AudioSource,fm.icelink.AudioSink,fm.icelink.AudioPipe,fm.icelink.AudioTrack,fm.icelink.AudioBranch,fm.icelink.AudioFrame,fm.icelink.AudioBuffer,fm.icelink.AudioBufferCollection,fm.icelink.AudioFormat,fm.icelink.AudioFormatCollection>.receiveControlFrames";
                }
            });
            audioTransport.I(audioStream.q());
            audioTransport.K(audioStream.T3());
            audioTransport.q1(encryptionKeys, decryptionKeys);
            audioStream.X4(encryptionKeys, decryptionKeys);
            audioTransport.r0().t();
            audioTransport.M();
        }
    }

    /**
     * Starts streams added by renegotiation. F is copied and cleared first, so an exception leaves
     * no stream queued. Only audio and video can be added; anything else throws. Each new stream
     * is marked bundled (K1) onto the core from D2 and keyed from that core's DTLS transport.
     */
    private void i4()
    {
        ArrayList<kk> pending = F;
        kk[] streams = pending.toArray(new kk[0]);
        F.clear();
        for (kk stream : streams)
        {
            if (c6.a(stream.getType(), MediaKind.Application))
            {
                throw new RuntimeException(new Exception("Adding new stream of type Application to an existing connection is not supported."));
            }
            if (!c6.a(stream.getType(), MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
            {
                throw new RuntimeException(new Exception(zk.e("Adding new stream of type {0} to an existing connection is not supported.",
                    stream.getType().toString())));
            }
            // D2 returns null when every stream is bundled or there are no streams, and then this
            // throws.
            w2 coreTransport = D2();
            if (coreTransport == null)
            {
                throw new RuntimeException(new Exception("Cannot find an existing CoreTransport to add a new media stream."));
            }
            z4 failure = f2(stream, coreTransport, null, coreTransport);
            if (failure != null)
            {
                f4(failure, jl.Unset, null);
            }
            else
            {
                stream.K1(true);
                a4(stream);
                o4 dtlsTransport = coreTransport.d();
                z2 localKey = dtlsTransport.N0();
                z2 remoteKey = dtlsTransport.Q0();
                z2 localSalt = dtlsTransport.P0();
                z2 remoteSalt = dtlsTransport.S0();
                h4(stream, dtlsTransport.T0(), localKey, localSalt, remoteKey, remoteSalt);
            }
        }
    }

    /**
     * Starts gathering on one core. A missing gatherer, or an exception from q0(), is returned as
     * a failure rather than thrown.
     */
    private z4 j2(w2 coreTransport)
    {
        synchronized (n)
        {
            l8 gatherer = coreTransport.e();
            if (gatherer == null)
            {
                return new z4(a5.ConnectionInternalError,
                    new Exception("Core transport not prepared prior to commencing to gather."));
            }
            try
            {
                gatherer.q0();
                return null;
            }
            catch (Exception ex)
            {
                return new z4(a5.ConnectionTransportStartError, ex);
            }
        }
    }

    /**
     * Starts one core's ICE transport. The gatherer and ICE transport must both exist, and at
     * least one stream must be registered under the ICE id. A core without DTLS fails if any of
     * its streams requires DTLS (A1).
     */
    private z4 j4(w2 coreTransport)
    {
        synchronized (n)
        {
            l8 gatherer = coreTransport.e();
            g9 iceTransport = coreTransport.f();
            o4 dtlsTransport = coreTransport.d();
            if (gatherer != null && iceTransport != null)
            {
                i6 holder = new i6<>(null);
                boolean found = g6.h(r0, iceTransport.getId(), holder);
                ArrayList<kk> streams = (ArrayList<kk>) holder.a();
                if (found && i.d(streams) >= 1)
                {
                    if (dtlsTransport == null)
                    {
                        boolean dtlsRequired = false;
                        for (kk stream : streams)
                        {
                            // The ICE role is taken from the n1() of each non-bundled stream, so
                            // the last one in the list wins.
                            if (!stream.h1())
                            {
                                Y3(stream.n1());
                            }
                            if (stream.A1())
                            {
                                dtlsRequired = true;
                            }
                        }
                        if (dtlsRequired)
                        {
                            return new z4(a5.ConnectionInternalError,
                                new Exception("Core transport not prepared prior to starting internal stream transports. Dtls transport is missing."));
                        }
                    }
                    i.e(streams);
                    s8 remoteIceParameters = streams.get(0).y1();
                    if (remoteIceParameters == null)
                    {
                        String error = zk.o("Core transport cannot start because RemoteIceParameters for this connection are not set.",
                            new Object[0]);
                        return new z4(a5.ConnectionInternalError, new Exception(error));
                    }
                    // r3 applies the remote DTLS parameters before ICE starts. Any failure there
                    // goes through f4 and does not stop the K1 call.
                    r3(coreTransport.f());
                    try
                    {
                        coreTransport.f().K1(gatherer, remoteIceParameters, R2(), W);
                        return null;
                    }
                    catch (Exception ex)
                    {
                        return new z4(a5.ConnectionTransportStartError, ex);
                    }
                }
                String error = zk.e("Core transport {0} cannot start because there are no streams associated with core transport.",
                    coreTransport.g());
                return new z4(a5.ConnectionInternalError, new Exception(error));
            }
            return new z4(a5.ConnectionInternalError,
                new Exception("Core transport not prepared prior to starting internal stream transports."));
        }
    }

    /**
     * Y records whether the last description was built through m2 (true) or here (false). It is
     * passed to each reliable transport when its SCTP transport connects.
     */
    private void k2(oj options, sd<lj> promise)
    {
        Y = false;
        k0.v(options, promise);
    }

    private boolean k4(l8 gatherer)
    {
        synchronized (n)
        {
            return y2(gatherer);
        }
    }

    /**
     * The option index is the core index from s2, so each core's gatherer is numbered by its
     * position.
     */
    private j8 l2(int index)
    {
        j8 gatherOptions = new j8(super.O0(), super.P0(), Q2(), O2(), j3(), k3(), o3(), i3());
        gatherOptions.s(index);
        gatherOptions.q(d3());
        gatherOptions.p(c3());
        gatherOptions.n(G2());
        gatherOptions.o(H2());
        return gatherOptions;
    }

    /**
     * Closes one core and continues the chain without waiting when nothing is pending. When DTLS
     * r1() returns false, A3 runs at once. Without DTLS, an ICE L1() returning false leads
     * straight to D3. A true result leaves the next step to the DTLS or ICE state handler. Errors
     * become a ConnectionInvalidArchitecture failure.
     */
    private void l4(w2 coreTransport)
    {
        try
        {
            v1 bundleTransport = coreTransport.c();
            g9 iceTransport = coreTransport.f();
            o4 dtlsTransport = coreTransport.d();
            g6.f(r0, iceTransport.getId());
            if (bundleTransport != null)
            {
                bundleTransport.G();
                g6.f(D, bundleTransport.p());
            }
            if (dtlsTransport != null)
            {
                if (!dtlsTransport.r1())
                {
                    A3(dtlsTransport);
                }
            }
            else if (!iceTransport.L1())
            {
                D3(iceTransport);
            }
        }
        catch (Exception ex)
        {
            String err = zk.o("Could not shut down Dtls transport. Will attempt to shut down ICE transport.",
                new Object[0]);
            O0.n(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.Unset, null);
        }
    }

    private void m2(oj options, sd<lj> promise)
    {
        Y = true;
        k0.x(options, promise);
    }

    private void m4(w2 coreTransport)
    {
        g9 iceTransport = coreTransport.f();
        // The core transport is only shut down when no stream on it is still running.
        boolean unused = true;
        if (iceTransport != null)
        {
            i6 holder = new i6<>(null);
            boolean found = g6.h(r0, iceTransport.getId(), holder);
            ArrayList<kk> streams = (ArrayList<kk>) holder.a();
            if (found)
            {
                // A data stream counts as running until its SCTP transport is missing, Closed or
                // Failed. An audio or video stream counts as running until its listener is
                // missing, Stopped or Failed. Any other stream type throws.
                for (kk stream : streams)
                {
                    if (c6.a(stream.getType(), MediaKind.Application))
                    {
                        yi sctpTransport = ((k3) stream).m2();
                        if (sctpTransport == null || c6.a(sctpTransport.v(), ConnectionState3.Closed) || c6.a(sctpTransport.v(), ConnectionState3.Failed))
                        {
                            continue;
                        }
                    }
                    else if (c6.a(stream.getType(), MediaKind.Video))
                    {
                        kg<dm, tl, ul, am, bm> rtpTransport = ((im) stream).U3();
                        xf rtpListener;
                        if (rtpTransport == null)
                        {
                            rtpListener = null;
                        }
                        else
                        {
                            rtpListener = rtpTransport.r0();
                        }
                        if (rtpListener == null || c6.a(rtpListener.m(), ServiceState.Stopped) || c6.a(rtpListener.m(), ServiceState.Failed))
                        {
                            continue;
                        }
                    }
                    else
                    {
                        if (!c6.a(stream.getType(), MediaKind.Audio))
                        {
                            throw new RuntimeException(new Exception(zk.e("Unexpected stream type {0}",
                                stream.getType().toString())));
                        }
                        kg<y0, p0, q0, w0, x0> rtpTransport = ((e1) stream).U3();
                        xf rtpListener;
                        if (rtpTransport == null)
                        {
                            rtpListener = null;
                        }
                        else
                        {
                            rtpListener = rtpTransport.r0();
                        }
                        if (rtpListener == null || c6.a(rtpListener.m(), ServiceState.Stopped) || c6.a(rtpListener.m(), ServiceState.Failed))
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
     * Closes a core that is no longer needed. Each layer is flagged first (j1, C1, h0, each with
     * true). Then only the topmost layer present is closed: DTLS, otherwise ICE, otherwise the
     * gatherer. No handler is unregistered here.
     */
    private void n2(w2 coreTransport)
    {
        v1 bundleTransport = coreTransport.c();
        o4 dtlsTransport = coreTransport.d();
        g9 iceTransport = coreTransport.f();
        l8 gatherer = coreTransport.e();
        if (dtlsTransport != null)
        {
            dtlsTransport.j1(true);
        }
        if (iceTransport != null)
        {
            iceTransport.C1(true);
        }
        if (gatherer != null)
        {
            gatherer.h0(true);
        }
        if (bundleTransport != null)
        {
            bundleTransport.G();
        }
        if (dtlsTransport != null)
        {
            dtlsTransport.r1();
        }
        else if (iceTransport != null)
        {
            iceTransport.L1();
        }
        else if (gatherer != null)
        {
            gatherer.r0();
        }
    }

    /**
     * Removes streams the remote peer dropped. Handlers are unregistered and the l0 or o0 entries
     * are removed by both transport id and listener id before super.I1 and p0.j remove the stream.
     * A null entry throws.
     */
    private void n4(Object[] streams)
    {
        if (streams != null)
        {
            for (Object item : streams)
            {
                kk stream = (kk) item;
                if (stream == null)
                {
                    throw new RuntimeException(new Exception("Cannot remove a null stream."));
                }
                if (c6.a(stream.getType(), MediaKind.Audio))
                {
                    lc audioStream = (e1) stream;
                    audioStream.y4(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    g6.f(l0, audioStream.U3().getId());
                    g6.f(l0, audioStream.U3().r0().k());
                    kg rtpTransport = audioStream.U3();
                    if (rtpTransport != null)
                    {
                        rtpTransport.a(new IdentifiedCallback<o7>()
                        {
                            @Override
                            public void invoke(o7 transport)
                            {
                                Connection.this.processMediaTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processMediaTransportStateChange";
                            }
                        });
                        xf rtpListener = rtpTransport.r0();
                        if (rtpListener != null)
                        {
                            rtpListener.r(new IdentifiedCallback<xf>()
                            {
                                @Override
                                public void invoke(xf listener)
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
                else if (c6.a(stream.getType(), MediaKind.Video))
                {
                    lc videoStream = (im) stream;
                    videoStream.y4(new IdentifiedCallback<kk>()
                    {
                        @Override
                        public void invoke(kk negotiableStream)
                        {
                            Connection.this.processBandwidthAdaptationPolicyChanged(negotiableStream);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processBandwidthAdaptationPolicyChanged";
                        }
                    });
                    g6.f(o0, videoStream.U3().getId());
                    g6.f(o0, videoStream.U3().r0().k());
                    kg rtpTransport = videoStream.U3();
                    if (rtpTransport != null)
                    {
                        rtpTransport.a(new IdentifiedCallback<o7>()
                        {
                            @Override
                            public void invoke(o7 transport)
                            {
                                Connection.this.processMediaTransportStateChange(transport);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processMediaTransportStateChange";
                            }
                        });
                        xf rtpListener = rtpTransport.r0();
                        if (rtpListener != null)
                        {
                            rtpListener.r(new IdentifiedCallback<xf>()
                            {
                                @Override
                                public void invoke(xf listener)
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
                super.I1(stream);
                p0.j(stream);
            }
        }
    }

    /**
     * Disables a core that bundling made redundant. Its pending component-1 candidates are
     * dropped. Its streams are added under the ICE and DTLS ids of bundleCoreTransport. The core
     * then leaves g0 and is closed with n2. A sequence of -1 skips the candidate cleanup.
     */
    private void o2(w2 coreTransport, w2 bundleCoreTransport, int sequence)
    {
        if (sequence != -1)
        {
            h2(sequence, 1);
        }
        if (coreTransport != null)
        {
            String description = "";
            i6 holder = new i6<>(null);
            boolean found = g6.h(r0, coreTransport.f().getId(), holder);
            ArrayList<kk> streams = (ArrayList<kk>) holder.a();
            if (found)
            {
                int count = i.d(streams);
                for (kk stream : streams)
                {
                    description = zk.b(description, stream.getId(), " ");
                }
                description = count == 1 ? zk.b("stream ", description, "is") : zk.b("streams ", description, "are");
                if (bundleCoreTransport != null)
                {
                    for (kk stream : streams)
                    {
                        o4 dtlsTransport = bundleCoreTransport.d();
                        g9 iceTransport = bundleCoreTransport.f();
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
            O0.a(zk.f("Core Transport {0} will be disabled because {1} now bundled with other stream.", coreTransport.g(), description));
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
        for (Iterator iterator = g6.e(S).iterator(); iterator.hasNext();)
        {
            l8 gatherer = (l8) iterator.next();
            if (c6.a(gatherer.P(), IceConnectionState.New))
            {
                noneGatheringOrNew = false;
                allClosed = false;
            }
            else if (c6.a(gatherer.P(), IceConnectionState.Gathering))
            {
                anyGathering = true;
                allNew = false;
                noneGatheringOrNew = false;
                allClosed = false;
            }
            else if (c6.a(gatherer.P(), IceConnectionState.Complete))
            {
                allNew = false;
                allClosed = false;
            }
            else if (c6.a(gatherer.P(), IceConnectionState.Closing) || c6.a(gatherer.P(), IceConnectionState.Closed) || c6.a(gatherer.P(), IceConnectionState.Failed))
            {
                allNew = false;
            }
        }
        // Worked examples. {Gathering, Complete} gives Gathering. {Complete, Closed} gives
        // Complete. {Closed, Failed} gives Closed, because Closing and Failed gatherers count as
        // closed here. {New, Complete} matches no branch and leaves T unchanged. An empty S gives
        // New.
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
     * e1(2) is set, and the RTP core's ICE transport and gatherer are told through A1 and f0. The
     * RTCP core is then detached from the stream and from j0 and closed with n2. Every stream that
     * is not audio is handled with the video cast.
     */
    private void p2(kk stream, int sequence)
    {
        h2(sequence, 2);
        stream.e1(2);
        w2 rtcpCore = stream.i1();
        w2 rtpCore = stream.j1();
        MediaKind type = stream.getType();
        if (c6.a(type, MediaKind.Audio))
        {
            kg<y0, p0, q0, w0, x0> rtpTransport = ((e1) stream).U3();
            if (rtpTransport != null)
            {
                rtpTransport.t1(rtpTransport.I0());
            }
        }
        else
        {
            kg<dm, tl, ul, am, bm> rtpTransport = ((im) stream).U3();
            if (rtpTransport != null)
            {
                rtpTransport.t1(rtpTransport.I0());
            }
        }
        if (rtpCore != null)
        {
            g9 iceTransport = rtpCore.f();
            l8 gatherer = rtpCore.e();
            iceTransport.A1();
            gatherer.f0();
        }
        if (rtcpCore != null)
        {
            O0.a(zk.f("Multiplexing is supported for stream {0} of type {1}. Secondary (Rtcp) component will be disabled and related sockets will be closed.",
                stream.getId(), c6.a(stream.getType(), MediaKind.Audio) ? "Audio" : c6.a(stream.getType(), MediaKind.Video) ? "Video" : "Data"));
            stream.L1(null);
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
        for (Iterator iterator = g6.e(X).iterator(); iterator.hasNext();)
        {
            g9 iceTransport = (g9) iterator.next();
            if (c6.a(iceTransport.l1(), IceState.New))
            {
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (c6.a(iceTransport.l1(), IceState.Checking))
            {
                anyChecking = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (c6.a(iceTransport.l1(), IceState.Connected))
            {
                allNew = false;
                allClosed = false;
            }
            else if (c6.a(iceTransport.l1(), IceState.Disconnected))
            {
                anyDisconnected = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (c6.a(iceTransport.l1(), IceState.Failed))
            {
                anyFailed = true;
                allNew = false;
                allConnectedOrClosed = false;
                allClosed = false;
            }
            else if (c6.a(iceTransport.l1(), IceState.Closed))
            {
                allNew = false;
            }
        }
        // Worked examples of the precedence. {Connected, Closed} gives Connected. {Connected,
        // Checking} gives Checking. {Checking, Failed} gives Failed, because Failed is tested
        // before Checking. {Disconnected, Connected} gives Disconnected. {New, Connected} matches
        // no branch and leaves U unchanged. An empty X gives New.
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
     * Assigns the routes of one stream and records the stream under every ICE id it uses in r0. If
     * it requires DTLS (A1), the stream is also recorded under each DTLS id in q0, and those
     * transports get its l1() list. A primary route with a different ICE or DTLS id is recorded
     * too. Errors are sent to f4 and also returned.
     */
    private z4 q2(kk stream, w2 rtpRoute, w2 rtcpRoute, w2 primaryRoute)
    {
        try
        {
            stream.I1(primaryRoute);
            stream.M1(rtpRoute);
            String rtpId = rtpRoute.f().getId();
            a2(r0, rtpId, stream);
            MediaKind type = stream.getType();
            if (!c6.a(type, MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
            {
                if (c6.a(type, MediaKind.Application))
                {
                    O0.a(zk.g("Assigned IceTransport with ID {0} to a {1} stream with ID {2}.", rtpId, "Data", stream.getId()));
                }
            }
            else
            {
                O0.a(zk.o("Assigned {3}IceTransport with ID {0} to {1} stream with ID {2}.",
                    new Object[]{rtpId, c6.a(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId(),
                        rtcpRoute == null ? "" : "RTP component "}));
            }
            String primaryId;
            if (primaryRoute == null)
            {
                primaryId = null;
            }
            else
            {
                primaryId = primaryRoute.f().getId();
            }
            if (primaryId != null && !c6.a(rtpId, primaryId))
            {
                a2(r0, primaryId, stream);
                if (!c6.a(type, MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
                {
                    if (c6.a(type, MediaKind.Application))
                    {
                        O0.a(zk.g("If stream bundling is negotiated, {1} stream with ID {2} will use IceTransport with ID {0}.",
                            primaryId, "Data", stream.getId()));
                    }
                }
                else
                {
                    O0.a(zk.o("If stream bundling is negotiated, {1} stream with ID {2} will use {3}IceTransport with ID {0}.",
                        new Object[]{primaryId, c6.a(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId(),
                            rtcpRoute != null ? "RTP and RTCP components" : ""}));
                }
            }
            if (stream.A1())
            {
                a2(q0, rtpRoute.d().getId(), stream);
                String primaryDtlsId;
                if (primaryRoute == null)
                {
                    primaryDtlsId = null;
                }
                else
                {
                    primaryDtlsId = primaryRoute.d().getId();
                }
                if (primaryDtlsId != null && !c6.a(rtpRoute.d().getId(), primaryDtlsId))
                {
                    a2(q0, primaryDtlsId, stream);
                }
                o4 dtlsTransport = rtpRoute.d();
                if (dtlsTransport != null)
                {
                    dtlsTransport.k1(stream.l1());
                }
            }
            if (rtcpRoute != null)
            {
                String rtcpId = rtcpRoute.f().getId();
                if (c6.a(type, MediaKind.Audio) || c6.a(stream.getType(), MediaKind.Video))
                {
                    O0.a(zk.g("Assigned RTCP component IceTransport with ID {0} to {1} stream with ID {2}.", rtcpId,
                        c6.a(type, MediaKind.Audio) ? "Audio" : "Video", stream.getId()));
                }
                stream.L1(rtcpRoute);
                a2(r0, rtcpId, stream);
                if (stream.A1())
                {
                    a2(q0, rtcpRoute.d().getId(), stream);
                    o4 dtlsTransport = rtcpRoute.d();
                    if (dtlsTransport != null)
                    {
                        dtlsTransport.k1(stream.l1());
                    }
                }
            }
            return null;
        }
        catch (Exception ex)
        {
            String error = zk.e("Could not assign core transport for stream {0}.", stream.getId());
            O0.n(error, ex);
            z4 failure = new z4(a5.ConnectionInternalError, ex);
            failure.f(ex);
            f4(failure, jl.Unset, null);
            return failure;
        }
    }

    /**
     * True when an audio or video stream has no outputs. Any other type throws.
     */
    private boolean q3(kk stream)
    {
        if (c6.a(stream.getType(), MediaKind.Audio))
        {
            return c6.h(stream, e1.class).r() == null || h.d(c6.h(stream, e1.class).r()) == 0;
        }
        if (!c6.a(stream.getType(), MediaKind.Video))
        {
            throw new RuntimeException(new Exception("Cannot test whether a stream other than of type Audio and Video has null outputs"));
        }
        return c6.h(stream, im.class).r() == null || h.d(c6.h(stream, im.class).r()) == 0;
    }

    /**
     * Unless the bundle policy is Disabled, every audio and video stream is set to
     * h5(cc.Negotiated).
     */
    private void q4()
    {
        synchronized (n)
        {
            if (!c6.a(super.J0(), BundlePolicy.Disabled))
            {
                for (kk stream : Z0())
                {
                    if (c6.a(stream.getType(), MediaKind.Audio))
                    {
                        ((e1) stream).h5(cc.Negotiated);
                    }
                    else if (c6.a(stream.getType(), MediaKind.Video))
                    {
                        ((im) stream).h5(cc.Negotiated);
                    }
                }
            }
        }
    }

    private z4 r2(l8 gatherer, l8 secondaryGatherer, i6<w2> coreHolder, i6<w2> rtcpCoreHolder, boolean noRtcp,
                  boolean useDtls, int index)
    {
        try
        {
            coreHolder.b(null);
            rtcpCoreHolder.b(null);
            if (gatherer == null)
            {
                l8 newGatherer = new l8(n, i0, l2(index), X2());
                j8 gatherOptions = newGatherer.N();
                a9[] servers = gatherOptions.h();
                CandidateFilter gatherPolicy = gatherOptions.d();
                String serverDescription;
                if (servers != null && h.d(servers) != 0)
                {
                    String[] urls = new String[h.d(servers)];
                    for (int serverIndex = 0; serverIndex < h.d(servers); serverIndex++)
                    {
                        String url = servers[serverIndex].o();
                        if (url == null)
                        {
                            url = "";
                        }
                        urls[serverIndex] = url;
                    }
                    serverDescription = zk.a(h.d(urls) == 1 ? "server: " : "servers: ", zk.t(", ", urls));
                }
                else
                {
                    serverDescription = "no stun or turn servers";
                }
                String policyName = c6.a(gatherPolicy, CandidateFilter.All) ? "All" : c6.a(gatherPolicy, CandidateFilter.NoHost) ? "No host" : "Relay only";
                O0.a(zk.g("Prepared Gatherer {0} with gather policy {1} and {2}.", newGatherer.I(), policyName, serverDescription));
                g9 iceTransport = new g9(n, super.getId(), i0, S2());
                iceTransport.E1(P2());
                v1 bundleTransport = new v1(iceTransport, null);
                g6.a(D, bundleTransport.p(), bundleTransport);
                if (useDtls)
                {
                    o4 dtlsTransport = new o4(n, super.getId(), iceTransport, V2(), G, P, O, N, f0);
                    bundleTransport.B(dtlsTransport);
                    coreHolder.b(new w2(n, super.getId(), i0, newGatherer, iceTransport, dtlsTransport, bundleTransport));
                }
                else
                {
                    coreHolder.b(new w2(n, super.getId(), i0, newGatherer, iceTransport, null, bundleTransport));
                }
                HashMap<String, l8> gatherers = S;
                g6.c(gatherers);
                g6.g(gatherers, coreHolder.a().e().I(), coreHolder.a().e());
                // The first call of each pair is e0, which the shutdown paths also use. m follows
                // it, and d0 then l follow the same pattern.
                coreHolder.a().e().e0(new IdentifiedCallback<l8>()
                {
                    @Override
                    public void invoke(l8 result)
                    {
                        Connection.this.processGathererStateChange(result);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processGathererStateChange";
                    }
                });
                coreHolder.a().e().m(new IdentifiedCallback<l8>()
                {
                    @Override
                    public void invoke(l8 result)
                    {
                        Connection.this.processGathererStateChange(result);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processGathererStateChange";
                    }
                });
                coreHolder.a().e().d0(new IdentifiedBiCallback<l8, d8>()
                {
                    @Override
                    public void invoke(l8 source, d8 candidate)
                    {
                        Connection.this.processNewLocalCandidate(source, candidate);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processNewLocalCandidate";
                    }
                });
                coreHolder.a().e().l(new IdentifiedBiCallback<l8, d8>()
                {
                    @Override
                    public void invoke(l8 source, d8 candidate)
                    {
                        Connection.this.processNewLocalCandidate(source, candidate);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processNewLocalCandidate";
                    }
                });
                // The RTCP core is derived from the RTP core through b(...) when DTLS is used and
                // through a() otherwise. It gets its own gatherer entry in S.
                if (!noRtcp)
                {
                    if (useDtls)
                    {
                        rtcpCoreHolder.b(coreHolder.a().b(V2(), G, P, O, N, f0));
                    }
                    else
                    {
                        rtcpCoreHolder.b(coreHolder.a().a());
                    }
                    HashMap<String, l8> rtcpGatherers = S;
                    g6.c(rtcpGatherers);
                    g6.g(rtcpGatherers, rtcpCoreHolder.a().e().I(), rtcpCoreHolder.a().e());
                    rtcpCoreHolder.a().e().e0(new IdentifiedCallback<l8>()
                    {
                        @Override
                        public void invoke(l8 result)
                        {
                            Connection.this.processGathererStateChange(result);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processGathererStateChange";
                        }
                    });
                    rtcpCoreHolder.a().e().m(new IdentifiedCallback<l8>()
                    {
                        @Override
                        public void invoke(l8 result)
                        {
                            Connection.this.processGathererStateChange(result);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processGathererStateChange";
                        }
                    });
                    rtcpCoreHolder.a().e().d0(new IdentifiedBiCallback<l8, d8>()
                    {
                        @Override
                        public void invoke(l8 source, d8 candidate)
                        {
                            Connection.this.processNewLocalCandidate(source, candidate);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processNewLocalCandidate";
                        }
                    });
                    rtcpCoreHolder.a().e().l(new IdentifiedBiCallback<l8, d8>()
                    {
                        @Override
                        public void invoke(l8 source, d8 candidate)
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
            a2(J, coreHolder.a().e().I(), coreHolder.a());
            HashMap<String, g9> iceTransports = X;
            g6.c(iceTransports);
            g6.g(iceTransports, coreHolder.a().f().getId(), coreHolder.a().f());
            HashMap<String, w2> coresByIce = I;
            g6.c(coresByIce);
            g6.g(coresByIce, coreHolder.a().f().getId(), coreHolder.a());
            coreHolder.a().f().z1(new IdentifiedCallback<g9>()
            {
                @Override
                public void invoke(g9 transport)
                {
                    Connection.this.processIceTransportStateChange(transport);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processIceTransportStateChange";
                }
            });
            coreHolder.a().f().Q0(new IdentifiedCallback<g9>()
            {
                @Override
                public void invoke(g9 transport)
                {
                    Connection.this.processIceTransportStateChange(transport);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processIceTransportStateChange";
                }
            });
            coreHolder.a().f().x1(new IdentifiedBiCallback<g9, e8>()
            {
                @Override
                public void invoke(g9 transport, e8 candidatePair)
                {
                    Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.Connection.processActiveCandidatePairChange";
                }
            });
            coreHolder.a().f().O0(new IdentifiedBiCallback<g9, e8>()
            {
                @Override
                public void invoke(g9 transport, e8 candidatePair)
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
                HashMap<String, o4> dtlsTransports = Q;
                g6.c(dtlsTransports);
                g6.g(dtlsTransports, coreHolder.a().d().getId(), coreHolder.a().d());
                HashMap<String, w2> coresByDtls = H;
                g6.c(coresByDtls);
                g6.g(coresByDtls, coreHolder.a().d().getId(), coreHolder.a());
                coreHolder.a().d().g1(new IdentifiedCallback<o4>()
                {
                    @Override
                    public void invoke(o4 transport)
                    {
                        Connection.this.processDtlsTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processDtlsTransportStateChange";
                    }
                });
                coreHolder.a().d().E0(new IdentifiedCallback<o4>()
                {
                    @Override
                    public void invoke(o4 transport)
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
            g0.add(coreHolder.a());
            if (rtcpCoreHolder.a() != null)
            {
                a2(J, rtcpCoreHolder.a().e().I(), rtcpCoreHolder.a());
                HashMap<String, g9> rtcpIceTransports = X;
                g6.c(rtcpIceTransports);
                g6.g(rtcpIceTransports, rtcpCoreHolder.a().f().getId(), rtcpCoreHolder.a().f());
                HashMap<String, w2> rtcpCoresByIce = I;
                g6.c(rtcpCoresByIce);
                g6.g(rtcpCoresByIce, rtcpCoreHolder.a().f().getId(), rtcpCoreHolder.a());
                rtcpCoreHolder.a().f().z1(new IdentifiedCallback<g9>()
                {
                    @Override
                    public void invoke(g9 transport)
                    {
                        Connection.this.processIceTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processIceTransportStateChange";
                    }
                });
                rtcpCoreHolder.a().f().Q0(new IdentifiedCallback<g9>()
                {
                    @Override
                    public void invoke(g9 transport)
                    {
                        Connection.this.processIceTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processIceTransportStateChange";
                    }
                });
                rtcpCoreHolder.a().f().x1(new IdentifiedBiCallback<g9, e8>()
                {
                    @Override
                    public void invoke(g9 transport, e8 candidatePair)
                    {
                        Connection.this.processActiveCandidatePairChange(transport, candidatePair);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processActiveCandidatePairChange";
                    }
                });
                rtcpCoreHolder.a().f().O0(new IdentifiedBiCallback<g9, e8>()
                {
                    @Override
                    public void invoke(g9 transport, e8 candidatePair)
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
                    HashMap<String, o4> rtcpDtlsTransports = Q;
                    g6.c(rtcpDtlsTransports);
                    g6.g(rtcpDtlsTransports, rtcpCoreHolder.a().d().getId(), rtcpCoreHolder.a().d());
                    HashMap<String, w2> rtcpCoresByDtls = H;
                    g6.c(rtcpCoresByDtls);
                    g6.g(rtcpCoresByDtls, rtcpCoreHolder.a().d().getId(), rtcpCoreHolder.a());
                    rtcpCoreHolder.a().d().g1(new IdentifiedCallback<o4>()
                    {
                        @Override
                        public void invoke(o4 transport)
                        {
                            Connection.this.processDtlsTransportStateChange(transport);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.Connection.processDtlsTransportStateChange";
                        }
                    });
                    rtcpCoreHolder.a().d().E0(new IdentifiedCallback<o4>()
                    {
                        @Override
                        public void invoke(o4 transport)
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
                j0.add(rtcpCoreHolder.a());
            }
            return null;
        }
        catch (Exception ex)
        {
            // A failure clears S, g0, j0, I, H, Q and X entirely. Cores built earlier in the same
            // s2 loop are therefore dropped as well.
            coreHolder.b(null);
            rtcpCoreHolder.b(null);
            S.clear();
            g0.clear();
            j0.clear();
            I.clear();
            H.clear();
            Q.clear();
            X.clear();
            String error = zk.e("Could not build core transport for connection {0}.", super.getId());
            O0.n(error, ex);
            z4 failure = new z4(a5.ConnectionInternalError, ex);
            failure.f(ex);
            return failure;
        }
    }

    /**
     * Applies the remote DTLS parameters from the first registered stream after i.e. Only a core
     * whose DTLS role is Server calls q1() here. u2 calls q1() again for every DTLS core once ICE
     * connects. Problems are reported through f4 and not thrown.
     */
    private void r3(g9 iceTransport)
    {
        jl faultedKind = jl.Unset;
        a5 failureType = a5.ConnectionInternalError;
        String error = null;
        i6 holder = new i6<>(null);
        boolean found = g6.h(I, iceTransport.getId(), holder);
        w2 coreTransport = (w2) holder.a();
        o4 dtlsTransport;
        if (found && coreTransport != null)
        {
            dtlsTransport = coreTransport.d();
        }
        else
        {
            dtlsTransport = null;
        }
        if (dtlsTransport != null)
        {
            i6 streamsHolder = new i6<>(null);
            boolean streamsFound = g6.h(r0, iceTransport.getId(), streamsHolder);
            ArrayList<kk> streams = (ArrayList<kk>) streamsHolder.a();
            l4 remoteDtlsParameters;
            if (streamsFound && i.d(streams) >= 1)
            {
                i.e(streams);
                remoteDtlsParameters = streams.get(0).x1();
                if (remoteDtlsParameters == null)
                {
                    error = zk.e("Remote DTLS parameters are not set for connection {0}. Connection will shut down.",
                        super.getId());
                    faultedKind = jl.DtlsTransport;
                }
            }
            else
            {
                error = zk.e("Core transport {0} cannot start because there are no streams associated with core transport.",
                    coreTransport.g());
                remoteDtlsParameters = null;
            }
            if (error == null)
            {
                try
                {
                    dtlsTransport.o1(remoteDtlsParameters);
                    if (c6.a(dtlsTransport.O0().d(), ConnectionRole.Server))
                    {
                        dtlsTransport.q1();
                    }
                }
                catch (Exception ex)
                {
                    failureType = a5.ConnectionTransportStartError;
                    error = ex.getMessage();
                    faultedKind = jl.DtlsTransport;
                }
            }
        }
        if (error != null)
        {
            f4(new z4(failureType, new Exception(error)), faultedKind,
                !c6.a(faultedKind, jl.Unset) && dtlsTransport != null ? dtlsTransport.getId() : zk.a);
        }
    }

    /**
     * Removes DTLS from the cores of every stream that does not support it (A1 false). The
     * transports are collected first and closed after the loop. Each is dropped from q0, flagged
     * (j1(true)), unregistered, then F0() and r1() are called. rtpCore.h() and rtcpCore.h() run
     * for those streams inside the loop.
     */
    private void r4()
    {
        synchronized (n)
        {
            ArrayList<o4> dtlsTransports = new ArrayList<>();
            for (kk stream : Z0())
            {
                if (!stream.A1())
                {
                    O0.a(zk.f("DTLS encryption is not supported for {0} stream {1}. DTLS transport will be disabled.",
                        c6.a(stream.getType(), MediaKind.Audio) ? "audio" : c6.a(stream.getType(), MediaKind.Video) ? "video" : "data",
                        stream.getId()));
                    w2 rtpCore = stream.j1();
                    w2 rtcpCore = stream.i1();
                    if (rtpCore != null)
                    {
                        o4 dtlsTransport = rtpCore.d();
                        if (dtlsTransport != null)
                        {
                            dtlsTransports.add(dtlsTransport);
                        }
                        rtpCore.h();
                    }
                    if (rtcpCore != null)
                    {
                        o4 dtlsTransport = rtcpCore.d();
                        if (dtlsTransport != null)
                        {
                            dtlsTransports.add(dtlsTransport);
                        }
                        rtcpCore.h();
                    }
                }
            }
            for (o4 dtlsTransport : dtlsTransports)
            {
                g6.f(q0, dtlsTransport.getId());
                dtlsTransport.j1(true);
                dtlsTransport.g1(new IdentifiedCallback<o4>()
                {
                    @Override
                    public void invoke(o4 transport)
                    {
                        Connection.this.processDtlsTransportStateChange(transport);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.processDtlsTransportStateChange";
                    }
                });
                dtlsTransport.F0();
                dtlsTransport.r1();
            }
        }
    }

    /**
     * Decides how many cores to build and which stream uses which core. A Balanced policy throws.
     * MaxBundle builds one core and forces RTCP multiplexing (Z3 Required). Any other policy
     * builds one core per stream. If bundle groups exist and the policy is not Disabled, it builds
     * one core per group instead and forces multiplexing. Any exception becomes a
     * ConnectionInvalidArchitecture failure rather than being thrown.
     */
    private z4 s2(t1[] bundleGroups)
    {
        try
        {
            e1[] audioStreams = h3(MediaKind.Audio).toArray(new e1[0]);
            im[] videoStreams = h3(MediaKind.Video).toArray(new im[0]);
            k3[] dataStreams = h3(MediaKind.Application).toArray(new k3[0]);
            if (c6.a(super.J0(), BundlePolicy.Balanced))
            {
                throw new RuntimeException(new Exception("Balanced Bundle Policy is not supported."));
            }
            boolean multiplexed;
            int coreCount;
            if (c6.a(super.J0(), BundlePolicy.MaxBundle))
            {
                Z3(uc.Required);
                multiplexed = true;
                coreCount = 1;
            }
            else
            {
                coreCount = h.d(audioStreams) + h.d(videoStreams) + h.d(dataStreams);
                multiplexed = c6.a(Y2(), uc.Required);
                if (bundleGroups != null && h.d(bundleGroups) > 0 && !c6.a(super.J0(), BundlePolicy.Disabled))
                {
                    coreCount = h.d(bundleGroups);
                    multiplexed = true;
                }
            }
            // RTCP cores are built only without multiplexing, one per audio or video stream. They
            // are paired with cores by index, not by stream type. Example: policy Disabled, Y2()
            // not Required, streams in the order data, audio, video. Then coreCount is 3 and
            // rtcpCoreCount is 2. Cores 0 and 1 get RTCP cores, so the data stream's core has one
            // and the video stream at index 2 has none.
            int rtcpCoreCount = !multiplexed ? h.d(videoStreams) + h.d(audioStreams) : 0;
            w2[] coreTransports = new w2[coreCount];
            w2[] rtcpCoreTransports = new w2[rtcpCoreCount];
            boolean useDtls = false;
            // DTLS is built for every core as soon as any stream needs it (A1). r4 later strips it
            // from the cores of the streams that do not.
            for (kk stream : Z0())
            {
                useDtls = useDtls || stream.A1();
            }
            w2 coreTransport = null;
            w2 rtcpCoreTransport = null;
            z4 failure = null;
            for (int index = 0; index < h.d(coreTransports); index++)
            {
                // With rtcpCoreCount 2, indices 0 and 1 build an RTCP core and index 2 does not.
                // With a count of 0, every index sets noRtcp.
                boolean noRtcp = index > h.d(rtcpCoreTransports) - 1;
                // The holders start with the previous iteration's cores, but r2 resets both to
                // null first, so every index gets fresh cores.
                i6 coreHolder = new i6<>(coreTransport);
                i6 rtcpCoreHolder = new i6<>(rtcpCoreTransport);
                failure = d2(null, null, coreHolder, rtcpCoreHolder, noRtcp, useDtls, index);
                coreTransport = (w2) coreHolder.a();
                rtcpCoreTransport = (w2) rtcpCoreHolder.a();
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
            // Stream-to-core mapping. With Disabled, stream i uses core i and is its own primary.
            // With MaxCompatibility and bundle groups, every stream uses core 0 with primary 0.
            // Streams whose B0() differs from the first mid of the first group are marked
            // K1(true). With MaxCompatibility and no groups, stream i uses core i with primary
            // core 0. With MaxBundle, every stream uses core 0 (coreIndex is never changed) with
            // primary 0, and the same K1 marking applies when groups exist.
            for (int streamIndex = 0; streamIndex < h.d(Z0()); streamIndex++)
            {
                kk stream = Z0()[streamIndex];
                if (!c6.a(super.J0(), BundlePolicy.Disabled) && !c6.a(super.J0(), BundlePolicy.Balanced))
                {
                    if (c6.a(super.J0(), BundlePolicy.MaxCompatibility))
                    {
                        if (bundleGroups != null && h.d(bundleGroups) > 0)
                        {
                            String[] mids = bundleGroups[0].c();
                            if (!c6.a(stream.B0(), mids[0]))
                            {
                                stream.K1(true);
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
                    else if (c6.a(super.J0(), BundlePolicy.MaxBundle))
                    {
                        if (bundleGroups != null)
                        {
                            String[] mids = bundleGroups[0].c();
                            if (!c6.a(stream.B0(), mids[0]))
                            {
                                stream.K1(true);
                            }
                        }
                        primaryIndex = 0;
                    }
                }
                else
                {
                    primaryIndex = streamIndex;
                    coreIndex = primaryIndex;
                }
                w2 streamCore = coreTransports[coreIndex];
                // Under any bundling the RTCP array is empty, so streamRtcpCore is null.
                w2 streamRtcpCore = coreIndex < h.d(rtcpCoreTransports) ? rtcpCoreTransports[coreIndex] : null;
                if (!c6.a(stream.getType(), MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
                {
                    if (c6.a(stream.getType(), MediaKind.Application))
                    {
                        failure = e2((k3) stream, streamCore, coreTransports[primaryIndex]);
                    }
                }
                else
                {
                    failure = f2(stream, streamCore, streamRtcpCore, coreTransports[primaryIndex]);
                }
                // Any stream whose m1() is not Disabled gets a fresh S1 value. W2() may generate
                // the certificate and its fingerprints at this point.
                if (!c6.a(stream.m1(), y4.Disabled))
                {
                    stream.S1(new l4(ConnectionRole.Auto, W2(), b3()));
                }
                if (failure != null)
                {
                    return failure;
                }
                // Y0() runs only for a stream whose transports were built without a failure. A
                // failure returns before the remaining streams are handled.
                stream.Y0();
            }
            return null;
        }
        catch (Exception ex)
        {
            return new z4(a5.ConnectionInvalidArchitecture, ex);
        }
    }

    /**
     * Builds all cores and starts gathering on each RTP core in g0. On the first failure the
     * connection moves to Failing and then Failed, unless it is already Closing or Closed; false
     * is returned either way.
     */
    private boolean s3(t1[] bundleGroups)
    {
        synchronized (n)
        {
            z4 failure = g2(bundleGroups);
            if (failure != null && !c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Closing))
            {
                if (D1(ConnectionState3.Failing, failure))
                {
                    O0.error(zk.e("Connection: internal transports could not be initialised: {0}", failure.b()));
                    super.C1(ConnectionState3.Failed);
                }
                return false;
            }
            if (failure != null)
            {
                return false;
            }
            for (w2 coreTransport : g0)
            {
                z4 gatherFailure = j2(coreTransport);
                if (gatherFailure != null && !c6.a(super.Y0(), ConnectionState3.Closed) && !c6.a(super.Y0(), ConnectionState3.Closing))
                {
                    if (D1(ConnectionState3.Failing, gatherFailure))
                    {
                        O0.error(zk.e("Cannot start gathering: {0}", gatherFailure.b()));
                        super.C1(ConnectionState3.Failed);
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
     * happens and nothing is rescheduled here. When all are down, g0 and j0 are cleared, Z0() runs
     * on every stream, and Closing becomes Closed while Failing becomes Failed.
     */
    private void verifyGatherersDown(og timer)
    {
        synchronized (n)
        {
            if (!c6.a(super.Y0(), ConnectionState3.Failed) && !c6.a(super.Y0(), ConnectionState3.Closed))
            {
                HashMap<String, l8> gatherers = S;
                boolean allDown = true;
                if (gatherers != null)
                {
                    for (String gathererId : g6.d(gatherers))
                    {
                        HashMap<String, l8> current = S;
                        g6.c(current);
                        l8 gatherer = current.get(gathererId);
                        // While the connection is Failing, every gatherer counts as down whatever
                        // its own state.
                        if (!c6.a(gatherer.P(), IceConnectionState.Closed) && !c6.a(gatherer.P(), IceConnectionState.Failed) && !c6.a(super.Y0(), ConnectionState3.Failing))
                        {
                            allDown = false;
                            continue;
                        }
                        gatherer.d0(new IdentifiedBiCallback<l8, d8>()
                        {
                            @Override
                            public void invoke(l8 source, d8 candidate)
                            {
                                Connection.this.processNewLocalCandidate(source, candidate);
                            }

                            @Override
                            public String getId()
                            {
                                return "fm.icelink.Connection.processNewLocalCandidate";
                            }
                        });
                        gatherer.e0(new IdentifiedCallback<l8>()
                        {
                            @Override
                            public void invoke(l8 result)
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
                if (allDown)
                {
                    g0.clear();
                    j0.clear();
                    for (kk stream : p0.i())
                    {
                        stream.Z0();
                    }
                    if (c6.a(super.Y0(), ConnectionState3.Closing))
                    {
                        super.C1(ConnectionState3.Closed);
                    }
                    else if (c6.a(super.Y0(), ConnectionState3.Failing))
                    {
                        super.C1(ConnectionState3.Failed);
                    }
                    O0.a("Connection shut down.");
                }
            }
        }
    }

    /**
     * An ICE close that is not expected (a1() false) while super.T0() is false fails the
     * connection. Otherwise D3 continues the teardown. Only an a1() transport leaves X, so p4
     * keeps counting any others.
     */
    private void t2(g9 iceTransport)
    {
        if (!super.T0() && !iceTransport.a1())
        {
            f4(new z4(a5.ConnectionTransportClosed,
                new Exception("IceTransport shut down unexpectedly. Connection will shut down.")), jl.IceTransport,
                iceTransport.getId());
        }
        else
        {
            if (iceTransport.a1())
            {
                g6.f(X, iceTransport.getId());
            }
            D3(iceTransport);
        }
    }

    /**
     * Sets the defaults and adopts the initial streams. The stream step R3 runs last because each
     * stream takes X2() and super.J0() from the state set here.
     */
    private void t3(kk[] streams)
    {
        ga.h();
        e0 = new og(new IdentifiedCallback<og>()
        {
            @Override
            public void invoke(og timer)
            {
                Connection.this.logRTT(timer);
            }

            @Override
            public String getId()
            {
                return "fm.icelink.Connection.logRTT";
            }
        }, 0, 60000, og.u(), og.u());
        a0 = J2();
        i0 = new pg(n);
        Z3(uc.Required);
        X3(new u8());
        V3(new a[]{a.IPv4, a.IPv6});
        // d4(1000), e4(5), b4(5) and c4(2000) set J0, M0, H0 and I0. l2 reads them back as j3() =
        // 2000, k3() = 1000, o3() = 5 and i3() = 5, in that argument order, for every gatherer.
        d4(1000);
        e4(5);
        b4(5);
        c4(2000);
        Y3(IceRole.Controlling);
        // Eight bytes filled by pa.d become W through m1.t. W is passed unchanged to every K1 call
        // in j4.
        byte[] tieBreakerBytes = new byte[8];
        pa.d(tieBreakerBytes);
        W = m1.t(tieBreakerBytes, 0, false);
        R3(streams, false);
    }

    /**
     * Decides whether a renegotiated remote description can replace the existing one. Whether mids
     * are present is judged from the first media section of each description only. Mixing the two
     * forms is refused.
     */
    static boolean t4(lj newDescription, lj existingDescription)
    {
        int newStreamsCount = h.d(newDescription.c().getMediaDescriptions());
        int existingStreamsCount = h.d(existingDescription.c().getMediaDescriptions());
        boolean newHasMid = newDescription.c().getMediaDescriptions()[0].getMediaStreamId() != null;
        boolean existingHasMid = existingDescription.c().getMediaDescriptions()[0].getMediaStreamId() != null;
        if (newHasMid && !existingHasMid || !newHasMid && existingHasMid)
        {
            if (newHasMid)
            {
                qa.c("Attempted to renegotiate session, where the existing remote description did not contain SDP mid attributes, but the new remote description contains SDP mid attributes.");
                return false;
            }
            qa.c("Attempted to renegotiate session, where the existing remote description contained SDP mid attributes, but the new remote description did not contain SDP mid attributes.");
            return false;
        }
        // With equal stream counts the result is true when neither description uses mids, or when
        // every new mid appears among the existing mids. Order does not matter: existing {"0","1"}
        // and new {"1","0"} match. When counts or mids differ, the bundle-group test below
        // decides.
        if (newStreamsCount == existingStreamsCount)
        {
            String[] existingMids = new String[newStreamsCount];
            String[] newMids = new String[newStreamsCount];
            if (!newHasMid && !existingHasMid)
            {
                return true;
            }
            for (int streamIndex = 0; streamIndex < newStreamsCount; streamIndex++)
            {
                fm.icelink.sdp.MediaStreamIdAttribute newMidField = newDescription.c().getMediaDescriptions()[streamIndex].getMediaStreamId();
                if (newMidField != null)
                {
                    // newHasMid is false here, so the first section had no mid but a later one
                    // does. The description is refused.
                    if (!newHasMid)
                    {
                        qa.c("Attempted to renegotiate session, where the remote description contains SDP mid attributes for some but not for all the streams.");
                        return false;
                    }
                    newMids[streamIndex] = newMidField.getIdentifier();
                }
                else if (newHasMid)
                {
                    qa.c("Attempted to renegotiate session, where the remote description contains SDP mid attributes for some but not for all the streams.");
                    return false;
                }
                fm.icelink.sdp.MediaStreamIdAttribute existingMidField = existingDescription.c().getMediaDescriptions()[streamIndex].getMediaStreamId();
                if (existingMidField != null)
                {
                    existingMids[streamIndex] = existingMidField.getIdentifier();
                }
            }
            boolean midsMatched = true;
            for (int streamIndex = 0; streamIndex < newStreamsCount; streamIndex++)
            {
                String midValue = newMids[streamIndex];
                boolean midExists = false;
                for (int otherIndex = 0; otherIndex < newStreamsCount; otherIndex++)
                {
                    if (c6.a(existingMids[otherIndex], midValue))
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
        fm.icelink.sdp.BundleGroup[] existingBundleGroups = existingDescription.c().getBundleGroups();
        fm.icelink.sdp.BundleGroup[] newBundleGroups = newDescription.c().getBundleGroups();
        // Changing the stream set is allowed only with exactly one bundle group on each side. The
        // group's tagged section must also keep its mid. Example: a group tagged "0" that gains a
        // third stream passes only if the new group is still tagged "0".
        if (h.d(existingBundleGroups) != 1 || h.d(newBundleGroups) != 1)
        {
            qa.c("Attempted to renegotiate session by changing number of streams, where bundling is either not supported or number of bundle groups is greater than 1.");
            return false;
        }
        String existingTag = existingBundleGroups[0].getPrimary().getMediaStreamId().getIdentifier();
        String newTag = newBundleGroups[0].getPrimary().getMediaStreamId().getIdentifier();
        if (!c6.a(existingTag, newTag))
        {
            qa.c(zk.f("Attempted to renegotiate session by changing the stream in tagged m section. Existing {0}, now is {1}.",
                existingTag, newTag));
            return false;
        }
        return true;
    }

    /**
     * Starts the upper layers when an ICE transport first connects. A core with DTLS only starts
     * the DTLS handshake (q1()), and its streams start later from processDtlsTransportStateChange.
     * Without DTLS, a data stream or any other unsupported type fails the connection and stops the
     * loop.
     */
    private void u2(g9 iceTransport)
    {
        jl faultedKind = jl.Unset;
        a5 failureType = a5.ConnectionInternalError;
        String error = null;
        i6 holder = new i6<>(null);
        boolean found = g6.h(I, iceTransport.getId(), holder);
        w2 coreTransport = (w2) holder.a();
        o4 dtlsTransport;
        if (found && coreTransport != null)
        {
            dtlsTransport = coreTransport.d();
        }
        else
        {
            dtlsTransport = null;
        }
        if (dtlsTransport != null)
        {
            try
            {
                dtlsTransport.q1();
            }
            catch (Exception ex)
            {
                failureType = a5.ConnectionTransportStartError;
                error = ex.getMessage();
                faultedKind = jl.DtlsTransport;
            }
        }
        else
        {
            i6 streamsHolder = new i6<>(null);
            boolean streamsFound = g6.h(r0, iceTransport.getId(), streamsHolder);
            ArrayList<kk> streams = (ArrayList<kk>) streamsHolder.a();
            if (streamsFound)
            {
                O0.a(zk.e("ICE transport {0} connected. Starting remaining transports on associated streams.",
                    iceTransport.getId()));
                for (kk stream : streams)
                {
                    if (!c6.a(stream.getType(), MediaKind.Audio) && !c6.a(stream.getType(), MediaKind.Video))
                    {
                        if (c6.a(stream.getType(), MediaKind.Application))
                        {
                            f4(new z4(a5.ConnectionInvalidArchitecture,
                                new Exception(zk.e("Data streams must use DTLS, but no DTLS transport has been prepared.",
                                    stream.getType().toString()))), jl.DtlsTransport, zk.a);
                        }
                        else
                        {
                            f4(new z4(a5.ConnectionInvalidArchitecture,
                                new Exception(zk.e("Unsupported data stream type {0}.", stream.getType().toString()))),
                                jl.DtlsTransport, zk.a);
                        }
                        return;
                    }
                    w2 rtcpRoute = stream.i1();
                    w2 rtpRoute = stream.j1();
                    // With a separate RTCP component, both ICE transports must have connected.
                    if (stream.i1() != null)
                    {
                        if (!c6.a(rtpRoute.f().l1(), IceState.Connected) && !c6.a(rtpRoute.f().l1(), IceState.Disconnected)
                            || !c6.a(rtcpRoute.f().l1(), IceState.Connected) && !c6.a(rtcpRoute.f().l1(), IceState.Disconnected))
                        {
                            continue;
                        }
                    }
                    z2 localKey = stream.q1();
                    z2 remoteKey = stream.v1();
                    z2 localSalt = stream.r1();
                    z2 remoteSalt = stream.w1();
                    // All four SDES values must be present. The profile is gk.a of the first entry
                    // in l1(), or x4.Null when the list is empty.
                    if (localKey != null && remoteKey != null && localSalt != null && remoteSalt != null)
                    {
                        x4[] srtpProfiles = stream.l1();
                        h4(stream, gk.a(srtpProfiles != null && h.d(srtpProfiles) > 0 ? srtpProfiles[0] : x4.Null),
                            localKey, localSalt, remoteKey, remoteSalt);
                        continue;
                    }
                    if (!c6.a(stream.k1(), x4.Null))
                    {
                        // Example: local key and salt set but remote salt null gives "remote".
                        // Neither side complete gives "local and remote".
                        String missing = localKey != null && localSalt != null || remoteKey != null && remoteSalt != null
                            ? localKey != null && localSalt != null ? "remote" : "local" : "local and remote";
                        f4(new z4(a5.ConnectionInvalidArchitecture,
                            new Exception(zk.g("SDES is in use for stream {0} of type {1}. But {2} attributes are missing",
                                stream.getId(), stream.getType().toString(), missing))), jl.SrtpTransport, zk.a);
                        return;
                    }
                    // Reached only when k1() is x4.Null and the SDES values are incomplete. The
                    // stream starts with profile 0 and no keys.
                    h4(stream, 0, null, null, null, null);
                }
            }
        }
        if (error != null)
        {
            f4(new z4(failureType, new Exception(error)), faultedKind,
                !c6.a(faultedKind, jl.Unset) && dtlsTransport != null ? dtlsTransport.getId() : zk.a);
        }
    }

    /**
     * Logs a round-trip time only when k1() is not -1. The relay time is logged only when both
     * values are known.
     */
    private void u3(g9 iceTransport, MediaKind mediaKind, boolean primary)
    {
        if (iceTransport != null)
        {
            int rtt = iceTransport.k1();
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
            if (c6.a(mediaKind, MediaKind.Audio))
            {
                mediaType = "Audio";
            }
            else if (c6.a(mediaKind, MediaKind.Application))
            {
                mediaType = "Data";
            }
            else if (c6.a(mediaKind, MediaKind.Video))
            {
                mediaType = "Video";
            }
            else
            {
                mediaType = "Undefined";
            }
            if (rtt != -1)
            {
                O0.a(zk.o("Round Trip Time on the {3} IceTransport {0} for {2} stream is {1} ms.",
                    new Object[]{id, n9.a(rtt), mediaType, transmissionType}));
                int relayRtt = iceTransport.j1();
                if (relayRtt != -1)
                {
                    O0.a(zk.o("Round Trip Time to the relay server on the {3} IceTransport {0} for {2} stream is {1} ms.",
                        new Object[]{id, n9.a(relayRtt), mediaType, transmissionType}));
                }
            }
        }
    }

    private void v2(g9 iceTransport)
    {
        if (!super.T0())
        {
            O0.a(zk.e("Connectivity currently not available with peer for connection {0}.", super.getId()));
        }
    }

    /**
     * Bundled streams are skipped, so a shared core is logged once, through the stream that owns
     * it.
     */
    private void logRTT(og timer)
    {
        for (kk stream : p0.i())
        {
            if (!stream.h1())
            {
                w2 rtpCore = stream.j1();
                if (rtpCore != null)
                {
                    u3(rtpCore.f(), stream.getType(), true);
                }
                w2 rtcpCore = stream.i1();
                if (rtcpCore != null)
                {
                    u3(rtcpCore.f(), stream.getType(), false);
                }
            }
        }
    }

    /**
     * Re-enables the receivers (V(true)) of every audio and video stream on an ICE transport that
     * connected again.
     */
    private void w2(g9 iceTransport)
    {
        i6 holder = new i6<>(null);
        boolean found = g6.h(r0, iceTransport.getId(), holder);
        ArrayList<kk> streams = (ArrayList<kk>) holder.a();
        if (found)
        {
            for (kk stream : streams)
            {
                if (c6.a(stream.getType(), MediaKind.Audio))
                {
                    kg<y0, p0, q0, w0, x0> rtpTransport = ((e1) stream).U3();
                    if (rtpTransport != null)
                    {
                        gg<y0, p0, q0, w0, x0>[] receivers = rtpTransport.B0();
                        if (receivers != null)
                        {
                            for (gg<y0, p0, q0, w0, x0> receiver : receivers)
                            {
                                receiver.V(true);
                            }
                        }
                    }
                    continue;
                }
                if (c6.a(stream.getType(), MediaKind.Video))
                {
                    kg<dm, tl, ul, am, bm> rtpTransport = ((im) stream).U3();
                    if (rtpTransport != null)
                    {
                        gg<dm, tl, ul, am, bm>[] receivers = rtpTransport.B0();
                        if (receivers != null)
                        {
                            for (gg<dm, tl, ul, am, bm> receiver : receivers)
                            {
                                receiver.V(true);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean w3(t1[] bundleGroups)
    {
        return s3(bundleGroups);
    }

    /**
     * Returns false when the connection is Closed, Failing or Failed. During Closing, a Stopped
     * transport still continues the teardown through F3. A Failed transport fails the connection.
     */
    private boolean x2(o7 transport)
    {
        synchronized (n)
        {
            if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failing) || c6.a(super.Y0(), ConnectionState3.Failed))
            {
                return false;
            }
        }
        if (c6.a(transport.getState(), ServiceState.Started))
        {
            Q3();
        }
        else if (c6.a(transport.getState(), ServiceState.Stopped))
        {
            F3(transport);
        }
        else if (c6.a(transport.getState(), ServiceState.Failed))
        {
            f4(new z4(a5.MediaTransportFailed, new Exception("Media Transport failed.")), jl.MediaTransport, transport.getId());
        }
        return true;
    }

    /**
     * Stops a gatherer only when no core in J still uses it. A stop refused because cores still
     * use it returns false. An exception still returns true after being reported through f4.
     */
    private boolean y2(l8 gatherer)
    {
        try
        {
            i6 holder = new i6<>(null);
            boolean found = g6.h(J, gatherer.I(), holder);
            ArrayList coreTransports = (ArrayList) holder.a();
            if (found && i.d(coreTransports) > 0)
            {
                O0.a(zk.f("A request to stop gatherer {0} has been made; however, {1} transports still use it.", gatherer.I(),
                    n9.a(i.d(coreTransports))));
                return false;
            }
            O0.a(zk.e("Shutting down gatherer {0}.", gatherer.I()));
            gatherer.r0();
        }
        catch (Exception ex)
        {
            String err = zk.o("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.",
                new Object[0]);
            O0.n(err, ex);
            f4(new z4(a5.ConnectionInvalidArchitecture, ex), jl.Gatherer, gatherer.I());
        }
        return true;
    }

    /**
     * Applies a description once super.f1 accepts it. r4 runs first so DTLS is stripped from
     * streams that do not use it before T3 can start cores through c2. An offer moves the
     * signalling state to HaveLocalOffer or HaveRemoteOffer, and an answer moves it to Stable. The
     * promise resolves only after that move. A rejected description fails the whole connection
     * through f4 before the exception is thrown.
     */
    private void y3(lj description, boolean local, sd<lj> promise)
    {
        z4 failure = super.f1(description, local);
        if (failure != null)
        {
            f4(failure, jl.Unset, null);
            if (failure.c() != null)
            {
                throw new RuntimeException(failure.c());
            }
            throw new RuntimeException(new Exception(failure.toString()));
        }
        r4();
        if (local)
        {
            T3(description, true);
            if (description.a())
            {
                super.B1(SignalingState.HaveLocalOffer);
            }
            else
            {
                super.B1(SignalingState.Stable);
            }
        }
        else
        {
            T3(description, false);
            if (description.a())
            {
                super.B1(SignalingState.HaveRemoteOffer);
            }
            else
            {
                super.B1(SignalingState.Stable);
            }
        }
        promise.B(description);
    }

    /**
     * Makes master the render clock for slaves. The master's synchronizers get those of the slaves
     * that have outputs. Every value the master raises through o is forwarded to each slave.
     * Slaves are set i0(false) before the master is set i0(true). A master without synchronizers
     * is only warned about, and values are still forwarded.
     */
    private void z2(t7 master, t7[] slaves)
    {
        u7[] synchronizers = master.i();
        if (synchronizers == null)
        {
            O0.warn(zk.f("Cannot synchronize master {0} stream {1} rendering. Stream outputs do not contain any synchronizers.",
                master.getType().toString(), master.getId()));
        }
        else
        {
            A2(synchronizers, e3(slaves));
        }
        master.o(new Callback2<bl>()
        {
            @Override
            public void invoke(bl value)
            {
                for (t7 slave : slaves)
                {
                    slave.Z(value);
                }
            }
        });
        for (t7 slave : slaves)
        {
            slave.i0(false);
        }
        master.i0(true);
    }

    /**
     * Only Connected, Closing and Failing act on the stream's timers. Timers are scheduled only
     * when f3() is Enabled and the connection is not stopping. Otherwise the same timers are
     * cancelled, so Closing and Failing always cancel.
     */
    private void processBandwidthAdaptationPolicyChanged(kk stream)
    {
        synchronized (n)
        {
            boolean stopping = c6.a(super.Y0(), ConnectionState3.Closing) || c6.a(super.Y0(), ConnectionState3.Failing);
            if (c6.a(super.Y0(), ConnectionState3.Connected) || stopping)
            {
                if (c6.a(stream.getType(), MediaKind.Video))
                {
                    lc videoStream = (im) stream;
                    kg rtpTransport = videoStream.U3();
                    boolean enabled = c6.a(videoStream.f3(), i1.Enabled) && !stopping;
                    if (rtpTransport != null && enabled)
                    {
                        // Timer K is scheduled only for video streams whose O3() is true, but it
                        // is cancelled for every video stream.
                        if (videoStream.O3())
                        {
                            og timer = rtpTransport.K;
                            i0.f(timer);
                        }
                        og timer = rtpTransport.S;
                        i0.f(timer);
                        og secondTimer = rtpTransport.V;
                        i0.f(secondTimer);
                    }
                    else if (rtpTransport != null)
                    {
                        og timer = rtpTransport.K;
                        i0.m(timer);
                        og secondTimer = rtpTransport.S;
                        i0.m(secondTimer);
                        og thirdTimer = rtpTransport.V;
                        i0.m(thirdTimer);
                    }
                }
                else if (c6.a(stream.getType(), MediaKind.Audio))
                {
                    lc audioStream = (e1) stream;
                    kg rtpTransport = audioStream.U3();
                    boolean enabled = c6.a(audioStream.f3(), i1.Enabled) && !stopping;
                    if (rtpTransport != null && enabled)
                    {
                        og timer = rtpTransport.S;
                        i0.f(timer);
                        og secondTimer = rtpTransport.V;
                        i0.f(secondTimer);
                    }
                    else if (rtpTransport != null)
                    {
                        og timer = rtpTransport.S;
                        i0.m(timer);
                        og secondTimer = rtpTransport.V;
                        i0.m(secondTimer);
                    }
                }
            }
        }
    }

    /**
     * Adds a remote candidate. An index at or beyond the stream count throws. Component 1 selects
     * the RTP route j1(), and any other component selects i1(). A bundled stream, or a missing
     * route, adds nothing and resolves the promise with null.
     */
    @Override
    protected void B0(sd<a2> promise, a2 candidate)
    {
        int streamIndex = candidate.d();
        fm.icelink.sdp.ice.CandidateAttribute sdpCandidate = candidate.c();
        if (streamIndex >= h.d(Z0()))
        {
            throw new RuntimeException(new Exception("Candidate received with invalid media index."));
        }
        kk stream = Z0()[streamIndex];
        w2 coreTransport;
        if (sdpCandidate.getComponent() == 1)
        {
            coreTransport = stream.j1();
        }
        else
        {
            coreTransport = stream.i1();
        }
        boolean bundled;
        synchronized (n)
        {
            bundled = stream.h1();
        }
        if (coreTransport != null && !bundled)
        {
            d8 remoteCandidate = d8.g(n, sdpCandidate);
            g9 iceTransport = coreTransport.f();
            if (iceTransport == null)
            {
                throw new RuntimeException(new Exception(zk.g("Could not add SDP candidate '{0}' for {1} stream. No Ice transport has been prepared.",
                    sdpCandidate.toString(), stream.getType().toString(), n9.a(Integer.valueOf(sdpCandidate.getComponent())))));
            }
            iceTransport.R0(remoteCandidate);
            promise.B(candidate);
        }
        else
        {
            promise.B(null);
        }
    }

    /**
     * Creates a local offer. A New connection moves to Initializing. Any state other than New or
     * Connected rejects the promise and returns false. Cores are built and gathering starts only
     * when g0 is empty. A true result does not mean the offer exists yet.
     */
    @Override
    protected boolean C0(sd<lj> promise)
    {
        synchronized (n)
        {
            if (c6.a(super.Y0(), ConnectionState3.New))
            {
                super.C1(ConnectionState3.Initializing);
            }
            else if (!c6.a(super.Y0(), ConnectionState3.Connected))
            {
                promise.a(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
                return false;
            }
            k0.M(F2(), p3(), I2());
            if (i.d(g0) == 0 && !w3(null))
            {
                promise.a(super.M0().c());
                h0 = null;
                L = false;
                K = false;
            }
            else if (!super.d1() && !c6.a(K2(), IceConnectionState.Complete))
            {
                // The offer is created once gathering completes.
                h0 = promise;
                // L marks the parked promise as an offer, so U3 finishes it with m2. U3 rejects it
                // instead if the gathering state reaches Failed, Closing or Closed.
                L = true;
            }
            else
            {
                h0 = null;
                L = false;
                K = false;
                m2(new oj(super.a1(), super.c1(), Y2(), super.J0()), promise);
            }
            return true;
        }
    }

    /**
     * Applies a description to the negotiator and then adjusts the cores. Under MaxBundle the
     * description must carry exactly one bundle group, or this throws. A failure from super.D0 is
     * returned before any candidate or core is touched.
     */
    @Override
    protected z4 D0(lj description, boolean local)
    {
        k0.u();
        if (c6.a(super.J0(), BundlePolicy.MaxBundle))
        {
            fm.icelink.sdp.BundleGroup[] bundleGroups = description.c().getBundleGroups();
            if (bundleGroups == null || h.d(bundleGroups) != 1)
            {
                throw new RuntimeException(new Exception(zk.b("Local bundle policy is set to MaxBundle, but ",
                    local ? "local" : "remote", " description does not indicate support for bundling.")));
            }
        }
        z4 failure = super.D0(description, local);
        if (failure != null)
        {
            return failure;
        }
        // Remote candidates the negotiator already holds are added now that the description is
        // set.
        a2[] candidates = k0.F();
        for (a2 candidate : candidates)
        {
            super.x0(candidate);
        }
        // Each pair from k0.C() is a stream whose RTCP is now multiplexed, together with its
        // sequence number. p2 removes that stream's RTCP core.
        for (kd<kk, Integer> multiplexedStream : k0.C())
        {
            p2(multiplexedStream.a(), multiplexedStream.b().intValue());
        }
        // Bundling is resolved only from an answer or from a local description. o2 disables each
        // core that bundling made redundant. Each stream in bundling.b() is then removed from the
        // ICE and DTLS lists of a primary route that differs from its RTP route. Every one of
        // those streams has its primary route cleared with I1(null).
        if (!description.a() || local)
        {
            kd bundling = s1.d(description, Z0(), local);
            for (ll disabledCore : (ll[]) bundling.a())
            {
                o2((w2) disabledCore.a(), (w2) disabledCore.b(), ((o9) disabledCore.c()).a());
            }
            for (kk stream : (kk[]) bundling.b())
            {
                w2 primaryRoute = stream.f1();
                w2 rtpRoute = stream.j1();
                if (primaryRoute != null && !c6.a(primaryRoute.g(), rtpRoute.g()))
                {
                    g9 iceTransport = primaryRoute.f();
                    o4 dtlsTransport = primaryRoute.d();
                    i6 holder = new i6<>(null);
                    boolean found = iceTransport != null && g6.h(r0, iceTransport.getId(), holder);
                    ArrayList streams = (ArrayList) holder.a();
                    if (found)
                    {
                        streams.remove(stream);
                    }
                    i6 dtlsHolder = new i6<>(streams);
                    boolean dtlsFound = dtlsTransport != null && g6.h(q0, dtlsTransport.getId(), dtlsHolder);
                    ArrayList dtlsStreams = (ArrayList) dtlsHolder.a();
                    if (dtlsFound)
                    {
                        dtlsStreams.remove(stream);
                    }
                }
                stream.I1(null);
            }
        }
        if (!description.b() && !local)
        {
            // Group the streams by synchronization source to synchronize their rendering.
            HashMap map = new HashMap<>();
            for (kk stream : Z0())
            {
                t7 mediaStream = c6.h(stream, t7.class);
                if (mediaStream != null && !mediaStream.e())
                {
                    String key = mediaStream.g0();
                    if (key != null)
                    {
                        i6 holder = new i6<>(null);
                        boolean found = g6.h(map, key, holder);
                        ArrayList group = (ArrayList) holder.a();
                        if (!found)
                        {
                            g6.c(map);
                            group = new ArrayList<>();
                            g6.g(map, key, group);
                        }
                        group.add(mediaStream);
                    }
                }
            }
            for (Iterator iterator = g6.d(map).iterator(); iterator.hasNext();)
            {
                String key = (String) iterator.next();
                g6.c(map);
                ArrayList group = (ArrayList) map.get(key);
                // Only groups with more than one stream are synchronized. After i.e, the first
                // stream is the master. A master without outputs (q3) leaves the whole group
                // unsynchronized.
                if (i.d(group) > 1)
                {
                    i.e(group);
                    t7 master = (t7) group.get(0);
                    if (!q3(c6.h(master, kk.class)))
                    {
                        z2(master, (t7[]) i.f(group, 1, i.d(group) - 1).toArray(new t7[0]));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Closed and Failed are not applied here. For those states the call returns true at once, and
     * C2 applies the state only after the result of i0.o() settles, whether it succeeds or fails.
     * With no scheduler (i0 null), Closed and Failed go straight to super.D1 like every other
     * state. Connected schedules e0, the logRTT timer. Failing and Closing cancel e0 and the
     * connect timeout R.
     */
    @Override
    boolean D1(ConnectionState3 state, z4 failure)
    {
        pg scheduler = i0;
        if (!c6.a(state, ConnectionState3.Closed) && !c6.a(state, ConnectionState3.Failed) || scheduler == null)
        {
            if (c6.a(state, ConnectionState3.Connected))
            {
                scheduler.f(e0);
            }
            else if (c6.a(state, ConnectionState3.Failing) || c6.a(state, ConnectionState3.Closing))
            {
                scheduler.m(R);
                scheduler.m(e0);
            }
            return super.D1(state, failure);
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
        scheduler.o().j(onSuccess).i(onFailure);
        return true;
    }

    /**
     * Raises the candidates held back by processNewLocalCandidate. E is copied and cleared first,
     * so a candidate queued during l1 waits for the next call.
     */
    @Override
    protected void E0()
    {
        a2[] candidates = E.toArray(new a2[0]);
        E.clear();
        for (a2 candidate : candidates)
        {
            l1(candidate);
        }
    }

    /**
     * Sets a local description. A local offer is refused while a remote offer is pending
     * (HaveRemoteOffer). Every exception rejects the promise.
     */
    @Override
    protected void F0(sd<lj> promise, lj description)
    {
        try
        {
            synchronized (n)
            {
                if (description.a() && c6.a(super.X0(), SignalingState.HaveRemoteOffer))
                {
                    throw new RuntimeException(new Exception("Cannot set a local offer when we have a remote offer."));
                }
                y3(description, true, promise);
            }
        }
        catch (Exception ex)
        {
            promise.a(ex);
        }
    }

    public e1[] F2()
    {
        ArrayList<e1> list = new ArrayList<>();
        for (kk stream : Z0())
        {
            if (c6.a(stream.getType(), MediaKind.Audio))
            {
                list.add((e1) stream);
            }
        }
        return list.toArray(new e1[0]);
    }

    public b7<p3, o3> G2()
    {
        return u0;
    }

    /**
     * Applies a remote description. On renegotiation (b() true), streams added and removed by the
     * peer are reconciled first, so s1.b and any cores built by w3 see the final stream set.
     * Renegotiation is allowed from Connected, or from Initializing while no remote description is
     * held yet (k0.G() is null). Every exception rejects the promise instead of propagating.
     */
    @Override
    protected void H0(sd<lj> promise, lj description)
    {
        try
        {
            synchronized (n)
            {
                description.h(k0.E());
                kd newStreams = k0.R(description, F2(), p3(), I2());
                if (description.b())
                {
                    // Tests whether the new description can replace the one held now. V0() still
                    // returns the existing description at this point.
                    t4(description, V0());
                    R3(P3(newStreams, Z2(), a3()), true);
                    n4((Object[]) newStreams.b());
                }
                t1[] bundleGroups = s1.b(description, Z0());
                if ((bundleGroups == null || h.d(bundleGroups) == 0) && c6.a(super.J0(), BundlePolicy.MaxBundle))
                {
                    throw new RuntimeException(new Exception("Local bundle policy is set to MaxBundle, but remote description does not indicate support for bundling."));
                }
                if (c6.a(super.Y0(), ConnectionState3.New))
                {
                    super.C1(ConnectionState3.Initializing);
                }
                else if (!c6.a(super.Y0(), ConnectionState3.Connected) && (!c6.a(super.Y0(), ConnectionState3.Initializing) || k0.G() != null))
                {
                    promise.a(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
                    return;
                }
                // A first-time remote description (b() false) is refused when one is already set.
                if (!description.b() && V0() != null)
                {
                    throw new RuntimeException(new Exception("Remote description is already set."));
                }
                // A remote offer makes this side Controlled; the constructor default is
                // Controlling. When no cores exist yet, cores are built and gathering starts
                // before y3 applies the offer.
                if (description.a())
                {
                    Y3(IceRole.Controlled);
                    if (i.d(g0) == 0 && !w3(bundleGroups))
                    {
                        promise.a(super.M0() == null ? null : super.M0().c());
                    }
                }
                y3(description, false, promise);
            }
        }
        catch (Exception ex)
        {
            promise.a(ex);
        }
    }

    public b7<sk, rk> H2()
    {
        return v0;
    }

    public k3[] I2()
    {
        ArrayList<k3> list = new ArrayList<>();
        for (kk stream : Z0())
        {
            if (c6.a(stream.getType(), MediaKind.Application))
            {
                list.add((k3) stream);
            }
        }
        return list.toArray(new k3[0]);
    }

    /**
     * The candidate's index is remapped through the negotiator, W0().e, after super.J1 has run.
     */
    @Override
    void J1(a2 candidate)
    {
        super.J1(candidate);
        candidate.i(W0().e(candidate.d()));
    }

    public IceConnectionState K2()
    {
        return T;
    }

    a7<Long> L2()
    {
        return w0;
    }

    a7<Long> M2()
    {
        return x0;
    }

    a7<Long> N2()
    {
        return y0;
    }

    public a[] O2()
    {
        return z0;
    }

    public t8 P2()
    {
        return V;
    }

    /**
     * T2() returns this, so the call only returns this connection.
     */
    @Override
    protected p2 Q0()
    {
        T2();
        return this;
    }

    public u8 Q2()
    {
        return A0;
    }

    public IceRole R2()
    {
        return B0;
    }

    public int U2()
    {
        return Z;
    }

    /**
     * Sets the aggregated gathering state and serves any parked promise. T is written under n, but
     * the promise is handled outside the lock, and previous is read before the lock is taken. On
     * Complete, L selects m2 (offer, Y true) and K selects k2 (answer, Y false). Any change resets
     * L and K, so a parked promise is served at most once.
     */
    protected void U3(IceConnectionState state)
    {
        IceConnectionState previous = T;
        synchronized (n)
        {
            if (!c6.a(T, state))
            {
                T = state;
                super.j1(this);
            }
        }
        if (!c6.a(previous, state))
        {
            if (c6.a(state, IceConnectionState.Complete))
            {
                if (h0 != null)
                {
                    oj options = new oj(super.a1(), super.c1(), Y2(), super.J0());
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
            else if (c6.a(state, IceConnectionState.Failed))
            {
                td pendingPromise = h0;
                if (pendingPromise != null)
                {
                    pendingPromise.a(new Exception("Gathering failed."));
                }
                h0 = null;
            }
            else if (c6.a(state, IceConnectionState.Closing) || c6.a(state, IceConnectionState.Closed))
            {
                td pendingPromise = h0;
                if (pendingPromise != null)
                {
                    pendingPromise.a(new Exception("Gathering could not be completed because gathering on this connection was shutdown."));
                }
                h0 = null;
            }
            L = false;
            K = false;
        }
    }

    @Override
    public lj V0()
    {
        mj negotiator = k0;
        if (negotiator != null)
        {
            return negotiator.G();
        }
        return null;
    }

    /**
     * Generates one certificate the first time it is needed, under lock M. Any certificate for
     * which both s() and k() are true is regenerated (C()) on each call.
     */
    public c4[] V2()
    {
        synchronized (M)
        {
            c4[] certificates = a0;
            if (certificates == null)
            {
                if (O0.i())
                {
                    O0.info(zk.f("Generating {0} certificate for connection {1}...", zk.y(c4.W().toString()),
                        super.getId()));
                }
                long start = kb.c();
                a0 = new c4[]{c4.T()};
                if (O0.i())
                {
                    int elapsed = (int) ((kb.c() - start) / s2.k());
                    O0.info(zk.g("{0} certificate generated in {1}ms for connection {2}.", zk.y(c4.W().toString()),
                        n9.a(elapsed), super.getId()));
                }
            }
            for (int index = 0; index < h.d(a0); index++)
            {
                if (a0[index].s() && a0[index].k())
                {
                    O0.info(zk.e("Regenerating certificate for connection {0}.", super.getId()));
                    a0[index].C();
                }
            }
            return a0;
        }
    }

    public void V3(a[] addressTypes)
    {
        z0 = addressTypes;
    }

    @Override
    nj<kk, e1, im, k3, e3> W0()
    {
        if (k0 == null)
        {
            k0 = new mj();
        }
        return k0;
    }

    /**
     * Fingerprints are computed once under lock b0 from V2(). If no certificate exists, c0 stays
     * null and is computed again on the next call.
     */
    g4[] W2()
    {
        synchronized (b0)
        {
            if (c0 == null)
            {
                c4[] certificates = V2();
                String algorithm = q5.d();
                if (certificates != null && h.d(certificates) > 0)
                {
                    c0 = new g4[h.d(certificates)];
                    for (int index = 0; index < h.d(certificates); index++)
                    {
                        c0[index] = certificates[index].a(algorithm);
                    }
                }
            }
            return c0;
        }
    }

    /**
     * Listeners are notified through k1 only when the state changes. No lock is taken.
     */
    protected void W3(IceState state)
    {
        if (!c6.a(state, U))
        {
            U = state;
            super.k1(this);
        }
    }

    /**
     * The local ICE parameters are created once under n. Every stream and gatherer gets the same
     * instance.
     */
    public s8 X2()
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

    public void X3(u8 value)
    {
        A0 = value;
    }

    public uc Y2()
    {
        return C0;
    }

    public b7<nk, kk> Z2()
    {
        return D0;
    }

    public void Z3(uc value)
    {
        C0 = value;
    }

    public Callback2<kk> a3()
    {
        return E0;
    }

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

    public <TStream extends kk> TStream f3(MediaKind type)
    {
        return p0.p(type);
    }

    /**
     * Runs on each connection state change. The connect timeout R is scheduled at Initializing
     * when super.U0() is true, which covers gathering, and at Connecting otherwise. It fires once
     * after super.b1(). Closed and Failed unregister the bandwidth handlers. Connected, Closing
     * and Failing re-evaluate each stream's bandwidth timers.
     */
    @Override
    protected void g1()
    {
        super.g1();
        if (c6.a(super.Y0(), ConnectionState3.Initializing))
        {
            // The scheduler i0 is started here, before any timer is handed to it on this path.
            i0.n();
            if (super.U0())
            {
                og timer = R = new og(new IdentifiedCallback<og>()
                {
                    @Override
                    public void invoke(og source)
                    {
                        Connection.this.establishConnectionTimeout(source);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.establishConnectionTimeout";
                    }
                }, super.b1(), og.u(), og.u(), 1);
                i0.f(timer);
            }
        }
        else if (c6.a(super.Y0(), ConnectionState3.Connecting))
        {
            if (!super.U0())
            {
                og timer = R = new og(new IdentifiedCallback<og>()
                {
                    @Override
                    public void invoke(og source)
                    {
                        Connection.this.establishConnectionTimeout(source);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.Connection.establishConnectionTimeout";
                    }
                }, super.b1(), og.u(), og.u(), 1);
                i0.f(timer);
            }
        }
        else
        {
            boolean connected = c6.a(super.Y0(), ConnectionState3.Connected);
            if (!connected && !c6.a(super.Y0(), ConnectionState3.Closing) && !c6.a(super.Y0(), ConnectionState3.Failing))
            {
                if (c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failed))
                {
                    for (kk stream : Z0())
                    {
                        if (c6.a(stream.getType(), MediaKind.Audio))
                        {
                            ((e1) stream).y4(new IdentifiedCallback<kk>()
                            {
                                @Override
                                public void invoke(kk negotiableStream)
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
                        else if (c6.a(stream.getType(), MediaKind.Video))
                        {
                            ((im) stream).y4(new IdentifiedCallback<kk>()
                            {
                                @Override
                                public void invoke(kk negotiableStream)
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
                for (kk stream : Z0())
                {
                    processBandwidthAdaptationPolicyChanged(stream);
                }
            }
        }
    }

    @Override
    public kk[] Z0()
    {
        return p0.i();
    }

    public <TStream extends kk> ArrayList<TStream> h3(MediaKind type)
    {
        return p0.q(type);
    }

    /**
     * Closes the connection. A New connection moves to Closing and then straight to Closed and
     * returns false. States already stopping also return false. Reliable transports, RTP
     * transports, listeners and streams are stopped outside the lock. If the connection was not
     * Connected, Closed is set at the end. If it was Connected, it stays Closing and
     * verifyGatherersDown later moves it to Closed. A missing transport or listener is reported
     * through f4, and the loop still goes on to the next stream.
     */
    public boolean i2()
    {
        boolean wasConnected;
        synchronized (n)
        {
            if (c6.a(super.Y0(), ConnectionState3.Closing) || c6.a(super.Y0(), ConnectionState3.Closed) || c6.a(super.Y0(), ConnectionState3.Failing)
                || c6.a(super.Y0(), ConnectionState3.Failed))
            {
                return false;
            }
            if (c6.a(super.Y0(), ConnectionState3.New))
            {
                if (super.C1(ConnectionState3.Closing))
                {
                    super.C1(ConnectionState3.Closed);
                }
                return false;
            }
            wasConnected = c6.a(super.Y0(), ConnectionState3.Connected);
            if (!super.C1(ConnectionState3.Closing))
            {
                return false;
            }
        }
        for (kk stream : Z0())
        {
            if (c6.a(stream.getType(), MediaKind.Application))
            {
                he reliableTransport = ((k3) stream).k2();
                if (reliableTransport != null)
                {
                    reliableTransport.A();
                }
                else
                {
                    f4(new z4(a5.ConnectionInvalidArchitecture,
                        new Exception(zk.e("Connection cannot shut down Reliable Data Transport for data stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                            stream.getId()))), jl.Unset, zk.a);
                }
            }
            else if (c6.a(stream.getType(), MediaKind.Audio))
            {
                e1 audioStream = (e1) stream;
                kg<y0, p0, q0, w0, x0> rtpTransport = audioStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.N();
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener != null)
                    {
                        rtpListener.u();
                    }
                    else
                    {
                        f4(new z4(a5.ConnectionInvalidArchitecture,
                            new Exception(zk.e("Connection cannot shut down RTP listener for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                                stream.getId()))), jl.Unset, zk.a);
                    }
                }
                else
                {
                    f4(new z4(a5.ConnectionInvalidArchitecture,
                        new Exception(zk.e("Connection cannot shut down RTP Transport for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.",
                            stream.getId()))), jl.Unset, zk.a);
                }
                audioStream.N1(true);
                audioStream.destroy();
            }
            else if (c6.a(stream.getType(), MediaKind.Video))
            {
                im videoStream = (im) stream;
                kg<dm, tl, ul, am, bm> rtpTransport = videoStream.U3();
                if (rtpTransport != null)
                {
                    rtpTransport.N();
                    xf rtpListener = rtpTransport.r0();
                    if (rtpListener != null)
                    {
                        rtpListener.u();
                    }
                    else
                    {
                        f4(new z4(a5.ConnectionInvalidArchitecture,
                            new Exception(zk.e("Connection cannot shut down RTP listener for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.",
                                stream.getId()))), jl.Unset, zk.a);
                    }
                }
                else
                {
                    f4(new z4(a5.ConnectionInvalidArchitecture,
                        new Exception(zk.e("Connection cannot shut down RTP Transport for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.",
                            stream.getId()))), jl.Unset, zk.a);
                }
                videoStream.N1(true);
                videoStream.destroy();
            }
        }
        synchronized (n)
        {
            if (!wasConnected)
            {
                super.C1(ConnectionState3.Closed);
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
     * Maps the stream index to the negotiated index before raising the candidate. A missing
     * mapping (-1 or less) throws and nothing is raised.
     */
    @Override
    protected void l1(a2 candidate)
    {
        int mappedIndex = W0().e(candidate.d());
        if (mappedIndex <= -1)
        {
            throw new RuntimeException(new Exception(zk.e("Cannot raise local candidate. Mapping for the stream index {0} does not exist.",
                n9.a(Integer.valueOf(candidate.d())))));
        }
        candidate.i(mappedIndex);
        super.l1(candidate);
    }

    public b7<z2, z2> l3()
    {
        return K0;
    }

    public int m3()
    {
        return s0;
    }

    public b7<z2, z2> n3()
    {
        return L0;
    }

    public int o3()
    {
        return M0;
    }

    public im[] p3()
    {
        ArrayList<im> list = new ArrayList<>();
        for (kk stream : Z0())
        {
            if (c6.a(stream.getType(), MediaKind.Video))
            {
                list.add((im) stream);
            }
        }
        return list.toArray(new im[0]);
    }

    /**
     * No action is taken, but the handler is still registered and unregistered with each ICE
     * transport like the others.
     */
    private void processActiveCandidatePairChange(g9 iceTransport, e8 candidatePair)
    {
    }

    protected Connection T2()
    {
        return this;
    }
}
