/*
 * Holds the negotiation state of one media stream (encryption modes and requirement, certificates,
 * key material, extensions, bundling and trickle flags) and keeps the transports of its RTP and
 * RTCP routes in step with that state. Route setters, setKeyMaterial and applyToRoutes push the
 * certificate and key material into the routes' transports only while the stream is not bundled.
 * Once bundled, updateBundleState points both routes at the primary route and keeps the replaced
 * ones in bundledRoutes. applyDescription copies a negotiated description into the stream, and
 * populateDescription writes the stream's state out to a StreamDescription. A single aggregate
 * listener fans state-change notices out to the registered listeners.
 */
package media.icelink;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.SessionDescription;

public abstract class NegotiableStream extends StreamBase {
    private boolean bundled;
    private StringPair certificate;
    /**
     * Routes displaced by the primary route when the stream becomes bundled; getBundledRoutes
     * hands out copies of this list.
     */
    private ArrayList<Route> bundledRoutes;
    private BundlePolicy bundlePolicy;
    private EncryptionMode[] encryptionModes;
    private ExtensionMode negotiationMode;
    private StringPair remoteCertificate;
    private ArrayList<StreamExtension> extensions;
    private boolean trickling;
    private RoleResolver keyMaterial;
    private Route primaryRoute;
    private Route rtcpRoute;
    private Route rtpRoute;
    private IceRole sessionBundle;
    private int maxPacketSize;
    private boolean fallbackAllowed;
    private boolean supportsBundle;

    /**
     * Registered listeners in insertion order; duplicates are kept because addListener does not
     * check for them.
     */
    private List<Action> listeners = new ArrayList<Action>();
    /**
     * Created by the first addListener and reset to null when the last listener is removed, so
     * fireListeners does nothing while no listeners are registered.
     */
    private Action aggregateListener = null;
    private RoleResolver localKey;
    /**
     * Changes only through setEncryptionModes and disableEncryption, moving between Required and
     * Disabled.
     */
    private EncryptionRequirement requirement = EncryptionRequirement.Required;
    /**
     * SDES key material, set as a group by setSdesKeys; a non-null local key makes getUseDtls
     * return false.
     */
    private DataBuffer2 localSrtpKey;
    private DataBuffer2 localSrtpSalt;
    private DataBuffer2 remoteSrtpKey;
    private DataBuffer2 remoteSrtpSalt;

    /**
     * Creates an instance of NegotiableStream.
     */
    public NegotiableStream(MediaKind kind) {
        super(kind);

        this.negotiationMode = ExtensionMode.Negotiated;
        this.bundledRoutes = new ArrayList<Route>();

        this.setExtensions(new ArrayList<StreamExtension>());
        this.trickling = false;
        this.bundled = false;

        // Gives encryptionModes a single non-Null entry and a Required requirement, so
        // getEncryptionMode has an element to return from the start.
        this.setEncryptionMode(EncryptionMode.Aes128Strong);
        // Application streams start with fallback disallowed; every other kind starts with it
        // allowed.
        if (Asn1Utils.isEqual(kind, MediaKind.Application)) {
            this.setFallbackAllowed(false);
        }
        else {
            this.setFallbackAllowed(true);
        }
        this.setSupportsBundle(true);
        this.setTrickling(false);
    }

    private ArrayList<StreamExtension> getExtensions() {
        return this.extensions;
    }

    private void setSessionBundle(IceRole value) {
        this.sessionBundle = value;
    }

    private void setExtensions(ArrayList<StreamExtension> value) {
        this.extensions = value;
    }

    /**
     * Besides the modes, this turns off bundle support and fallback. Setting a non-Null mode later
     * restores the requirement to Required.
     */
    private void disableEncryption() {
        this.requirement = EncryptionRequirement.Disabled;
        // A one-element Null array keeps getEncryptionMode working, and it then returns Null.
        this.encryptionModes = new EncryptionMode[] {EncryptionMode.Null};
        this.setSupportsBundle(false);
        this.setFallbackAllowed(false);
    }

    /**
     * Copies the negotiated flag onto the ICE transport of each route; a missing route or
     * transport is skipped.
     */
    private void propagateRouteFlag(boolean negotiatedRouteFlag) {
        Route rtcpRoute = this.getRtcpRoute();
        Route rtpRoute = this.getRtpRoute();

        if (rtcpRoute != null) {
            if (rtcpRoute.getIceTransport() != null) {
                rtcpRoute.getIceTransport().setNegotiatedFlag(negotiatedRouteFlag);
            }
        }
        if (rtpRoute != null) {
            if (rtpRoute.getIceTransport() != null) {
                rtpRoute.getIceTransport().setNegotiatedFlag(negotiatedRouteFlag);
            }
        }
    }

    /**
     * Gets a value indicating whether the stream supports bundling.
     */
    public boolean getSupportsBundle() {
        return this.supportsBundle;
    }

    /**
     * Gets a value indicating whether fallback should be allowed
     * for this stream.
     */
    public boolean getFallbackAllowed() {
        return this.fallbackAllowed;
    }

    Endpoint createEndpoint(Route route) {
        BundleTransport transport = null;
        if (route != null) {
            transport = route.getBundleTransport();
        }
        String host = "0.0.0.0";
        int port = 9;

        InetSocketAddress result = transport != null ? transport.getLocalAddress() : null;
        if (result != null) {
            host = result.getHostString();
            port = result.getPort();
        }

        return new Endpoint(host, port);
    }

    /**
     * Endpoint and connection info come from the RTCP route alone; the RTP route is not read here.
     */
    void populateDescription(StreamDescription description) {
        description.setId(super.getId());
        description.setType(super.getType());

        // Muxed becomes true only when the RTCP route exists and its ICE transport reports
        // connected. For example, a route whose transport is not yet connected still yields an
        // endpoint but leaves muxed false.
        boolean muxed = false;
        Route rtcpRoute = this.getRtcpRoute();
        if (rtcpRoute != null) {
            description.setEndpoint(this.createEndpoint(rtcpRoute));
            IceTransport rtcpTransport = rtcpRoute.getIceTransport();
            if (rtcpTransport != null && rtcpTransport.isConnected()) {
                description.setConnectionInfo(rtcpRoute.getIceTransport().getActiveCandidatePair());
                muxed = true;
            }
        }

        description.setMuxed(muxed);
        description.setCertificate(this.getCertificate());
        // getExtensionArray builds a fresh array, so later changes to the extension list do not
        // reach the description.
        description.setExtensions(this.getExtensionArray());
        description.setTrickling(this.getTrickling());
        description.setRequirement(this.getRequirement());
        description.setNegotiationMode(this.getNegotiationMode());
        description.setKeyMaterial(this.getKeyMaterial());
        description.setSupportsBundle(this.getSupportsBundle());
        description.setFallbackAllowed(this.getFallbackAllowed());
        description.setEncryptionModes(this.getEncryptionModes());
        description.setBundlePolicy(this.getBundlePolicy());
        description.setDirection(((super.getDirection())));
    }

    /**
     * Rejects any move to non-bundled with a RuntimeException. On bundling, each route whose id
     * differs from the primary route's id is saved to bundledRoutes and replaced by the primary
     * route. A primary route must be set before this runs whenever either route is present.
     */
    protected void updateBundleState(boolean newBundled) {
        if (!newBundled) {
            throw new RuntimeException(new Exception("Transitions from the stream bundled to non-bundled state are not supported."));
        }

        // routes replaced by the primary route are kept in bundledRoutes
        Route route;
        route = this.getRtcpRoute();
        if (route != null) {
            // A route that already has the primary route's id is left in place and is not added to
            // bundledRoutes.
            if (!Asn1Utils.isEqual(route.getId(), this.getPrimaryRoute().getId())) {
                this.bundledRoutes.add(this.getRtcpRoute());
                this.setRtcpRoute(this.getPrimaryRoute());
            }
        }
        route = this.getRtpRoute();
        if (route != null) {
            if (!Asn1Utils.isEqual(route.getId(), this.getPrimaryRoute().getId())) {
                this.bundledRoutes.add(this.getRtpRoute());
                this.setRtpRoute(this.getPrimaryRoute());
            }
        }
    }

    protected void onStateChanged() {
    }

    /**
     * setTrickling calls this when the flag actually changes.
     */
    protected void fireListeners() {
        Action listener = this.aggregateListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    abstract MediaDescription createMediaDescription(SessionDescription sessionDescription, boolean useTricklePrefix, boolean requiresTricklePrefix, boolean muxDescription, BundlePolicy bundlePolicy);

    public void setPrimaryRoute(Route value) {
        this.primaryRoute = value;
    }

    public void setBundlePolicy(BundlePolicy value) {
        this.bundlePolicy = value;
    }

    /**
     * Acts only on a change, so passing the current value is a no-op; a change to false reaches
     * updateBundleState, which throws.
     */
    public void setBundled(boolean value) {
        if (!Asn1Utils.isEqual(this.bundled, value)) {
            // The flag is set before updateBundleState runs, so the route setters it calls see the
            // stream as bundled and do not push the certificate to the primary route's transport.
            this.bundled = value;
            this.updateBundleState(value);
        }
    }

    /**
     * Only a different route is stored. A non-null new route gets the stream certificate on its
     * bundle transport unless the stream is bundled; null just clears the field.
     */
    public void setRtpRoute(Route value) {
        if (!Asn1Utils.isEqual(this.rtpRoute, value)) {
            this.rtpRoute = value;

            if (value != null) {
                // while not bundled, the route's transport gets the certificate right away
                if (!this.getBundled()) {
                    this.rtpRoute.getBundleTransport().setCertificate(this.getCertificate());
                }
            }
        }
    }

    /**
     * Same behaviour as setRtpRoute, applied to the RTCP route.
     */
    public void setRtcpRoute(Route value) {
        if (!Asn1Utils.isEqual(this.rtcpRoute, value)) {
            this.rtcpRoute = value;

            if (value != null) {
                // while not bundled, the route's transport gets the certificate right away
                if (!this.getBundled()) {
                    this.rtcpRoute.getBundleTransport().setCertificate(this.getCertificate());
                }
            }
        }
    }

    public void setTrickling(boolean value) {
        if (!Asn1Utils.isEqual(this.trickling, value)) {
            this.trickling = value;
            this.fireListeners();
        }
    }

    /**
     * Null disables encryption; any other mode becomes the only entry in the modes array.
     */
    public void setEncryptionMode(EncryptionMode value) {
        if (!Asn1Utils.isEqual(value, EncryptionMode.Null)) {
            this.setEncryptionModes(new EncryptionMode[] {value});
        }
        else {
            this.disableEncryption();
        }
    }

    /**
     * Rejects a null or empty array. Exactly one Null entry disables encryption; any other array
     * is stored as given and makes encryption Required. For example, {Null} disables encryption,
     * while {Null, Aes128Strong} leaves it Required.
     */
    public void setEncryptionModes(EncryptionMode[] value) {
        if (value == null || ArrayLengths.objectArrayLength(value) == 0) {
            throw new RuntimeException(new Exception("At least one encryption mode must be specified."));
        }

        if (ArrayLengths.objectArrayLength(value) == 1 && Asn1Utils.isEqual(value[0], EncryptionMode.Null)) {
            this.disableEncryption();
        }
        else {
            this.requirement = EncryptionRequirement.Required;
            this.encryptionModes = value;
        }
    }

    void setMaxPacketSize(int value) {
        this.maxPacketSize = value;
    }

    /**
     * Always stores the value, but pushes it to each route's DTLS transport only while the stream
     * is not bundled.
     */
    public void setKeyMaterial(RoleResolver value) {
        this.keyMaterial = value;

        Route rtcpRoute = this.getRtcpRoute();
        Route rtpRoute = this.getRtpRoute();

        if (!this.getBundled()) {
            if (rtcpRoute != null) {
                rtcpRoute.getDtlsTransport().setLocalParameters(this.keyMaterial);
            }

            if (rtpRoute != null) {
                rtpRoute.getDtlsTransport().setLocalParameters(this.keyMaterial);
            }
        }
    }

    void setCertificate(StringPair value) {
        this.certificate = value;
    }

    void setLocalKey(RoleResolver value) {
        this.localKey = value;
    }

    void setRemoteCertificate(StringPair value) {
        this.remoteCertificate = value;
    }

    public void setSupportsBundle(boolean value) {
        this.supportsBundle = value;
    }

    void addExtension(StreamExtension value) {
        this.getExtensions().add(value);
    }

    public void setFallbackAllowed(boolean value) {
        this.fallbackAllowed = value;
    }

    // applies the certificate and key material to both routes while not bundled
    public void applyToRoutes() {
        // Unlike the route setters, this checks each transport for null before using it.
        if (!this.getBundled()) {

            Route[] routes = new Route[] {this.getRtcpRoute(), this.getRtpRoute()};
            for (int i = 0; i < 2; i++) {
                Route route = routes[i];
                if (route != null) {
                    BundleTransport transport = route.getBundleTransport();
                    DtlsTransport peer = route.getDtlsTransport();
                    if (transport != null) {
                        transport.setCertificate(this.getCertificate());
                    }

                    if (peer != null) {
                        peer.setLocalParameters(this.getKeyMaterial());
                    }
                }
            }
        }
    }

    /**
     * Routes are cleared first, so the later setKeyMaterial(null) finds no routes and pushes
     * nothing to their DTLS transports; setCertificate only stores the field.
     */
    public void clearRoutes() {
        this.setRtpRoute(null);
        this.setRtcpRoute(null);
        this.setCertificate(null);
        this.setKeyMaterial(null);
    }

    /**
     * Applies the negotiated description. Unless forceDisable is set, it first decides whether to
     * bundle; only a stream that is still not bundled then takes over the description's settings
     * and remote parameters.
     */
    void applyDescription(boolean forceDisable, boolean hasBundle, boolean canRtcpMux) {
        NegotiatedDescription configDescription = (NegotiatedDescription) (this.getNegotiatedDescription());

        if (!forceDisable) {
            // Because && binds tighter than ||, the MaxCompatibility clause reads MaxCompatibility
            // && (!hasBundle || !canRtcpMux). For example, bundle enabled with MaxCompatibility,
            // hasBundle true and canRtcpMux true gives false; with MaxBundle it gives true. A
            // false result on an already bundled stream throws from updateBundleState.
            this.setBundled(configDescription.getBundleEnabled() && (Asn1Utils.isEqual(this.getBundlePolicy(), BundlePolicy.MaxBundle) || Asn1Utils.isEqual(this.getBundlePolicy(), BundlePolicy.MaxCompatibility) && (!hasBundle || !canRtcpMux)));

            if (!this.getBundled()) {
                this.setSupportsBundle(configDescription.getSupportsBundle());
                this.setFallbackAllowed(configDescription.getFallbackAllowed());
                // Runs after the two setters above, so a Null mode from the description turns
                // supportsBundle and fallbackAllowed off again through disableEncryption.
                this.setEncryptionMode(configDescription.getEncryptionMode());
                this.setLocalKey(configDescription.getLocalKey());

                Route rtcpRoute = this.getRtcpRoute();
                Route rtpRoute = this.getRtpRoute();

                if (rtcpRoute != null) {
                    // Each route's ICE transport receives the remote parameters for its own
                    // component, so each present route needs an ICE transport here.
                    rtcpRoute.getIceTransport().setRemoteParameters(configDescription.getRtcpParameters());
                }
                if (rtpRoute != null) {
                    rtpRoute.getIceTransport().setRemoteParameters(configDescription.getRtpParameters());
                }

                this.setSessionBundle(configDescription.getSessionBundle());
                this.setCertificate(configDescription.getCertificate());
                this.setRemoteCertificate(configDescription.getRemoteCertificate());

                this.propagateRouteFlag(configDescription.getNegotiatedFlag());

                super.setDirection(configDescription.getDirection());
            }
        }

        // The hook runs only when forceDisable and hasBundle are both true, whatever the bundling
        // outcome.
        if (forceDisable && hasBundle) {
            this.onStateChanged();
        }
    }

    /**
     * setKeyMaterial also pushes the copied key material to this stream's routes when the stream
     * is not bundled.
     */
    void copyFrom(NegotiableStream stream) {
        this.setCertificate(stream.getCertificate());
        this.setKeyMaterial(stream.getKeyMaterial());
        this.setRemoteCertificate(stream.getRemoteCertificate());
        this.setLocalKey(stream.getLocalKey());
    }

    /**
     * Adds a listener to the stream that will be invoked when the stream
     * changes state.
     */
    public void addListener(final Action listener) {
        if (listener != null) {
            if (this.aggregateListener == null) {
                // Iterates over a snapshot copy, so a listener may add or remove listeners during
                // notification without disturbing the loop.
                this.aggregateListener = new Action() {
                    @Override
                    public void invoke() {
                        for (Action listener : new ArrayList<Action>(listeners)) {
                            listener.invoke();
                        }
                    }
                };
            }

            // A listener added twice is invoked twice per notification.
            listeners.add(listener);
        }
    }

    /**
     * Removes every extension whose descriptor type code equals type; walking a snapshot array
     * avoids changing the list while iterating it.
     */
    void removeExtensions(int type) {
        StreamExtension[] toDelete = this.getExtensions().toArray(new StreamExtension[0]);
        for (StreamExtension e : toDelete) {
            if (e.getDescriptor().getTypeCode() == type) {
                this.getExtensions().remove(e);
            }
        }
    }

    public Route getPrimaryRoute() {
        return this.primaryRoute;
    }

    public BundlePolicy getBundlePolicy() {
        return this.bundlePolicy;
    }

    public boolean getBundled() {
        return this.bundled;
    }

    public Route getRtpRoute() {
        return this.rtpRoute;
    }

    /**
     * Removes a listener from the stream.
     */
    public void removeListener(Action listener) {
        // For an Identifiable listener, the registered listener with the same id is removed, so a
        // different instance carrying that id still works; otherwise List.remove matches by equals
        // and removes only the first occurrence.
        if (listener instanceof Identifiable) {
            Action candidate = Asn1Utils.findById(listeners, ((Identifiable) listener).getId());
            if (candidate != null) {
                listener = candidate;
            }
        }

        listeners.remove(listener);

        // Dropping the aggregate once the list is empty makes fireListeners a no-op.
        if (listeners.size() == 0) {
            this.aggregateListener = null;
        }
    }

    public boolean getTrickling() {
        return this.trickling;
    }

    public Route getRtcpRoute() {
        return this.rtcpRoute;
    }

    public EncryptionMode getEncryptionMode() {
        // The first entry of the modes array; for a stream with encryption disabled this is Null.
        return this.getEncryptionModes()[0];
    }

    public EncryptionMode[] getEncryptionModes() {
        return this.encryptionModes;
    }

    public EncryptionRequirement getRequirement() {
        return this.requirement;
    }

    public IceRole getSessionBundle() {
        return this.sessionBundle;
    }

    /**
     * Gets the maximum packet size to use with this stream.
     */
    public int getMaxPacketSize() {
        return this.maxPacketSize;
    }

    StreamExtension[] getExtensionArray() {
        return this.getExtensions().toArray(new StreamExtension[0]);
    }

    DescriptionPart getPrimaryCredentials() {
        return ((NegotiatedDescription) this.getNegotiatedDescription()).getPrimaryCredentials();
    }

    DescriptionPart getSecondaryCredentials() {
        return ((NegotiatedDescription) this.getNegotiatedDescription()).getSecondaryCredentials();
    }

    public RoleResolver getKeyMaterial() {
        return this.keyMaterial;
    }

    public StringPair getCertificate() {
        return this.certificate;
    }

    Route[] getBundledRoutes() {
        return this.bundledRoutes.toArray(new Route[0]);
    }

    DescriptionPart getPrimaryParams() {
        return ((NegotiatedDescription) this.getNegotiatedDescription()).getPrimaryParams();
    }

    DescriptionPart getSecondaryParams() {
        return ((NegotiatedDescription) this.getNegotiatedDescription()).getSecondaryParams();
    }

    public RoleResolver getLocalKey() {
        return this.localKey;
    }

    public StringPair getRemoteCertificate() {
        return this.remoteCertificate;
    }

    public ExtensionMode getNegotiationMode() {
        return this.negotiationMode;
    }

    /**
     * Whether the stream's keys come from DTLS: encryption is not disabled and no SDES key was
     * given for it.
     */
    public boolean getUseDtls() {
        // With requirement Required and no SDES key this returns true; after setSdesKeys with a
        // non-null local key it returns false, and it is always false while encryption is
        // Disabled.
        return !Asn1Utils.isEqual(this.getRequirement(), EncryptionRequirement.Disabled) && this.localSrtpKey == null;
    }

    /**
     * The remote ICE credentials of the stream's RTP component, as the negotiation settled them.
     */
    public IceParameters getRemoteParameters() {
        NegotiatedDescription description = this.getNegotiatedDescription();
        // Returns null when there is no negotiated description; otherwise returns the RTP
        // component's parameters.
        return description == null ? null : description.getRtpParameters();
    }

    /**
     * The SDES master keys and salts of both sides, when the descriptions carry them instead of
     * DTLS fingerprints.
     */
    void setSdesKeys(DataBuffer2 localKey, DataBuffer2 localSalt, DataBuffer2 remoteKey, DataBuffer2 remoteSalt) {
        // All four values are stored as given; of these, only the local key affects getUseDtls.
        this.localSrtpKey = localKey;
        this.localSrtpSalt = localSalt;
        this.remoteSrtpKey = remoteKey;
        this.remoteSrtpSalt = remoteSalt;
    }

    public DataBuffer2 getLocalSrtpKey() {
        return this.localSrtpKey;
    }

    public DataBuffer2 getLocalSrtpSalt() {
        return this.localSrtpSalt;
    }

    public DataBuffer2 getRemoteSrtpKey() {
        return this.remoteSrtpKey;
    }

    public DataBuffer2 getRemoteSrtpSalt() {
        return this.remoteSrtpSalt;
    }
}
