package media.icelink;

/**
 * One transport route of a stream (its RTP or its RTCP component, or the bundle that several
 * streams share): the gatherer of its local candidates, the ICE transport that checks and
 * carries them, the DTLS transport above it where the stream encrypts, and the bundle transport
 * that hands its packets to the streams' RTP listeners.
 */
public class Route {

    private final String id = UuidFactory.newUuid().toString();
    private final Object lock;
    private final String connectionId;
    private final Scheduler scheduler;
    private final IceGatherer gatherer;
    private final IceTransport iceTransport;
    private DtlsTransport dtlsTransport;
    private final BundleTransport bundleTransport;

    public Route(Object lock, String connectionId, Scheduler scheduler, IceGatherer gatherer, IceTransport iceTransport,
                 DtlsTransport dtlsTransport, BundleTransport bundleTransport) {
        this.lock = lock;
        this.connectionId = connectionId;
        this.scheduler = scheduler;
        this.gatherer = gatherer;
        this.iceTransport = iceTransport;
        this.dtlsTransport = dtlsTransport;
        this.bundleTransport = bundleTransport;
    }

    public String getId() {
        return id;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public IceGatherer getGatherer() {
        return gatherer;
    }

    public IceTransport getIceTransport() {
        return iceTransport;
    }

    public DtlsTransport getDtlsTransport() {
        synchronized (lock) {
            return dtlsTransport;
        }
    }

    public BundleTransport getBundleTransport() {
        return bundleTransport;
    }

    /**
     * Makes the route of the RTCP component beside this RTP route, without DTLS.
     */
    public Route createRtcpRoute() {
        IceTransport rtcpIceTransport = new IceTransport(lock, connectionId, scheduler, iceTransport.getOptions());
        rtcpIceTransport.setComponent(PacketKind.Rtcp);
        rtcpIceTransport.setNegotiationMode(iceTransport.getNegotiationMode());
        iceTransport.setAlternate(rtcpIceTransport);
        return new Route(lock, connectionId, scheduler, gatherer.createAlternate(), rtcpIceTransport, null,
            new BundleTransport(rtcpIceTransport, null));
    }

    /**
     * Makes the route of the RTCP component beside this RTP route, with a DTLS transport of the
     * given certificates, suites, versions and role.
     */
    public Route createRtcpRoute(IceCertificate[] certificates, TlsCipherSuite[] cipherSuites, DtlsVersion minimumVersion,
                                 DtlsVersion maximumVersion, DtlsVersion clientVersion, ConnectionRole role) {
        Route route = createRtcpRoute();
        route.dtlsTransport = new DtlsTransport(lock, connectionId, route.iceTransport, certificates, cipherSuites,
            minimumVersion, maximumVersion, clientVersion, role);
        route.bundleTransport.setDtlsTransport(route.dtlsTransport);
        return route;
    }

    /**
     * Drops the DTLS transport from the route (the stream does without DTLS); the bundle
     * transport no longer names it either.
     */
    public void removeDtlsTransport() {
        synchronized (lock) {
            dtlsTransport = null;
            if (bundleTransport != null) {
                bundleTransport.setDtlsTransport(null);
            }
        }
    }
}
