package media.icelink;

import java.util.ArrayList;
import fm.icelink.Candidate;
import fm.icelink.sdp.DirectionAttribute;
import fm.icelink.sdp.Media;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaStreamIdAttribute;
import fm.icelink.sdp.MediaTypeNames;
import fm.icelink.sdp.SdpAttribute;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.SetupAttribute;
import fm.icelink.sdp.ice.CandidateAttribute;
import fm.icelink.sdp.ice.FingerprintAttribute;
import fm.icelink.sdp.ice.IcePasswordAttribute;
import fm.icelink.sdp.ice.IceUfragAttribute;

/**
 * Negotiates one stream's media description: writes the transport part of the local section
 * (media id, ICE credentials and candidates, DTLS fingerprints and setup role, RTCP multiplexing,
 * direction) and reads the same from the remote section. DataStreamNegotiator adds the SCTP part.
 */
class StreamNegotiator
{
    private boolean dtlsSupported;
    private IceParameters remoteParameters;
    private RoleResolver remoteDtlsParameters;
    private MediaDirection remoteDirection = MediaDirection.SendReceive;
    private boolean remoteRtcpMux;
    private String remoteMediaId;
    private final ArrayList<Candidate> remoteCandidates = new ArrayList<Candidate>();

    /**
     * Whether both sides can run DTLS on the stream: encryption is supported here and the remote
     * section carries a fingerprint.
     */
    public boolean isDtlsSupported()
    {
        return dtlsSupported;
    }

    public IceParameters getRemoteParameters()
    {
        return remoteParameters;
    }

    /**
     * The remote setup role (actpass as Auto, active as Client, passive as Server) and
     * fingerprints.
     */
    public RoleResolver getRemoteDtlsParameters()
    {
        return remoteDtlsParameters;
    }

    public MediaDirection getRemoteDirection()
    {
        return remoteDirection;
    }

    public boolean getRemoteRtcpMux()
    {
        return remoteRtcpMux;
    }

    public String getRemoteMediaId()
    {
        return remoteMediaId;
    }

    public Candidate[] getRemoteCandidates()
    {
        return remoteCandidates.toArray(new Candidate[0]);
    }

    /**
     * Reads the remote section at the given index. Returns a failure when the section is missing
     * or of another kind, has no ICE credentials, or lacks the fingerprint that encryption needs.
     */
    public Failure validateRemoteStream(RemoteStream remoteStream, SessionDescription remoteDescription, int mediaDescriptionIndex, boolean expectEncryption, boolean encryptionSupported, boolean renegotiating)
    {
        MediaDescription[] mediaDescriptions = remoteDescription.getMediaDescriptions();
        if (mediaDescriptionIndex < 0 || mediaDescriptionIndex >= mediaDescriptions.length)
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception(Strings.format("The remote description has no media description {0}.",
                IntegerFormatter.format(mediaDescriptionIndex))));
        }
        MediaDescription mediaDescription = mediaDescriptions[mediaDescriptionIndex];
        MediaKind kind = MediaTypeNames.fromName(mediaDescription.getMedia().getMediaType());
        if (remoteStream != null && kind != remoteStream.getType())
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception(Strings.format("Media description {0} is {1}, but the local stream is {2}.",
                IntegerFormatter.format(mediaDescriptionIndex), kind.toString(), remoteStream.getType().toString())));
        }

        IceUfragAttribute ufrag = mediaDescription.getIceUfrag() != null ? mediaDescription.getIceUfrag() : remoteDescription.getIceOptions();
        IcePasswordAttribute password = mediaDescription.getIcePassword() != null ? mediaDescription.getIcePassword() : remoteDescription.getIceParameters();
        if (ufrag == null || password == null)
        {
            return new Failure(FailureType.ConnectionInternalError, new Exception(Strings.format("Media description {0} has no ICE username fragment or password.",
                IntegerFormatter.format(mediaDescriptionIndex))));
        }
        remoteParameters = new IceParameters(ufrag.getUfrag(), password.getPassword());

        FingerprintAttribute fingerprint = mediaDescription.getIceFingerprint() != null ? mediaDescription.getIceFingerprint() : remoteDescription.getIceCandidates();
        SetupAttribute setup = mediaDescription.getSetup() != null ? mediaDescription.getSetup() : remoteDescription.getAttributeSet();
        dtlsSupported = encryptionSupported && fingerprint != null;
        if (expectEncryption && !dtlsSupported)
        {
            return new Failure(FailureType.StreamEncryptionMismatch, new Exception(Strings.format("Media description {0} carries no DTLS fingerprint, but the stream requires encryption.",
                IntegerFormatter.format(mediaDescriptionIndex))));
        }
        remoteDtlsParameters = dtlsSupported ? new RoleResolver(toRole(setup), new KeyValueEntry[] {toFingerprint(fingerprint)}) : null;

        MediaDirection direction = mediaDescription.getDirection();
        if (direction == MediaDirection.Unset)
        {
            direction = remoteDescription.getIceCredentials();
        }
        remoteDirection = direction == MediaDirection.Unset ? MediaDirection.SendReceive : direction;
        remoteRtcpMux = mediaDescription.getRtcpMux() || remoteDescription.isRtcpMuxed();
        remoteMediaId = mediaDescription.getMediaStreamId() != null ? mediaDescription.getMediaStreamId().getIdentifier() : null;

        remoteCandidates.clear();
        for (SdpAttribute attribute : mediaDescription.getIceCandidates())
        {
            remoteCandidates.add(new Candidate((CandidateAttribute) attribute, mediaDescriptionIndex));
        }
        return null;
    }

    /**
     * Builds the local section of a stream from its description: the section its kind built (or
     * a bare media line), with its media id, ICE credentials and candidates, DTLS fingerprints and
     * setup role when encryption is supported, RTCP multiplexing and direction.
     */
    public MediaDescription applyLocalStreamAttributes(Chunk2 localStream, SessionDescription localDescription, boolean encryptionSupported, boolean renegotiating)
    {
        MediaDescription mediaDescription = localStream.getMediaDescription();
        if (mediaDescription == null)
        {
            mediaDescription = new MediaDescription(new Media(MediaTypeNames.toName(localStream.getType()), 9,
                encryptionSupported ? "UDP/TLS/RTP/SAVPF" : "RTP/AVPF"));
        }
        if (localStream.getMediaId() != null)
        {
            mediaDescription.addAttribute(new MediaStreamIdAttribute(localStream.getMediaId()));
        }
        IceParameters parameters = localStream.getIceParameters();
        if (parameters != null)
        {
            mediaDescription.addAttribute(new IceUfragAttribute(parameters.getUsernameFragment()));
            mediaDescription.addAttribute(new IcePasswordAttribute(parameters.getPassword()));
        }
        RoleResolver dtlsParameters = localStream.getDtlsParameters();
        if (encryptionSupported && dtlsParameters != null && dtlsParameters.getRoles() != null)
        {
            for (KeyValueEntry fingerprint : dtlsParameters.getRoles())
            {
                mediaDescription.addAttribute(new FingerprintAttribute(fingerprint.getName(), fingerprint.getType()));
            }
            mediaDescription.addAttribute(new SetupAttribute(toSetup(dtlsParameters.getCurrentRole())));
        }
        for (Candidate candidate : localStream.getCandidates())
        {
            mediaDescription.addAttribute(candidate.getSdpCandidateAttribute());
        }
        if (localStream.getRtcpMux())
        {
            mediaDescription.setRtcpMux(true);
        }
        if (localStream.getType() != MediaKind.Application && mediaDescription.getDirection() == MediaDirection.Unset)
        {
            mediaDescription.addAttribute(DirectionAttribute.create(localStream.getDirection()));
        }
        return mediaDescription;
    }

    /**
     * The certificate fingerprint a fingerprint attribute gives, its hash function in lower case.
     */
    static KeyValueEntry toFingerprint(FingerprintAttribute fingerprint)
    {
        return new KeyValueEntry(Strings.toLower(fingerprint.getHashFunction()), fingerprint.getFingerprint());
    }

    /**
     * The DTLS role a setup attribute stands for; an absent one is actpass.
     */
    static ConnectionRole toRole(SetupAttribute setup)
    {
        String value = setup == null ? "actpass" : setup.getSetup();
        if ("active".equals(value))
        {
            return ConnectionRole.Client;
        }
        if ("passive".equals(value))
        {
            return ConnectionRole.Server;
        }
        return ConnectionRole.Auto;
    }

    static String toSetup(ConnectionRole role)
    {
        if (role == ConnectionRole.Client)
        {
            return "active";
        }
        if (role == ConnectionRole.Server)
        {
            return "passive";
        }
        return "actpass";
    }
}
