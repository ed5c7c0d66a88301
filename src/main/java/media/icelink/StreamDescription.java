package media.icelink;

/**
 * What a stream puts into the description of its side: its id and kind, the endpoint of its RTCP
 * route and, once that route is connected, the active candidate pair, RTCP multiplexing, the
 * certificate fingerprint and DTLS parameters, its extensions, trickle, encryption, bundle and
 * fallback settings, and its direction. NegotiableStream.populateDescription fills it.
 */
public class StreamDescription
{
    private String id;
    private MediaKind type;
    private Endpoint endpoint;
    private CandidatePair connectionInfo;
    private boolean muxed;
    private StringPair certificate;
    private StreamExtension[] extensions;
    private boolean trickling;
    private EncryptionRequirement requirement;
    private ExtensionMode negotiationMode;
    private RoleResolver keyMaterial;
    private boolean supportsBundle;
    private boolean fallbackAllowed;
    private EncryptionMode[] encryptionModes;
    private BundlePolicy bundlePolicy;
    private MediaDirection direction;

    public void setId(String value) { id = value; }

    public void setType(MediaKind value) { type = value; }

    public void setEndpoint(Endpoint value) { endpoint = value; }

    public void setConnectionInfo(CandidatePair value) { connectionInfo = value; }

    public void setMuxed(boolean value) { muxed = value; }

    public void setCertificate(StringPair value) { certificate = value; }

    public void setExtensions(StreamExtension[] value) { extensions = value; }

    public void setTrickling(boolean value) { trickling = value; }

    public void setRequirement(EncryptionRequirement value) { requirement = value; }

    public void setNegotiationMode(ExtensionMode value) { negotiationMode = value; }

    public void setKeyMaterial(RoleResolver value) { keyMaterial = value; }

    public void setSupportsBundle(boolean value) { supportsBundle = value; }

    public void setFallbackAllowed(boolean value) { fallbackAllowed = value; }

    public void setEncryptionModes(EncryptionMode[] value) { encryptionModes = value; }

    public void setBundlePolicy(BundlePolicy value) { bundlePolicy = value; }

    public void setDirection(MediaDirection value) { direction = value; }
}
